/*
 * Lets the driver set when and where they will become free: a countdown in minutes plus either a
 * parking lot picked from a grid or a point chosen on a map. update() picks the layout from the
 * "view" extra and the server settings, wires the shared buttons and reloads the stored release
 * through loadAndSetDefautValue(). The driverRelease field is the one working copy that every
 * handler edits. saveValue() writes it back to Core on pause and on finish, and finish() also
 * sends it over the network. View changes made from geocoding and routing callbacks are posted
 * with runOnUiThread.
 */
package ru.zenrenix.www.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import ru.zenrenix.tmnavigator.TMNavigatorView;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.FlipList;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.interfaces.IOsmMapListener;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.ApiWrapper;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;
import ru.zenrenix.www.view.ParkButton;

public class DriverReleaseTimeAct extends CommonAct {

    /**
     * Set only when the map layout is inflated; until then it is null, which saveValue and
     * loadAndSetDefautValue check for.
     */
    private EditText addressEdit;
    /**
     * Working copy of the release taken from Core; replaced on every loadAndSetDefautValue() call
     * and written back in saveValue().
     */
    private TMDriverClasses.DriverRelease driverRelease;
    /**
     * Set when the map layout is inflated; null before that, which loadAndSetDefautValue, calcTime
     * and setPointInMap check for.
     */
    private TMNavigatorView tmNavigator;
    /**
     * The parks screen is the default when no "view" extra is supplied.
     */
    private DriverReleaseActEnum viewType = DriverReleaseActEnum.parkAct;
    /**
     * Tracks whether the minutes popup is open, so the back key and showOrHideMinutes know whether
     * to open or close it.
     */
    private boolean isMinutesVisible = false;
    /**
     * Created only for the parks layout; refreshParkings does nothing while it is null.
     */
    private FlipList flipList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden on entry, although the map layout contains an address field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so update() reads the new "view" extra; show() uses
        // REORDER_TO_FRONT, so a running instance receives the new request here instead of a
        // second instance being created.
        setIntent(intent);
        this.update();
    }

    protected void onResume() {
        super.onResume();
        // update() rebuilds the whole layout on each resume and reloads the release from Core.
        this.update();

        // Centers the map on the saved point only when the map view is showing and the point has
        // coordinates.
        if (viewType == DriverReleaseActEnum.mapAct && !driverRelease.routePoint.isEmptyCoords()) {
            tmNavigator.goToLocation(driverRelease.routePoint.getGeoPoint());
        }
    }

    protected void onPause() {
        // Stores the release in Core before the superclass pause, so the typed address and time
        // are kept.
        this.saveValue();
        super.onPause();
    }

    public enum DriverReleaseActEnum {
        parkAct,
        mapAct
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the minutes popup if it is open; only a press with the popup closed
        // finishes, which saves and sends the release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMinutesVisible) {
                showOrHideMinutes();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close path, the back key included, saves the address into the release, stores it
        // in Core and then sends it to the server.
        this.saveValue();
        Network.getInstance().sendDriverRelease(driverRelease);
        super.finish();
    }

    private void update() {
        // The "view" extra, written by show() as an enum name, selects the screen; without extras
        // the previous viewType stays.
        if (getIntent().getExtras() != null) {
            viewType = DriverReleaseActEnum.valueOf(getIntent().getExtras().getString("view"));
        }

        // The parks screen is used only when the server enables release parks; otherwise the map
        // is shown even if parkAct was requested.
        if (viewType == DriverReleaseActEnum.parkAct && ServerSettings.isUseDriverReleasePark()) {
            this.setContentParksView();
        } else {
            this.setContentMapView();
        }

        // The toggle button reopens this same activity through show() with the other view type;
        // the request arrives in onNewIntent and rebuilds the layout.
        if (ServerSettings.isUseDriverReleasePark()) {
            ImgButton changeBtn = (ImgButton) this.findViewById(R.id.changeBtn);
            changeBtn.setVisibility(View.VISIBLE);
            Drawable topImg;
            if (viewType == DriverReleaseActEnum.parkAct) {
                changeBtn.setText(R.string.btn_map);
                topImg = this.getResources().getDrawable(R.drawable.ic_route_little);
                changeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DriverReleaseTimeAct.show(DriverReleaseTimeAct.this, DriverReleaseActEnum.mapAct);
                    }
                });
            } else {
                changeBtn.setText(R.string.btn_parks);
                topImg = this.getResources().getDrawable(R.drawable.ic_order);
                changeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DriverReleaseTimeAct.show(DriverReleaseTimeAct.this, DriverReleaseActEnum.parkAct);
                    }
                });
            }
            changeBtn.setCompoundDrawablesWithIntrinsicBounds(null, topImg, null, null);
        } else {
            findViewById(R.id.changeBtn).setVisibility(View.GONE);
        }

        // Clearing replaces the stored release with a new empty one and reloads the screen from
        // it.
        findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDriverRelease();
            }
        });

        Button timeButton = (Button) this.findViewById(R.id.btn_time);
        timeButton.setBackgroundColor(this.getResources().getColor(R.color.test_white));
        timeButton.setTextColor(this.getResources().getColor(R.color.black));
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOrHideMinutes();
            }
        });
        // The ±5 buttons add to the number currently shown on the time button, not to the stored
        // seconds.
        findViewById(R.id.btn_plus_five_minute).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTimeEdit(5);
            }
        });
        findViewById(R.id.btn_minus_five_minute).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTimeEdit(-5);
            }
        });

        // Must run after the layout is set, because it writes into the time button, address field,
        // map and parks grid of that layout.
        this.loadAndSetDefautValue();
    }

    private void clearDriverRelease() {
        Core.setDriverRelease(new TMDriverClasses.DriverRelease());
        this.loadAndSetDefautValue();
    }

    private void loadAndSetDefautValue() {
        driverRelease = Core.getDriverRelease();

        // Seconds left are rounded up to whole minutes: 125 seconds gives 125 / 60.0 = 2.08, shown
        // as 3; a time of 0 or less shows as empty.
        if (driverRelease.time > 0) { this.setTimeEdit( (int) Math.ceil((int) driverRelease.getSecondsLeft() / 60.0) ); }
        else { this.setTimeEdit(0); }

        if (addressEdit != null && driverRelease.routePoint != null) { addressEdit.setText(driverRelease.routePoint.name); }

        if (tmNavigator != null) {
            if (driverRelease.routePoint != null) {
                this.setPointInMap(driverRelease.routePoint.getGeoPoint(), driverRelease.routePoint.name);
            }
            // Removes any old route line; a new one is drawn only by calcTime.
            tmNavigator.clearRoutePath();
        }
        this.refreshParkings();
    }

    private void saveValue() {
        if (addressEdit != null) {
            // Only the map layout has an address field; in the parks view the name stays as
            // loaded.
            driverRelease.routePoint.name = addressEdit.getText().toString();
        }

        Core.setDriverRelease(driverRelease);
    }

    private void setContentMapView() {
        this.setContentView(R.layout.driver_release_map);

        try
        {
            IOsmMapListener osmMapListener = new IOsmMapListener() {
                @Override
                public void onLongTap(GeoPoint p) {
                    tmNavigator.clearRoutePath();
                    setPointInMap(p, "");
                    findAddressByGeoPoint(p);
                    // The coordinates stored here are what findAddressByGeoPoint compares its
                    // answer against, so an answer for an older tap is dropped.
                    driverRelease.setCoords(p.getLatitude(), p.getLongitude());
                    // Clearing the flag first makes the following call open the popup instead of
                    // toggling it closed.
                    if (isMinutesVisible) { isMinutesVisible = false; }
                    showOrHideMinutes();
                }

                @Override
                public boolean onItemSingleTapUp(int index, OverlayItem item) {
                    Core.showToast(getString(R.string.nav_release) + driverRelease.routePoint.name);
                    return true;
                }

                @Override
                public boolean onItemLongPress(int index, OverlayItem item) {
                    // Long press on the marker routes to item index 0, the single point that
                    // setPointInMap places.
                    tmNavigator.createRoutingTaskTo(0);
                    return true;
                }
            };

            tmNavigator = (TMNavigatorView) this.findViewById(R.id.map);
            tmNavigator.setOsmMapListener(osmMapListener);

            addressEdit = (EditText) findViewById(R.id.addressEditText);

            findViewById(R.id.findBtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (addressEdit != null) {
                        // The typed text is saved as the point name before the search, so it is
                        // kept even when no match is found.
                        driverRelease.routePoint.name = addressEdit.getText().toString();
                        findGeoPointByAddress(addressEdit.getText().toString());
                    }
                }
            });

            tmNavigator.setHelpText(getString(R.string.nav_release_help));

        } catch (Exception e) { Logger.error(e); }
    }

    private void setContentParksView() {
        this.setContentView(R.layout.driver_release_park);
        try {
            // Portrait (rotation 0 or 180) and landscape each take their own row and column counts
            // from Preferences for the parks grid.
            if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0 || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
                flipList = new FlipList(this, (TableRow) this.findViewById(R.id.parksList), true, Preferences.getPortParkRows(), Preferences.getPortParkCols());
            } else {
                flipList = new FlipList(this, (TableRow) this.findViewById(R.id.parksList), false, Preferences.getLandParkRows(), Preferences.getLandParkCols());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void setTimeEdit(int val) {
        // Minutes are stored as seconds in the release, e.g. 15 becomes 900; values of zero or
        // less show an empty button.
        driverRelease.setSecondsLeft(val * 60);
        Button timeEdit = (Button) this.findViewById(R.id.btn_time);
        if (timeEdit != null) { timeEdit.setText(val <= 0 ? "" : "" + val); }
    }

    private void addTimeEdit(int val) {
        Button timeEdit = (Button) this.findViewById(R.id.btn_time);
        // Empty or non-numeric text counts as 0, so minus from a blank button gives -5, which
        // setTimeEdit stores and shows as empty.
        if (timeEdit != null) { this.setTimeEdit(Utils.str2Int(timeEdit.getText().toString(), 0) + val); }
    }

    private void findGeoPointByAddress(String address) {
        // The search origin is the navigator's current point, or else the GPS position; a latitude
        // of exactly 0 counts as no position and the search is skipped.
        GeoPoint startPoint =  tmNavigator.getCurrentPoint() != null ? tmNavigator.getCurrentPoint().getGeoPoint() : null;
        if (startPoint == null) { startPoint = Core.getTMService().getGPSLocationManager().getGeoPoint(); }
        if (startPoint.getLatitude() == 0) { return; }

        ApiWrapper.reverseGeoCode(this, startPoint, address, new ApiWrapper.IGeoInfoListener() {
            public void onResult(List<ApiWrapper.GeoInfo> list) {
                // A null list is ignored, an empty list warns the driver, exactly one match is
                // applied, and several matches leave the point unchanged.
                if (list == null) { return; }
                if (list.size() == 0) { Core.showToast(R.string.warn_address_not_find); }
                else if (list.size() == 1) {
                    setTextInAddressEdit( list.get(0).getAddress() );
                    setPointInMap(list.get(0).getGeoPoint(), list.get(0).getAddress());
                }
            }
        });
    }

    private void calcTime() {
        // A route is requested only when both a current position and a chosen release point exist.
        if (tmNavigator == null || tmNavigator.getCurrentPoint() == null || driverRelease.routePoint.isEmptyCoords()) { return; }

        ArrayList<RoutePoint> points =  new ArrayList<RoutePoint>();
        points.add( tmNavigator.getCurrentPoint() );
        points.add(driverRelease.routePoint);


        // The route runs from the current position to the release point.
        tmNavigator.createRoutingTask(points, new ApiWrapper.IRouteReceiver() {

            @Override
            public void success(final ArrayList<IGeoPoint> route, final int time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tmNavigator.showRoutePath(route);
                        // The route time arrives in seconds and is rounded up to minutes, e.g. 61
                        // seconds gives 2.
                        setTimeEdit( (int) Math.ceil( (double) time / 60.0 ) );
                    }
                });
            }

            @Override
            public void failed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Core.showToast(R.string.route_request_error);
                    }
                });
            }
        });
    }

    private void findAddressByGeoPoint(final GeoPoint geoPoint) {
        ApiWrapper.forwardGeoCode(this, geoPoint, new ApiWrapper.IAddressListener() {
            public void onResult(String resultAddress) {
                // The address is applied only if the release point is still the one that was
                // looked up, so an answer for an earlier tap cannot overwrite a newer point.
                if (geoPoint.getLatitude() == driverRelease.routePoint.lat && geoPoint.getLongitude() == driverRelease.routePoint.lon) {
                    setTextInAddressEdit(resultAddress);
                    setPointInMap(geoPoint, resultAddress);
                }
            }
        });
    }

    private void setTextInAddressEdit(final String address) {
        // The name is stored at once; only the text field update is posted to the UI thread.
        driverRelease.routePoint.name = address;
        runOnUiThread(new Runnable() {
            public void run() {
                addressEdit.setText(address);
            }
        });
    }

    private void setPointInMap(final GeoPoint point, final String name) {
        // Coordinates are stored in the release at once, even for 0,0; the map draws a marker only
        // when both latitude and longitude are non-zero.
        driverRelease.setCoords(point.getLatitude(), point.getLongitude());

        runOnUiThread(new Runnable() {
            public void run() {
                if (tmNavigator != null) {
                    // Removes the previous marker and route line before the new single-point route
                    // is set.
                    tmNavigator.clearItems();
                    tmNavigator.clearRoutePath();
                    if (point.getLatitude() != 0 && point.getLongitude() != 0) {
                        RoutePoints routePoints = new RoutePoints();
                        routePoints.add(new RoutePoint(point, name));
                        tmNavigator.setRoute(routePoints);
                    }
                }
            }
        });
    }

    public static void show(Context context, DriverReleaseActEnum type) {
        Intent i = new Intent(context, DriverReleaseTimeAct.class);
        // Brings a running instance to the front instead of stacking another, so switching views
        // reuses this activity.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("view", type.toString());
        context.startActivity(i);
    }

    private void refreshParkings() {
        // Rebuilds every park button from Core's list between startAdding and finishAdding.
        if (flipList == null) { return; }
        flipList.startAdding();
        for(ParkingItem item: Core.getParkingList()) {
            ParkButton button = new ParkButton(this);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParkingItem item = (ParkingItem)v.getTag();
                    // Tapping the selected park again sets parkId to 0 and clears the choice; any
                    // other park becomes the selection, and the grid is rebuilt so the colors
                    // follow.
                    driverRelease.parkId = item.id == driverRelease.parkId ? 0 : item.id;
                    refreshParkings();
                    // Resetting the flag makes the next call always open the popup after a park is
                    // picked.
                    if (isMinutesVisible) { isMinutesVisible = false; }
                    showOrHideMinutes();
                }
            });
            button.setTag(item);
            setButtonParking(button, item);
            flipList.addButton(button);
        }
        flipList.finishAdding();
    }

    private void showOrHideMinutes() {
        View popup = findViewById(R.id.popupPanel);
        if (!isMinutesVisible) {
            isMinutesVisible = true;
            setViewVisibility(R.id.btn_at_place, false);
            // The calculate-time button appears only on the map, where a route can be worked out;
            // it routes and then closes the popup.
            Button btn = (Button) popup.findViewById(R.id.btn_calc_time);
            if (viewType == DriverReleaseActEnum.mapAct) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        calcTime();
                        showOrHideMinutes();
                    }
                });
            } else {
                btn.setVisibility(View.GONE);
            }

            // Eight preset buttons tagged min0 to min7 take their labels from the server templates
            // when any exist; buttons past the template count are hidden. With 3 templates,
            // buttons 0–2 get labels, 3–7 are hidden and minutes2Row is hidden because button 4 is
            // unused. Without templates the buttons keep their layout text.
            for (int i = 0; i < 8; i++) {
                Button button = (Button) popup.findViewWithTag("min" + i);
                // шаблоны времени освобождения от сервера, в минутах
                if (ServerSettings.getDriverReleaseMinutesTemplates() != null && ServerSettings.getDriverReleaseMinutesTemplates().length > 0) {
                    if (i < ServerSettings.getDriverReleaseMinutesTemplates().length) {
                        button.setText("" + ServerSettings.getDriverReleaseMinutesTemplates()[i]);
                    }
                    else {
                        button.setVisibility(View.INVISIBLE);
                        if (i == 0) { setViewVisibility(R.id.minutes1Row, false); }
                        else if (i == 4) { setViewVisibility(R.id.minutes2Row, false); }
                    }
                }
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The pressed button's label becomes the time in minutes; a non-numeric
                        // label counts as 0.
                        setTimeEdit( Utils.str2Int( (String) ((Button)view).getText(), 0 ) );
                        showOrHideMinutes();
                    }
                });
            }

            // The popup slides in or out with Core's bottom animations, and the flag is flipped to
            // match.
            this.setAnimation(popup, Core.getInPopupBottomAnimation());
            popup.setVisibility(View.VISIBLE);
        } else {
            this.setAnimation(popup, Core.getOutPopupBottomAnimation());
            popup.setVisibility(View.GONE);
            isMinutesVisible = false;
        }
    }

    private void setAnimation(View v, Animation anim) {
        // Animation failures are logged so they cannot stop the popup from changing visibility.
        try {
            v.clearAnimation();
            v.startAnimation(anim);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void setButtonParking(ParkButton button, ParkingItem item) {
        button.setParkName(item.name);
        // Shows the car count and number of orders as "cars:orders", e.g. 4:2.
        button.setParkStat(item.carsCount + ":" + item.orders.length);

        button.getBackground().setColorFilter(Color.rgb(146, 249, 255), PorterDuff.Mode.MULTIPLY);
        // The selected park is drawn in the current-park color and every other park in the
        // no-orders color.
        button.setParkColor(item.id == driverRelease.parkId ? Enums.ParkColor.CurrentPark : Enums.ParkColor.NoOrders);
    }

}
