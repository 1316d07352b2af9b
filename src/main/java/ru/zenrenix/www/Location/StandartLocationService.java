/*
 * Location source that uses the platform LocationManager directly. connect() requests updates from
 * both the GPS and the network providers, with no minimum time or distance. Each fix is forwarded
 * together with whether GPS is enabled. A failure to register one provider is logged and does not
 * stop the other.
 */
package ru.zenrenix.www.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.zenrenix.www.interfaces.ChangeLocationListener;
import ru.zenrenix.www.utils.Logger;

class StandartLocationService extends CommonLocationListener implements LocationListener {

    StandartLocationService(@NonNull final Context context, @NonNull final ChangeLocationListener changeLocationListener) {
        super(context, changeLocationListener);
    }

    @Override
    public void onLocationChanged(Location location) {
        changeLocationListener.onLocationChanged(location, this.isGPSProviderEnabled());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        Logger.info("onProviderEnabled " + s);
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void connect(@NonNull final Context context) {
        try {
            // 0, 0 asks for updates as often as the provider delivers them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (Exception e) {
            Logger.error(e);
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        locationManager.removeUpdates(this);
        // With the manager set to null, isGPSProviderEnabled reports false afterwards; a second
        // destroy would dereference null.
        locationManager = null;
    }
}
