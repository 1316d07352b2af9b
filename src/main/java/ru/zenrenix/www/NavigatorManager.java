/*
 * Sends an order's route to the navigator app chosen in preferences, and writes route files for
 * navigators that read them. startNavigator first reduces the route to points with coordinates, or
 * to the pickup point alone when destinations are hidden. It then builds an intent for the chosen
 * app. The built-in map screen gets the whole list. Google Maps, Waze and 2GIS get either the
 * pickup or the last point, depending on the order state. Yandex.Navigator also gets the
 * intermediate points. For CityGuide, writeRouteFile writes the route file before the app is
 * launched. A missing app is reported by a toast instead of an exception.
 */
package ru.zenrenix.www;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.ui.MapActivity;
import ru.zenrenix.www.utils.Logger;

/**
 * Запуск навигатора, выбранного в настройке routeApp, и выгрузка маршрута в файлы навигаторов.
 * <p>
 * Файл маршрута (Navitel, CityGuide) - текст в UTF-8: первая строка "# order {id}",
 * дальше по строке на точку с координатами: "{широта}\t{долгота}\t{адрес}".
 */
public class NavigatorManager {
    /**
     * Package names used both to target the explicit route intents and to open each app's launcher
     * screen when there are no points.
     */
    private static final String PACKAGE_CITY_GUIDE = "cityguide.probki.net";
    private static final String PACKAGE_YANDEX_NAVIGATOR = "ru.yandex.yandexnavi";
    private static final String PACKAGE_GOOGLE_MAPS = "com.google.android.apps.maps";
    private static final String PACKAGE_WAZE = "com.waze";
    private static final String PACKAGE_DGIS = "ru.dublgis.dgismobile";

    /**
     * Action sent to Yandex.Navigator with the lat_to/lon_to and numbered lat_via_N/lon_via_N
     * extras that getYandexIntent fills.
     */
    private static final String ACTION_YANDEX_BUILD_ROUTE = "ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP";

    /**
     * Открыть навигатор.
     *
     * @param route          маршрут заказа или null - просто открыть навигатор
     * @param useDstAddress  водителю видны адреса назначения; иначе в навигатор идёт только адрес подачи
     * @param orderState     состояние заказа: до посадки клиента ведём к адресу подачи, после - к месту назначения
     */
    public static void startNavigator(Activity activity, RoutePoints route, boolean useDstAddress, Enums.OrderState orderState) {
        // The app is read from preferences on each call, so a changed setting takes effect on the
        // next launch.
        Enums.NavigatorAppEnum app = Preferences.getNavigatorApp();
        RoutePoints points = getNavigationPoints(route, useDstAddress);
        Logger.info("startNavigator " + app + ", points " + points.size() + ", " + orderState);

        // Every branch falls back to a plain launch when no point has coordinates, so a null
        // route, or one without coordinates, still opens the app.
        switch (app) {
            case TMNavigator:
                // An empty list is passed to the map screen as null.
                MapActivity.show(activity, points.isEmpty() ? null : points);
                break;
            case CityGuide:
                // CityGuide reads the route from a file, so the file is written before launch. A
                // write failure shows a toast, but the app is still started. The order id comes
                // from the current order, not from the route.
                if (!points.isEmpty() && !writeRouteFile(Preferences.getExportCityGuideFile(), points, getOrderId()))
                    Core.showToast(R.string.order_str_err_save_city_guide);
                startApp(activity, app, getLaunchIntent(PACKAGE_CITY_GUIDE));
                break;
            case YandexNavigator:
                startApp(activity, app, points.isEmpty() ? getLaunchIntent(PACKAGE_YANDEX_NAVIGATOR) : getYandexIntent(points, orderState));
                break;
            case GoogleMaps:
                startApp(activity, app, points.isEmpty() ? getLaunchIntent(PACKAGE_GOOGLE_MAPS) : getGoogleIntent(getTarget(points, orderState)));
                break;
            case Waze:
                startApp(activity, app, points.isEmpty() ? getLaunchIntent(PACKAGE_WAZE) : getWazeIntent(getTarget(points, orderState)));
                break;
            case DGis:
                startApp(activity, app, points.isEmpty() ? getLaunchIntent(PACKAGE_DGIS) : getDGisIntent(getTarget(points, orderState)));
                break;
            default:
                break;
        }
    }

    /**
     * Выгрузить маршрут заказа в файлы навигаторов, включённые в настройках
     */
    public static void exportRoute(RoutePoints route, int orderId) {
        // Unlike startNavigator, this exports the full route whether or not destinations are
        // visible. Each enabled format is written on its own, so a Navitel failure does not stop
        // the CityGuide file.
        if (route == null)
            return;
        RoutePoints points = route.getRouteWithOutNullCoords();

        if (Preferences.getUseExportNavitel() && !writeRouteFile(Preferences.getExportNavitelFile(), points, orderId))
            Core.showToast(R.string.order_str_err_save_navitel);

        if (Preferences.getUseExportCityGuide() && !writeRouteFile(Preferences.getExportCityGuideFile(), points, orderId))
            Core.showToast(R.string.order_str_err_save_city_guide);
    }

    private static RoutePoints getNavigationPoints(RoutePoints route, boolean useDstAddress) {
        if (route == null)
            return new RoutePoints();

        RoutePoints points = route.getRouteWithOutNullCoords();
        // With destinations hidden only the pickup point is kept. A route of zero or one point is
        // returned as is.
        if (!useDstAddress && points.size() > 1) {
            RoutePoints source = new RoutePoints(1);
            source.add(points.get(0));
            return source;
        }
        return points;
    }

    /**
     * Куда ехать: до посадки клиента - к адресу подачи, потом - к последней точке маршрута
     */
    private static RoutePoint getTarget(RoutePoints points, Enums.OrderState orderState) {
        // Precondition: points is non-empty, which every caller checks first. Example: for a
        // 3-point route in a new order the target is points[0]; once the client is inside it is
        // points[2].
        return isBeforeClientInside(orderState) ? points.get(0) : points.get(points.size() - 1);
    }

    private static boolean isBeforeClientInside(Enums.OrderState orderState) {
        // A null state counts as "client inside", so the target becomes the last point.
        return orderState != null && (orderState.isNewOrder() || orderState.isConfirmedOrAccepted());
    }

    private static int getOrderId() {
        // 0 stands for "no current order" and is written into the "# order" line.
        return Orders.getCurrentOrder() != null ? Orders.getCurrentOrder().id : 0;
    }

    private static Intent getLaunchIntent(String packageName) {
        // A launcher intent limited to one package. If that package is not installed,
        // startActivity throws ActivityNotFoundException, which startApp catches.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return intent;
    }

    /**
     * Яндекс.Навигатор строит маршрут к цели через промежуточные точки
     */
    private static Intent getYandexIntent(RoutePoints points, Enums.OrderState orderState) {
        Intent intent = new Intent(ACTION_YANDEX_BUILD_ROUTE);
        intent.setPackage(PACKAGE_YANDEX_NAVIGATOR);

        RoutePoint target = getTarget(points, orderState);
        intent.putExtra("lat_to", target.lat);
        intent.putExtra("lon_to", target.lon);
        // Via-points are added only when the target is the last point. The points strictly between
        // the first and the last are numbered from 0, so for 4 points, indices 1 and 2 become
        // via_0 and via_1.
        if (!isBeforeClientInside(orderState)) {
            for (int i = 1; i < points.size() - 1; i++) {
                intent.putExtra("lat_via_" + (i - 1), points.get(i).lat);
                intent.putExtra("lon_via_" + (i - 1), points.get(i).lon);
            }
        }
        return intent;
    }

    private static Intent getGoogleIntent(RoutePoint target) {
        // Coordinates go as latitude,longitude with six decimals.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + formatCoord(target.lat) + "," + formatCoord(target.lon)));
        intent.setPackage(PACKAGE_GOOGLE_MAPS);
        return intent;
    }

    private static Intent getWazeIntent(RoutePoint target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + formatCoord(target.lat) + "," + formatCoord(target.lon) + "&navigate=yes"));
        intent.setPackage(PACKAGE_WAZE);
        return intent;
    }

    private static Intent getDGisIntent(RoutePoint target) {
        // Unlike the other schemes, this path takes longitude first, then latitude.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + formatCoord(target.lon) + "," + formatCoord(target.lat)));
        intent.setPackage(PACKAGE_DGIS);
        return intent;
    }

    private static void startApp(Activity activity, Enums.NavigatorAppEnum app, Intent intent) {
        try {
            // NEW_TASK starts the navigator in its own task instead of on this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warning("navigator " + app + " not found");
            // err_app_not_found is a format string whose placeholder receives the app's display
            // name from getAppName.
            Core.showToast(String.format(Core.getString(R.string.err_app_not_found), getAppName(app)));
        }
    }

    private static String getAppName(Enums.NavigatorAppEnum app) {
        switch (app) {
            case CityGuide:
                return Core.getString(R.string.pref_route_app_city_guide);
            case YandexNavigator:
                return Core.getString(R.string.pref_route_app_yandex_navigate);
            case GoogleMaps:
                return Core.getString(R.string.pref_route_app_google_maps);
            case Waze:
                return Core.getString(R.string.pref_route_app_waze);
            case DGis:
                return Core.getString(R.string.pref_route_app_dgis);
            default:
                return app.toString();
        }
    }

    private static String formatCoord(double value) {
        // Locale.US forces a dot as the decimal separator, which a comma-decimal locale would
        // otherwise change; for example, 55.7558 becomes "55.755800".
        return String.format(Locale.US, "%.6f", value);
    }

    private static boolean writeRouteFile(String fileName, RoutePoints points, int orderId) {
        // A null or blank file setting counts as a failure, so the caller shows its error toast.
        if (fileName == null || fileName.trim().isEmpty())
            return false;

        File file = new File(fileName.trim());
        File dir = file.getParentFile();
        // Missing parent folders are created first; if they cannot be created, false is returned
        // as well.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            return false;

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write("# order " + orderId + "\n");
            for (RoutePoint point : points) {
                // Tabs and line breaks in an address would break the one-line-per-point,
                // tab-separated layout, so each run of them becomes a single space.
                String name = point.name != null ? point.name.replaceAll("[\\t\\r\\n]+", " ").trim() : "";
                writer.write(formatCoord(point.lat) + "\t" + formatCoord(point.lon) + "\t" + name + "\n");
            }
            // The finally block still runs after this return: it closes the writer, which flushes
            // the buffered text. A close error is only logged, and true still stands.
            return true;
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }
}
