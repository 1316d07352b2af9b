/*
 * Location source built on Google Play services' fused provider. connect() builds a
 * GoogleApiClient, and once it reports connected, high-accuracy updates are requested at a 1000 ms
 * interval. Connection failures are sorted into "services need updating" or not, then passed to
 * the ChangeLocationListener. Each fused fix is replaced by the system's last GPS fix when that
 * fix is within a second of the current time, then forwarded together with the GPS-enabled flag.
 */
package ru.zenrenix.www.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import ru.zenrenix.www.interfaces.ChangeLocationListener;

class MyGoogleApiService extends CommonLocationListener implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GoogleApiClient mGoogleApiClient;

    MyGoogleApiService(@NonNull final Context context, @NonNull final ChangeLocationListener changeLocationListener) {
        super(context, changeLocationListener);
    }

    @Override
    protected void connect(@NonNull final Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates can only be requested after the client connects, which is why the request is
        // made here rather than in connect().
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only these three codes report that services need updating; any other error makes the
        // manager fall back to the standard source.
        boolean needUpdateService = connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                connectionResult.getErrorCode() == ConnectionResult.SERVICE_DISABLED ||
                connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING;
        changeLocationListener.onConnectionFailed(needUpdateService);
    }

    @Override
    public void onLocationChanged(Location location) {
        // если появились коорд. но по gps, берем их с локейшн менеджера (если они не старее 1 секунды)
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location goodLocation;
        // Example: a GPS fix stamped 800 ms ago is used, while one that is 1500 ms old, or has
        // time 0, gives way to the fused fix. Math.abs also rejects a stamp more than a second
        // ahead of the clock.
        if (gpsLocation == null || gpsLocation.getTime() <= 0 || Math.abs(gpsLocation.getTime() - System.currentTimeMillis()) > 1000) {
            goodLocation = location;
        } else {
            goodLocation = gpsLocation;
        }

        changeLocationListener.onLocationChanged(goodLocation, isGPSProviderEnabled());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Expects connect() to have built the client; updates are removed only while it is
        // connected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = null;
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // 1000 ms is both the desired and the fastest interval, so updates arrive no more often
        // than once per second.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }
}
