/*
 * Stand-in for the geocoding and routing service that ru.zenrenix.www.utils.ApiWrapper calls: a small
 * HTTP server on 127.0.0.1 answering in JSON. It works on the data file beside it (geo.json): a list of
 * addresses with coordinates, the average speed and the step of the route line. It finds the nearest
 * address to a point, finds addresses by their words (nearest to a given point first), and builds a
 * route through the given points as straight segments, with its length and the time at that speed.
 *
 *   GET /address?lat=&lon=          -> {"address", "lat", "lon", "distance"}; 404 if no address is near
 *   GET /search?q=&lat=&lon=&limit= -> {"results": [{"address", "lat", "lon", "distance"}, ...]}
 *   GET /route?points=lat,lon;lat,lon;... -> {"distance": m, "time": s, "points": [[lat, lon], ...]}
 *
 * Start: java geo.GeoServer <port> <data file>   (port 0 takes a free one)
 * In a test: GeoServer server = GeoServer.start(0, file); ... server.getBaseUrl(); server.stop();
 * The app reads the service's address from the setting ApiWrapper.PREF_GEO_SERVICE_URL ("geoServiceUrl").
 */
package geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import httpstub.StubHttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoServer extends StubHttpServer {

    private static final double EARTH_RADIUS_M = 6371008.8;

    private static final class Address {
        final String text;
        final double lat;
        final double lon;
        final List<String> words;

        Address(String text, double lat, double lon) {
            this.text = text;
            this.lat = lat;
            this.lon = lon;
            this.words = words(text);
        }
    }

    private final List<Address> addresses = new ArrayList<Address>();
    /** average speed on the route, km/h */
    private final double speedKmh;
    /** longest straight piece of the route line, m */
    private final double stepM;
    /** how far from a point its address may lie, m */
    private final double maxAddressDistanceM;

    private GeoServer(int port, JsonObject data) throws IOException {
        speedKmh = data.has("speed_kmh") ? data.get("speed_kmh").getAsDouble() : 30;
        stepM = data.has("step_m") ? data.get("step_m").getAsDouble() : 100;
        maxAddressDistanceM = data.has("max_address_distance_m") ? data.get("max_address_distance_m").getAsDouble() : 300;
        if (speedKmh <= 0 || stepM <= 0)
            throw new IllegalArgumentException("speed_kmh and step_m must be positive");

        if (data.has("addresses"))
            for (JsonElement element : data.getAsJsonArray("addresses")) {
                JsonObject item = element.getAsJsonObject();
                addresses.add(new Address(item.get("address").getAsString(), item.get("lat").getAsDouble(), item.get("lon").getAsDouble()));
            }

        listen(port);
    }

    public static GeoServer start(int port, File dataFile) throws IOException {
        return new GeoServer(port, readJson(dataFile));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java geo.GeoServer <port> <data file>");
            System.exit(2);
        }
        GeoServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("geo: listening on " + server.getBaseUrl());
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange);
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, e.getMessage());
        }
    }

    @Override
    protected void sendInternalError(HttpExchange exchange) throws IOException {
        sendError(exchange, 500, "internal error");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "only GET");
            return;
        }

        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("/address".equals(path))
            address(exchange, query);
        else if ("/search".equals(path))
            search(exchange, query);
        else if ("/route".equals(path))
            route(exchange, query);
        else
            sendError(exchange, 404, "no such path");
    }

    /** The nearest address to a point. */
    private void address(HttpExchange exchange, Map<String, String> query) throws IOException {
        double lat = getDouble(query, "lat");
        double lon = getDouble(query, "lon");

        Address nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Address address : addresses) {
            double distance = distance(lat, lon, address.lat, address.lon);
            if (distance < nearestDistance) {
                nearest = address;
                nearestDistance = distance;
            }
        }

        if (nearest == null || nearestDistance > maxAddressDistanceM) {
            sendError(exchange, 404, "no address near");
            return;
        }
        send(exchange, 200, toJson(nearest, nearestDistance));
    }

    /**
     * Addresses holding every word of the query (a query word may be the start of an address word).
     * An address that is the query itself wins over the others. Nearest to lat/lon first, if given.
     */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String> queryWords = words(query.containsKey("q") ? query.get("q") : "");
        final boolean hasPoint = query.containsKey("lat") && query.containsKey("lon");
        final double lat = hasPoint ? getDouble(query, "lat") : 0;
        final double lon = hasPoint ? getDouble(query, "lon") : 0;
        int limit = query.containsKey("limit") ? (int) getDouble(query, "limit") : 10;

        List<Address> found = new ArrayList<Address>();
        List<Address> exact = new ArrayList<Address>();
        if (!queryWords.isEmpty()) {
            for (Address address : addresses) {
                if (address.words.equals(queryWords))
                    exact.add(address);
                else if (containsAll(address.words, queryWords))
                    found.add(address);
            }
        }
        if (!exact.isEmpty())
            found = exact;

        final Map<Address, Double> distances = new HashMap<Address, Double>();
        for (Address address : found)
            distances.put(address, hasPoint ? distance(lat, lon, address.lat, address.lon) : 0);
        if (hasPoint)
            Collections.sort(found, new Comparator<Address>() {
                @Override
                public int compare(Address a, Address b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            });

        JsonArray results = new JsonArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            JsonObject item = toJson(found.get(i), distances.get(found.get(i)));
            if (!hasPoint)
                item.remove("distance");
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        send(exchange, 200, answer);
    }

    /** A route through the points in their order: straight segments cut into pieces of at most step_m. */
    private void route(HttpExchange exchange, Map<String, String> query) throws IOException {
        String text = query.containsKey("points") ? query.get("points") : "";
        List<double[]> points = new ArrayList<double[]>();
        for (String pair : text.split(";")) {
            if (pair.trim().isEmpty())
                continue;
            String[] parts = pair.split(",");
            if (parts.length != 2)
                throw new IllegalArgumentException("bad point: " + pair);
            double lat = parseDouble(parts[0], "lat");
            double lon = parseDouble(parts[1], "lon");
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
                throw new IllegalArgumentException("point out of range: " + pair);
            points.add(new double[]{lat, lon});
        }
        if (points.size() < 2)
            throw new IllegalArgumentException("a route needs two points at least");

        JsonArray line = new JsonArray();
        line.add(toJson(points.get(0)));
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            double length = distance(from[0], from[1], to[0], to[1]);
            total += length;

            int pieces = Math.max(1, (int) Math.ceil(length / stepM));
            for (int k = 1; k <= pieces; k++) {
                double f = (double) k / pieces;
                line.add(toJson(new double[]{from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f}));
            }
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("distance", Math.round(total));
        answer.addProperty("time", Math.round(total / (speedKmh / 3.6)));
        answer.add("points", line);
        send(exchange, 200, answer);
    }

    /** Great-circle distance, m. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (!word.isEmpty())
                words.add(word);
        return words;
    }

    private static boolean containsAll(List<String> addressWords, List<String> queryWords) {
        for (String queryWord : queryWords) {
            boolean has = false;
            for (String word : addressWords)
                if (word.startsWith(queryWord)) {
                    has = true;
                    break;
                }
            if (!has)
                return false;
        }
        return true;
    }

    private static JsonObject toJson(Address address, double distance) {
        JsonObject item = new JsonObject();
        item.addProperty("address", address.text);
        item.addProperty("lat", address.lat);
        item.addProperty("lon", address.lon);
        item.addProperty("distance", Math.round(distance));
        return item;
    }

    private static JsonArray toJson(double[] point) {
        JsonArray item = new JsonArray();
        item.add(Math.round(point[0] * 1e7) / 1e7);
        item.add(Math.round(point[1] * 1e7) / 1e7);
        return item;
    }

    private static double getDouble(Map<String, String> query, String name) {
        if (!query.containsKey(name))
            throw new IllegalArgumentException("no " + name);
        return parseDouble(query.get(name), name);
    }

    private static double parseDouble(String text, String name) {
        try {
            double value = Double.parseDouble(text.trim());
            if (Double.isNaN(value) || Double.isInfinite(value))
                throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + name + ": " + text);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            query.put(decode(name), decode(value));
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad query: " + text);
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        send(exchange, code, answer);
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString());
    }
}
