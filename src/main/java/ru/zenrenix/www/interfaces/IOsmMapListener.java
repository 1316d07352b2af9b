package ru.zenrenix.www.interfaces;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Интерфейс для работы с событиями osmdroid для карты
 */
public interface IOsmMapListener {
    boolean onItemSingleTapUp(final int index, final OverlayItem item);

    boolean onItemLongPress(final int index, final OverlayItem item);

    void onLongTap(GeoPoint point);
}
