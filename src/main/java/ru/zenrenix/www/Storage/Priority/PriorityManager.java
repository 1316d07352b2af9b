package ru.zenrenix.www.Storage.Priority;

import android.os.Handler;
import android.os.Looper;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.UpdateValueListener;

/**
 * The driver's priority and rating as the dispatch server last sent them, and the priorities it
 * sells. A screen that sets a listener gets the current value at once and every new one after,
 * on the main thread.
 */
public class PriorityManager {

	/** Answers of the server to a priority purchase. */
	private static final int BUY_SUCCESS = 0;
	private static final int BUY_DRIVER_NOT_FOUND = 1;
	private static final int BUY_CREW_GROUP_NOT_FOUND = 2;
	private static final int BUY_NOT_MONEY = 3;
	private static final int BUY_PRIORITY_NOT_FOUND = 4;

	private static volatile PriorityManager instance = null;

	private DriverPriority driverPriority = new DriverPriority();
	private float rating = 0;
	private Priorities sellPriorities = new Priorities();
	private UpdateValueListener updatePriorityValue = null;
	private UpdateValueListener updateRatingValue = null;

	public static class DriverPriority {
		public int staticPriority;
		public int dynamicPriority;
		public int ratingPriority;
		public int commonPriority;
	}

	public static PriorityManager getInstance() {
		if (instance == null) {
			synchronized (PriorityManager.class) {
				if (instance == null)
					instance = new PriorityManager();
			}
		}
		return instance;
	}

	public void setDriverPriority(int staticPriority, int dynamicPriority, int commonPriority, int ratingPriority) {
		DriverPriority priority = new DriverPriority();
		priority.staticPriority = staticPriority;
		priority.dynamicPriority = dynamicPriority;
		priority.commonPriority = commonPriority;
		priority.ratingPriority = ratingPriority;
		driverPriority = priority;

		notifyListener(updatePriorityValue, priority);
	}

	public void setRating(float rating) {
		this.rating = rating;
		notifyListener(updateRatingValue, rating);
	}

	public void setUpdatePriorityValue(UpdateValueListener listener) {
		updatePriorityValue = listener;
		notifyListener(listener, driverPriority);
	}

	public void setUpdateRatingValue(UpdateValueListener listener) {
		updateRatingValue = listener;
		notifyListener(listener, rating);
	}

	public void setSellPriorities(Priorities priorities) {
		sellPriorities = priorities != null ? priorities : new Priorities();
	}

	public Priorities getSellPriorities() {
		return sellPriorities;
	}

	public boolean isExistPriorities() {
		return sellPriorities.size() > 0;
	}

	/** Version of the sell rules held, which the server's rules packet is compared with. */
	public int getVersion() {
		return sellPriorities.getVersion();
	}

	public void buyPriority(Priority priority) {
		if (priority != null)
			Network.getInstance().sendBuyPriority(priority.id);
	}

	public void showBuyResult(final int result) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				switch (result) {
					case BUY_SUCCESS:
						Core.showToast(R.string.priority_buy_success);
						break;
					case BUY_DRIVER_NOT_FOUND:
						Core.showMessage(R.string.priority_buy_driver_not_found);
						break;
					case BUY_CREW_GROUP_NOT_FOUND:
						Core.showMessage(R.string.priority_buy_crew_group_not_found);
						break;
					case BUY_NOT_MONEY:
						Core.showMessage(R.string.priority_buy_not_money);
						break;
					case BUY_PRIORITY_NOT_FOUND:
						Core.showMessage(R.string.priority_buy_priority_not_found);
						break;
					default:
						Core.showMessage(R.string.priority_buy_error);
				}
			}
		});
	}

	private void notifyListener(final UpdateValueListener listener, final Object value) {
		if (listener == null)
			return;

		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.update(value);
			}
		});
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}
}
