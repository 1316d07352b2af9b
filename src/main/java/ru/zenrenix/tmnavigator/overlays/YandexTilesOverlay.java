package ru.zenrenix.tmnavigator.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.TilesOverlay;

import ru.zenrenix.tmnavigator.utils.YandexUtils;

public class YandexTilesOverlay extends TilesOverlay {
    private final Rect mTileRect = new Rect();
    private final Point mTilePos = new Point();
    private final int tileSize;

    public YandexTilesOverlay(MapTileProviderBase provider, final Context aContext, int tileSize) {
        super(provider, aContext);
        this.tileSize = tileSize;
    }

    @Override
    public void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
        final int zoomLevel = pMapView.getZoomLevel();
        // делаем перепроверку зума на 17 (допустимый зум яндекса 17)
        if (zoomLevel > 17) {
            pMapView.getController().setZoom(17);
            return;
        }
        final Projection pj = pMapView.getProjection();
        final BoundingBoxE6 box = pMapView.getBoundingBox();
        // из gps в меркатор, из меркатора в x,y
        long[] topLeftPixels = YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(new double[]{box.getLonWestE6() / 1E6, box.getLatNorthE6() / 1E6}));
        // тайл на текущем зуме
        long[] firstTile = YandexUtils.getTile(topLeftPixels, zoomLevel);
        // из gps в меркатор, из меркатора в x,y
        long[] bottomRightPixels = YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(new double[]{box.getLonEastE6() / 1E6, box.getLatSouthE6() / 1E6}));
        // тайл на текущем зуме
        long[] lastTile = YandexUtils.getTile(bottomRightPixels, zoomLevel);

        this.mTileProvider.ensureCapacity((int) ((lastTile[ 1] - firstTile[1] + 1) * (lastTile[0] - firstTile[0] + 1)));
        // берем обратно размер тайла в длинах пикселей
        double[] ret = YandexUtils.ReGetTile(firstTile, zoomLevel);
        // приводим из тайл коодинат к меркаторным (метры), из меркатора к gps
        double[] c = YandexUtils.mercatorToGeo(YandexUtils.tileToMercator(new long[]{(long) ret[0], (long) ret[1]}));
        // находим на экране левый верхний угол первого тайла
        pj.toPixels(new GeoPoint(c[1], c[0]), mTilePos);

        // cycle through needed rows
        // цикл по вертикали
        for (int j = (int) (firstTile[1]); j <= lastTile[1]; j++) {
            int i;
            // цикл по горизонтали
            for (i = (int) (firstTile[0]); i <= lastTile[0]; i++) {
                final MapTile tile = new MapTile(zoomLevel, i, j);
                final Drawable drawable = this.mTileProvider.getMapTile(tile);
                // As we aquire the tiles in a background thread, they
                // may have been acquired before since the last draw call.
                // In this case, show them right now.
                if (drawable != null) {
                    mTileRect.set(mTilePos.x, mTilePos.y, mTilePos.x + this.tileSize, mTilePos.y + this.tileSize);
                    drawable.setBounds(mTileRect);
                    drawable.draw(pCanvas);
                }
                // следующий шаг зависит от размера тайла
                mTilePos.x += this.tileSize;
            }
            mTilePos.x -= this.tileSize * (i - firstTile[0]);
            mTilePos.y += this.tileSize;
        }
    }

}
