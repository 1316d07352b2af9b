/*
 * Keeps the map's start position and zoom in the private SharedPreferences file "navdata".
 * getGeoPoint first looks for an older saved format under "lat_def", "lon_def" and "zoom_def",
 * which holds integer pixel coordinates. If found, it converts them to latitude and longitude at
 * the stored zoom, moves the zoom to the newer key and deletes the old keys, so this conversion
 * runs at most once. Otherwise it reads float coordinates, falling back to values parsed from
 * string resources.
 */
package ru.zenrenix.tmnavigator.misc;

import android.content.Context;
import android.content.SharedPreferences;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;

import ru.taxi.seven.R;
import ru.zenrenix.www.utils.Utils;

public class NavDB {

    private static final String DEF_LATITUDE = "def_latitude";
    private static final String DEF_LONGITUDE = "def_longitude";
    private static final String DEF_ZOOM = "def_zoom";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    private Context context;

    public NavDB(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("navdata",
                Context.MODE_PRIVATE);
        // One editor serves every write, and each put is followed by its own commit, which writes
        // synchronously.
        this.sharedPreferencesEditor = sharedPreferences.edit();
    }

    public void saveDefaultLat(float val) {
        // A value of 0 is taken as no value and is not written, so the previously stored latitude
        // stays.
        if (val != 0) {
            sharedPreferencesEditor.putFloat(DEF_LATITUDE, val).commit();
        }
    }

    public void saveDefaultLon(float val) {
        if (val != 0) {
            sharedPreferencesEditor.putFloat(DEF_LONGITUDE, val).commit();
        }
    }

    /**
     * Parses the def_longitude string resource through Utils.str2Float, passing 0 as the default
     * argument.
     */
    public float getDefaultLon() {
        float defaultValue = 0;
        String strGetDefaultLon = context.getString(R.string.def_longitude);
        defaultValue = Utils.str2Float(strGetDefaultLon, defaultValue);
        return defaultValue;
    }

    private float getDefaultLat() {
        float defaultValue = 0;
        String strGetDefaultLat = context.getString(R.string.def_latitude);
        defaultValue = Utils.str2Float(strGetDefaultLat, defaultValue);
        return defaultValue;
    }

    public IGeoPoint getGeoPoint() {
        IGeoPoint geoPoint;

        // The older format wins whenever its latitude key exists, even if newer float keys are
        // also stored.
        if (isExistOldSave()) {
            geoPoint = getGeoPointByOldSave();
        } else {
            // The resource fallback is used only while no latitude has been saved under
            // DEF_LATITUDE.
            float latitude = sharedPreferences.getFloat(DEF_LATITUDE, getDefaultLat());
            float longitude = sharedPreferences.getFloat(DEF_LONGITUDE, getDefaultLon());
            geoPoint = new GeoPoint(latitude, longitude);
        }
        return geoPoint;
    }

    /**
     * Returns the result of commit; a zoom of 0 writes nothing and returns false.
     */
    public boolean saveDefZoom(int zoom) {
        boolean isSaved = false;
        if (zoom != 0) {
            isSaved = sharedPreferencesEditor.putInt(DEF_ZOOM, zoom).commit();
        }
        return isSaved;
    }

    public int getDefZoom() {
        // Zoom 16 applies until a non-zero zoom has been saved.
        return sharedPreferences.getInt(DEF_ZOOM, 16);
    }

    /**
     * Старое сохранение: если запись есть, позиция берется из нее.
     */
    private boolean isExistOldSave() {
        return sharedPreferences.contains("lat_def");
    }

    private IGeoPoint getGeoPointByOldSave() {
        GeoPoint geoPoint;
        // Only "lat_def" is known to exist here, so the longitude and zoom defaults cover entries
        // missing from the older save.
        int latDef = sharedPreferences.getInt("lat_def", 10868716);
        int lonDef = sharedPreferences.getInt("lon_def", 5153683);
        int zoomDef = sharedPreferences.getInt("zoom_def", 16);
        // The zoom is copied to DEF_ZOOM before its old key is removed, so it survives the
        // conversion unless it is 0.
        saveDefZoom(zoomDef);
        //Обнулим старые данные
        sharedPreferencesEditor.remove("lat_def").commit();
        sharedPreferencesEditor.remove("lon_def").commit();
        sharedPreferencesEditor.remove("zoom_def").commit();
        // Passing null as the reuse argument lets TileSystem create a new GeoPoint for the result.
        geoPoint = TileSystem.PixelXYToLatLong(latDef, lonDef, zoomDef, null);
        return geoPoint;
    }


}
