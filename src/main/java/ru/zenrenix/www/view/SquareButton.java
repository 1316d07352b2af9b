/*
 * A button that always measures as a square whose side is the smallest of the available width, the
 * available height and any max width or height set on it. The max setters keep their own copies of
 * the limits and request a new layout only when a limit actually changes.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressWarnings("unused")
public class SquareButton extends Button
{
    /**
     * Integer.MAX_VALUE means no limit until a setter is called.
     */
    private int _maxWidth = Integer.MAX_VALUE;
    private int _maxHeight = Integer.MAX_VALUE;

    public SquareButton(Context context)
    {
        super(context);
    }
    public SquareButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public SquareButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxWidth (int maxWidth)
    {
        super.setMaxWidth(maxWidth);
        if (_maxWidth != maxWidth)
        {
            _maxWidth = maxWidth;
            requestLayout();
        }
    }

    @Override
    public void setMaxHeight (int maxHeight)
    {
        super.setMaxHeight(maxHeight);
        if (_maxHeight != maxHeight)
        {
            _maxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With MAX_VALUE as the suggested size, getDefaultSize returns the spec size under EXACTLY
        // or AT_MOST and MAX_VALUE under UNSPECIFIED, leaving only the max limit to bound it.
        int width = Math.min(getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec), _maxWidth);
        // Height is also capped by width, so it is the square's side; e.g. width 300 and height
        // 200 give 200 by 200.
        int height = Math.min(Math.min(getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec), _maxHeight), width);
        setMeasuredDimension(height, height);
    }
}
