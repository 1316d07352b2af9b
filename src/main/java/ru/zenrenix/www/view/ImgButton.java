/*
 * A single-line button with a press-and-hold timer, a timed blink and a one-time top padding. On
 * ACTION_DOWN a long-clickable button starts its linked AnimLongClickView. The platform long click
 * is swallowed, so the listener runs only when the animation calls doLongClick after one second.
 * performClick then drops the click ending that press, and any click within 500 ms of the last
 * one. The blink handler alternates green with the saved look each second, and adjust sets the top
 * padding on the first draw and after each blink step.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.Utils;

@SuppressWarnings("unused")
public class ImgButton extends Button {
    /**
     * Static, so the 500 ms guard is shared by all ImgButtons: a tap on one button 300 ms after a
     * click on another is dropped.
     */
    private static long lastClickTime;

    private boolean isAdjusted = false;

    private ColorStateList oldTextColor;
    private int blinkSecond = 0;
    private Drawable oldBackgroundDrawable;
    /**
     * Holds the long-click listener's result, so the ACTION_UP ending a handled long press yields
     * no click.
     */
    private boolean isLongClicked = false;
    private AnimLongClickView animView;

    public ImgButton(Context context) {
        super(context);
        init();
    }

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private boolean isNeedBlinked() {
        return blinkSecond > 0 && isEnabled();
    }

    public void setAnimView(View animView) {
        if (animView instanceof AnimLongClickView) {
            this.animView = (AnimLongClickView) animView;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAdjusted) {
            adjust(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isLongClickable()) {
                    stopBlink();
                    startAnimView(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Any action besides down or move, such as up or cancel, stops the timer before it
            // finishes.
            default:
                if (animView != null && isLongClickable()) {
                    animView.cancel();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        stopBlink();

        if (!isLongClicked && SystemClock.uptimeMillis() - lastClickTime > 500) {
            lastClickTime = SystemClock.uptimeMillis();
            isLongClicked = false;
            return super.performClick();
        } else {
            isLongClicked = false;
            return false;
        }
    }

    @Override
    public boolean performLongClick() {
        stopBlink();
        // Returning false leaves the platform long click unhandled; doLongClick calls the
        // superclass version instead.
        return false;
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    private void startAnimView(MotionEvent event) {
        if (animView != null && isEnabled()) {
            int[] loc = getOffsetOnScreen();
            int dx = loc[0];
            int dy = loc[1];
            // Touch coordinates are button-local; adding the button's window location gives window
            // coordinates, from which AnimLongClickView subtracts its own location.
            animView.start(event.getX() + dx, event.getY() + dy, this);
        }
    }

    public void stopBlink() {
        if (isNeedBlinked()) {
            // blink decrements this to -1, so isNeedBlinked fails and the saved colors are
            // restored.
            blinkSecond = 0;
            blink();
            blinkHandler.removeMessages(0);
        }
    }

    public void startBlink(int second) {
        // Stopping first restores any running blink, so the saved background is the real one and
        // not the green state.
        stopBlink();
        blinkSecond = second;
        oldBackgroundDrawable = getBackground();
        oldTextColor = getTextColors();
        if (isNeedBlinked()) {
            blinkHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blink();
            if (isNeedBlinked()) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void blink() {
        --blinkSecond;
        int h = getHeight();
        if (!isNeedBlinked()) {
            setBackgroundDrawable(oldBackgroundDrawable);
            setTextColor(oldTextColor);
        } else {
            // Odd counts show green, even ones the saved look: startBlink(3) shows the original
            // after 1 s, green after 2 s, and a restore after 3 s.
            if (blinkSecond % 2 != 0) {
                Utils.setButtonColor(this, Enums.ButtonColorEnum.green);
            } else {
                setBackgroundDrawable(oldBackgroundDrawable);
                setTextColor(oldTextColor);
            }
        }
        // Padding is recomputed on the next draw, and the height measured before the swap is put
        // back.
        isAdjusted = false;
        setHeight(h);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    public void doLongClick() {
        isLongClicked = super.performLongClick();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    private void adjust(Canvas canvas) {
        isAdjusted = true;
        Rect bounds = canvas.getClipBounds();
        setPadding(getPaddingLeft(), getMyPaddingTop(bounds.height()), getPaddingRight(), getPaddingBottom());
    }

    private int[] getOffsetOnScreen() {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        return loc;
    }

    private int getMyPaddingTop(int height) {
        Drawable drawables[] = getCompoundDrawables();
        if (drawables[1] != null) {
            // Centers the top compound drawable and the text together: height 100, icon 48 and
            // text size 24 give (100 - 48 - 24) / 2 = 14; below 8 the existing top padding is
            // kept.
            float padding = height - drawables[1].getBounds().height() - getTextSize();
            padding = padding / 2;
            if (padding < 8) padding = getPaddingTop();
            return (int) padding;
        }
        return getPaddingTop();
    }
}
