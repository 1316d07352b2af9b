/*
 * Builds osmdroid online tile sources for three kinds of server and turns each requested MapTile
 * into a download URL. The static factories fix the kind, the maximum zoom and the base URLs.
 * getTileURLString then switches on that kind: Google and Yandex get query strings with x, y, zoom
 * and a scale derived from the tile size, while the custom server gets a z/x/y.png path under its
 * normalized host. The minimum zoom is 1 for every kind.
 */
package ru.zenrenix.tmnavigator;

import java.util.Locale;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Источники тайлов карты: свой сервер (R.string.custom_tile_host), Google и Яндекс.
 * Тайлы Яндекса в эллиптической проекции, их раскладывает YandexTilesOverlay.
 */
public class MyTileSource extends OnlineTileSourceBase {
    /**
     * Pixel size of a standard tile; getScale divides the configured tile size by it.
     */
    private static final int BASE_TILE_SIZE = 256;
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM_CUSTOM = 18;
    private static final int MAX_ZOOM_GOOGLE = 19;

    /**
     * Each URL ends with a slash, so getTileURLString can append the query parameters directly
     * after whichever base URL getBaseUrl returns.
     */
    private static final String[] GOOGLE_URLS = {
            "https://mt0.google.com/vt/",
            "https://mt1.google.com/vt/",
            "https://mt2.google.com/vt/",
            "https://mt3.google.com/vt/"};
    private static final String[] YANDEX_URLS = {
            "https://core-renderer-tiles.maps.yandex.net/tiles"};

    private enum Type {
        custom,
        google,
        yandex
    }

    private final Type type;

    private MyTileSource(Type type, String name, int maxZoom, int tileSize, String[] baseUrls) {
        super(name, MIN_ZOOM, maxZoom, tileSize, ".png", baseUrls);
        this.type = type;
    }

    /**
     * Тайлы своего сервера: {host}/{z}/{x}/{y}.png
     */
    public static MyTileSource createCustomTileSource(String host, int tileSize) {
        String url = host.trim();
        if (!url.contains("://"))
            url = "http://" + url;
        if (!url.endsWith("/"))
            url += "/";
        return new MyTileSource(Type.custom, "Custom", MAX_ZOOM_CUSTOM, tileSize, new String[]{url});
    }

    public static MyTileSource createGoogleTileSource(int tileSize) {
        return new MyTileSource(Type.google, "Google", MAX_ZOOM_GOOGLE, tileSize, GOOGLE_URLS);
    }

    public static MyTileSource createYandexTileSource(int maxZoom, int tileSize) {
        return new MyTileSource(Type.yandex, "Yandex", maxZoom, tileSize, YANDEX_URLS);
    }

    @Override
    public String getTileURLString(MapTile tile) {
        // Google and Yandex take coordinates as query parameters; any other type (only custom
        // here) uses the z/x/y path plus the ".png" ending given to the base constructor.
        switch (type) {
            case google:
                return getBaseUrl() + String.format(Locale.US, "lyrs=m&x=%d&y=%d&z=%d&scale=%d",
                        tile.getX(), tile.getY(), tile.getZoomLevel(), getScale());
            case yandex:
                return getBaseUrl() + String.format(Locale.US, "?l=map&x=%d&y=%d&z=%d&scale=%d&lang=ru_RU",
                        tile.getX(), tile.getY(), tile.getZoomLevel(), getScale());
            default:
                return getBaseUrl() + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + mImageFilenameEnding;
        }
    }

    /**
     * Во сколько раз тайл крупнее обычного (256 пикселей) - такой масштаб и просим у сервера
     */
    private int getScale() {
        // Example: a tile size of 512 gives 512/256 = 2; 384 gives 1.5, rounded to 2; 128 gives
        // 0.5, rounded to 1. Sizes below 128 round to 0, and max raises them to 1.
        return Math.max(1, Math.round(getTileSizePixels() / (float) BASE_TILE_SIZE));
    }
}
