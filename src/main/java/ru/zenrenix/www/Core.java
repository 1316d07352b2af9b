/*
 * Acts as the process-wide hub of the driver app: one lazily created instance holds the main
 * activity, the application and the bound TMService, while static fields hold shared session state
 * such as auth errors, driver block, balance, parkings and free-order notification settings.
 * Startup runs in a fixed order. startService binds the service, onServiceConnected calls
 * startAppAndConnect, and startAndLoadApp runs setStartUp once to install the crash handler,
 * animations, free-order timer and Zello sign-in. User-facing notices go either to the in-app
 * message window and toasts or, while the app is in the background, to StandOut overlays. Order
 * cancellation, refusal-reason dialogs, taximeter screen selection and resource lookups that fall
 * back to defaults are also routed through here.
 */
package ru.zenrenix.www;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.Storage.News.NewsItem;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReason;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasonAdapter;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasonManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasons;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.fcm.FCMManager;
import ru.zenrenix.www.interfaces.FinishActivityListener;
import ru.zenrenix.www.interfaces.IOnClickListener;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.Enums.GPRSOrderStateEnum;
import ru.zenrenix.www.misc.Enums.NetworkStateEnum;
import ru.zenrenix.www.misc.Enums.OrderViewActEnum;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TMDriverClasses.CarListItem;
import ru.zenrenix.www.misc.TMDriverClasses.ListItem;
import ru.zenrenix.www.misc.TMDriverClasses.NotifyFreeOrdersOptions;
import ru.zenrenix.www.misc.TaximeterState;
import ru.zenrenix.www.obdii.OBDManager;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.standout.StandOutWrapper;
import ru.zenrenix.www.ui.AlarmAct;
import ru.zenrenix.www.ui.AuthorizationAct;
import ru.zenrenix.www.ui.BillAct;
import ru.zenrenix.www.ui.CommonAct;
import ru.zenrenix.www.ui.DriverAlarmAct;
import ru.zenrenix.www.ui.DriverReleaseTimeAct;
import ru.zenrenix.www.ui.HandSumAct;
import ru.zenrenix.www.ui.ListAct;
import ru.zenrenix.www.ui.MainAct;
import ru.zenrenix.www.ui.MenuAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.OnBoardAct;
import ru.zenrenix.www.ui.OrderViewAct;
import ru.zenrenix.www.ui.OrdersListAct;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.ProfileAct;
import ru.zenrenix.www.ui.TaximeterAct;
import ru.zenrenix.www.utils.ApiWrapper;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.DialogMsg.IDialogEditListener;
import ru.zenrenix.www.utils.DialogMsg.IDialogSpinnerListener;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.TMNotification;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.zello.ZelloManager;

/**
 * Static methods reach the instance fields only through getInstance(), so they work even if no
 * code has created a Core yet. Most other state is static and is read from the main thread, from
 * Handler callbacks and from the free-order Timer thread.
 */
public class Core {


	/**
	 * Holds the id of the order the driver is cancelling, or -1 when none. It is set before
	 * refuseOrder in the current-order path and by the reason dialog, and reset to -1 by
	 * refuseOrder's handlers or by cancelling the comment dialog for a non-prior order.
	 */
	public static int sDriverCancelOrderId = -1;

	/**
	 * volatile so the double-checked locking in getInstance never sees a partly constructed Core.
	 */
	private static volatile Core instance;
	/**
	 * Click action of the message window shown last; each showMessage call replaces it, including
	 * with null, and onClickInMessage runs it.
	 */
	private static IOnClickListener onClickInMessageListener;
	private MainAct mainActivity;
	private TMDriverApplication application;
	private TMService tmService;
	public static boolean needUpdateGoogleService;
	/**
	 * Set to true only by closeApplication and never reset in this class.
	 */
	private static boolean isClosedApp;

	public static boolean isClosedApp() {
		return isClosedApp;
	}
	/**
	 * An FCM bundle handed over by the main activity; checkTaskOnShowActivity consumes it once and
	 * then sets it to null.
	 */
	private static Bundle mainActBundle;
	public static void setMainActBundle(Bundle mainActBundle) {
		Core.mainActBundle = mainActBundle;
	}
	/**
	 * Preferred host for the OBD warning dialog; checkConnectOBD falls back to the main activity
	 * when this is null.
	 */
	private static CommonAct activityOnFirstPlane;

	public static CommonAct getActivityOnFirstPlane() {
		return activityOnFirstPlane;
	}

	public static void setActivityOnFirstPlane(CommonAct activityOnFirstPlane) {
		Core.activityOnFirstPlane = activityOnFirstPlane;
	}


	/**
	 * Stores the id, then reloads PayGate settings with the current main activity, which may still
	 * be null at this point.
	 */
	public static void setMarketCrewId(String marketCrewId) {
		PayGateAPI.setMarketCrewId(marketCrewId);
		PayGateAPI.loadSettings(Core.getMainActivity());
	}

	public static void setOrdersListAct(OrdersListAct ordersListAct) {
		Core.ordersListAct = ordersListAct;
	}

	/**
	 * Finishes the orders list screen if one is registered, drops the reference, and then removes
	 * the park-orders handler whether or not a screen existed.
	 */
	public static void closeOrdersListAct() {
		if (ordersListAct != null)
			ordersListAct.finish();
		setOrdersListAct(null);
		Orders.deletAllParkOrdersHandler();
	}
	private static OrdersListAct ordersListAct;

	public static void setMessageAct(MessageAct messageAct) {
		Core.messageAct = messageAct;
	}
	private static MessageAct messageAct;

	/**
	 * Returns false when the taximeter is in the border state or when there is a current order; if
	 * any lookup throws, the error is logged and the result stays true.
	 */
	public static boolean isNotOnOrder() {
		boolean isNotOnOrder = true;

		try {
			isNotOnOrder = true;
			// Border mode counts as being on an order even when Orders has no current order. The
			// TMService null check keeps getTaximeterData from throwing.
			if ((Core.getTMService() != null
					&& Core.getTaximeterData() != null
					&& Core.getTaximeterData().getOrderState().isBorder())
					|| Orders.getCurrentOrder() != null) {
				isNotOnOrder = false;
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return isNotOnOrder;
	}

	public static MainAct getMainActivity() {
		return Core.getInstance().mainActivity;
	}

	public static void setMainActivity(MainAct mainActivity) {
		Core.getInstance().mainActivity = mainActivity;
	}

	public static TMDriverApplication getApplication() {
		return Core.getInstance().application;
	}

	public static void setApplication(TMDriverApplication application) {
		Core.getInstance().application = application;
	}

	/**
	 * Double-checked locking: the volatile field is read once into a local on the fast path, then
	 * read again under the class lock so only one Core is ever created.
	 */
	public static Core getInstance() {
		Core localInstance = instance;
		if (localInstance == null) {
			synchronized (Core.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new Core();
				}
			}
		}
		return localInstance;
	}
	/**
	 * Starts as a non-null empty object, so calcTimeForDriverRelease can write routePoint into it
	 * without a null check.
	 */
	private static TMDriverClasses.DriverRelease driverRelease = new TMDriverClasses.DriverRelease();
	public static TMDriverClasses.DriverRelease getDriverRelease() {
		return driverRelease;
	}
	public static void setDriverRelease(
			TMDriverClasses.DriverRelease driverRelease) {
		Core.driverRelease = driverRelease;
	}

	/**
	 * Builds a two-point route from the current GPS position to the release point and asks
	 * ApiWrapper for it asynchronously. The return value only says whether the request was sent;
	 * the travel time reaches the server later, from the success callback. Requires a non-null
	 * TMService.
	 */
	public static boolean calcTimeForDriverRelease(Context context) {
		RoutePoint from = new RoutePoint(Core.getTMService().getGPSLocationManager().getGeoPoint(), "");
		RoutePoints routePoints = new RoutePoints();
		RoutePoint to = null;
		// A stored release point with coordinates takes priority. Otherwise the last point of the
		// order route, the destination, is used and saved into driverRelease so later calls reuse
		// it.
		if (driverRelease != null && driverRelease.routePoint != null && !driverRelease.routePoint.isEmptyCoords())
			to = driverRelease.routePoint;
		else
		{
			routePoints = Core.getOrderRoute();
			driverRelease.routePoint = routePoints.get(routePoints.size()-1);
			to = routePoints.get(routePoints.size()-1);
		}

		// Either end without coordinates stops the request with a toast, e.g. when GPS has no fix
		// yet and the from point is empty.
		if (to == null || to.isEmptyCoords() || from.isEmptyCoords()) {
			Core.showToast(R.string.route_not_enough_coordinate);
			return false;
		}

		// routePoints is rebuilt so that only the origin and destination are sent, not the whole
		// order route.
		routePoints = new RoutePoints();
		routePoints.add(from);
		routePoints.add(to);

		ApiWrapper.getMapQuestRoute(context, routePoints, new ApiWrapper.IRouteReceiver() {

			@Override
			public void success(ArrayList<IGeoPoint> coords, int secondTravel) {
				if (driverRelease != null && driverRelease.routePoint != null ) {
					driverRelease.setSecondsLeft(secondTravel);
					Network.getInstance().sendDriverRelease(driverRelease);
				}
			}

			@Override
			public void failed() {
			}});

		// Shown as soon as the request is queued, before any answer arrives.
		Core.showToast(R.string.route_request_send);
		return true;
	}

	/**
	 * -2 means no auth result yet, -1 means success (set by resetLastAuthErrorCode), and any other
	 * value is the last error code shown by sayAuthError. getSuccessAuth is true only for -1.
	 */
	private static int lastAuthErrorCode = -2;
	static void setLastAuthErrorCode(int lastAuthErrorCode) {
		Core.lastAuthErrorCode = lastAuthErrorCode;
	}
	public static boolean getSuccessAuth() {
		boolean result;
		result = (lastAuthErrorCode == -1) ? true : false;
		return result;
	}

	private static String lastauthErrorStr = "";
	public static String getLastAuthErrorStr() {
		return lastauthErrorStr;
	}
	/**
	 * Checked first by getCurrentCrewStateText, so a balance block hides every other state text.
	 */
	private static boolean crewBlockedByBalanceLimit;
	private static boolean isCrewBlockedByBalanceLimit() {
		return crewBlockedByBalanceLimit;
	}
	public static void setCrewBlockedByBalanceLimit(boolean crewBlockedByBalanceLimit) {
		Core.crewBlockedByBalanceLimit = crewBlockedByBalanceLimit;
	}
	private static boolean crewBlockedByNoCoords;
	private static boolean isCrewBlockedByNoCoords() {
		return crewBlockedByNoCoords;
	}
	public static void setCrewBlockedByNoCoords(boolean crewBlockedByNoCoords) {
		Core.crewBlockedByNoCoords = crewBlockedByNoCoords;
	}
	private static void setLastAuthErrorStr(String lastauthErrorStr) {
		Core.lastauthErrorStr = lastauthErrorStr;
	}
	/**
	 * The list object is never replaced, only refilled, so a reference obtained from
	 * getParkingCrews stays current.
	 */
	private static ArrayList<CarListItem> crewsList = new ArrayList<CarListItem>();
	private static int crewsListParkId;
	public static int getCrewsListParkId() {
		return crewsListParkId;
	}
	/**
	 * Copies the given crews instead of keeping the caller's list and remembers which park they
	 * belong to.
	 */
	public static void setParkingCrews(ArrayList<CarListItem> iCrewList, int parkId) {
		crewsList.clear();
		crewsList.addAll(iCrewList);
		crewsListParkId = parkId;
	}
	public static ArrayList<CarListItem> getParkingCrews() {
		return crewsList;
	}
	/**
	 * The open order-view screen, or null. Refusal dialogs are hosted on it, and the getters near
	 * the end of the class read the order and park from it.
	 */
	private static OrderViewAct orderViewActivity;
	public static void setOrderViewActivity(OrderViewAct activity) {
		orderViewActivity = activity;
	}

	private static boolean driverBlock;
	/**
	 * Wall-clock end of the driver block in milliseconds; meaningful only while driverBlock is
	 * true.
	 */
	private static long driverBlockTo;

	/**
	 * Integer division truncates, e.g. 90 500 ms left gives 90. Once the deadline has passed the
	 * result is zero or negative, which the block timer treats as expired.
	 */
	public static long getDriverBlockRemainderSec() {
		return (driverBlockTo - System.currentTimeMillis()) / 1000;
	}

	/**
	 * The timer, the long reconnect pause and the parking refresh change only on a real
	 * transition, so repeated calls while blocked just move the deadline. For example,
	 * secondRemainder 120 sets driverBlockTo to now + 120 000 ms. Unblocking leaves the old
	 * deadline in place.
	 */
	public static void setDriverBlock(boolean _driverBlock, int secondRemainder) {
		if (_driverBlock != driverBlock) {
			if (_driverBlock) {
				driverBlockTimer.start();
				Network.getInstance().setLongReconnectPause(true);
				Core.refreshParkingsAct();
			} else {
				driverBlockTimer.stop();
				Network.getInstance().setLongReconnectPause(false);
			}
		}

		driverBlock = _driverBlock;
		if (driverBlock)
			driverBlockTo = System.currentTimeMillis() + secondRemainder*1000;
	}
	/**
	 * On each tick, a remainder of zero or less lifts the block, which also stops this timer.
	 * Otherwise message 1 goes to the parkings handler, while other refreshes in this class send
	 * message 0.
	 */
	private static EverySecTimer driverBlockTimer = new EverySecTimer() {

		@Override
		public void onTick() {
			long secondRemainder = getDriverBlockRemainderSec();

			if (secondRemainder <= 0) {
				setDriverBlock(false, 0);
			} else if (refreshParkingsHandler != null) {
				refreshParkingsHandler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Set by whichever screen shows parkings; when it is null, every refresh request is silently
	 * dropped.
	 */
	private static Handler refreshParkingsHandler;

	public static void setRefreshParkingHandler(Handler handler) {
		refreshParkingsHandler = handler;
	}

	public static void updateRefreshParkingHandler() {
		if (refreshParkingsHandler != null)
			refreshParkingsHandler.sendEmptyMessage(0);
	}


	private static double driverBalanceSum;
	public static double getDriverBalanceSum() {
		return driverBalanceSum;
	}

	/**
	 * Each new balance is marked as fresh and pushed straight to an open profile screen.
	 */
	public static void setDriverBalanceSum(double iDriverBalanceSum) {
		driverBalanceSum = iDriverBalanceSum;
		newBalanceSum = true;
		updateProfileAct();
	}

	/**
	 * The old-balance hint is shown only while newBalanceSum is false, i.e. after another caller
	 * has marked the balance as stale.
	 */
	private static void updateProfileAct() {
		if (profileAct != null) {
			profileAct.updateBalanceSum(driverBalanceSum);
			profileAct.setVisibleOldBalanceHint(!isNewBalanceSum());
		}
	}


	private static ProfileAct profileAct;

	public static void setProfileAct(ProfileAct profileAct) {
		Core.profileAct = profileAct;
	}
	private static boolean newBalanceSum;

	public static boolean isNewBalanceSum() {
		return newBalanceSum;
	}

	public static void setNewBalanceSum(boolean _newBalanceSum) {
		newBalanceSum = _newBalanceSum;
	}


	/**
	 * Shared between cancelOrder, the dialog callbacks and refuseOrder, so a dialog answer uses
	 * whatever value the latest cancelOrder call stored.
	 */
	private static boolean isPriorOrder;
	/**
	 * There are four paths. A prior order gets the reason dialog when required, otherwise an
	 * immediate refusal. A queue order is cancelled with reason 0 and moved to the reject list as
	 * CancelledDrv, stamped with server time. The current order goes through the dialog or an
	 * immediate refusal. Any other id only closes the order view. A disconnected server triggers a
	 * warning toast, but cancelling still continues.
	 */
	public static synchronized void cancelOrder(int orderId, boolean _isPriorOrder, boolean isQueueOrder) {
		if (Network.getInstance().getConnectionServerState() == NetworkStateEnum.disconected)
			Core.showToastLong(Core.getString(R.string.s_say_disp_notif), 0);

		isPriorOrder = _isPriorOrder;

		if (isPriorOrder) {
			if (RefusalReasonManager.getInstance().isNeedShowReasonsDialog()) {
				showRefusalReasonsDialog(orderId);
			} else {
				refuseOrder(orderId, 0, "");
			}
		} else if (isQueueOrder) {
			Network.getInstance().sendCancelOrder(false, orderId, 0, "");
			OrderListItem foundOrder = Orders.getQueueOrderList().getByID(orderId);
			if (foundOrder != null) {
				Orders.addRejectOrderListItem(foundOrder);
				foundOrder.gprsState = GPRSOrderStateEnum.CancelledDrv;
				foundOrder.gprsStateTime = Core.getServerCurrentTimeMillis();
			}
			Core.closeOrderViewActivity();
		} else if (Orders.getCurrentOrder() != null && orderId == Orders.getCurrentOrder().id) {
			// The reason dialog is offered for the current order only when its GPRS state number
			// is above zero; otherwise it is refused with reason 0 and an empty comment.
			if (Orders.getCurrentOrder().gprsState.getNumber() > 0 && RefusalReasonManager.getInstance().isNeedShowReasonsDialog()) {
				showRefusalReasonsDialog(orderId);
			} else {
				// Set before refuseOrder so that the refuse handler installed there has an id to
				// clear.
				Core.sDriverCancelOrderId = orderId;
				refuseOrder(orderId, 0, "");
			}
		} else
			Core.closeOrderViewActivity();

	}



	/**
	 * Shows the refusal reasons in a spinner on the order-view screen. onResult returns true after
	 * handling a positive choice within range, and false for a negative answer or an index such as
	 * -1. A reason that needs a comment opens a second dialog instead of refusing at once.
	 */
	private static void showRefusalReasonsDialog(final int id) {
		final RefusalReasons reasons = RefusalReasonManager.getInstance().getRefusalReasons();
		RefusalReasonAdapter refusalReasonAdapter = new RefusalReasonAdapter(orderViewActivity, reasons);
		String title = getString(R.string.select_refusal_reason);
		new DialogMsg(orderViewActivity).showSpinner(title, refusalReasonAdapter, new IDialogSpinnerListener() {

			@Override
			public boolean onResult(boolean positive, int selectedItemPosition) {
				if (positive && selectedItemPosition > -1 && selectedItemPosition < reasons.size()) {
					final RefusalReason reason = reasons.get(selectedItemPosition);

					Core.sDriverCancelOrderId = id;
					if (reason.needComment) {
						showRefusalReasonCommentDialog(reason);
					} else {
						refuseOrder(id, reason.id, "");
					}
					return true;
				}
				return false;
			}


		});
	}
	/**
	 * The positive answer refuses sDriverCancelOrderId, the id stored when the reason was picked,
	 * rather than an id passed in. Cancelling clears that id only for non-prior orders.
	 */
	private static void showRefusalReasonCommentDialog(final RefusalReason reason) {
		String title = getString(R.string.select_refusal_reason, reason.name);

		new DialogMsg(orderViewActivity).showEditWithDisablePositive(getString(R.string.order_str_comment), title, "", InputType.TYPE_CLASS_TEXT, 0, new IDialogEditListener() {

			@Override
			public void onResult(boolean positive, String editText) {
				if (positive) {
					refuseOrder(sDriverCancelOrderId, reason.id, editText);
				} else if (!isPriorOrder)
					sDriverCancelOrderId = -1;
			}
		});
	}
	/**
	 * Sends the cancellation first. For a non-prior order it marks the current order CancelledDrv
	 * and clears the id only when the server's refuse reply arrives; this path needs a current
	 * order. A prior order clears the id at once. Both paths install the handler that confirms a
	 * prior-order cancel and closes the order view.
	 */
	private static void refuseOrder(int id, int idReason, String comment) {

		Network.getInstance().sendCancelOrder(isPriorOrder, id, idReason, comment);

		if (!isPriorOrder) {
			Orders.getCurrentOrder().gprsState = GPRSOrderStateEnum.CancelledDrv;
			Orders.getCurrentOrder().gprsStateTime = Core.getServerCurrentTimeMillis();
			Network.getInstance().setOrderRefuseHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					sDriverCancelOrderId = -1;
				}});
		} else
			sDriverCancelOrderId = -1;

		Network.getInstance().setPriorOrderCancelDrvHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Core.showToastLong(Core.getString(R.string.order_pre_cancel), 0);
				Core.closeOrderViewActivity();

			}});
	}

	/**
	 * True until setStartUp runs. sayAuthError sets it back to true on a login failure, so the
	 * next startAndLoadApp repeats the whole setup.
	 */
	private static boolean startUp = true;

	private static boolean getStartUp() {
		return startUp;
	}

	/**
	 * One-time start work, repeatable only after startUp is reset. It installs the crash handler,
	 * pushes the current network state to the icon handler, builds the popup animations, starts
	 * the free-order timer once, and signs into Zello now and whenever its preference changes.
	 */
	private static void setStartUp() {
		startUp = false;
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		// When setup runs a second time, the installed handler is already ours. Saving it as the
		// default would make exceptionHandler forward to itself.
		if (currentHandler != exceptionHandler)
			defaultExceptionHandler = currentHandler;
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		networkStateUpdateHandler.sendEmptyMessage(Network.getInstance().getConnectionServerState().getNumber());
		createAnimation();
		// A java.util.Timer accepts a TimerTask only once and throws IllegalStateException on a
		// second schedule, so this flag guards repeated setups. The task first runs after 100 ms
		// and then every 2 000 ms.
		if (!isStartFreeOrdersNotifyTimer) {
			freeOrdersNotifyTimer.scheduleAtFixedRate(freeOrdersNotify, 100, 2000);
			isStartFreeOrdersNotifyTimer = true;
		}

		Preferences.setZelloPrefWasChangedHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ZelloManager.getInstance().signInZello();
			}});

		if (Preferences.useZello())
			ZelloManager.getInstance().signInZello();
	}

	private static Animation inPopupBottomAnim, outPopupBottomAnim;

	/**
	 * Both animations last 200 ms and move a view by its parent's height: the in animation slides
	 * up from one parent height below to its place, and the out animation slides back down by the
	 * same distance.
	 */
	private static void createAnimation() {
		inPopupBottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		inPopupBottomAnim.setDuration(200);

		outPopupBottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
		outPopupBottomAnim.setDuration(200);
	}

	/**
	 * Loads the stored data of tariffs, shifts, messages, order times, crew states and sounds; the
	 * order matters only as far as these loaders depend on each other.
	 */
	public static void loadData() {
		TariffStorage.load();
		TariffShifts.load();
		DrvMessages.loadMessages(Core.getApplication());
		Orders.loadOrderTimes();
		CrewStates.load();
		SoundStorage.loadSound();
		SoundStorage.loadSoundPlayRule();
	}

	/**
	 * Needs a bound TMService, because the attribute, zone and city-range stores are reached
	 * through it.
	 */
	public static void clearData() {
		TariffStorage.clearTariffs();
		TariffShifts.clearShifts();
		Core.getTMService().getAttributesStorage().clearAttributes();
		Core.getTMService().getZonesStorage().clearZones();
		Core.getTMService().getCityRanges().clearCityRanges();
		News.clearNews();
		MarketsStorage.clearMarketData();
	}

	private static boolean isStartFreeOrdersNotifyTimer;

	/**
	 * Ensures the restart notice in resetDevice is shown only once per process, while the reboot
	 * is tried on every call.
	 */
	private static boolean isShowedSendRestart;

	private static Timer freeOrdersNotifyTimer = new Timer();

	/**
	 * sayAuthError records and shows the error only while this is true, so errors reported while
	 * the parking screen is hidden are processed again later.
	 */
	private static boolean isShowParking;
	public static void setIsShowParking(boolean _isShowParking) {
		isShowParking = _isShowParking;
	}

	/**
	 * Repeats of the last recorded code are ignored. The text is the failure prefix plus a reason,
	 * e.g. code 3 gives the prefix followed by the blocked text. Code 6 adds nothing, 255 replaces
	 * the prefix, and unknown codes add a generic error. The code is recorded and shown only while
	 * isShowParking is true.
	 */
	public static void sayAuthError(int errAuthCode) {
		if (lastAuthErrorCode != errAuthCode) {
			String sayMsg = getString(R.string.authorization_failed) ;
			switch (errAuthCode) {
			case 1:
				sayMsg += getString(R.string.login_or_pass_incorrect);
				if (Preferences.getAuthBeforeStart()) {
					// With auth-before-start enabled, a wrong login stops the network and, one
					// second later, resets startUp and reopens authorization. It returns before
					// recording the code, so the same failure can be reported again. The Handler
					// binds to the caller's Looper, so this must run on a Looper thread.
					new Handler() {

					@Override
					public void handleMessage(Message msg) {

						startUp = true;
						if (getMainActivity() != null)
							AuthorizationAct.show(getMainActivity());
						Core.showToast(R.string.login_or_pass_incorrect);
					}}.sendEmptyMessageDelayed(0, 1000);
					Network.getInstance().stop();
					return;
				}
				break;

			case 2:
				sayMsg += getString(R.string.you_fired);
				break;

			case 3:
				sayMsg += getString(R.string.you_blocked);
				break;
			case 4:
				sayMsg += getString(R.string.your_car_deleted_from_db);
				break;

			case 5:
				sayMsg += getString(R.string.you_crew_deleted_from_db);
				break;

			case 7:
				sayMsg += getString(R.string.no_shift);
				break;

			case 8:
				sayMsg += getString(R.string.db_not_found_your_crew);
				break;

			case 9:
				sayMsg += getString(R.string.db_not_found_your_car);
				break;

			case 10:
				sayMsg += getString(R.string.connections_limiting);
				break;

			case 11:
				sayMsg += getString(R.string.driver_deleted);
				break;

			case 6:
				break;
			case 255:
				sayMsg = getString(R.string.your_version_dont_support);
				break;
			default:
				sayMsg += getString(R.string.unknown_error);
			}

			setLastAuthErrorStr(sayMsg);

			if (isShowParking) {
				lastAuthErrorCode = errAuthCode;
				Core.showMessage(sayMsg, 10);
			}
		}
	}

	public static void sayCancelOrderDisp() {
		// Delayed one second on the caller's Looper, then plays the refuse sound and shows the
		// cancellation notice through the foreground or background path.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				SoundWrapper.getInstance().playEvent(SoundEvents.RefuseOrder);
				Core.showSystemMessage(Core.getString(R.string.s_new_message),Core.getString(R.string.order_canceled));

			}

		}.sendEmptyMessageDelayed(0, 1000);
	}

	public static void sayOrderPreGet(){
		Core.showMessage(R.string.order_pre_get, 3);
	}

	public static void sayCurOrderFinishedByDisp(boolean hasTariff) {
		Core.showSystemMessage(Core.getString(R.string.s_new_message),Core.getString(hasTariff ? R.string.order_has_been_completed_successfully : R.string.order_has_been_completed));
		SoundWrapper.getInstance().playEvent(SoundEvents.RefuseOrder);
	}


	/**
	 * Runs on the Timer's own background thread every 2 s. It does nothing unless notification is
	 * enabled, options exist and the server connection is up; the periods themselves are checked
	 * in configureFreeOrderNotification.
	 */
	private static TimerTask freeOrdersNotify = new TimerTask() {

		@Override
		public void run() {
			if (isTimerFreeOrders && notifyFreeOrdersOptions != null && notifyFreeOrdersOptions.use) {
				if (Network.getInstance().isConnectionServer())
					configureFreeOrderNotification(notifyFreeOrdersOptions);
			}
		}};

	/**
	 * Stays false until updateFreeOrdersNotifyOptionsChanged runs, so new options set through
	 * setParkingInfo have no effect until that method is called.
	 */
	private static boolean isTimerFreeOrders = false;
	/**
	 * Uptime timestamps of the last free-order check; the periods below are measured from them in
	 * whole seconds.
	 */
	private static long lastFreePriorOrdersNotifyTime = SystemClock.uptimeMillis();
	private static long lastFreeCurOrdersNotifyTime = SystemClock.uptimeMillis();
	private static NotifyFreeOrdersOptions notifyFreeOrdersOptions = new NotifyFreeOrdersOptions();

	/**
	 * Enables the timer only if the master switch and at least one kind of notification are on,
	 * and restarts both periods so the first notice comes a full period later.
	 */
	public static void updateFreeOrdersNotifyOptionsChanged() {
		if (notifyFreeOrdersOptions == null)
			return;
		isTimerFreeOrders = notifyFreeOrdersOptions.use && (notifyFreeOrdersOptions.isNotifyFreePriorOrders() || notifyFreeOrdersOptions.isNotifyFreeOrders());
		lastFreePriorOrdersNotifyTime = SystemClock.uptimeMillis();
		lastFreeCurOrdersNotifyTime = SystemClock.uptimeMillis();
	}
	/**
	 * Checks current and prior free orders on separate periods, both in seconds. With
	 * freeOrdersPeriod 30, an elapsed 25 000 ms gives 25 and is skipped, while 31 000 ms gives 31
	 * and triggers a check. Each parking appends its text and orders to the shared builders, and
	 * one combined message goes out only if any order was collected.
	 */
	private static void configureFreeOrderNotification(NotifyFreeOrdersOptions options) {
		long nowTime = SystemClock.uptimeMillis();
		ArrayList<ParkingOrder> ordersForRequest = new ArrayList<ParkingOrder>();
		StringBuilder summarySayText = new StringBuilder();
		if (options.isNotifyFreeOrders() && (nowTime - lastFreeCurOrdersNotifyTime)/1000 >= options.freeOrdersPeriod) {
			// The timestamp moves even when the on-order rule suppresses the check, so the next
			// attempt waits a full period again.
			lastFreeCurOrdersNotifyTime = nowTime;
			if (options.notifyFreeOrdersIfOnOrder || Core.isNotOnOrder()) {
				ordersWOParkParking.configureFreeOrdersNotification(summarySayText, ordersForRequest);
				// Locked because setParkingList clears and refills this list from another thread
				// while the Timer thread walks it.
				synchronized (parkingList) {
					for (int i = 0; i < parkingList.size(); i++)
						parkingList.get(i).configureFreeOrdersNotification(summarySayText, ordersForRequest);
				}
			}
		}
		if (options.isNotifyFreePriorOrders() && (nowTime - lastFreePriorOrdersNotifyTime)/1000 >= options.freePriorOrdersPeriod) {
			lastFreePriorOrdersNotifyTime = nowTime;
			if (options.notifyFreePriorOrdersIfOnOrder || Core.isNotOnOrder())
				freePriorOrdersParking.configureFreeOrdersNotification(summarySayText, ordersForRequest);
		}
		if (!ordersForRequest.isEmpty())
			sayNewOrders(getString(R.string.free_order) + summarySayText.toString(), ordersForRequest);
	}

	/**
	 * A period of -1 turns off the message window, but the free-order sound still plays in every
	 * case, even for empty text. Tapping the message requests the collected orders, when the
	 * server allows it, and opens the orders list with code -5.
	 */
	public static void sayNewOrders(String sayText, final ArrayList<ParkingOrder> ordersForRequest) {
		int freeOrderShowPeriod = Preferences.getFreeOrderShowMessagePeriod();
		if (!Utils.isEmpty(sayText) && freeOrderShowPeriod != -1) {
			Core.showMessage(sayText, freeOrderShowPeriod, new IOnClickListener() {

				@Override
				public void onClick() {
					if (ServerSettings.isCanRequestOrder() && ordersForRequest != null && !ordersForRequest.isEmpty()) {
						Network.getInstance().sendRequestOrderById(ordersForRequest);
						Orders.openOrdersListAct(-5, Core.getMainActivity());
					}
				}
			});
		}
		SoundWrapper.getInstance().playEvent(SoundEvents.FreeOrder);
	}
	/**
	 * Public and replaced as a whole by setParkingInfo, so holders of an old reference do not see
	 * the new parking.
	 */
	public static ParkingItem ordersWOParkParking = new ParkingItem();
	public static ParkingItem freePriorOrdersParking = new ParkingItem();

	/**
	 * null options are accepted; the timer task and updateFreeOrdersNotifyOptionsChanged both skip
	 * work in that case.
	 */
	public static void setParkingInfo(NotifyFreeOrdersOptions _notifyFreeOrdersOptions, ParkingItem _ordersWOParkParking, ParkingItem _freePriorOrdersParking) {
		notifyFreeOrdersOptions = _notifyFreeOrdersOptions;
		ordersWOParkParking = _ordersWOParkParking;
		freePriorOrdersParking = _freePriorOrdersParking;
	}

	public static void showMessage(String message) {
		showMessage(message, 0, null);
	}

	private static void showMessage(String message, int delay) {
		showMessage(message, delay, null);
	}

	public static void showMessage(int stringId) {
		showMessage(stringId, 0);
	}

	private static void showMessage(int stringId, int delay) {
		showMessage(getString(stringId), delay, null);
	}

	/**
	 * Does nothing without a main activity or with empty text. In the background it falls back to
	 * a long bottom toast and keeps no listener. Otherwise it replaces any open message window;
	 * delay is passed to MessageAct, and the last argument tells it whether a click action exists.
	 */
	public static void showMessage(String message, int delay, IOnClickListener listener) {
		Logger.debug(message + " delay " + delay);
		if (getMainActivity() == null || Utils.isEmpty(message))
			return;

		// in background a toast is shown instead of the message window
		if (isApplicationBroughtToBackground()) {
			showToastLong(message, 1);
			return;
		}

		// Only one message window is kept: the earlier one is finished before the new one is
		// opened.
		if (messageAct != null)
			messageAct.finish();
		MessageAct.show(getMainActivity(), message, delay, listener != null);
		// Stored after the window is started, so a null listener also clears the action of the
		// previous message.
		onClickInMessageListener = listener;
	}

	public static void onClickInMessage() {
		if (onClickInMessageListener != null)
			onClickInMessageListener.onClick();
	}

	/**
	 * Runs 100 ms later on the caller's Looper. It always refreshes the taximeter's order data,
	 * but announces the change only when the change text is non-empty and the taximeter has not
	 * terminated.
	 */
	static void setOrderChangedDataInTaximeter(final OrderListItem order, final StringBuilder orderChangesText) {
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (Core.isTaximeterNotNull()) {
					TaximeterData taximeterData = Core.getTaximeterData();
					taximeterData.updateOrderData(order);
					if (!TextUtils.isEmpty(orderChangesText.toString()) && !taximeterData.isTerminated())
						sayCurrentOrderWasChange(orderChangesText);
				}
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	private static void sayCurrentOrderWasChange(StringBuilder changesText) {
		showSystemMessage(getString(R.string.s_new_message), getString(R.string.current_order_info_update) + ":\n " + changesText.toString(), 3);
		SoundWrapper.getInstance().playEvent(SoundEvents.InternalMessage);
	}

	/**
	 * Bound to the Looper of the thread that initializes Core. msg.what equal to the connected
	 * number shows the connected icon; any other value, including other states, shows the
	 * disconnected icon.
	 */
	public static Handler networkStateUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int iconID;
			if (msg.what == NetworkStateEnum.connected.getNumber()) {
				Logger.debug("networkstate connected");
				iconID = R.drawable.icon1;
			} else {
				Logger.debug("networkstate disconnected");
				iconID = R.drawable.icon0;
			}
			ParkListAct.setStatusText();
			TMNotification.showMain(Core.getTMService(), iconID);

		}
	};

	/**
	 * The uncaught-exception handler that was active before setStartUp, kept so crashes on the
	 * main thread still reach it.
	 */
	private static Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/**
	 * Logs every stack frame as class.method: line, followed by the exception message. The
	 * previous handler is called only for the main thread, so exceptions from other threads end at
	 * logging and are not passed to the default handler.
	 */
	private static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			Logger.error("Неперехваченная ошибка: ");
			String log = "";
			for (int i = 0; i < e.getStackTrace().length; i++)
				log += e.getStackTrace()[i].getClassName() + "." + e.getStackTrace()[i].getMethodName() + ": " + e.getStackTrace()[i].getLineNumber() + " ";
			log += " " + e.getMessage();
			Logger.error(log);
			if (defaultExceptionHandler != null && thread == Looper.getMainLooper().getThread())
				defaultExceptionHandler.uncaughtException(thread, e);
		}
	};

	/**
	 * Bound to the class-initializing thread's Looper. Queue result codes 1 to 4 each get their
	 * own toast, 0 is silent, and any other code shows a generic failure.
	 */
	public static Handler ordersQueueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Core.showToast(R.string.order_queue_result_code_1);
				break;
			case 2:
				Core.showToast(R.string.order_queue_result_code_2);
				break;
			case 3:
				Core.showToast(R.string.order_queue_result_code_3);
				break;
			case 4:
				Core.showToast(R.string.order_queue_result_code_4);
				break;
			case 0:
				break;
			default:
				Core.showToast(R.string.order_queue_failed);
				break;
			}
		}
	};

	public static void sayRushHour(boolean isOn) {
		Core.showToast(isOn ? R.string.peak_hour_on : R.string.peak_hour_off);
		// Stored after the toast, so readers of isRushHour see the new value only after the toast
		// has been posted.
		isRushHour = isOn;
		SoundWrapper.getInstance().playEvent(SoundEvents.InternalMessage);
	}

	public static boolean isRushHour;

	/**
	 * Only NewsItem objects are stored; any other payload is silently ignored.
	 */
	public static void saveFCMObject(Object objJSON) {
		if (objJSON instanceof NewsItem) {
			News.setNewsItem((NewsItem) objJSON);
		}
	}


	/**
	 * Both showToast overloads use position 0, i.e. a centered long toast.
	 */
	public static void showToast(int stringId) {
		showToastLong(Core.getString(stringId), 0);
	}
	public static void showToast(String str) {
		showToastLong(str, 0);
	}

	public static void showToastLong(int stringId, int pos) {
		Core.showToastLong(Core.getString(stringId), pos );
	}

	/**
	 * Needs a non-null main activity, since it is used without a check. The custom layout shows a
	 * fixed caption above the text at the top of the screen.
	 */
	public static void showToastNewMessage(final String message) {

		Core.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = new Toast(Core.getMainActivity());
				View layout = Core.getMainActivity().getLayoutInflater()
						.inflate(R.layout.toast_new_message, (ViewGroup) Core.getMainActivity().findViewById(R.id.toast_layout_root));

				TextView caption = (TextView) layout.findViewById(R.id.tv_caption);
				caption.setText(R.string.s_new_message);

				TextView text = (TextView) layout.findViewById(R.id.tv_text);
				text.setText(message);

				toast.setView(layout);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		});
	}
	/**
	 * pos selects gravity: -1 top, 0 center, 1 bottom; any other value keeps the Toast default.
	 * The normal or large layout follows the font theme. The catch covers only posting the
	 * Runnable, which reads the main activity again when it runs.
	 */
	public static void showToastLong(final String str, final int pos) {
		if (Core.getMainActivity() == null)
			return;

		Logger.debug("Toast: " + str);
		try {
			Core.getMainActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = new Toast(Core.getMainActivity());
					View layout = Core.getMainActivity()
							.getLayoutInflater().inflate(
									Preferences.isNormFontTheme() ? R.layout.toast : R.layout.toast_large,
									(ViewGroup) Core.getMainActivity().findViewById(R.id.toast_layout_root));
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(str);
					toast.setView(layout);
					toast.setDuration(Toast.LENGTH_LONG);
					if (pos == -1)
						toast.setGravity(Gravity.TOP, 0, 0);
					else if (pos == 0)
						toast.setGravity(Gravity.CENTER, 0, 0);
					else if (pos == 1)
						toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
				}
			});
		} catch (NullPointerException e) {
			Logger.error(e);
		}
	}


	public static void showZelloToast(final int fromImageID, final String fromDisplayName, final String fromStatus) {
		Activity currentMainActivity = Core.getMainActivity();
		if (currentMainActivity == null)
			return;
		// The activity is captured once, so the Runnable inflates into the same activity even if
		// the main activity changes before it runs.
		final Activity activity = currentMainActivity;
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = new Toast(activity);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					View layout = activity
							.getLayoutInflater().inflate(
									R.layout.zello_message_info,
									(ViewGroup) activity.findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.message_image);
					TextView name = (TextView) layout.findViewById(R.id.message_name);
					TextView text = (TextView) layout.findViewById(R.id.message_status);
					image.setImageResource(fromImageID);
					name.setText(fromDisplayName);
					text.setText(fromStatus);
					toast.setView(layout);
					toast.show();
				}
			});
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private static String dispPhone;



	public static void setDispPhone(String _dispPhone) {
		dispPhone = _dispPhone;
	}
	/**
	 * Refilled under its own lock, never replaced; getParkingList returns this live list.
	 */
	private static List<ParkingItem> parkingList = new ArrayList<ParkingItem>();
	/**
	 * Refreshes the parkings screen only while the driver is on shift.
	 */
	public static void setParkingList(List<ParkingItem> _parkingList) {
		synchronized (parkingList) {
			parkingList.clear();
			parkingList.addAll(_parkingList);
		}

		if (ShiftManager.getOnShift()) {
			refreshParkingsAct();
		}
	}

	public static List<ParkingItem> getParkingList() {
		return parkingList;
	}

	/**
	 * Returns the first parking whose id matches, or null when there is none.
	 */
	private static ParkingItem getParkingItemByParkId(int parkId) {
		if (parkingList != null)
			for (ParkingItem parking : parkingList) {
				if (parkId == parking.id)
					return parking;
			}
		return null;
	}

	/**
	 * An unknown park id is reported as having cars.
	 */
	public static boolean isCarsInParkingByParkId(int parkId) {
		ParkingItem parking = getParkingItemByParkId(parkId);
		return parking == null || parking.isCars();
	}

	public static boolean isCarsInCurrParkingByParkId() {
		return isCarsInParkingByParkId(Orders.currentParkId);
	}
	public static void refreshParkingsAct() {
		if (refreshParkingsHandler != null)
			refreshParkingsHandler.sendEmptyMessage(0);
	}
	/**
	 * Instance state of the singleton, -1 until set; both setters refresh the parkings screen only
	 * while on shift.
	 */
	private int myParking = -1;
	public int myParkingPosition = -1;

	public void setMyParking(int keyValue) {
		myParking = keyValue;
		if (!ShiftManager.getOnShift())
			return;

		refreshParkingsAct();
	}

	public int getMyCurrentParking() {
		return myParking;
	}
	public void setMyParkingPosition(int keyValue) {
		myParkingPosition = keyValue;
		if (!ShiftManager.getOnShift())
			return;
		refreshParkingsAct();
	}
	public int getMyParkingPosition() {
		return myParkingPosition;
	}


	/**
	 * Picks one text by priority: balance block, then missing-coordinates block, then the crew
	 * state name, then border or on-order text when an order exists. This last branch needs a
	 * bound TMService. Debuggable builds append a state label and the app version, and the result
	 * is trimmed.
	 */
	public static String getCurrentCrewStateText() {
		if (isCrewBlockedByBalanceLimit())
			return getString(R.string.you_blocked) + "\n" + getString(R.string.limit_balance);

		if (isCrewBlockedByNoCoords())
			return getString(R.string.you_blocked) + "\n" + getString(R.string.no_coords);

		String currentStateText = "";

		CrewState currentCrewState = CrewStates.getCurrentCrewState();
		if (currentCrewState != null)
			currentStateText = currentCrewState.name;
		else if (Core.getTaximeterData().isExistOrder())
			currentStateText = getString(Core.getTaximeterData().getOrderState().isBorder() ? R.string.menu_border : R.string.on_order);

		if (Core.isDebuggable() && Core.isTaximeterNotNull()) {

			// States not listed here append no label.
			switch (Core.getTaximeterData().getOrderState()) {
			case Accepted:
				currentStateText += getString(R.string.st_3);
				break;
			case Confirmed:
				currentStateText += getString(R.string.st_2);
				break;
			case NewOrder:
			case None:
				currentStateText += getString(R.string.st_1);
				break;
			case AtPlace:
				currentStateText += getString(R.string.st_4);
				break;
			case Inside:
				currentStateText += getString(R.string.st_5);
				break;
			case Border:
				currentStateText += getString(R.string.st_6);
				break;
			}
			currentStateText += getString(R.string.app_version);
		}

		currentStateText = currentStateText.trim();


		return currentStateText;
	}

	public static boolean isDebuggable() {
		return (Core.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Bound to the Looper of the thread that initializes Core; any message opens the taximeter.
	 */
	static Handler showTaximeterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.info("showTaximeterHandler ");
			showTaximeter();
		}
	};
	/**
	 * Ignored with no taximeter, no active order state, or the app in the background. Inside and
	 * Border close the order view and post showTaximeter 5 ms later instead of calling it
	 * directly; every other state opens the current order view.
	 */
	public static void showCurrentOrder() {
		if (Core.isTaximeterNotNull() && !Core.getTaximeterData().getOrderState().isNone() && !isApplicationBroughtToBackground()) {
			if (Core.getTaximeterData().getOrderState().isInside() || Core.getTaximeterData().getOrderState().isBorder()) {
				Core.closeOrderViewActivity();
				showTaximeterHandler.sendEmptyMessageDelayed(0, 5);
			}
			else
				Orders.showOrderViewAct(OrderViewActEnum.CurrentOrder);
		}
	}


	/**
	 * Skipped when there is no order data or main activity, or when a taximeter screen has
	 * registered its finish listener. Otherwise it closes the order view and opens the bill for a
	 * terminated taximeter, hand-sum entry for hand-sum orders, or the taximeter screen.
	 */
	public static synchronized void showTaximeter() {

		if (!Core.isTaximeterNotNull() || Core.getTaximeterData().getOrderData() == null || Core.getMainActivity() == null || isShowTaximeterActivity())
			return;
		Core.closeOrderViewActivity();
		if (Core.getTaximeterData().getState() == TaximeterState.Terminated)
			BillAct.show(Core.getMainActivity());
		else if (Core.getTaximeterData().getOrderData().handSum)
			HandSumAct.show(Core.getMainActivity() );
		else
			TaximeterAct.show(Core.getMainActivity());

	}

	/**
	 * The order of steps matters: the server is told first, then the state is set to Inside and
	 * waiting is stopped before init and display. The order view is closed even when there is no
	 * taximeter.
	 */
	public static void insideOrder() {
		if (Core.isTaximeterNotNull()) {
			Network.getInstance().sendInside();
			Core.getTaximeterData().setOrderState(Enums.OrderState.Inside);
			Core.getTaximeterData().stopWaiting();
			Core.getTaximeterData().init();
			showTaximeter();
		}

		Core.closeOrderViewActivity();
	}

	/**
	 * Needs a bound TMService. It offers the order creator's phone when that is allowed, otherwise
	 * calls the dispatcher if a number is known, and otherwise does nothing.
	 */
	public static void makeDispCall(CommonAct activity) {

		if (Core.getTaximeterData().isCanCallCreatorTaxiPhone())
			openDispPhoneList(activity);
		else if (isNotEmptyDispPhone())
			activity.call(dispPhone);
	}

	public static void connectFromOrderViewAct(CommonAct activity) {

		if (Core.getTaximeterData().isCanCallCreatorTaxiPhone())
			openClientAndDispPhoneList(activity);
		else
			connectClientAndDrive();
	}

	public static boolean isNotEmptyDispPhone() {
		return !Utils.isEmpty(dispPhone);
	}

	/**
	 * A single-entry list whose return code is the phone number itself, so the selection is passed
	 * straight to call.
	 */
	private static void openDispPhoneList(final CommonAct activity) {
		try {
			ArrayList<ListItem> list = new ArrayList<ListItem>();
			String itemMsg = getString(R.string.s_call_market_order) + ": \n" + Core.getTaximeterData().getCreatorTaxiPhone();
			ListItem itemAnswer = new ListItem(itemMsg, R.drawable.ic_order_call);
			itemAnswer.codeReturn = Core.getTaximeterData().getCreatorTaxiPhone();
			list.add(itemAnswer);

			ListAct.show(getString(R.string.s_connect), activity, list, new ListAct.IStringResultListener() {

				@Override
				public void onResult(String str) {
					activity.call(str);
				}});

		} catch (Exception e) {
			Logger.error(e);
		}
	}
	/**
	 * Code "1" (connect with client) is listed first and code "0" (call the creator) second; the
	 * result is matched on these codes, not on the row position.
	 */
	private static void openClientAndDispPhoneList(final CommonAct activity) {
		try {
			ArrayList<ListItem> numberList = new ArrayList<ListItem>();
			String itemMsg = getString(R.string.s_call_market_order) + ": \n" + Core.getTaximeterData().getCreatorTaxiPhone();
			ListItem item = new ListItem(itemMsg, R.drawable.ic_order_call);
			item.codeReturn = "0";
			String itemConnectMsg = getString(R.string.s_connect_with_client);
			ListItem itemConnect = new ListItem(itemConnectMsg, R.drawable.ic_order_call);
			itemConnect.codeReturn = "1";
			numberList.add(itemConnect);
			numberList.add(item);

			ListAct.show(getString(R.string.s_connect), activity, numberList, new ListAct.IStringResultListener() {

				@Override
				public void onResult(String str) {
					if (str.equals("0"))
						activity.call(Core.getTaximeterData().getCreatorTaxiPhone());
					else if (str.equals("1"))
						connectClientAndDrive();
				}});

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Sent only for a current order with a positive id; otherwise nothing happens and no toast is
	 * shown.
	 */
	private static void connectClientAndDrive() {
		OrderListItem order = Orders.getCurrentOrder();
		if (order != null && order.id >0) {
			Network.getInstance().sendConnectClientAndDriver(order.id);
			Core.showToast(R.string.send_query_connect_with_client);

		}
	}

	/**
	 * Non-null while a taximeter-type screen is registered. isShowTaximeterActivity relies on it,
	 * so while the listener stays set, showTaximeter never opens a new screen.
	 */
	private static FinishActivityListener finishTaximeterListener;

	public static void setFinishTaximeterListener(
			FinishActivityListener _finishListener) {
		finishTaximeterListener = _finishListener;
	}

	/**
	 * Closes the order view, turns the taximeter off, and asks a registered taximeter screen to
	 * finish, in that order.
	 */
	public static void closeOrder() {
		closeOrderViewActivity();
		if (Core.isTaximeterNotNull())
			Core.getTaximeterData().off();
		if (finishTaximeterListener != null)
			finishTaximeterListener.finish();

	}
	private static boolean isShowTaximeterActivity() {
		return Core.finishTaximeterListener != null;
	}

	static void sayNoResponse() {
		Core.showToast(R.string.server_is_not_responding);
	}

	/**
	 * Returns false when the server forbids the alarm button. With the wait timer enabled the
	 * AlarmAct screen handles the alarm; otherwise the alarm is sent at once.
	 */
	public static boolean alarm() {
		boolean isAvailable = false;
		if (ServerSettings.isAccessAlarmButton()) {
			if (ServerSettings.isUseWaitAlarmTimer())
				AlarmAct.alarm(Core.getMainActivity());
			else
				Network.getInstance().sendAlarm();
			isAvailable = true;
		}
		return isAvailable;
	}




	public static boolean getDriverBlock() {
		return driverBlock;
	}

	/**
	 * null until setStartUp has run createAnimation.
	 */
	public static Animation getInPopupBottomAnimation() {
		return inPopupBottomAnim;
	}
	public static Animation getOutPopupBottomAnimation() {
		return outPopupBottomAnim;
	}




	public static TMService getTMService() {
		return Core.getInstance().tmService;
	}

	public static void setTMService(TMService _TMService) {
		Core.getInstance().tmService = _TMService;
	}

	/**
	 * Throws a NullPointerException with a message, rather than returning null, when no service is
	 * bound; callers that may run without a service check isTaximeterNotNull first.
	 */
	public static TaximeterData getTaximeterData() {
		if (getTMService() == null) {
			throw new NullPointerException("TMService is null!");
		} else {
			return Core.getTMService().getTaximeterData();
		}
	}

	public static boolean isTaximeterNotNull() {
		if (getTMService() == null || getTMService().getTaximeterData() == null)
			return false;
		else
			return true;
	}

	/**
	 * Acts only while startUp is true, and setStartUp clears it right away. One second later the
	 * card-reader app response is handled, with errors only logged, and the parking list is
	 * opened.
	 */
	private static void startAndLoadApp() {
		if (Core.getStartUp()) {
			Core.setStartUp();
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						PaymentInfoStorage.responseCardReaderApp(Core.getApplication());
					} catch (Exception e) {
						Logger.error(e);
					}

					ParkListAct.show(Core.getMainActivity());
				}}.sendEmptyMessageDelayed(0, 1000);
		}
	}
	/**
	 * Ends the shift first when auto begin/end is on, the server is connected and the driver is on
	 * shift. About 100 ms later it stops and unbinds the service, unregisters the receivers,
	 * clears notifications and finishes the main activity, each failure being logged.
	 */
	public static void closeApplication() {
		isClosedApp = true;
		boolean autoEnd = Network.getInstance().isConnectionServer()
				&& Preferences.getAutoBeginEndShift()
				&& ShiftManager.getOnShift();

		if (autoEnd)
			ShiftManager.offShift();
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// unbindService throws IllegalArgumentException when the connection is not
					// bound, e.g. on a second close.
					stopService(Core.getApplication());
				} catch (IllegalArgumentException e) {
					Logger.error(e);
				}

				try {
					Core.getApplication().unregisterChangeTimeOrDateReceiver();
					Core.getApplication().unregisterScreenOnOffReceiver();
				} catch (NullPointerException e) {
					Logger.error(e);
				}
				TMNotification.closeAll(Core.getApplication());

				if (Core.getMainActivity() != null) {
					Core.getMainActivity().finish();
					Core.setMainActivity(null);
				}
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	// reboots the device through a root shell
	public static void resetDevice() {
		try {
			// The restart notice appears at most once per process, but the reboot is tried on
			// every call.
			if (!isShowedSendRestart) {
				Core.showMessage(R.string.restart_device);
				isShowedSendRestart = true;
			}

			// The command is written to the su process's standard input. Without su, exec throws
			// and the error is only logged.
			Process proc = Runtime.getRuntime().exec("su");
			OutputStream os = proc.getOutputStream();
			os.write("reboot\n\r".getBytes());
			os.flush();
			os.close();

		} catch (Exception e) {
			Logger.error("restartDevice " + e.toString());
		}
	}


	public static boolean getSecondStart() {
		return secondStart;
	}
	private static boolean secondStart = true;
	public static void setSecondStart(boolean _secondStart) {
		secondStart = _secondStart;
	}
	/**
	 * Offset in milliseconds added to the local clock; e.g. a local time of 1 000 000 with a delta
	 * of -2 500 gives a server time of 997 500.
	 */
	private static long serverTimeDelta;
	public static long getServerCurrentTimeMillis() {
		return System.currentTimeMillis() + serverTimeDelta;
	}

	public static Date getServerCurrentTime() {
		return new Date(Core.getServerCurrentTimeMillis());
	}

	public static void setServerTimeDelta(long iServerTimeDelta) {
		Core.serverTimeDelta = iServerTimeDelta;
	}
	public static long getServerTimeDelta() {
		return Core.serverTimeDelta;
	}
	/**
	 * Returns an empty string when there is no application or the lookup fails, so callers can
	 * concatenate the result without null checks.
	 */
	public static String getString(int resId) {
		String caption = "";
		if (Core.getApplication() == null)
			return caption;
		try {
			caption = Core.getApplication().getString(resId);
		} catch (Exception e) {
			Logger.error(e);
		}
		return caption;
	}
	/**
	 * Adds the device's zone and daylight-saving offsets to the server UTC time, giving local
	 * wall-clock time counted as epoch milliseconds; e.g. UTC+3 without DST adds 10 800 000.
	 */
	public static long getServerCurrentTimeForScript() {
		return getServerCurrentTimeMillis() + java.util.Calendar.getInstance().get(java.util.Calendar.ZONE_OFFSET) + java.util.Calendar.getInstance().get(java.util.Calendar.DST_OFFSET);
	}
	public static String getString(int resId, Object... formatArgs) {
		String caption = "";
		if (Core.getApplication() == null)
			return caption;
		try {
			caption = Core.getApplication().getString(resId, formatArgs);
		} catch (Exception e) {
			Logger.error(e);
		}
		return caption;
	}
	/**
	 * Resource getters return the caller's default (false, defaultValue or null) when the
	 * application is missing or the lookup throws.
	 */
	public static boolean getBoolean(int resId) {
		boolean value = false;
		if (Core.getApplication() == null)
			return value;
		try {
			value = Core.getApplication().getResources().getBoolean(resId);
		} catch (Exception e) {
			Logger.error(e);
		}
		return value;
	}

	public static int getInt(int resId, int defaultValue) {
		int value = defaultValue;
		if (Core.getApplication() == null)
			return value;
		try {
			value = Core.getApplication().getResources().getInteger(resId);
		} catch (Exception e) {
			Logger.error(e);
		}
		return value;
	}
	public static Drawable getDrawable(int resId) {
		Drawable image = null;
		if (Core.getApplication() == null)
			return image;
		try {
			image = Core.getApplication().getResources().getDrawable(resId);
		} catch (Exception e) {
			Logger.error(e);
		}
		return image;
	}

	/**
	 * The current service connection; onServiceDisconnected compares itself with it to ignore
	 * stale connections, and stopService unbinds it.
	 */
	private static ServiceConnection sConn;
	private static Intent intentTMService;
	/**
	 * Registers the main activity, then binds to TMService. Once connected, an uninitialized
	 * service is initialized, and then exactly one path runs: handle an FCM bundle, show
	 * authorization when login is required and there is no server connection, or start the app and
	 * connect. A lost connection unbinds and rebinds with a null bundle.
	 */
	public static void startService(final MainAct context, final Bundle bundle) throws IllegalStateException {
		try {
			setMainActivity(context);
			intentTMService = new Intent(Core.getApplication(), TMService.class);

			sConn = new ServiceConnection() {

				public void onServiceConnected(ComponentName name, IBinder binder) {
					if (Core.getMainActivity() != null) {
						// init runs only when no service is registered yet, so a rebind keeps the
						// running service's state.
						if (Core.getTMService() == null)
							((TMService.sBinder) binder).getService().init();
						if (FCMManager.getInstance().isContainsMessage(bundle)) {
							FCMManager.getInstance().messageSpecialReceived(Core.getMainActivity(), bundle);
							Network.getInstance().stop();
						} else {
							if (Preferences.getAuthBeforeStart() && !Network.getInstance().isConnectionServer()) {
								AuthorizationAct.show(Core.getMainActivity());
								Network.getInstance().stop();
							} else
								Core.startAppAndConnect();
						}
					}
				}

				public void onServiceDisconnected(ComponentName name) {
					if (sConn != this)
						return;
					Core.setTMService(null);
					Core.getApplication().unbindService(this);
					Core.startService(context, null);
				}
			};
			// The bind uses flags 0, so it does not create the service itself. startService runs
			// only when the bind succeeds, and onServiceConnected follows once the service is up.
			if (Core.getApplication().bindService(intentTMService, sConn, 0))
				Core.getApplication().startService(intentTMService);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Setup runs before the network connection is started, and the connection is skipped when no
	 * service is bound.
	 */
	public static void startAppAndConnect() {
		Core.startAndLoadApp();
		if (getTMService() != null)
			getTMService().startNetworkConnection();
	}

	/**
	 * Stops the service, unbinds the saved connection, then stops it again with the saved intent.
	 * unbindService throws IllegalArgumentException when nothing is bound, which callers catch.
	 */
	private static void stopService(Application app) throws IllegalArgumentException {
		app.stopService(new Intent(app, TMService.class));
		app.unbindService(sConn);
		app.stopService(intentTMService);
	}
	public static void showDriverReleaseAct(Context context) {
		DriverReleaseTimeAct.show (context, DriverReleaseTimeAct.DriverReleaseActEnum.mapAct);
	}

	/**
	 * Taximeter coordinates take priority when present; otherwise the current order's route is
	 * used, and with neither, null is passed to RoutePoints.
	 */
	public static RoutePoints getOrderRoute() {
		ArrayList<RoutePoint> orderRoute = null;
		if (isTaximeterNotNull() && Core.getTaximeterData().getCoords() != null && Core.getTaximeterData().getCoords().size() > 0)
			orderRoute = Core.getTaximeterData().getCoords();
		else if (Orders.getCurrentOrder() != null)
			orderRoute = Orders.getCurrentOrder().route;

		return new RoutePoints(orderRoute);
	}

	public static void closeOrderViewActivity() {
		if (orderViewActivity != null)
			orderViewActivity.finish();
	}

	/**
	 * Any open wait dialog is closed first; a new one is shown only while an order view exists.
	 */
	public static void showWaitDialog(boolean show) {
		Orders.closeWaitDialog();
		if (orderViewActivity != null)
			Orders.showWaitDialog(orderViewActivity, show);
	}

	/**
	 * Returns 0 when no order view is open.
	 */
	static int getOrderIdFromOrderViewAct() {
		return orderViewActivity != null ? orderViewActivity.getOrder().id : 0;
	}

	static int getParkIdFromOrderViewAct() {
		return orderViewActivity != null ? orderViewActivity.getParkId() : 0;
	}

	/**
	 * Returns the order only when the open view has the requested type, otherwise null.
	 */
	static OrderListItem getThisOrderFromOrderViewAct(OrderViewActEnum type) {
		if (orderViewActivity != null && orderViewActivity.getViewType() == type)
			return orderViewActivity.getOrder();
		else
			return null;
	}

	private static void showSystemMessage(String header, String body) {
		showSystemMessage(header, body, 0);
	}
	/**
	 * In the background the text goes to a StandOut overlay; otherwise to the message window, with
	 * duration used as its delay.
	 */
	private static void showSystemMessage(String header, String body, int duration) {
		if (isApplicationBroughtToBackground())
			StandOutWrapper.showMessage(header, body, duration);
		else {
			Core.showMessage(body, duration);
		}
	}
	private static Bundle driverAlarmInfoBundle;
	/**
	 * In the background the bundle is kept after the overlay is shown, so checkTaskOnShowActivity
	 * shows the alarm screen again later. In the foreground it is shown at once and cleared.
	 */
	public static void showDriverAlarm(Bundle fcmDriverAlarmInfoBundle) {
		driverAlarmInfoBundle = fcmDriverAlarmInfoBundle;

		if (isApplicationBroughtToBackground()) {
			StandOutWrapper.showDriverAlarm(driverAlarmInfoBundle);
		} else {
			DriverAlarmAct.show(Core.getMainActivity(), driverAlarmInfoBundle);
			driverAlarmInfoBundle = null;
		}
	}

	/**
	 * Acts only in the background with a bound service: the service starts MainAct as a launcher
	 * intent in a new or reset task to bring the app forward.
	 */
	public static void showTMDriver() {
		if (isApplicationBroughtToBackground() && getTMService() != null) {
			Intent notificationIntent = new Intent(getTMService(), MainAct.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			getTMService().startActivity(notificationIntent);
		}

	}
	public static boolean isApplicationBroughtToBackground() {
		return getApplication() != null && getApplication().isApplicationBroughtToBackground();
	}
	/**
	 * Server extra-protocol versions below 121 count as the old balance scheme.
	 */
	public static boolean isOldDriverBalanceVersion() {
		return ServerSettings.getExtraProtoVersion() < 121;
	}

	/**
	 * Posted to the caller's Looper, then one task is chosen by priority: a pending driver alarm,
	 * a pending FCM bundle, the next unconfirmed queue order, and finally the current order when
	 * asked. The FCM bundle is dropped in every case.
	 */
	public static void checkTaskOnShowActivity(final Context context, final boolean isShowCurrenOrder) {
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (driverAlarmInfoBundle != null)
					Core.showDriverAlarm(driverAlarmInfoBundle);
				else if (mainActBundle != null)
					FCMManager.getInstance().messageReceived(context, mainActBundle);
				else if (!checkAndShowNextNotConfirmOrderInQueue() && isShowCurrenOrder)
					Core.showCurrentOrder();
				mainActBundle = null;
			}
		}.sendEmptyMessage(0);
	}
	/**
	 * Returns true when an unconfirmed queue order exists. It is shown as an overlay in the
	 * background or as an in-queue order view with park code -4 in the foreground.
	 */
	public static boolean checkAndShowNextNotConfirmOrderInQueue() {
		boolean isShowed = false;
		int index = Orders.getQueueOrderList().getUnConfirmedIndex();
		if (index >= 0) {
			if (isApplicationBroughtToBackground()) {
				StandOutWrapper.showNewOrder(true);
			} else
				Orders.showOrderViewAct(Core.getMainActivity(), index, OrderViewActEnum.InQueueOrder, -4);
			isShowed = true;
		}

		return isShowed;
	}
	public static void showNextInQueueOrder(Context context) {
		int index = Orders.getQueueOrderList().getUnConfirmedIndex();
		if (index >= 0)
			Orders.showOrderViewAct(context, index,
					OrderViewActEnum.InQueueOrder, -4);
	}

	public static void openUri(Activity activity, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent chooseBrowser = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(chooseBrowser);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * A latitude or longitude of exactly 0 counts as having no position. Needs a bound TMService.
	 */
	public static boolean isNotCurrentCoords() {
		return Core.getTMService().getGPSLocationManager() == null
				|| Core.getTMService().getGPSLocationManager().getLat() == 0
				|| Core.getTMService().getGPSLocationManager().getLon() == 0;
	}

	/**
	 * The checks run in order: connection, shift and availability, an existing order or border
	 * state. When choosing a border type is not allowed or the taximeter is not used, border mode
	 * starts at once; otherwise a menu with code 2 offers a tariff header, city and country
	 * (combined when city ranges exist) and hourly.
	 */
	public static void showSelectBorederType(Activity act) {
		if (!connectionConfirmed)
			Core.showToast(R.string.must_connect);
		else if (!ShiftManager.getOnShift() || CrewStates.getCurrentCrewSystemState() == CrewState.SYSTEM_STATE_NOT_AVAIL)
			Core.showToast(R.string.warn_must_start_smen);
		else if (Orders.getCurrentOrder() != null
				|| Core.isTaximeterNotNull() && Core.getTaximeterData().getOrderState().isBorder()
				|| CrewStates.getCurrentCrewSystemState() == CrewState.SYSTEM_STATE_ON_ORDER)
			Core.showToast(R.string.warn_have_order);
		 else if (!ServerSettings.isAllowedSelectBorderType()
				|| Core.getTaximeterData().isNotUseTaximeter()) {
			Core.startBorder(false, false);
		} else {
			ArrayList<ListItem> itemList = new ArrayList<ListItem>();
			try {
				itemList.add(new ListItem(0, getString(R.string.order_str_tariff) + ":"));

				if (Core.getTMService().getCityRanges().hasCities())
					itemList.add(new ListItem(0, getString(R.string.s_city_country)));
				else {
					itemList.add(new ListItem(0, getString(R.string.s_city)));
					itemList.add(new ListItem(0, getString(R.string.s_country)));
				}

				itemList.add(new ListItem(0, getString(R.string.s_hourly)));

			} catch (Exception e) {
				Logger.error(e);
			}

			try {
				MenuAct.show(act, itemList, 2);
			} catch (ActivityNotFoundException anfe) {
				Logger.error(anfe);
			}
		}
	}


	/**
	 * Starts border mode on the taximeter and then opens the matching screen through
	 * showTaximeter.
	 */
	public static void startBorder(boolean mayCity, boolean mustAlarm) {
		Core.getTaximeterData().startBorder(mayCity, mustAlarm);
		showTaximeter();
	}

	/**
	 * The unit format string comes from resources; Locale.ENGLISH keeps a dot as the decimal
	 * separator whatever the device locale.
	 */
	public static String getStringDist(double km) {
		String format = ServerSettings.isUseMilesAndFeet() ? getString(R.string.s_mile) : getString(R.string.s_km);
		return String.format(Locale.ENGLISH, format, km);
	}
	public static String getStringSpeed(double kmH) {
		String format = ServerSettings.isUseMilesAndFeet() ? getString(R.string.s_mile_h) : getString(R.string.s_km_h);
		return String.format(Locale.ENGLISH, format, kmH);
	}

	public static String getStringMetrOrFeet() {
		return ServerSettings.isUseMilesAndFeet() ? getString(R.string.feet) : getString(R.string.metr);
	}

	/**
	 * The speed conversion reuses km2Mile, since km/h and mph differ by the same factor as km and
	 * miles.
	 */
	public static double getDistKmOrMile(double _km) {
		return ServerSettings.isUseMilesAndFeet() ? Utils.km2Mile(_km) : _km;
	}

	public static double getSpeedKmHOrMileH(double _kmH) {
		return ServerSettings.isUseMilesAndFeet() ? Utils.km2Mile(_kmH) : _kmH;
	}

	public static void showProfile(Activity act) {
		ProfileAct.show(act);
	}
	/**
	 * Must be true before showSelectBorederType offers border mode.
	 */
	public static boolean connectionConfirmed;

	public static void sayAuthCollision() {
		Core.showToast(R.string.your_id_already_used);
	}

	public static void sayAnotherDriver() {
		showToast(R.string.you_no_time);
	}

	public static void sayCantGetOrderOnBreak() {
		showToast(R.string.nee_free_state);
	}

	/**
	 * Marks authorization as successful, lifts any driver block and clears the error text.
	 */
	public static void resetLastAuthErrorCode() {
		lastAuthErrorCode = -1;
		setDriverBlock(false, 0);
		setLastAuthErrorStr("");
	}

	static void setCrittercismUserName(String myStr) {
		Crittercism.setUsername(myStr);
	}

	/**
	 * Keeps more than one OBD warning dialog from being open at the same time.
	 */
	private static boolean showCheckConnectOBDDialog;
	/**
	 * Acts only when the taximeter must use the on-board unit and OBD is not connected. It turns
	 * the OBD preference on, and the dialog opens the on-board screen after OK.
	 */
	public static void checkConnectOBD() {
		if (ServerSettings.getDistDetermination().isUseOnBoardForTaximeter()) {
			if (!OBDManager.isConnect()) {
				Preferences.setUseOBD(true);
				Activity activity = activityOnFirstPlane != null ? activityOnFirstPlane : getMainActivity();

				if (!showCheckConnectOBDDialog && activity != null) {
					showCheckConnectOBDDialog = true;
					new DialogMsg(activity).showMessageWithOk(R.string.warning, getString(R.string.need_connecting_on_board), new DialogMsg.IDialogQuestionListener() {

						@Override
						public void onResult(boolean btn) {
							showCheckConnectOBDDialog = false;
							// The front activity is read again when the dialog is answered, and
							// OnBoardAct opens only if it is not already in front.
							Activity front = activityOnFirstPlane != null ? activityOnFirstPlane : activity;
							if (front.getClass() != OnBoardAct.class)
								OnBoardAct.show(front);
						}
					});
				}
			}
		}
	}



}
