/*
 * Wraps an osmdroid MapView in a RelativeLayout and adds the driver's location, route markers, a
 * drawn route line and three button panels. Construction runs init, which restores the saved zoom
 * and center from NavDB, adds the location overlay, builds the panels and then calls update to
 * install a tile layer. update takes the tile layer from a custom host string resource if one is
 * set, otherwise from the "mapType" preference. setOsmMapListener must run before setRoute or
 * clearItems, because it creates the marker overlay they use. Routing goes from the route button's
 * dialog through createRoutingTaskTo and createRoutingTask to ApiWrapper, and the callback draws
 * the result on the UI thread.
 */
package ru.zenrenix.tmnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import ru.taxi.seven.R;
import ru.zenrenix.tmnavigator.misc.MapType;
import ru.zenrenix.tmnavigator.misc.NavDB;
import ru.zenrenix.tmnavigator.overlays.MyOsmOverlay;
import ru.zenrenix.tmnavigator.overlays.ResourceProxyImpl;
import ru.zenrenix.tmnavigator.overlays.YandexTilesOverlay;
import ru.zenrenix.tmnavigator.routing.RoutePath;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.interfaces.IOsmMapListener;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.ui.Preferences.TMNavigatorPreferencesAct;
import ru.zenrenix.www.utils.ApiWrapper;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class TMNavigatorView extends RelativeLayout {
    /**
     * Zoom ceiling for Yandex tiles: the zoom-in button stops here while Yandex is shown, and the
     * Yandex tile source is built with it as its max zoom.
     */
    public static final int MAX_ZOOM_LVL_YANDEX_MAP = 17;

    /**
     * Starting value of tileSize, and the size the custom tile source gets without any density
     * scaling.
     */
    private static final int DEFAULT_TILE_SIZE = 256;

    private MapView mMap;
    /**
     * Stays null until setRoute gets a non-null list; the route and order-info buttons and
     * createRoutingTaskTo read it.
     */
    private RoutePoints mRoutePoints;
    /**
     * Created only in setOsmMapListener; the route markers are added to it and cleared from it.
     */
    private ItemizedIconOverlay<OverlayItem> myOsmOverlay;
    /**
     * Holds only the most recently drawn route line, so clearRoutePath can empty that one.
     */
    private RoutePath mRoutePath;
    /**
     * Starts as none, which matches none of the types update picks, so the first setCurrentMap
     * call always installs a tile layer.
     */
    private MapType mCurrentMap = MapType.none;
    private MyLocationNewOverlay mMyLocationNewOverlay;
    private ImageView mBtnRoute,
            mBtnOrderInfo;

    private IMapController mMapController;
    private IMyLocationProvider myLocationProvider;

    /**
     * Set on detach and cleared on the next attach, so re-centering in onAttachedToWindow happens
     * only after a detach and not on the first attach.
     */
    private boolean mDetached = false;

    private ImageView btnHelp = null;
    private String helpText = "";
    /**
     * Set to the density-scaled size by calcTileSize; the Google and Yandex sources use it.
     */
    private int tileSize = DEFAULT_TILE_SIZE;

    public TMNavigatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TMNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TMNavigatorView(Context context) {
        super(context);
        init();
    }

    /**
     * btnHelp already exists because the constructor builds the top-right panel. Null or empty
     * text hides the button.
     */
    public void setHelpText(String text) {
        btnHelp.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        helpText = text;
    }

    /**
     * Each call builds a new marker overlay with its own listener and adds it to the map; later
     * markers go only into the newest one.
     */
    public void setOsmMapListener(IOsmMapListener osmMapListener) {
        myOsmOverlay = new MyOsmOverlay(new ArrayList<OverlayItem>(), getContext().getResources().getDrawable(R.drawable.arrow_f), osmMapListener, getContext());
        mMap.getOverlays().add(myOsmOverlay);
    }

    /**
     * Null or empty points hide the route and order-info buttons. Null also keeps the previous
     * mRoutePoints, and new markers are added without removing old ones.
     */
    public void setRoute(RoutePoints points) {
        mBtnRoute.setVisibility(points != null && !points.isEmpty() ? View.VISIBLE : View.GONE);
        mBtnOrderInfo.setVisibility(points != null && !points.isEmpty() ? View.VISIBLE : View.GONE);
        if (points == null) return;
        mRoutePoints = points;
        createRoutePointsOnMap(mRoutePoints);
    }

    /**
     * Wraps the provider's last known location in a RoutePoint with an empty name, or returns null
     * when there is no fix yet.
     */
    public RoutePoint getCurrentPoint() {
        if (myLocationProvider.getLastKnownLocation() != null) {
            return new RoutePoint(new GeoPoint(myLocationProvider.getLastKnownLocation()), "");
        }
        return null;
    }

    private LinearLayout.LayoutParams getLinearLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts both layout rules on one params object, for example parent bottom and parent right.
     */
    private LayoutParams getRelativeLayoutParams(int verb1, int verb2) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(verb1);
        params.addRule(verb2);
        return params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only reacts to a reattach after a detach, when the saved view may be out of date.
        if (mDetached) {
            mDetached = false;
            if (getUseGoToMyPosition()) {
                goToMyLocation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves center and zoom so the next init starts from the same view, and turns off location
        // updates while the map is not on screen.
        mDetached = true;
        Logger.info("onDetachedFromWindow ");
        saveLastLocation();
        if (mMyLocationNewOverlay != null && mMyLocationNewOverlay.isMyLocationEnabled()) {
            mMyLocationNewOverlay.disableMyLocation();
        }
    }

    /**
     * The order matters: calcTileSize reads the MapView's tile provider, so the map must exist
     * first. The panels create mBtnRoute and btnHelp that other methods use. update needs the
     * finished map to install a tile layer.
     */
    private void init() {
        NavDB navDB = new NavDB(getContext());
        mMap = new MapView(getContext());
        mMap.setTilesScaledToDpi(true);
        calcTileSize();
        addView(mMap, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMapController = mMap.getController();
        // The same GPS provider feeds the location overlay and getCurrentPoint.
        myLocationProvider = Core.getTMService().getGPSLocationManager();

        mMap.setMultiTouchControls(true);
        mMap.setClickable(true);

        mMyLocationNewOverlay = new MyLocationNewOverlay(
                myLocationProvider, mMap,
                new ResourceProxyImpl(getContext()));

        mMap.getOverlays().add(mMyLocationNewOverlay);
        mMyLocationNewOverlay.enableMyLocation();
        // Any touch stops follow mode so the user's pan is not pulled back to the fix. Returning
        // false lets the MapView still handle the gesture.
        mMap.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMyLocationNewOverlay.disableFollowLocation();
                return false;
            }
        });
        // Restores the zoom and center written by saveLastLocation, before any jump to the live
        // location.
        mMapController.setZoom(navDB.getDefZoom());
        mMapController.setCenter(navDB.getGeoPoint());
        // With the preference on, the map moves to the fix and keeps following it.
        if (getUseGoToMyPosition()) {
            goToMyLocation();
            mMyLocationNewOverlay.enableFollowLocation();
        }
        createTopLeftPanel();
        createTopRightPanel();
        createBottomRightPanel();
        update();
    }

    /**
     * Defaults to false, so a finished route does not move the map unless the user turned it on.
     */
    private boolean getGoToEndPoint() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("gotoEndPoint", false);
    }

    /**
     * Defaults to true: with no saved setting, the map centers on the driver.
     */
    private boolean getUseGoToMyPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("useGoToMyPosition", true);
    }

    /**
     * Polls every 100 ms until the provider has a location, then animates to the overlay's fix
     * once it has one. Polling ends if the preference is switched off, the controller is null or
     * the view is detached. new Handler() binds to the calling thread's looper, which is the UI
     * thread for both callers.
     */
    private void goToMyLocation() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mMapController != null && getCurrentPoint() != null) {
                    mMyLocationNewOverlay.runOnFirstFix(new Runnable() {
                        @Override
                        public void run() {
                            mMapController.animateTo(mMyLocationNewOverlay.getMyLocation());
                        }
                    });
                } else if (!getUseGoToMyPosition() || mMapController == null || mDetached) {
                    return;
                } else {
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Makes one attempt after 100 ms; a null location is ignored, and the animation waits for the
     * overlay's first fix.
     */
    public void goToLocation(final GeoPoint location) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mMapController == null || location == null) return;
                mMyLocationNewOverlay.runOnFirstFix(new Runnable() {
                    @Override
                    public void run() {
                        mMapController.animateTo(location);
                    }
                });
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Needs setOsmMapListener first, because myOsmOverlay is only created there.
     */
    public void clearItems() {
        myOsmOverlay.removeAllItems();
        mMap.invalidate();
    }

    /**
     * The first point gets the source marker, the last the destination marker, and those between
     * get stop markers. For 3 points that is source at 0, stop at 1, destination at 2. One point
     * gives only a source marker, and two points give a source and a destination.
     */
    private void createRoutePointsOnMap(RoutePoints routePoints) {
        if (routePoints == null || routePoints.size() == 0) return;


        addOverlayItem(R.string.nav_source, routePoints.get(0), R.drawable.arrow_s);
        for (int i = 1; i < routePoints.size() - 1; i++) {
            addOverlayItem(R.string.nav_stop, routePoints.get(i), R.drawable.arrow_p);
        }
        if (routePoints.size() > 1) {
            addOverlayItem(R.string.nav_destination, routePoints.get(routePoints.size() - 1), R.drawable.arrow_f);
        }
    }

    /**
     * The string resource becomes the item title, the point's name its snippet, and the icon its
     * marker. Null points are skipped, so the marker count can be lower than the route size.
     */
    private void addOverlayItem(int labelId, RoutePoint point, int iconId) {
        if (point == null)
            return;

        OverlayItem item = new OverlayItem(getContext().getString(labelId), point.name, point.getGeoPoint());
        item.setMarker(getContext().getResources().getDrawable(iconId));
        myOsmOverlay.addItem(item);
        mMap.invalidate();
    }

    /**
     * Stacks zoom in, zoom out and my-location buttons vertically at the top left.
     */
    private void createTopLeftPanel() {

        RelativeLayout rLayout = new RelativeLayout(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView imgZoomIn = new ImageView(getContext());
        imgZoomIn.setImageResource(R.drawable.z_in);
        layout.addView(imgZoomIn, getLinearLayoutParams());
        imgZoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on Yandex at zoom 16 a tap goes to 17, and at 17 it does nothing. Other
                // tile types have no cap here.
                if (!mCurrentMap.equals(MapType.yandex) || mMap.getZoomLevel() < MAX_ZOOM_LVL_YANDEX_MAP)
                    mMapController.zoomIn();
            }
        });

        ImageView imgZoomOut = new ImageView(getContext());
        imgZoomOut.setImageResource(R.drawable.z_out);
        layout.addView(imgZoomOut, getLinearLayoutParams());
        imgZoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapController.zoomOut();
            }
        });

        ImageView imgMyLocation = new ImageView(getContext());
        imgMyLocation.setImageResource(R.drawable.target);
        layout.addView(imgMyLocation, getLinearLayoutParams());

        rLayout.addView(layout);
        addView(rLayout, getRelativeLayoutParams(ALIGN_TOP, ALIGN_PARENT_LEFT));

        imgMyLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits for the overlay's first fix, animates to it, then toggles follow mode, so
                // repeated taps turn following on and off.
                mMyLocationNewOverlay.runOnFirstFix(new Runnable() {
                    @Override
                    public void run() {
                        mMapController.animateTo(mMyLocationNewOverlay.getMyLocation());
                        if (mMyLocationNewOverlay.isFollowLocationEnabled())
                            mMyLocationNewOverlay.disableFollowLocation();
                        else mMyLocationNewOverlay.enableFollowLocation();
                    }
                });
            }
        });
    }

    /**
     * Builds the top-right column: an alarm button when the server allows it, the help button, and
     * the at-place button.
     */
    private void createTopRightPanel() {
        RelativeLayout rLayout = new RelativeLayout(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The server setting is read once here, so it only takes effect when a new view is built.
        if (ServerSettings.isAccessAlarmButton()) {

            ImgButton btnAlarm = new ImgButton(getContext());
            btnAlarm.setBackgroundResource(R.drawable.r_alarm);
            layout.addView(btnAlarm, getLinearLayoutParams());
            btnAlarm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Core.alarm();
                }
            });
        }
        btnHelp = new ImageView(getContext());
        btnHelp.setImageResource(R.drawable.r_help);
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helpText.equals(""))
                    Core.showMessage(helpText);
            }
        });
        // Hidden until setHelpText supplies non-empty text.
        btnHelp.setVisibility(View.GONE);
        layout.addView(btnHelp, getLinearLayoutParams());

        ImgButton btnIAmAtPlace = new ImgButton(getContext());
        btnIAmAtPlace.setText(R.string.s_im_here);
        btnIAmAtPlace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Orders.atPlace(Core.getApplication());
            }
        });
        layout.addView(btnIAmAtPlace, getLinearLayoutParams());
        // Visibility is decided once at construction: the at-place button shows only for an
        // Accepted order and only if the standout preference is on.
        if (Core.getTaximeterData().getOrderState() == Enums.OrderState.Accepted) {
            if (Preferences.getStandoutAtPlace()) {
                btnIAmAtPlace.setVisibility(View.VISIBLE);
            } else {
                btnIAmAtPlace.setVisibility(View.GONE);
            }
        } else {
            btnIAmAtPlace.setVisibility(View.GONE);
        }

        rLayout.addView(layout);
        addView(rLayout, getRelativeLayoutParams(ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT));

    }

    /**
     * Builds the bottom-right row: route, order info and settings menu.
     */
    private void createBottomRightPanel() {
        LinearLayout buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        mBtnRoute = new ImageView(getContext());
        mBtnRoute.setImageResource(R.drawable.r_route);
        buttonsLayout.addView(mBtnRoute, getLinearLayoutParams());

        mBtnRoute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this view must be hosted by an Activity.
                final RoutePoints.RouteAdapter adapter = mRoutePoints.getRouteAdapter((Activity) getContext());
                new DialogMsg(getContext()).showSpinner(getContext().getString(R.string.route_title_text), adapter, new DialogMsg.IDialogSpinnerListener() {
                    @Override
                    public boolean onResult(boolean isOk, int addresPosition) {
                        if (isOk) {
                            mMyLocationNewOverlay.disableFollowLocation();
                            // With more than one route point the position is shifted down by one,
                            // so position 0 becomes -1, which createRoutingTaskTo treats as the
                            // whole route, and position 2 becomes index 1. With a single point the
                            // position is used as is.
                            createRoutingTaskTo(mRoutePoints.size() != 1 ? addresPosition - 1 : addresPosition);
                        }
                        return true;
                    }
                });
            }
        });

        mBtnOrderInfo = new ImageView(getContext());
        mBtnOrderInfo.setImageResource(R.drawable.r_order_info);
        buttonsLayout.addView(mBtnOrderInfo, getLinearLayoutParams());
        mBtnOrderInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists the route points, and picking one pans to it if it has coordinates.
                // Positions at or past the list size are ignored.
                if (mRoutePoints != null && mRoutePoints.size() != 0) {
                    RoutePoints.PointsAdapter adapter = mRoutePoints.getPointsAdapter((Activity) getContext());
                    new DialogMsg(getContext()).showSpinner("", adapter, new DialogMsg.IDialogSpinnerListener() {
                        @Override
                        public boolean onResult(boolean isOk, int addressPosition) {
                            if (isOk && addressPosition < mRoutePoints.size()) {
                                mMyLocationNewOverlay.disableFollowLocation();
                                RoutePoint routePoint = mRoutePoints.get(addressPosition);
                                if (!routePoint.isEmptyCoords()) {
                                    mMapController.animateTo(routePoint.getGeoPoint());
                                }

                            }
                            return true;
                        }
                    });
                } else {
                    Core.showToast(R.string.no_route_order_data);
                }
            }
        });
        // mRoutePoints is still null during construction, so both buttons start hidden until
        // setRoute shows them.
        mBtnRoute.setVisibility(mRoutePoints != null && mRoutePoints.size() > 0 ? VISIBLE : GONE);
        mBtnOrderInfo.setVisibility(mRoutePoints != null && mRoutePoints.size() > 0 ? VISIBLE : GONE);

        ImageView btnMenu = new ImageView(getContext());
        btnMenu.setImageResource(R.drawable.r_menu);
        buttonsLayout.addView(btnMenu, getLinearLayoutParams());
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops following before the settings screen opens.
                mMyLocationNewOverlay.disableFollowLocation();
                Intent prefs = new Intent(getContext(), TMNavigatorPreferencesAct.class);
                getContext().startActivity(prefs);
            }
        });

        RelativeLayout rLayout = new RelativeLayout(getContext());
        rLayout.addView(buttonsLayout);
        addView(rLayout, getRelativeLayoutParams(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT));
    }

    /**
     * An empty custom host falls back to Mapnik. The custom source uses the unscaled
     * DEFAULT_TILE_SIZE, not tileSize.
     */
    private TilesOverlay getCustomTilesOverlay() {
        String customHost = getContext().getString(R.string.custom_tile_host);
        if (!Utils.isEmpty(customHost)) {
            MyTileSource tileSource = MyTileSource.createCustomTileSource(customHost, DEFAULT_TILE_SIZE);
            return new TilesOverlay(createTileProvider((tileSource)), getContext());
        } else {
            return getOSMTilesOverlay();
        }
    }

    private TilesOverlay getGoogleTilesOverlay() {
        MyTileSource source = MyTileSource.createGoogleTileSource(tileSize);
        final TilesOverlay myTilesOverlay = new TilesOverlay(createTileProvider(source), getContext());
        return myTilesOverlay;
    }

    private TilesOverlay getOSMTilesOverlay() {
        final TilesOverlay myTilesOverlay = new TilesOverlay(createTileProvider(TileSourceFactory.MAPNIK), getContext());
        return myTilesOverlay;
    }

    private TilesOverlay getYandexTilesOverlay() {
        // The Yandex source gets the zoom ceiling and the scaled tile size, and is drawn through
        // YandexTilesOverlay with the same size.
        MyTileSource source = MyTileSource.createYandexTileSource(MAX_ZOOM_LVL_YANDEX_MAP, tileSize);
        final TilesOverlay myTilesOverlay = new YandexTilesOverlay(createTileProvider(source), getContext(), tileSize);
        return myTilesOverlay;
    }

    /**
     * Forwarding tile completion to the map's handler is what makes the map redraw when tiles
     * arrive.
     */
    private MapTileProviderBasic createTileProvider(ITileSource source) {
        MapTileProviderBasic mTileProvider = new MapTileProviderBasic(getContext());
        mTileProvider.setTileRequestCompleteHandler(mMap.getTileRequestCompleteHandler());
        mTileProvider.setTileSource(source);
        return mTileProvider;
    }

    /**
     * A non-empty custom host wins over the preference. Otherwise the Mapnik or Google string
     * selects that map, and anything else, including a missing preference read as "", selects
     * Yandex. It also turns location updates back on if they were off, for example after a detach.
     */
    public void update() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String customHost = getContext().getString(R.string.custom_tile_host);
        String mapType = prefs.getString("mapType", "");
        Logger.info("update " + mapType);


        if (!Utils.isEmpty(customHost)) {
            setCurrentMap(MapType.custom);
        } else if (mapType.equals(getContext().getString(R.string.nav_str_mapnik)))
            setCurrentMap(MapType.mapnik);
        else if (mapType.equals(getContext().getString(R.string.nav_str_google)))
            setCurrentMap(MapType.google);
        else setCurrentMap(MapType.yandex);
        if (mMyLocationNewOverlay != null && !mMyLocationNewOverlay.isMyLocationEnabled()) {
            mMyLocationNewOverlay.enableMyLocation();
        }
    }

    /**
     * Returns early only when the type is unchanged and a tile layer is present. The new overlay
     * is installed before the old one is detached, so the map always has a tile layer; onDetach
     * lets the old overlay let go of its tile provider.
     */
    private void setCurrentMap(MapType type) {
        Logger.info(type + " = " + mCurrentMap);
        if (mCurrentMap == type && mMap.getOverlayManager().getTilesOverlay() != null)
            return;

        mCurrentMap = type;
        TilesOverlay oldOverlay = mMap.getOverlayManager().getTilesOverlay();
        TilesOverlay newOverlay = getTilesOverlay(type);
        Logger.info(" getTilesOverlay = " + newOverlay);
        mMap.getOverlayManager().setTilesOverlay(newOverlay);
        if (oldOverlay != null) {
            oldOverlay.onDetach(mMap);
        }
        mMap.invalidate();
    }

    /**
     * none and yandex both fall to the default branch and get Yandex tiles.
     */
    private TilesOverlay getTilesOverlay(MapType type) {
        switch (type) {
            case custom:
                return getCustomTilesOverlay();
            case google:
                return getGoogleTilesOverlay();
            case mapnik:
                return getOSMTilesOverlay();
            default:
                return getYandexTilesOverlay();
        }
    }

    /**
     * -1 routes through all route points that have coordinates. Any other index routes from the
     * current fix to that point, if the index is in range and the point has coordinates. Otherwise
     * the list holds only the fix, and createRoutingTask shows the not-enough-coordinates toast. A
     * null mRoutePoints throws into the catch, which returns false. Returns true even when no
     * request was sent.
     */
    public boolean createRoutingTaskTo(final int indexPosition) {
        try {
            ArrayList<RoutePoint> points = new ArrayList<>();
            if (indexPosition != -1) {
                GeoPoint loc = mMyLocationNewOverlay.getMyLocation();
                if (loc == null) {
                    Core.showToast(R.string.route_no_my_location);
                    return false;
                } else {

                    points.add(new RoutePoint(loc, ""));
                    if (indexPosition < mRoutePoints.size() && !mRoutePoints.get(indexPosition).isEmptyCoords())
                        points.add(mRoutePoints.get(indexPosition));
                }
            } else {
                points.addAll(mRoutePoints.getRouteWithOutNullCoords());
            }
            createRoutingTask(points, new ApiWrapper.IRouteReceiver() {
                @Override
                public void success(final ArrayList<IGeoPoint> route, int fallBackType) {
                    // The receiver may be called off the UI thread, so view changes are posted
                    // through the hosting Activity. An empty route returns before the route button
                    // is shown again.
                    if (getContext() != null)
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (route == null || route.size() == 0)
                                    return;

                                showRoutePath(route);
                                Core.showToast(R.string.route_completed);
                                mBtnRoute.setVisibility(VISIBLE);
                            }
                        });
                }

                @Override
                public void failed() {
                    if (getContext() != null)
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the route button again, which createRoutingTask hid while
                                // the request was pending.
                                Core.showToast(R.string.route_request_error);
                                mBtnRoute.setVisibility(VISIBLE);
                            }
                        });
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * Needs at least two points. It clears the previous line and hides the route button until the
     * receiver runs, then sends the request through ApiWrapper.
     */
    public void createRoutingTask(final ArrayList<RoutePoint> routePoints, final ApiWrapper.IRouteReceiver receiver) {
        if (routePoints != null && routePoints.size() > 1) {
            clearRoutePath();
            mBtnRoute.setVisibility(INVISIBLE);
            Core.showToast(R.string.route_request_send);
            ApiWrapper.getMapQuestRoute(getContext(), routePoints, receiver);
        } else {
            Core.showToast(R.string.route_not_enough_coordinate);
        }
    }

    /**
     * Each call adds a new RoutePath overlay; only this newest one is kept in mRoutePath for
     * clearRoutePath. With the gotoEndPoint preference on, the map animates to the last point of
     * the route.
     */
    public void showRoutePath(ArrayList<IGeoPoint> route) {
        if (route == null || route.size() == 0)
            return;
        mRoutePath = new RoutePath(0, getContext());
        mRoutePath.setPoints(route);
        mMap.getOverlays().add(mRoutePath);
        mMap.invalidate();
        if (getGoToEndPoint() && route != null && route.get(route.size() - 1) != null) {
            mMapController.animateTo(route.get(route.size() - 1));
        }
    }

    public void clearRoutePath() {
        if (mRoutePath != null) {
            mRoutePath.clearPath();
        }
    }

    /**
     * Center coordinates are stored as floats, together with the zoom level; init reads them back
     * through NavDB.
     */
    private void saveLastLocation() {
        IGeoPoint point = mMap.getMapCenter();
        NavDB db = new NavDB(getContext());
        db.saveDefaultLat((float) point.getLatitude());
        db.saveDefaultLon((float) point.getLongitude());
        db.saveDefZoom(mMap.getZoomLevel());
    }

    /**
     * Scales the default source's pixel size by screen density and truncates: 256 px at density
     * 2.0 gives 512, and at 1.5 gives 384.
     */
    private void calcTileSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tileSize = (int) (mMap.getTileProvider().getTileSource().getTileSizePixels() * dm.density);
    }

}
