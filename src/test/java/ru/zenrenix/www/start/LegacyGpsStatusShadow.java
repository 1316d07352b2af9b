/*
 * Host adaptation, not part of the app: Robolectric's LocationManager refuses the GpsStatus
 * listener API on SDK levels above 30, while Android still takes it from apps that target an
 * older SDK (as this one does) and only reports no satellites. Location/CommonLocationListener
 * registers such a listener when TMService starts, so the app runs with this shadow
 * (@Config(shadows = LegacyGpsStatusShadow.class)).
 */
package ru.zenrenix.www.start;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
