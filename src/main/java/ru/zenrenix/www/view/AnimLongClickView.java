/*
 * Draws a growing pie wedge around a touch point as a one-second long-press timer and, when the
 * second runs out, calls the owning ImgButton's doLongClick. start stores the point and owner and
 * wakes animHandler. On its first message the handler records the start time, then invalidates the
 * view every 50 ms while the view is working. onDraw turns elapsed time into a sweep angle, and
 * cancel stops the loop and clears the wedge.
 */
package ru.zenrenix.www.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AnimLongClickView extends View {
    private static final int OUTER_R = 80;
    private static final long ANIM_LENGTH = 1000;

    private Paint paint;
    private boolean inited = false;
    private boolean isAnim = false;
    private boolean isWorking = false;
    private long startAnimTime;

    /**
     * Window location of this view, subtracted from fx and fy (window coordinates from ImgButton)
     * to get local drawing coordinates.
     */
    private int dx, dy;
    private float fx, fy;
    private int radius = OUTER_R;
    private ImgButton owner;

    public AnimLongClickView(Context context) {
        super(context);
    }

    public AnimLongClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimLongClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After cancel, the pending message ends here unrescheduled, which stops the 50 ms
            // loop.
            if (!isWorking) return;

            if (!isAnim) {
                startAnimTime = SystemClock.uptimeMillis();
                isAnim = true;
            }

            sendEmptyMessageDelayed(0, 50);
            invalidate();
        }
    };

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isAnim) {
            long time = SystemClock.uptimeMillis();
            if (time > startAnimTime + ANIM_LENGTH) {
                cancel();
                owner.doLongClick();
            } else {
                if (!inited) init();
                // The sweep starts at 30 degrees so the wedge shows at once; after 500 ms it is
                // 500 * 360 / 1000 + 30 = 210 degrees, clockwise from the top (-90).
                int arcLen = (int) ((time - startAnimTime) * 360. / ANIM_LENGTH) + 30;
                canvas.drawArc(new RectF(fx - dx - radius, fy - dy - radius, fx - dx + radius, fy - dy + radius), -90, arcLen, true, paint);
            }
        }
    }

    private void init() {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        dx = loc[0];
        dy = loc[1];
        paint = new Paint();
        paint.setColor(0xA0009933);
        paint.setAntiAlias(true);
        // OUTER_R is in dp: at density 2 the radius is 160 px.
        radius = (int) (getResources().getDisplayMetrics().density * OUTER_R);
    }

    public void start(float x, float y, ImgButton owner) {
        isWorking = true;
        animHandler.sendEmptyMessage(0);
        fx = x;
        fy = y;
        this.owner = owner;
    }

    public void cancel() {
        isWorking = false;
        isAnim = false;
        invalidate();
    }
}
