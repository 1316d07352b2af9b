/*
 * Describes a navigation app by package name and display name, and builds an Intent toward a
 * RoutePoint.
 */
package ru.zenrenix.www.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.zenrenix.www.misc.RoutePoint;

public interface NavigatorApp {
    String getPackageName(Context context);
    String getName(Activity activity);
    Intent getIntent(Activity activity, RoutePoint routePoint) throws
            Exception;
}
