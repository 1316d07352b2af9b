/*
 * Every subclass's floating windows live in one static map, keyed by class and then by window id,
 * and every access to it synchronizes on the map itself. Each start command is dispatched to show,
 * hide, close, closeAll or onReceiveData, and the service stops itself once its class has no
 * windows left. Subclasses supply the view, layout params, app name and icon and option flags.
 * Through onShow and onClose they can undo a showing or keep a window open.
 */
package ru.zenrenix.www.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;

import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.utils.Logger;

/**
 * A service that shows floating windows over other applications. Each subclass is its own service
 * and keeps its windows by id; the show/hide/close/closeAll/sendData commands come as Intents built
 * by the static factories below and are carried out in onStartCommand.
 */
public abstract class StandOutWindow extends Service {

	private static final String ACTION_SHOW = "ru.zenrenix.www.standout.SHOW";
	private static final String ACTION_HIDE = "ru.zenrenix.www.standout.HIDE";
	private static final String ACTION_CLOSE = "ru.zenrenix.www.standout.CLOSE";
	private static final String ACTION_CLOSE_ALL = "ru.zenrenix.www.standout.CLOSE_ALL";
	private static final String ACTION_SEND_DATA = "ru.zenrenix.www.standout.SEND_DATA";

	private static final String EXTRA_ID = "id";
	private static final String EXTRA_REQUEST_CODE = "requestCode";
	private static final String EXTRA_DATA = "wndData";
	private static final String EXTRA_FROM_CLS = "fromCls";
	private static final String EXTRA_FROM_ID = "fromId";

	private static final String NOTIFICATION_CHANNEL = "standout";

	/** The open windows of every subclass, by id. */
	private static final HashMap<Class<? extends StandOutWindow>, SparseArray<Window>> sWindows = new HashMap<>();

	// ---- Intents ----

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		// An explicit component Intent, so once it is passed to startService it reaches cls's
		// onStartCommand.
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
	}

	public static Intent getHideIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_HIDE).putExtra(EXTRA_ID, id);
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
	}

	public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
		return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
	}

	public static Intent getSendDataIntent(Context context, Class<? extends StandOutWindow> toCls, int toId,
										   int requestCode, Bundle data,
										   Class<? extends StandOutWindow> fromCls, int fromId) {
		// fromCls travels as a Serializable extra, since Class is Serializable, and is cast back
		// in onStartCommand.
		return new Intent(context, toCls).setAction(ACTION_SEND_DATA)
				.putExtra(EXTRA_ID, toId)
				.putExtra(EXTRA_REQUEST_CODE, requestCode)
				.putExtra(EXTRA_DATA, data)
				.putExtra(EXTRA_FROM_CLS, fromCls)
				.putExtra(EXTRA_FROM_ID, fromId);
	}

	/**
	 * Reads only the shared map and needs no service instance, so it can be called from outside
	 * the service.
	 */
	public static boolean isExistingId(Class<? extends StandOutWindow> cls, int id) {
		synchronized (sWindows) {
			SparseArray<Window> windows = sWindows.get(cls);
			return windows != null && windows.get(id) != null;
		}
	}

	// ---- What the subclasses give ----

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Inflates the window's view into frame. */
	public abstract void createView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** A mask of StandOutFlags. */
	public int getFlags(int id) {
		// By default there are no flags, so windows get a notification and can take focus.
		return 0;
	}

	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	/** Called once the window is shown; true cancels the showing. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Called before the window is closed; true keeps it open. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	public void onTap(int id, Window window, View view, MotionEvent event) {
	}

	// ---- The service ----

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: the service is driven only through start Intents.
		return null;
	}

	/**
	 * The unchecked cast applies to the fromCls extra, which is turned back into a window class.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			// A missing id extra means window 0.
			final int id = intent.getIntExtra(EXTRA_ID, 0);
			try {
				switch (intent.getAction()) {
					case ACTION_SHOW:
						show(id);
						break;
					case ACTION_HIDE:
						hide(id);
						break;
					case ACTION_CLOSE:
						close(id);
						break;
					case ACTION_CLOSE_ALL:
						closeAll();
						break;
					case ACTION_SEND_DATA:
						onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0),
								intent.getBundleExtra(EXTRA_DATA),
								(Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLS),
								intent.getIntExtra(EXTRA_FROM_ID, 0));
						break;
				}
			} catch (Exception e) {
				// A failing command is logged, and the stop check below still runs.
				Logger.error(e);
			}
		}

		// stopSelf(startId) stops the service only if no newer start request has arrived, so a
		// show queued after this command is not lost.
		if (getWindows().size() == 0)
			stopSelf(startId);

		// START_NOT_STICKY: if the system kills the service, it is not restarted with a null
		// Intent.
		return START_NOT_STICKY;
	}

	/**
	 * onClose is called for each window, but its result has no effect here. Each window is then
	 * removed from the screen, and the class's entry is dropped from the shared map.
	 */
	@Override
	public void onDestroy() {
		// The windows go with the service: each is told it closes
		final SparseArray<Window> windows = getWindows();
		for (int i = 0; i < windows.size(); i++) {
			try {
				onClose(windows.keyAt(i), windows.valueAt(i));
			} catch (Exception e) {
				Logger.error(e);
			}
			removeFromScreen(windows.keyAt(i), windows.valueAt(i));
		}
		synchronized (sWindows) {
			sWindows.remove(getClass());
		}
		super.onDestroy();
	}

	public Window getWindow(int id) {
		synchronized (sWindows) {
			return getWindows().get(id);
		}
	}

	/**
	 * Creates the class's entry on first use, so callers never get null. Each subclass gets its
	 * own array under its runtime class.
	 */
	private SparseArray<Window> getWindows() {
		synchronized (sWindows) {
			SparseArray<Window> windows = sWindows.get(getClass());
			if (windows == null) {
				windows = new SparseArray<>();
				sWindows.put(getClass(), windows);
			}
			return windows;
		}
	}

	/** Shows the window with this id, creating it if needed. */
	public void show(int id) {
		// An existing window, possibly hidden, is just made visible again, with no new onShow call
		// or notification.
		Window window = getWindow(id);
		if (window != null) {
			window.setVisibility(View.VISIBLE);
			return;
		}

		window = new Window(this, id);
		// createView fills the new window before getParams is asked for its layout.
		createView(id, window);

		StandOutLayoutParams params = getParams(id, window);
		// Null params fall back to a centred wrap-content window.
		if (params == null)
			params = new StandOutLayoutParams(id, StandOutLayoutParams.WRAP_CONTENT, StandOutLayoutParams.WRAP_CONTENT);
		params.setTitle(getAppName());
		window.originalParams = params;

		try {
			// If adding fails, the window is not registered, so a later show starts again from
			// scratch.
			getWindowManager().addView(window, params);
		} catch (Exception e) {
			// No permission to draw over other apps
			Logger.error(e);
			return;
		}

		synchronized (sWindows) {
			// The window is registered before onShow so that getWindow(id) works inside the
			// callback.
			getWindows().put(id, window);
		}

		// A true result undoes the showing: the view is removed and the id forgotten before any
		// notification has been posted.
		if (onShow(id, window)) {
			removeFromScreen(id, window);
			synchronized (sWindows) {
				getWindows().remove(id);
			}
			return;
		}

		// The notification is tagged with the class name and numbered with the id, so
		// removeFromScreen cancels only this window's notification.
		if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_NOTIFICATION_DISABLE) == 0)
			showNotification(id);
	}

	/** Hides the window; it stays open and shows again on the next show. */
	public void hide(int id) {
		final Window window = getWindow(id);
		// A hidden window stays in the map, so it still keeps the service from stopping.
		if (window != null)
			window.setVisibility(View.GONE);
	}

	public void close(int id) {
		final Window window = getWindow(id);
		// Unknown ids, and windows whose onClose returns true, are left as they are.
		if (window == null || onClose(id, window))
			return;

		removeFromScreen(id, window);
		synchronized (sWindows) {
			getWindows().remove(id);
		}

		// Unlike the check in onStartCommand, this stops the service regardless of start ids.
		if (getWindows().size() == 0)
			stopSelf();
	}

	public void closeAll() {
		final SparseArray<Window> windows = getWindows();
		// The ids are copied first because close removes entries from the same SparseArray, which
		// would shift indexes during a direct loop. A window that refuses to close stays open.
		final int[] ids = new int[windows.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = windows.keyAt(i);
		for (int id : ids)
			close(id);
	}

	private void removeFromScreen(int id, Window window) {
		try {
			// Removal errors are logged, and the notification step still runs.
			getWindowManager().removeView(window);
		} catch (Exception e) {
			Logger.error(e);
		}
		// Uses the flags as they are at removal time, so the notification is cancelled according
		// to the current flag value.
		if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_NOTIFICATION_DISABLE) == 0)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getClass().getName(), id);
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/** A notification that a window is open, unless the window's flags turn it off. */
	@SuppressWarnings("deprecation")
	private void showNotification(int id) {
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		// Android O and later need a channel; creating one again with the same id does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		// Ongoing, so the user cannot swipe the notification away while the window is open.
		builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName()).setOngoing(true);
		manager.notify(getClass().getName(), id, builder.build());
	}

	/** Layout params of a floating window, laid over other applications. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {

		/** At the screen's centre. */
		public StandOutLayoutParams(int id, int w, int h) {
			// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies beneath it,
			// and TRANSLUCENT allows transparent pixels. The constructor reads the service's
			// getFlags, which is why this is an inner class.
			super(w, h, overlayType(), WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0)
				flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			gravity = Gravity.CENTER;
		}

		/**
		 * At the top of the screen, x measured from its centre line, y from its top;
		 * x = Integer.MIN_VALUE (no place kept yet) puts it in the middle.
		 */
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			this(id, w, h);
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// With CENTER_HORIZONTAL gravity, x is an offset from the centre line: xpos -100
			// places the window 100 px left of centre, and MIN_VALUE gives 0.
			x = xpos == Integer.MIN_VALUE ? 0 : xpos;
			y = ypos;
		}
	}

	/**
	 * Apps use TYPE_APPLICATION_OVERLAY for overlays from Android O onward; older versions use
	 * TYPE_PHONE.
	 */
	@SuppressWarnings("deprecation")
	private static int overlayType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}
}
