/*
 * A one-line, bold, centered label that shows an Attribute's short name in that attribute's text
 * color, on a rounded rectangle filled with its background color. Every constructor runs init,
 * which creates the shape that setShapeColor later recolors, so init must run before setAttribute.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.www.Storage.Attributes.Attribute;

public class AttributeView extends TextView {
    private static final int ANGEL = 10;

    private ShapeDrawable shape;

    public AttributeView(Context context) {
        super(context);
        init();
    }

    public AttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttributeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AttributeView(Context context, Attribute attribute) {
        this(context);
        setAttribute(attribute);
    }

    public void setAttribute(Attribute attribute) {
        setText(attribute.shortName);
        setTextColor(attribute.getTextColor());
        setShapeColor(attribute.getBackgroundColor());
    }

    private void setShapeColor(int color) {
        shape.getPaint().setColor(color);
    }

    private void init() {
        // These params assume a LinearLayout parent: each label is centered vertically with 2 px
        // before its right neighbour.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = 2;
        // RoundRectShape takes eight radii, an x and y pair per corner, so all four corners get
        // radius 10.
        float[] rad = {ANGEL, ANGEL, ANGEL, ANGEL, ANGEL, ANGEL, ANGEL, ANGEL};
        shape = new ShapeDrawable(new RoundRectShape(rad, null, null));
        // Once the drawable is the background, its padding becomes the view's padding around the
        // text.
        shape.setPadding(5, 3, 5, 3);
        setBackgroundDrawable(shape);
        setLayoutParams(lp);
        setLines(1);
        setGravity(Gravity.CENTER);
        setTypeface(null, Typeface.BOLD);
    }
}
