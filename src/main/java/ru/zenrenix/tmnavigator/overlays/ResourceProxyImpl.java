/*
 * Supplies osmdroid with this app's strings and images in place of the library defaults. A string
 * is found by reflection on the app's R.string, using the field whose name equals the requested
 * enum constant's name; any failure falls back to the default string. Only the person and
 * direction_arrow images are replaced, with the app's driver and direction_arrow drawables.
 */
package ru.zenrenix.tmnavigator.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

import org.osmdroid.DefaultResourceProxyImpl;

import ru.zenrenix.www.R;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {
    private Resources resources;

    public ResourceProxyImpl(Context context) {
        super(context);
        resources = context.getResources();
    }

    @Override
    public String getString(final string pResId) {
        try {
            // If the app defines no field with that name, NoSuchFieldException goes to the catch
            // below and the library's own text is used.
            final Field f = R.string.class.getDeclaredField(pResId.name());
            // R.string fields are static, so no instance is needed to read the id.
            final int id = f.getInt(null);
            return resources.getString(id);
        } catch (final Exception ignore) {
            return super.getString(pResId);
        }
    }

    @Override
    public Bitmap getBitmap(bitmap pResId) {
        // The switch has no default, so any other image constant reaches the superclass call after
        // it.
        switch (pResId) {
            case person:
                return BitmapFactory.decodeResource(resources, ru.taxi.seven.R.drawable.driver);
            case direction_arrow:
                return BitmapFactory.decodeResource(resources, ru.taxi.seven.R.drawable.direction_arrow);
        }
        return super.getBitmap(pResId);
    }

    @Override
    public Drawable getDrawable(bitmap pResId) {
        switch (pResId) {
            case person:
                // Resources.getDrawable(int) loads the same app drawable that getBitmap decodes
                // for this case.
                return resources.getDrawable(ru.taxi.seven.R.drawable.driver);
            case direction_arrow:
                return resources.getDrawable(ru.taxi.seven.R.drawable.direction_arrow);
        }
        return super.getDrawable(pResId);
    }
}
