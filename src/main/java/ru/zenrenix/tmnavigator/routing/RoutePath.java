/*
 * Draws a route as an osmdroid path overlay with a rounded, anti-aliased stroke whose width scales
 * with screen density; setPoints replaces the whole line at once.
 */
package ru.zenrenix.tmnavigator.routing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Линия маршрута на карте
 */
public class RoutePath extends PathOverlay {
    /** цвет линии, когда он не задан (0) */
    private static final int DEFAULT_COLOR = Color.argb(0xC0, 0x1E, 0x6E, 0xE6);
    /** толщина линии, dp */
    private static final float STROKE_WIDTH_DP = 5f;

    public RoutePath(int color, Context context) {
        // A color of 0 (fully transparent black) counts as unset and falls back to the default.
        super(color != 0 ? color : DEFAULT_COLOR, context);
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        // 5 dp times the screen density: at density 2.0 the line is 10 pixels wide.
        paint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Заменить точки маршрута
     */
    public void setPoints(ArrayList<IGeoPoint> points) {
        // The old path is cleared first, so a null list leaves an empty route. Null entries are
        // skipped rather than passed to addPoint.
        clearPath();
        if (points == null)
            return;
        for (IGeoPoint point : points) {
            if (point != null)
                addPoint(point);
        }
    }
}
