package ru.zenrenix.tmnavigator.utils;

/**
 * Пересчёт координат для тайлов Яндекса: они строятся в эллиптической проекции Меркатора (эллипсоид WGS 84),
 * а не в сферической, как у osmdroid.
 * Географические точки - {долгота, широта} в градусах, меркаторные - {x, y} в метрах,
 * "тайловые" - {x, y} в пикселях на уровне, где весь мир занимает 2^31 пикселей (23-й зум при тайле в 256 пикселей),
 * отсчёт от левого верхнего угла карты.
 */
public class YandexUtils {
    /** большая полуось эллипсоида WGS 84, м */
    private static final double RADIUS = 6378137.0;
    /** эксцентриситет эллипсоида WGS 84 */
    private static final double ECCENTRICITY = 0.0818191908426;
    /** половина длины экватора, м */
    private static final double HALF_EQUATOR = Math.PI * RADIUS;
    /** степень двойки: размер мира в пикселях - 2^31 */
    private static final int WORLD_BITS = 31;
    private static final long WORLD_SIZE = 1L << WORLD_BITS;
    /** пикселей на метр на этом уровне */
    private static final double PIXELS_PER_METER = WORLD_SIZE / (2 * HALF_EQUATOR);
    /** предел широты, за которым проекция уходит в бесконечность */
    private static final double MAX_LATITUDE = 89.9;

    /**
     * Из географических координат {долгота, широта} в меркаторные {x, y}, м
     */
    public static double[] geoToMercator(double[] geo) {
        double lon = geo[0];
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, geo[1]));

        double phi = Math.toRadians(lat);
        double eSin = ECCENTRICITY * Math.sin(phi);
        double x = RADIUS * Math.toRadians(lon);
        double y = RADIUS * Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - eSin) / (1 + eSin), ECCENTRICITY / 2));
        return new double[]{x, y};
    }

    /**
     * Из меркаторных координат {x, y} в "тайловые" пиксели {x, y}
     */
    public static long[] mercatorToTiles(double[] mercator) {
        long x = Math.round((HALF_EQUATOR + mercator[0]) * PIXELS_PER_METER);
        long y = Math.round((HALF_EQUATOR - mercator[1]) * PIXELS_PER_METER);
        return new long[]{clamp(x), clamp(y)};
    }

    /**
     * Номер тайла {x, y} на зуме, в котором лежит точка в "тайловых" пикселях
     * (на зуме z мир - 2^z тайлов по 256 = 2^8 пикселей, т.е. 2^(z+8) пикселей)
     */
    public static long[] getTile(long[] tiles, int zoom) {
        int shift = WORLD_BITS - zoom;
        return new long[]{tiles[0] >> shift, tiles[1] >> shift};
    }

    /**
     * Обратно к getTile: "тайловые" пиксели {x, y} левого верхнего угла тайла с номером {x, y} на зуме
     */
    public static double[] ReGetTile(long[] tile, int zoom) {
        long scale = 1L << (WORLD_BITS - zoom);
        return new double[]{tile[0] * scale, tile[1] * scale};
    }

    /**
     * Из "тайловых" пикселей {x, y} в меркаторные координаты {x, y}, м
     */
    public static double[] tileToMercator(long[] tiles) {
        double x = tiles[0] / PIXELS_PER_METER - HALF_EQUATOR;
        double y = HALF_EQUATOR - tiles[1] / PIXELS_PER_METER;
        return new double[]{x, y};
    }

    /**
     * Из меркаторных координат {x, y} в географические {долгота, широта}; широта ищется приближениями
     */
    public static double[] mercatorToGeo(double[] mercator) {
        double lon = Math.toDegrees(mercator[0] / RADIUS);

        double t = Math.exp(-mercator[1] / RADIUS);
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 15; i++) {
            double eSin = ECCENTRICITY * Math.sin(phi);
            double next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - eSin) / (1 + eSin), ECCENTRICITY / 2));
            if (Math.abs(next - phi) < 1e-12) {
                phi = next;
                break;
            }
            phi = next;
        }
        return new double[]{lon, Math.toDegrees(phi)};
    }

    private static long clamp(long value) {
        return Math.max(0, Math.min(WORLD_SIZE - 1, value));
    }
}
