package ru.zenrenix.www.standout;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.utils.Logger;

/**
 * The frame of one floating window: holds the view its StandOutWindow creates, keeps the layout
 * params the window was added with (moved along when the body is dragged) and reports taps.
 */
public class Window extends FrameLayout {

	final int id;
	private final StandOutWindow service;

	/** The params the window is laid out with in the WindowManager. */
	public StandOutWindow.StandOutLayoutParams originalParams;

	private final int touchSlop;
	private float downX, downY;
	private int downParamsX, downParamsY;
	private boolean moving;

	Window(StandOutWindow service, int id) {
		super(service);
		this.service = service;
		this.id = id;
		touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final boolean moveEnabled = (service.getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				moving = false;
				if (originalParams != null) {
					downParamsX = originalParams.x;
					downParamsY = originalParams.y;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final int dx = (int) (event.getRawX() - downX);
				final int dy = (int) (event.getRawY() - downY);
				if (!moving && moveEnabled && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					moving = true;
					// The children lose the gesture once the window is being dragged
					final MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (moving) {
					moveTo(downParamsX + dx, downParamsY + dy);
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (moving) {
					moving = false;
					return true;
				}
				super.dispatchTouchEvent(event);
				service.onTap(id, this, this, event);
				return true;

			case MotionEvent.ACTION_CANCEL:
				if (moving) {
					moving = false;
					return true;
				}
				break;
		}

		super.dispatchTouchEvent(event);
		// The window keeps the whole gesture, so it can be dragged or tapped
		return true;
	}

	private void moveTo(int x, int y) {
		if (originalParams == null)
			return;
		originalParams.x = x;
		originalParams.y = y;
		try {
			((WindowManager) service.getSystemService(StandOutWindow.WINDOW_SERVICE)).updateViewLayout(this, originalParams);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
