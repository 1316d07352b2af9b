/*
 * Holds the app's current position. It owns one CommonLocationListener source, filters each fix it
 * receives, and keeps the last accepted fix. It passes fixes to TaximeterData and to an osmdroid
 * map consumer, and reports the position to the server. Two EverySecTimer tasks are started in the
 * constructor: one built with SEND_GPS_TIME sends the position, and one built with
 * LOSE_LOCATION_TIME detects fixes appearing or stopping. connect() chooses the Google or the
 * standard source from preferences, and runs again whenever location preferences change; a failed
 * Google connection falls back to the standard source.
 */
package ru.zenrenix.www.Location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.interfaces.ChangeLocationListener;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.misc.LocationProvider;
import ru.zenrenix.www.service.TaximeterData;

public class GPSLocationManager implements ChangeLocationListener, IMyLocationProvider {
    private static final int SEND_GPS_TIME = 15000;
    private static final int LOSE_LOCATION_TIME = 30000;
    /**
     * Fixes whose accuracy radius exceeds this many metres are dropped in onLocationChanged.
     */
    private static final int RANGE_ACCURACY = 1000;

    private Context context;
    private Location lastLocation = null;
    private Location lastTaximeterLocation = null;
    private CommonLocationListener locationListener;
    
    private TaximeterData taximeterData = null;


    private int usedSatellitesCount = 0;

    /**
     * Runs only when a message posted by the loss timer stays pending for LOSE_LOCATION_TIME ms,
     * that is, when no new fix removed it; it re-arms the new-location sound and plays the loss
     * sound.
     */
    @SuppressLint("HandlerLeak")
	private Handler loseLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            needSoundNewLoacation = true;
            SoundWrapper.getInstance().playEvent(SoundEvents.LoseLocation);
        }
    };

    // для определения появления координат
    private boolean wasNewLocation = false;
    /**
     * True while the next fix should play NewLocation; it starts true, so the first fix after
     * startup is announced.
     */
    private boolean needSoundNewLoacation = true;
    /**
     * Map consumer set by startLocationProvider; it receives every raw fix before filtering.
     */
    private IMyLocationConsumer iMyLocationConsumer;


    /**
     * Returns 0 when no fix is held, and isExistCoord checks for 0, so a fix with latitude or
     * longitude of exactly 0 counts as no coordinates.
     */
    public float getLat() {
        return lastLocation == null ? 0 : (float) lastLocation.getLatitude();
    }

    public float getLon() {
        return lastLocation == null ? 0 : (float) lastLocation.getLongitude();
    }

    public GeoPoint getGeoPoint() {
        return lastLocation == null ? new GeoPoint(0, 0) : new GeoPoint(lastLocation);
    }

    private boolean isExistCoord() {
        return getLat() != 0 && getLon() != 0;
    }

    /**
     * Provider label for the server. The standard source yields network or GPS depending on
     * lastLocation's provider; the Google source yields googleApiGPS when at least 3 satellites
     * are in the fix, otherwise googleApiUnknown.
     */
    private LocationProvider getProvider() {
        if ((locationListener instanceof StandartLocationService) && isNetworkProvider(lastLocation))
            return LocationProvider.standardNetwork;
        else
            if (locationListener instanceof StandartLocationService)
                return LocationProvider.standardGPS;
            else
                if (usedSatellitesCount >= 3)
                    return LocationProvider.googleApiGPS;
                else
                    return LocationProvider.googleApiUnknown;
    }

    public GPSLocationManager(Context context, TaximeterData taximeterData) {
        this.context = context;
        this.taximeterData = taximeterData;
        
        // отправлять координаты в сервер
        new EverySecTimer(SEND_GPS_TIME) {
            @Override
			public void onTick() {
                // During an order, a network fix is sent only if the server allows AGPS in the
                // taximeter. With no order, or no fix, sendLocationInServer decides, and it sends
                // nothing when no coordinates exist.
                if (lastLocation != null && taximeterData.isExistOrder()) {
                    if (isCanUseLocationInOrder(lastLocation)) {
                        sendLocationInServer();
                    }
                } else {
                    sendLocationInServer();
                }
            }
        }.start();

        // таймер появления или потери координат
        new EverySecTimer(LOSE_LOCATION_TIME) {
            @Override
            public void onTick() {
                // A fix arrived since the last tick: cancel any pending loss message, and play
                // NewLocation once after startup or after a loss.
                if (wasNewLocation) {
                    wasNewLocation = false;

                    if (loseLocationHandler.hasMessages(0)) {
                        loseLocationHandler.removeMessages(0);
                    }

                    if (needSoundNewLoacation) {
                        needSoundNewLoacation = false;
                        
                        SoundWrapper.getInstance().playEvent(SoundEvents.NewLocation);
                    }
                } else {
                    // No fix since the last tick: the taximeter is told there is no position. If a
                    // fix was held, a loss message is posted, so the loss sound plays only after
                    // another LOSE_LOCATION_TIME with no fixes.
                    if (taximeterData != null) {
                        taximeterData.updateLocation(lastLocation, null);
                    }

                    if (lastLocation != null) { // есть координаты, но сейчас нет
                        loseLocationHandler.sendEmptyMessageDelayed(0, LOSE_LOCATION_TIME);
                    }

                    // With lastLocation cleared, later empty ticks post no further loss messages
                    // until a fix returns.
                    lastLocation = null;
                }
            }
        }.start();
        
        Preferences.setLocationPrefWasChangedHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                connect();
            }
        });

        connect();
    }

    @Override
    public void onLocationChanged(Location location, boolean isProviderEnabled) {
        // The map gets every fix, including ones rejected below.
        if (iMyLocationConsumer != null) {
            iMyLocationConsumer.onLocationChanged(location, this);
        }

        // Filters in order: GPS disabled, network fix while AGPS is off, accuracy worse than
        // RANGE_ACCURACY, network fix while 3 or more satellites are used. A rejected fix sets
        // neither lastLocation nor wasNewLocation, so repeated rejections let the loss timer fire.
        // A null location passes all four filters.
        if (!isProviderEnabled)
            return;

        if (isNetworkProvider(location) && !ServerSettings.isUseAGPS())
            return;

        if (location != null && location.getAccuracy() > RANGE_ACCURACY)
            return;

        if (isNetworkProvider(location) && usedSatellitesCount >= 3) // если спутников >= 3, коорд. надо брать только с GPS
            return;

        wasNewLocation = true;

        // The taximeter gets the previous accepted point together with the new one.
        // isCanUseLocationInOrder is true for null, so a null fix also goes here and resets the
        // previous point.
        if (taximeterData != null && isCanUseLocationInOrder(location)) { // запоминанием для счетчика
            taximeterData.updateLocation(lastTaximeterLocation, location);
            lastTaximeterLocation = location;
        } else if (taximeterData != null && location == null) {
            taximeterData.updateLocation(lastTaximeterLocation, null);
            lastTaximeterLocation = null;
        }

        lastLocation = location; // запоминание для себя
    }

    @Override
    public void onChangedSatellitesCount(int satellitesCount) {
        // The count gates network fixes in onLocationChanged and the provider label in
        // getProvider.
        usedSatellitesCount = satellitesCount;
        taximeterData.setSatellitesCount(satellitesCount);
    }

    @Override
    public void onConnectionFailed(boolean needUpdateService) {
        // Missing, disabled or outdated Google Play services set a global flag; any other failure
        // switches to the standard source.
        if (needUpdateService) {
            Core.needUpdateGoogleService = true;
        } else {
            connectAfterFailed();
        }
    }
    //OSMdroid start

    @Override
    public boolean startLocationProvider(IMyLocationConsumer iMyLocationConsumer) {
        // Always reports success; the consumer then receives fixes through onLocationChanged.
        this.iMyLocationConsumer = iMyLocationConsumer;
        return true;
    }

    @Override
    public void stopLocationProvider() {
        iMyLocationConsumer = null;
    }

    @Override
    public Location getLastKnownLocation() {
        return lastLocation;
    }
    //OSMdroid end

    /**
     * connectImpl if it's possible
     */
    public void connect() {
        // Without both location permissions it returns early, leaving any existing source running.
        if (Core.getMainActivity().notPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                Core.getMainActivity().notPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        // The old source is destroyed first, so it stops receiving status events and updates
        // before the new one registers.
        disconnect();

        locationListener = Preferences.isUseGoogleService() ? new MyGoogleApiService(context, this) : new StandartLocationService(context, this);
        locationListener.connect(context);
    }

    /**
     * Fallback used after a Google connection failure; it ignores the preference and always uses
     * the standard source.
     */
    private void connectAfterFailed() {
        disconnect();
        locationListener = new StandartLocationService(context, this);
        locationListener.connect(context);
    }

    private void disconnect() {
        if (locationListener != null) {
            locationListener.destroy();
            locationListener = null;
        }
    }

    private void sendLocationInServer() {
        if (isExistCoord()) {            
            // Speed is converted from m/s to km/h, e.g. 10 m/s is sent as 36.
            Network.getInstance().sendGPS(
                    (float) lastLocation.getLongitude(),
                    (float) lastLocation.getLatitude(),                    
                    (float) (lastLocation.getSpeed() * 3.6),
                    this.getProvider().constantValue
           );
        }
    }

    private boolean isCanUseLocationInOrder(Location newLoc) {
        // True for any non-network fix, including null; a network fix passes only if the server
        // allows AGPS in the taximeter.
        return !isNetworkProvider(newLoc) ||
                (isNetworkProvider(newLoc) && ServerSettings.isUseAGPSInTaximeter());
    }

    private boolean isNetworkProvider(Location location) {
        return location != null && LocationManager.NETWORK_PROVIDER.equals(location.getProvider());
    }



}
