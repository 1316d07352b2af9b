/*
 * Builds GET paths for the geo service described below, sends them through JsonHttp with one
 * shared client, and turns the JSON replies into an address, a GeoInfo list or a route line for
 * the caller's listener. Every public call goes through request(), which prefixes the base URL
 * that JsonHttp resolves from the PREF_GEO_SERVICE_URL setting and its default. Failures are
 * reported differently: the address lookup stays silent, the search passes null, and the route
 * calls failed().
 */
package ru.zenrenix.www.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.utils.JsonHttp.IResponseListener;

/**
 * Запросы к сервису геокодирования и маршрутов (HTTP, ответы в JSON).
 * Запрос идёт в своём потоке, ответ приходит в главном потоке.
 * <ul>
 * <li>GET {url}/address?lat=&amp;lon= - адрес точки: {"address": "...", "lat": .., "lon": ..}, 404 - адреса рядом нет;</li>
 * <li>GET {url}/search?q=&amp;lat=&amp;lon= - точки по адресу, ближние к lat/lon первыми:
 * {"results": [{"address": "...", "lat": .., "lon": ..}, ...]};</li>
 * <li>GET {url}/route?points=lat,lon;lat,lon;... - маршрут через точки:
 * {"distance": метры, "time": секунды, "points": [[lat, lon], ...]}.</li>
 * </ul>
 * Адрес сервиса - настройка PREF_GEO_SERVICE_URL.
 */
public class ApiWrapper {
    /**
     * Setting key passed with the default to JsonHttp.getBaseUrl on every request.
     */
    public static final String PREF_GEO_SERVICE_URL = "geoServiceUrl";
    public static final String DEFAULT_GEO_SERVICE_URL = "http://127.0.0.1:8091";

    private static final int CONNECT_TIMEOUT_IN_MSEC = 10000;
    private static final int READ_TIMEOUT_IN_MSEC = 20000;
    private static final int HTTP_OK = 200;
    /**
     * One client shared by all requests, with a 10-second connect timeout and a 20-second read
     * timeout.
     */
    private static final JsonHttp.Client CLIENT =
            new JsonHttp.Client("ApiWrapper", "ApiWrapper", "application/json", CONNECT_TIMEOUT_IN_MSEC, READ_TIMEOUT_IN_MSEC);

    /**
     * Each path through getMapQuestRoute ends in one of these two callbacks.
     */
    public interface IRouteReceiver {
        /**
         * @param route точки линии маршрута
         * @param time  время в пути, секунды
         */
        void success(ArrayList<IGeoPoint> route, int time);

        void failed();
    }

    public interface IAddressListener {
        void onResult(String address);
    }

    public interface IGeoInfoListener {
        /**
         * @param list найденные точки; null - запрос не удался
         */
        void onResult(List<GeoInfo> list);
    }

    /**
     * The address may be empty when a result has none; the coordinates are always present, because
     * results without lat or lon are skipped.
     */
    public static class GeoInfo {
        private final String address;
        private final GeoPoint geoPoint;

        GeoInfo(String address, GeoPoint geoPoint) {
            this.address = address;
            this.geoPoint = geoPoint;
        }

        public String getAddress() {
            return address;
        }

        public GeoPoint getGeoPoint() {
            return geoPoint;
        }
    }

    /**
     * Адрес по координатам. Если адрес не найден, слушатель не вызывается.
     */
    public static void forwardGeoCode(Context context, GeoPoint point, final IAddressListener listener) {
        // The coordinates are appended with Java's default double formatting, not encoded.
        String path = "/address?lat=" + point.getLatitude() + "&lon=" + point.getLongitude();
        request(path, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // A non-200 code, a missing body or an empty address is only logged, so callers
                // must not rely on getting a reply.
                if (code != HTTP_OK || json == null || Utils.isEmpty(json.optString("address", ""))) {
                    Logger.warning("ApiWrapper: no address, code " + code);
                    return;
                }
                listener.onResult(json.optString("address"));
            }
        });
    }

    /**
     * Координаты по адресу; из нескольких найденных первыми идут ближние к nearPoint.
     */
    public static void reverseGeoCode(Context context, GeoPoint nearPoint, String address, final IGeoInfoListener listener) {
        // The query text is URL-encoded; coordinates are added only when nearPoint is given, so
        // the service can rank results by distance.
        String path = "/search?q=" + JsonHttp.encode(address);
        if (nearPoint != null)
            path += "&lat=" + nearPoint.getLatitude() + "&lon=" + nearPoint.getLongitude();

        request(path, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // A missing results array counts as failure and yields null, unlike an empty list,
                // which means nothing matched.
                JSONArray results = json != null ? json.optJSONArray("results") : null;
                if (code != HTTP_OK || results == null) {
                    Logger.warning("ApiWrapper: address search failed, code " + code);
                    listener.onResult(null);
                    return;
                }

                List<GeoInfo> list = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.optJSONObject(i);
                    // Items without lat or lon are skipped, so a reply may shrink to an empty
                    // list.
                    if (item == null || !item.has("lat") || !item.has("lon"))
                        continue;
                    list.add(new GeoInfo(item.optString("address", ""), new GeoPoint(item.optDouble("lat"), item.optDouble("lon"))));
                }
                listener.onResult(list);
            }
        });
    }

    /**
     * Маршрут через точки (точки без координат пропускаются).
     */
    public static void getMapQuestRoute(Context context, List<RoutePoint> routePoints, final IRouteReceiver receiver) {
        // Built as lat,lon pairs joined by ';', for example "55.7,37.6;55.8,37.5" for two points,
        // then encoded as one value.
        StringBuilder points = new StringBuilder();
        int count = 0;
        if (routePoints != null) {
            for (RoutePoint point : routePoints) {
                if (point == null || point.isEmptyCoords())
                    continue;
                if (count++ > 0)
                    points.append(';');
                points.append(point.lat).append(',').append(point.lon);
            }
        }

        // Fewer than two usable points cannot form a route; failed() is still delivered later
        // through JsonHttp.answerLater rather than inside this call.
        if (count < 2) {
            JsonHttp.answerLater(new Runnable() {
                @Override
                public void run() {
                    receiver.failed();
                }
            });
            return;
        }

        request("/route?points=" + JsonHttp.encode(points.toString()), new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                ArrayList<IGeoPoint> route = null;
                int time = 0;
                if (code == HTTP_OK && json != null) {
                    try {
                        // A missing points array, a missing time or a malformed point throws
                        // JSONException and turns into failure; the time is rounded to whole
                        // seconds.
                        route = parseRoute(json.getJSONArray("points"));
                        time = (int) Math.round(json.getDouble("time"));
                    } catch (JSONException e) {
                        Logger.error(e);
                        route = null;
                    }
                }

                // An empty points array also counts as failure, so success always receives a
                // non-empty route.
                if (route == null || route.isEmpty()) {
                    Logger.warning("ApiWrapper: no route, code " + code);
                    receiver.failed();
                } else {
                    receiver.success(route, time);
                }
            }
        });
    }

    /**
     * Each element must be an array whose first two values are latitude and longitude; any further
     * values are ignored.
     */
    private static ArrayList<IGeoPoint> parseRoute(JSONArray points) throws JSONException {
        ArrayList<IGeoPoint> route = new ArrayList<>(points.length());
        for (int i = 0; i < points.length(); i++) {
            JSONArray point = points.getJSONArray(i);
            route.add(new GeoPoint(point.getDouble(0), point.getDouble(1)));
        }
        return route;
    }

    private static void request(String path, IResponseListener listener) {
        // Each request builds the URL from the current setting, so a change to the setting applies
        // to the next call.
        String baseUrl = JsonHttp.getBaseUrl(PREF_GEO_SERVICE_URL, DEFAULT_GEO_SERVICE_URL);
        JsonHttp.request(CLIENT, "GET", baseUrl + path, null, listener);
    }
}
