/*
 * Full-screen map around TMNavigatorView. show passes an optional RoutePoints as an extra, init
 * reads it back and sets it as the route, and onResume refreshes the view. Tapping a marker shows
 * its title and snippet in a toast, and a long press asks the navigator for a route to that
 * marker.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import ru.zenrenix.tmnavigator.TMNavigatorView;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.IOsmMapListener;
import ru.zenrenix.www.misc.RoutePoints;

public class MapActivity extends CommonAct {
    private static final String ROUTE = "route";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        init();
    }

    @Override
    protected void onResume() {
       super.onResume();
        TMNavigatorView tmNavigator = (TMNavigatorView) findViewById(R.id.map);
        tmNavigator.update();
    }

    private void init() {
        final TMNavigatorView tmNavigator = (TMNavigatorView) findViewById(R.id.map);
        tmNavigator.setOsmMapListener(new IOsmMapListener() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                Core.showToast(item.getTitle() + "\n" + item.getSnippet());
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                // The result of the long press is whatever createRoutingTaskTo reports for that
                // marker index.
                return tmNavigator.createRoutingTaskTo(index);
            }

            @Override
            public void onLongTap(GeoPoint geoPoint) {
            }
        });

        // The extra written by show is read as an ArrayList and wrapped in a new RoutePoints; it
        // is absent when show received null.
        Serializable tasks = getIntent().getSerializableExtra(ROUTE);
        if (tasks != null) {
            tmNavigator.setRoute(new RoutePoints((ArrayList) tasks));
        }
    }

    /**
     * With null tasks no extra is added, so the map opens without a route.
     */
    public static void show(Activity activity, RoutePoints tasks) {
        Intent intent = new Intent(activity, MapActivity.class);
        if (tasks != null) {
            intent.putExtra(ROUTE, tasks);
        }
        activity.startActivity(intent);
    }
}
