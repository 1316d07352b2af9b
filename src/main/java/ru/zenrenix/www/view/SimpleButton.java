/*
 * A Button that drops repeated clicks: performClick passes a click on only if more than 500 ms of
 * uptime have passed since the last click accepted by any SimpleButton.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

public class SimpleButton extends Button {

    /**
     * Static, so every SimpleButton shares it.
     */
    private static long lastClickTime;

    public SimpleButton(Context context) {
        super(context);
    }

    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {

        long uptime = SystemClock.uptimeMillis();
        if (uptime - lastClickTime > 500) {
            lastClickTime = uptime;

            return super.performClick();
        }
        return false;
    }
}
