/*
 * Common base for the two location sources. The constructor gets the system LocationManager and
 * registers for GPS status events right away, so subclasses only need to supply connect(). On each
 * satellite-status event it counts the satellites used in the current fix and passes that count to
 * the ChangeLocationListener. destroy() unregisters the status listener.
 */
package ru.zenrenix.www.Location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import ru.zenrenix.www.interfaces.ChangeLocationListener;

/**
 * Общий класс для LocationManager'ов
 */
abstract class CommonLocationListener implements GpsStatus.Listener {
    ChangeLocationListener changeLocationListener;
    LocationManager locationManager;

    CommonLocationListener(@NonNull final Context context, @NonNull final ChangeLocationListener changeLocationListener) {
        this.changeLocationListener = changeLocationListener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationManager.addGpsStatusListener(this);
    }

    boolean isGPSProviderEnabled() {
        // True only when a manager exists and GPS is enabled; a manager set to null, as
        // StandartLocationService.destroy does, reads as disabled.
        return !(locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    protected abstract void connect(@NonNull final Context context);

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int satellitesCount = 0;
            // Only satellites used in the fix are counted, not every visible one.
            for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites()) {
                if (satellite.usedInFix())
                    satellitesCount++;
            }

            changeLocationListener.onChangedSatellitesCount(satellitesCount);
        }
    }

    public void destroy() {
        locationManager.removeGpsStatusListener(this);
    }
}
