/*
 * Draws up to 30 falling white circles over the view as a snow effect. start stores the activity
 * and begins a Handler loop that runs every 50 ms, adding one flake per tick until there are 30
 * and invalidating the view. onDraw then moves each flake one step and draws it, so motion
 * advances once per redraw. cancel stops the loop by clearing isWorking and removes all flakes.
 */
package ru.zenrenix.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ru.zenrenix.www.utils.Logger;

public class SnowView extends View {
    private static final int OFFSET_X = 10;
    private static final int OFFSET_Y = 3;
    private static final int OUTER_R = 4;
    private static final int SPEED = 2;

    private Paint paint;
    private ArrayList<SnowFlake> snowFlakes;
    private boolean isWorking = false;
    private int radius = 1;
    private Activity activity;

    public SnowView(Context context) {
        super(context);
        init();
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Nothing is drawn before start or after cancel.
            if (activity == null || !isWorking)
                return;

            for (SnowFlake flake : snowFlakes) {
                // Moving happens inside onDraw, so any extra redraw also moves the flakes.
                flake.nextStep();
                canvas.drawCircle(flake.x, flake.y, flake.radius, paint);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // OUTER_R is in dp, so at density 2 the largest radius is 8 px.
        radius = (int) (getResources().getDisplayMetrics().density * OUTER_R);
        snowFlakes = new ArrayList<>();
    }

    private Handler animHandler = new Handler() {

        public void handleMessage(Message msg) {

            try {

                // Returning here skips the re-post below, which is how cancel ends the loop.
                if (!isWorking)
                    return;

                if (snowFlakes.size() < 30)
                    snowFlakes.add(new SnowFlake(getHeight(), getWidth(), radius));

                invalidate();
            } catch (Exception e) {
                Logger.error(e);
            }

            // Re-posted even after an exception, so a single failing tick does not stop the loop.
            sendEmptyMessageDelayed(0, 50);
        }
    };

    public void start(Activity activity) {
        try {
            this.activity = activity;

            isWorking = true;
            animHandler.sendEmptyMessageDelayed(0, 50);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void cancel() {
        try {

            isWorking = false;

            snowFlakes.clear();
            invalidate();

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    protected static class SnowFlake {
        public float x;
        public float y;
        private int height, width;
        public float radius;
        private final float offsetConstY, offsetCos;
        private final float range;
        private final float speedY;

        public SnowFlake(int height, int width, int radius) {
            //offsetConstY ~ [-0.5, +0.5]
            //range ~ [radius, radius+10]
            //speedY ~ [2, 5]
            x = (int) (Math.random() * width);
            // Starts somewhere in the top five sixths of the height.
            y = (int) (Math.random() * height * 5D / 6);
            this.height = height;
            this.width = width;
            this.radius = (float) (radius * Math.random());
            // The starting y serves as a phase offset, so flakes created at different heights sway
            // out of step.
            offsetCos = y;
            offsetConstY = (float) (Math.random() - 0.5);
            range = (float) (Math.random() * OFFSET_X) + this.radius;
            speedY = (float) (Math.random() * OFFSET_Y + SPEED);
        }

        public void nextStep() {
            y += speedY;
            // Each step moves x by a small constant drift plus range times a cosine of y, and this
            // amount is added to x, so the flake sways from side to side as it falls.
            final double x2 = offsetConstY + range * Math.cos(y / (2 * range) + offsetCos);
            x = (float) (x + x2);

            // A flake that passes the bottom returns to the top at a new random x; its size and
            // speed stay the same.
            if (y < 0 || y > height) {
                y = 0;
                x = (int) (Math.random() * width);
            }
        }
    }
}
