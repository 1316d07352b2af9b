/*
 * Turns horizontal flings on a given view into animated tab changes that a subclass allows and
 * applies. The constructor attaches a touch listener that feeds single-pointer events to a
 * GestureDetector with the inner listener. On a qualifying fling the listener asks canFlip and, if
 * allowed, slides the view out. When that animation ends it calls updateFlip and slides the view
 * back in from the opposite side, so the subclass swaps the content while the view is off-screen.
 */
package ru.zenrenix.www;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import ru.zenrenix.www.utils.Logger;

/**
 * Класс для переключения текущей вкладки вправо/влево  с анимацией.
 */
public abstract class FlipGesture {
    /**
     * Следующая вкладка.
     */
    public static final int FLIP_DIRECTION_NEXT = 1;

    /**
     * Предыдущая вкладка.
     */
    public static final int FLIP_DIRECTION_PREVIOS = 2;

    private View view;
    /**
     * Receives every single-pointer touch on the view and reports flings to FlipOnGestureListener.
     */
    private GestureDetector mGestureDetector;

    public FlipGesture(View view) {
        this.view = view;
        mGestureDetector = new GestureDetector(new FlipOnGestureListener());
        this.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Events with more than one pointer are not consumed and never reach the
                    // detector, so multi-touch never starts a flip.
                    if (event == null || event.getPointerCount() > 1) {
                        return false;
                    } else {
                        return mGestureDetector.onTouchEvent(event);
                    }
                }
            });
    }

    /**
     * Проверка возможности переключить вкладку.
     * @param direction 1 - следующая вкладка, 2 - предыдущая вкладка
     * @return возможность переключить вкладку
     */
    protected abstract boolean canFlip(int direction);

    /**
     * Обновить информацию после переключения вкладки.
     * @param direction 1 - следующая вкладка, 2 - предыдущая вкладка
     */
    protected abstract void updateFlip(int direction);

    /**
     * Вспомогательный класс, позволящий обнаруживать жесты пользователя.
     */
    private class FlipOnGestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Built once in the constructor and reused for every flip. The two "to" animations chain
         * into the matching "from" animation.
         */
        private Animation toLeftAnim, fromLeftAnim, toRightAnim, fromRightAnim;
        /**
         * Distances are in pixels along the axis and velocity in pixels per second, as MotionEvent
         * and GestureDetector report them.
         */
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        public FlipOnGestureListener() {
            // Moves the view from its place to one parent width to the left, taking 200 ms.
            toLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                             -1f,    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            toLeftAnim.setDuration(200);
            toLeftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The content changes only after the view has left the screen, then it
                        // enters from the right.
                        updateFlip(FLIP_DIRECTION_NEXT);
                        view.startAnimation(fromRightAnim);
                    }
                });

            // Slides in from one parent width to the left; used after a flip to the previous tab.
            fromLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
                               0f,    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            fromLeftAnim.setDuration(200);

            toRightAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                                 1f,    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            toRightAnim.setDuration(200);
            toRightAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Mirrors the forward case: update the content, then enter from the left.
                        updateFlip(FLIP_DIRECTION_PREVIOS);
                        view.startAnimation(fromLeftAnim);
                    }
                });
            fromRightAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
                                0f,    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            fromRightAnim.setDuration(200);

        }

        /**
         * Returning false leaves the down event unconsumed by the touch listener, so the view's
         * own touch handling still gets it.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (e1 == null || e2 == null)
                    return false;
                // A fling that drifts more than 250 px vertically counts as a scroll, not a flip.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (canFlip(FLIP_DIRECTION_NEXT)) {
                        view.startAnimation(toLeftAnim);
                    }
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (canFlip(FLIP_DIRECTION_PREVIOS)) {
                        view.startAnimation(toRightAnim);
                    }
                }
            }
            catch (Exception e) {
                Logger.error(e);
            }
            // The fling is never reported as consumed, whether or not a flip started.
            return false;
        }
    }
}
