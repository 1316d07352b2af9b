/*
 * Shows OverlayItem markers and forwards their single taps and long presses to an IOsmMapListener.
 * When a long press hits no marker, the overlay converts the touch point to a geographic point and
 * reports it through onLongTap. With a null listener, marker gestures return false and map long
 * presses are passed on unhandled.
 */
package ru.zenrenix.tmnavigator.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import ru.zenrenix.www.interfaces.IOsmMapListener;

public class MyOsmOverlay extends ItemizedIconOverlay<OverlayItem> {

    private IOsmMapListener mMapListener;

    /**
     * mapListener is final so the anonymous gesture listener below can capture it before the field
     * is set.
     */
    public MyOsmOverlay(List<OverlayItem> pList, Drawable pDefaultMarker, final IOsmMapListener mapListener, Context context) {
        super(pList, pDefaultMarker,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemLongPress(int idx, OverlayItem marker) {
                        // The null check short-circuits to false, leaving the gesture unhandled so
                        // other handlers can still take it.
                        return mapListener != null && mapListener.onItemLongPress(idx, marker);
                    }

                    @Override
                    public boolean onItemSingleTapUp(int idx, OverlayItem marker) {
                        return mapListener != null && mapListener.onItemSingleTapUp(idx, marker);
                    }
                },
                new org.osmdroid.util.ResourceProxyImpl(context));
        mMapListener = mapListener;
        this.setEnabled(true);
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        // The superclass checks whether the press hit a marker and returns true only if that
        // item's listener consumed it.
        boolean longPressHelper = super.onLongPress(event, mapView);
        if (!longPressHelper && mMapListener != null) {//долгое нажатие не обработано элементами - передаем его карте
            int x = (int) event.getX();
            int y = (int) event.getY();
            /* Convert the point to lat/long*/
            final Projection proj = mapView.getProjection();
            // Event coordinates are relative to the view, and the projection turns them into
            // latitude and longitude at the current zoom and scroll.
            IGeoPoint geopoint = proj.fromPixels(x, y);
            mMapListener.onLongTap(new GeoPoint(geopoint.getLatitude(), geopoint.getLongitude()));
            // Returning true marks the long press as consumed once the listener has been told of
            // it.
            return true;
        } else
            return longPressHelper;
    }
}
