/*
 * A serializable value object for an attribute with a packed RGB color, from which it derives a
 * readable text color and a background color.
 */
package ru.zenrenix.www.Storage.Attributes;

import android.graphics.Color;

import java.io.Serializable;

public class Attribute implements Serializable{
    public int id;
    public String name;
    public String shortName;
    public float percent;
    public float sum;
    public int rgbColor;

    public boolean isExistShortName(){
        return ((shortName != null) && (!"".equals(shortName)));
    }

    /**
     * The weights sum to 1000, so the threshold equals an average channel level of 130. White
     * gives 255000 and gets black text, while pure blue gives 73950 and gets white text.
     */
    public int getTextColor(){
        int r = (rgbColor >> 16) & 0xff;
        int g = (rgbColor >>  8) & 0xff;
        int b = (rgbColor      ) & 0xff;
        int light = (123 * r + 587 * g + 290 * b);
        return (light >= 130000) ? Color.BLACK : Color.WHITE;
    }

    public int getBackgroundColor() {
        int r = (rgbColor >> 16) & 0xff;
        int g = (rgbColor >>  8) & 0xff;
        int b = (rgbColor      ) & 0xff;
        // Red and blue are passed in reverse order, so a stored 0xFF0000 renders as pure blue.
        return Color.rgb(b,g,r);
    }
}
