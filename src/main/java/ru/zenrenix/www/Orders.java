/*
 * Holds the order state in static fields and moves it between the network layer, the taximeter
 * data and the order screens. The state covers per-park order lists keyed by park id, the current
 * order, the order history, and the ids and times of the confirm, accept and at-place steps, which
 * are saved to a private XML file. Server data comes in through setParkingOrderList,
 * setCurrentOrder and setOrdersHistoryList, which update the fields and then notify the registered
 * Handlers or close or open the order view. User actions leave through getOrder, confirmOrder,
 * atPlace and the history requests. One shared EverySecTimer counts down the current stage, and
 * park lists are either polled or subscribed per park. Spannable order descriptions are also built
 * here, with each line gated by server visibility settings.
 */
package ru.zenrenix.www;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Storage.Market.Market;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.ui.OrderHistAct;
import ru.zenrenix.www.ui.OrderViewAct;
import ru.zenrenix.www.ui.OrdersListAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Every member is static, so all callers share one set of order state and one stage timer.
 */
public class Orders {
    /**
     * 60 000 ms, given to unSubscribeOrdersTimer. Because its onTick stops the timer, each start
     * of that timer sends at most one unsubscribe request.
     */
    private static final int UN_SUBSCRIBE_ORDERS_TIME = 1000 * 60;

    /**
     * Park id of the last ordinary list stored by setParkingOrderList. The lists -3 and -4 never
     * change it. getOrderById and the default branch of getOrderByTypeAndIndex read it.
     */
    static int currentParkId;
    /**
     * Order id whose accept button was pressed. It is saved to orderTimes.xml and reset to -1 when
     * the current order is cleared. checkNeedCloseOrderViewAct and isNeedAtPlace read it.
     */
    private static int usedAcceptButtonOrderId;
    /**
     * Set when an order is taken or confirmed with minute 0. Unlike the button id above it is not
     * saved to the file.
     */
    private static int usedAtPlaceButtonOrderId;
    /**
     * Seconds allowed to confirm a new order, already reduced by 3. A value of 0 means no confirm
     * countdown is started.
     */
    private static int timeoutNewOrder;
    /**
     * Local clock time, in ms, at which timeoutNewOrder was last set; calcConfirmTimer counts from
     * it.
     */
    private static long newOrderTime;
    /**
     * Park whose orders are being polled or subscribed to, or whose unsubscribe is still pending.
     * 0 means none.
     */
    private static int requestOrderParkId;
    /**
     * Order id that lastAcceptOrderTime belongs to; getLastAcceptOrderTime returns 0 for any other
     * id.
     */
    private static int lastAcceptOrderId;
    private static long lastAcceptOrderTime;
    /**
     * Local clock time of the last accept reported by setAcceptState; getEnableRefuseAfterConfirm
     * measures the refusal window from it.
     */
    private static long lastAcceptServerOrderTime;
    private static int lastAtPlaceOrderId;
    private static long lastAtPlaceOrderTime;
    private static int lastConfirmOrderId;
    private static long lastConfirmOrderTime;
    /**
     * Starts empty, so until settings arrive the size is 0 and getLastMinutesTemplates returns 0.
     */
    private static int[] minutesTemplates = new int[]{};
    private static boolean enableRefuseAfterConfirm = true;

    /**
     * Filled lazily by getParkingOrderList. It holds one OrderList per park id, including the
     * special ids -3, -4 and -5.
     */
    private static SparseArray<OrderList> orderListMap = new SparseArray<>();
    /**
     * One Handler per park. Each list update for that park sends it an empty message whose what
     * field is the park id.
     */
    private static SparseArray<Handler> parkOrdersHandlerMap = new SparseArray<>();
    /**
     * Passed to isChanged when a new queue list arrives. In this class items are only ever added
     * to it.
     */
    private static ArrayList<OrderListItem> rejectOrderListItems = new ArrayList<>();

    private static OrdersHistoryList ordersHistoryList;
    /**
     * One-shot listener for the next history reply; setOrdersHistoryList fires it once and then
     * drops it.
     */
    private static Handler ordersHistoryHandler;
    /**
     * Delayed unsubscribe. stopRequestOrder starts it, and startRequestOrder cancels it or runs
     * onTick directly to unsubscribe at once.
     */
    private static EverySecTimer unSubscribeOrdersTimer = new EverySecTimer(UN_SUBSCRIBE_ORDERS_TIME) {
        @Override
        public void onTick() {
            // Zeroing the id after sending the request lets startRequestOrder see any park as new
            // and subscribe again.
            if (requestOrderParkId != 0) {
                Network.getInstance().sendUnSubscribeOrdersReq(requestOrderParkId);
                requestOrderParkId = 0;
            }
            stop();
        }
    };
    /**
     * Polling timer used when subscriptions are off. It is replaced whenever a different park is
     * requested.
     */
    private static EverySecTimer requestOrdersTimer;
    /**
     * The one timer shared by the confirm, accept and at-place countdowns. Each setter stops the
     * previous timer, so only one stage ticks at a time.
     */
    private static EverySecTimer timer;
    private static OrderListItem currentOrder;

    /**
     * A second handler for the same park replaces the first.
     */
    private static void addParkOrdersHandler(int parkId, @NotNull Handler handler){
        parkOrdersHandlerMap.put(parkId, handler);
    }

    public static void deletParkOrdersHandler(int parkId){
        parkOrdersHandlerMap.delete(parkId);
    }

    static void deletAllParkOrdersHandler(){
        parkOrdersHandlerMap.clear();
    }

    /**
     * Maps the view type to the list the index refers to: current order, history, prior orders
     * (-3), queue (-4), request orders (-5) or the current park. The list lookups create missing
     * lists, so only getByIndex or an unset history list decides the result.
     */
    @Nullable
    public static OrderListItem getOrderByTypeAndIndex(Enums.OrderViewActEnum viewType, int index){
        switch (viewType) {
            case CurrentOrder:
            case InsideOrder:
                return Orders.getCurrentOrder();
            case OrderHistory:
                return ordersHistoryList.getByIndex(index);
            case MyPreOrder:
                return Orders.getMyPriorOrdersList().getByIndex(index);
            case InQueueOrder:
                return Orders.getQueueOrderList().getByIndex(index);
            case RequestOrder:
                return Orders.getParkingOrderList(-5).getByIndex(index);
            default:
                return Orders.getParkingOrderList(Orders.currentParkId).getByIndex(index);
        }
    }

    /**
     * Creates and stores an empty OrderList the first time a park id is asked for. For example,
     * the first call with 7 stores new OrderList(7), and later calls return that same object.
     */
    public static OrderList getParkingOrderList(int parkId) {
        if (orderListMap.get(parkId) == null) {
            orderListMap.put(parkId, new OrderList(parkId));
        }
        return orderListMap.get(parkId);
    }

    /**
     * Unlike getParkingOrderList this never creates a list, so it returns null for a park that was
     * never loaded.
     */
    public static OrderListItem getOrderByParkIdAndIndex(int parkId, int index){
        OrderList list = orderListMap.get(parkId);
        if (list != null) {
            return list.getByIndex(index);
        } else {
            return null;
        }
    }

    public static OrderList getQueueOrderList() {
        return getParkingOrderList(-4);
    }

    public static OrderList getMyPriorOrdersList() {
        return getParkingOrderList(-3);
    }

    /**
     * The prior-orders list (-3) and the queue list (-4) are never emptied here. For any other
     * park an empty list goes through setParkingOrderList, which also sets currentParkId and
     * notifies that park's handler.
     */
    private static void clearParkingOrderList(int parkId) {
        if(parkId != -3 && parkId != -4) {
            setParkingOrderList(new OrderList(parkId));
        }
    }

    /**
     * Sorts the incoming list, then copies its items into the stored OrderList for that park
     * instead of storing the passed object. Code that holds the stored list therefore sees the
     * update.
     */
    public static void setParkingOrderList(@NotNull OrderList orderList) {
        int orderListParkId = orderList.getParkId();
        orderList.sort();

        ArrayList<OrderListItem> newList = orderList.getList();

        // The queue checks must run before setList, because they compare the new items with the
        // old queue list.
        if (orderListParkId == -4) {
            checkQueueOrderList(newList);

            if (getQueueOrderList().isHasNewUnConfirmed(newList)) {
                SoundWrapper.getInstance().playEvent(SoundEvents.IncomingOrder);
            }
        }
        // setList replaces the items of the stored list, which getParkingOrderList creates if
        // needed.
        getParkingOrderList(orderListParkId).setList(newList);
        if (orderListParkId != -3 && orderListParkId != -4) {
            currentParkId = orderListParkId;
        }

        // Runs after setList so the next unconfirmed queue order is looked up in the new data.
        if (orderListParkId == -4) {
            //Проверим список новых еще не показанных неподтвержденых заказов в очереди.
            Core.checkAndShowNextNotConfirmOrderInQueue();
        }

        //Уведомим подписчиков, что произошли изменения в стоянке.
        Handler handler = parkOrdersHandlerMap.get(orderListParkId);
        if (handler != null) {
            // The message's what field carries the park id so one handler can tell parks apart.
            handler.sendEmptyMessage(orderListParkId);
        }
        // Runs last, once the new list is in place, to check whether the order open in the view
        // still exists.
        checkNeedCloseOrderViewAct(orderList);
    }

    /**
     * Closes the order view when it shows an order from this park that the new list no longer
     * contains. Orders recorded as last confirmed, last at place or accepted by button are exempt.
     * An order id of 0 or below means no order is shown. The toast is shown only for park ids of
     * -2 and above, so not for the prior-orders, queue or request lists.
     */
    private static void checkNeedCloseOrderViewAct(@NotNull OrderList newOrderList) {
        int orderViewActOrderId = Core.getOrderIdFromOrderViewAct();
        int orderViewActParkId = Core.getParkIdFromOrderViewAct();

        if (lastConfirmOrderId != orderViewActOrderId &&
                lastAtPlaceOrderId != orderViewActOrderId &&
                usedAcceptButtonOrderId != orderViewActOrderId &&
                newOrderList.getParkId() == orderViewActParkId &&
                orderViewActOrderId > 0 &&
                !newOrderList.isExist(orderViewActOrderId)) {
            Core.closeOrderViewActivity();
            if (orderViewActParkId >= -2) {
                Core.showToast(R.string.you_no_time);
            }
        }
    }

    /**
     * Called before the new queue list is stored. Going from empty to non-empty shows the
     * "created" toast. Otherwise a change, judged together with rejectOrderListItems, shows the
     * "changed" toast. It also closes the view when that view shows a confirmed queue order that
     * is still in the new list.
     */
    private static void checkQueueOrderList(@NotNull ArrayList<OrderListItem> newList) {
        OrderList orderList = getQueueOrderList();

        if (orderList.isEmpty() && !newList.isEmpty()) {
            Core.showToastLong(R.string.s_create_in_queue_order_list, -1);
        } else if (orderList.isChanged(newList, rejectOrderListItems)) {
            Core.showToastLong(R.string.s_change_in_queue_order_list, -1);

            OrderListItem thisOrder = Core.getThisOrderFromOrderViewAct(Enums.OrderViewActEnum.InQueueOrder);
            if (thisOrder != null && thisOrder.isConfirmed() && newList.contains(thisOrder)) {
                Core.closeOrderViewActivity();
            }
        }
    }

    @Nullable
    public static OrderListItem getOrderById(int id) {
        // Searches only the current park's list, so orders from the queue or prior lists are not
        // found here.
        return getParkingOrderList(currentParkId).getByID(id);
    }

    static void addRejectOrderListItem(@NotNull OrderListItem orderListItem) {
        rejectOrderListItems.add(orderListItem);
    }

    public static OrderListItem getCurrentOrder() {
        return currentOrder;
    }

    /**
     * Replaces the current order and carries some data over from the previous one. clientAbsent is
     * always kept, and marketCity is kept only when the id is the same. The route is exported when
     * it changed. For example, with no previous order any non-null route is exported, and with
     * routes "A" then "A" nothing is exported. Passing null resets both button ids and closes the
     * order unless the taximeter's order state is a border state.
     */
    public static void setCurrentOrder(OrderListItem currentOrder) {
        boolean isChangeRoute = Orders.currentOrder == null;
        StringBuilder changeTxt = new StringBuilder();

        if (Orders.currentOrder != null && currentOrder != null){
            currentOrder.clientAbsent = Orders.currentOrder.clientAbsent;
            changeTxt = Orders.currentOrder.getChangeText(Core.getApplication(), currentOrder);
            // Null-safe comparison: a null old route counts as changed only if the new route is
            // non-null.
            isChangeRoute = (Orders.currentOrder.route == null) ? currentOrder.route != null : !Orders.currentOrder.route.equals(currentOrder.route);

            if (Orders.currentOrder.marketCity != null && Orders.currentOrder.id == currentOrder.id ) {
                currentOrder.marketCity = Orders.currentOrder.marketCity;
            }
        }

        if (isChangeRoute) {
            if (currentOrder != null && currentOrder.route != null){
                NavigatorManager.exportRoute(new RoutePoints(currentOrder.route), currentOrder.id);
            }
        }

        Orders.currentOrder = currentOrder;
        if (currentOrder != null) {
            // changeTxt stays empty when there was no previous order to compare with.
            Core.setOrderChangedDataInTaximeter(Orders.currentOrder, changeTxt);
        } else {
            usedAcceptButtonOrderId = -1;
            usedAtPlaceButtonOrderId = -1;
            if (!Core.getTaximeterData().getOrderState().isBorder()) {
                Core.closeOrder();
            }
        }
    }

    /**
     * Each second it computes the confirm countdown and passes it to the listener with the current
     * order id. At 0 or below it closes the view, stops itself, clears the current order and sets
     * the state to None. With no current order it keeps ticking but does nothing.
     */
    public static void setConfirmTimerSettings(IOnTick onTickListener) {
        if (timer != null) {
            timer.stop();
        }
        timer = new EverySecTimer(){
            @Override
            public void onTick() {
                int timeOut = calcConfirmTimer();

                if(onTickListener != null && getCurrentOrder() != null) {
                    onTickListener.onTick(getCurrentOrder().id, timeOut);
                }

                if (timeOut <= 0 && getCurrentOrder() != null) {
                    Core.closeOrderViewActivity();
                    stop();
                    // setCurrentOrder(null) also resets the button ids and may close the order in
                    // Core.
                    setCurrentOrder(null);
                    Core.getTaximeterData().setOrderState(Enums.OrderState.None);
                }
            }
        };
        timer.startNow();
    }

    /**
     * Only reports the accept countdown. Nothing happens when it expires, and it keeps running
     * until another stage timer or stopTimer replaces or stops it.
     */
    public static void setAcceptTimerSettings(IOnTick onTickListener ) {
        if (timer != null) {
            timer.stop();
        }
        timer = new EverySecTimer(){
            @Override
            public void onTick() {
                if(onTickListener != null && getCurrentOrder() != null) {
                    onTickListener.onTick(getCurrentOrder().id, calcAcceptTimer(currentOrder));
                }
            }
        };
        timer.startNow();
    }

    /**
     * Reports the at-place countdown and starts waiting at most once, because the isWaiting check
     * skips later ticks. When the start-waiting setting is on, a prior order starts waiting once
     * its countdown turns negative and other orders start when needStartWaiting is set. When the
     * setting is off, any order starts waiting once the countdown turns negative.
     */
    public static void setAtPlaceTimerSettings(IOnTick onTickListener) {
        if (timer != null) {
            timer.stop();
        }
        timer = new EverySecTimer(){
            @Override
            public void onTick() {
                int timeOut = calcAtPlaceTimer(currentOrder);

                if(onTickListener != null && getCurrentOrder() != null) {
                    onTickListener.onTick(getCurrentOrder().id, timeOut);
                }

                if (!Core.getTaximeterData().getState().isWaiting() && currentOrder != null) {
                    if (ServerSettings.isUseStartWaitingOrderState()) {
                        if (currentOrder.isPrior) {
                            if (timeOut < 0) {
                                startWaiting(currentOrder);
                            }
                        } else {
                            if (currentOrder.needStartWaiting) {
                                startWaiting(currentOrder);
                            }
                        }
                    } else {
                        if (timeOut < 0) {
                            startWaiting(currentOrder);
                        }
                    }
                }
            }
        };
        timer.startNow();
    }

    public static int getTimeoutNewOrder() {
        return timeoutNewOrder;
    }

    /**
     * Stores the timeout 3 seconds shorter and stamps the start time. For example, 60 becomes 57,
     * while 0 stays 0, and startTimerByOrderState then starts no confirm timer.
     */
    public static void setTimeoutNewOrder(int timeoutNewOrder) {
        Orders.timeoutNewOrder = timeoutNewOrder;
        if (timeoutNewOrder != 0) {
            // Уменьшим входную величину на 3 секунды
            Orders.timeoutNewOrder -= 3;
        }
        newOrderTime = System.currentTimeMillis();
    }

    public static void setTimeoutNewOrder(int orderId, int timeoutNewOrder) {
        // Ignores timeouts for other orders while a current order exists.
        if (getCurrentOrder() == null || orderId == getCurrentOrder().id)  {
            setTimeoutNewOrder(timeoutNewOrder);
        }
    }

    private static long getNewOrderTime() {
        return newOrderTime;
    }

    /**
     * Delivers the pending history listener once and then drops it, so each request triggers at
     * most one callback.
     */
    public static void setOrdersHistoryList(OrdersHistoryList ordersHistoryList) {
        Orders.ordersHistoryList = ordersHistoryList;
        if (ordersHistoryHandler != null) {
            ordersHistoryHandler.sendEmptyMessage(0);
            ordersHistoryHandler = null;
        }
    }

    public static OrdersHistoryList getOrdersHistoryList() {
        return ordersHistoryList;
    }

    /**
     * Relies on a history list already being loaded, since the next day is computed from it. The
     * reply arrives through setOrdersHistoryList, which fires the stored handler.
     */
    public static void sendOrdersHistoryReqNextDay(Handler handler) {
        Network.getInstance().sendOrdersHistoryReq(ordersHistoryList.getNextDayTime());
        ordersHistoryHandler = handler;
    }

    /**
     * Time 0 asks for today. The Handler created here binds to the calling thread's Looper and
     * opens the history screen when the reply is stored.
     */
    public static void sendOrdersHistoryReqToday(final Context context) {
        Network.getInstance().sendOrdersHistoryReq(0);
        ordersHistoryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                OrderHistAct.show(context);
            }
        };
    }

    public static void sendOrdersHistoryReqDate(int date, Handler handler) {
        Network.getInstance().sendOrdersHistoryReq(date);
        ordersHistoryHandler = handler;
    }

    public static void sendOrdersHistoryReqPrevDay(Handler handler) {
        Network.getInstance().sendOrdersHistoryReq(ordersHistoryList.getPrevDayTime());
        ordersHistoryHandler = handler;
    }

    /**
     * Stores id 0, which makes getLastConfirmOrderSeconds return this time for any order and
     * isNotLastConfirmOrderTime return false.
     */
    public static void setLastConfirmOrder(long preTime) {
        setLastConfirmOrder(0, preTime);
    }

    public static void setLastConfirmOrder(OrderListItem currentOrder) {
        setLastConfirmOrder(currentOrder.id, currentOrder.preTimeMsec);
    }

    /**
     * Every change is written to orderTimes.xml straight away so it survives a restart.
     */
    private static void setLastConfirmOrder(int lastConfirmOrderId, long lastConfirmOrderTime) {
        Orders.lastConfirmOrderId = lastConfirmOrderId;
        Orders.lastConfirmOrderTime = lastConfirmOrderTime;
        saveOrderTimes();
    }

    /**
     * True only when a real order id is stored and it differs from orderId.
     */
    public static boolean isNotLastConfirmOrderTime(int orderId) {
        return (orderId != lastConfirmOrderId && lastConfirmOrderId != 0);
    }

    // Получить время подтверждения, только если оно относится к определённому заказу.
    public static long getLastConfirmOrderSeconds(int orderId) {
        // When the stored id belongs to another order, confirmTime stays 0 and the result is minus
        // the server time in seconds, a large negative number.
        long confirmTime = 0;
        if (orderId == lastConfirmOrderId || lastConfirmOrderId == 0) {
            confirmTime = lastConfirmOrderTime;
        }
        // Converts ms to seconds left. For example, a stored time 90 000 ms past the server's now
        // gives 90.
        return (confirmTime - Core.getServerCurrentTimeMillis()) / 1000;
    }

    private static void setUsedAcceptButton(int usedAcceptButtonOrderId) {
        Orders.usedAcceptButtonOrderId = usedAcceptButtonOrderId;
        saveOrderTimes();
    }

    // Отображение таймера принятия заказа
    public static long getLastAcceptOrderTime(int orderId) {
        long lastTime = 0;
        // For the matching order, a zero time is filled in with the current time on first read, so
        // from then on the result is non-zero. That fill is not saved to the file. Any other order
        // id gets 0.
        if (orderId == lastAcceptOrderId) {
            if (lastAcceptOrderTime == 0) {
                lastAcceptOrderTime = System.currentTimeMillis();
            }
            lastTime = lastAcceptOrderTime;
        }
        return lastTime;
    }

    private static void setAcceptServerOrderTime() {
        lastAcceptServerOrderTime = System.currentTimeMillis();
    }

    /**
     * Needs a non-null currentOrder; it records that order's id and saves all times.
     */
    private static void setLastAcceptOrderTime() {
        lastAcceptOrderId = currentOrder.id;
        lastAcceptOrderTime = System.currentTimeMillis();
        saveOrderTimes();
    }

    public static void setLastAtPlaceOrderTime(int orderId) {
        lastAtPlaceOrderId = orderId;
        lastAtPlaceOrderTime = System.currentTimeMillis();
        saveOrderTimes();
    }

    /**
     * Stores the given array itself; getMinutesTemplates reads entries from it by index.
     */
    public static void setMinutesTemplates(int[] minutesTemplates) {
        Orders.minutesTemplates = minutesTemplates;
    }

    public static int getMinutesTemplatesSize() {
        return minutesTemplates.length;
    }

    public static String getMinutesTemplates(int i) {
        // The index must be within 0 to size-1, or the array access throws.
        return "" + minutesTemplates[i];
    }

    static int getLastMinutesTemplates(){
        return (minutesTemplates.length > 0) ? minutesTemplates[minutesTemplates.length - 1] : 0;
    }

    public static void setEnableRefuseAfterConfirm(boolean enableRefuseAfterConfirm) {
        Orders.enableRefuseAfterConfirm = enableRefuseAfterConfirm;
    }

    /**
     * Refusal is allowed when the flag is on and the server limit is 0 (no limit) or larger than
     * the seconds since accept. For example, with a limit of 120, 90 s after accept it is allowed
     * and 130 s after it is not. A null item counts as 0 s, and a negative limit always blocks.
     */
    public static boolean getEnableRefuseAfterConfirm(OrderListItem orderListItem) {
        int secondsFromConfirm = ((orderListItem != null) ? (int)((System.currentTimeMillis() - lastAcceptServerOrderTime) / 1000) : 0);

        return  enableRefuseAfterConfirm && (
                ServerSettings.getAllowOrderRefuseAfterConfirmSec() == 0 ||
                (ServerSettings.getAllowOrderRefuseAfterConfirmSec() > 0
                        && ServerSettings.getAllowOrderRefuseAfterConfirmSec() > secondsFromConfirm));
    }

    /**
     * Refusal is blocked only when id is the cancel id in Core and either there is no current
     * order or id is the current order's id. For example, cancel id 5 with current order 7 still
     * allows refusing 5.
     */
    public static boolean isCanRefuse(int id){
        return ((Core.sDriverCancelOrderId != id) ||
                ((getCurrentOrder() != null) && (id != getCurrentOrder().id)));
    }

    /**
     * Builds the order card as label/value pairs: addFirst* writes labels and addSecond writes
     * values. Warnings come first, then SMS and call-back status, then the pickup address. Most
     * later lines appear only when the value is non-empty and either the order is an OEC order or
     * the server setting allows that field for this state and client-details flag.
     */
    public static Spannable getText(OrderListItem listItem, Context context, Enums.OrderState orderState, boolean needShowClientDetails, boolean isCurrent) {
        TwoTypesText result = new TwoTypesText(context);

        if (orderState.equals(Enums.OrderState.Confirmed)) {
            result.addWarning(context.getString(R.string.order_wait_accepted));
        }

        if (listItem.isPersonalOrder){
            result.addWarning(context.getString(R.string.order_personal_from_customer));
        }

        // Shown only to an order with no state that is not the current one.
        if (!listItem.crewCanGetOrder && orderState.isNone() && !isCurrent) {
            result.addWarning(context.getString(R.string.order_crew_cant_get_order));
        }

        // Статус СМС клиенту
        String txt = getClientSmsStatus(context, listItem, orderState, needShowClientDetails);
        if (txt != null) {
            result.addFirst(context.getString(R.string.order_str_client_sms_status) + ":\n");
            result.addSecond(txt + "\n\n");
        }

        txt = getCallBackToClientState(context, listItem, orderState, needShowClientDetails);
        if (txt != null) {
            result.addFirst(context.getString(R.string.order_str_call_back_to_client_state) + ":\n");
            result.addSecond(txt + "\n\n");
        }

        result.addFirst(context.getString(R.string.order_str_feed) + ":\n");
        result.addSecond(listItem.getSourceAddress(orderState));

        // The distance goes into the pickup label, before acceptance only, and only when the list
        // is sorted by distance and the distance rounded to 2 places is above zero.
        if (ServerSettings.isSortedByDistance() && Utils.RoundSumm(listItem.distFromCrew,2) > 0 && orderState.isBeforeAccepted()) {
            result.addFirstWithOneCarryInStart(listItem.getDistFromCrewText());
        }

        if (!listItem.sourcePointDescription.equals("")) {
            result.addSecond("\n" + listItem.sourcePointDescription);
        }
        if ((listItem.isOECOrder() ||
                ServerSettings.isVisibleCustomer(orderState, needShowClientDetails)) &&
                !Utils.isEmpty(listItem.customer)) {
            result.addFirstWithCarryСolon(R.string.order_str_customer);
            result.addSecond(listItem.customer);
        }

        if (!Utils.isEmpty(listItem.destAddress) &&
                (listItem.isOECOrder() ||
                ServerSettings.isVisibleDestAdr(orderState, needShowClientDetails))) {
            result.addFirstWithCarryСolon(R.string.order_str_destination);
            result.addSecond(listItem.destAddress);
            if (!listItem.destPointDescription.equals("")) {
                result.addSecond( "\n" + listItem.destPointDescription);
            }
        }

        if (listItem.isShowSourceTime) {
            result.addFirstWithCarryСolon(R.string.order_str_source_time);
            result.addSecond(listItem.getSourceTimeStr());
        }

        if (!Utils.isEmpty(listItem.counterName) &&
                (listItem.isOECOrder() ||
                isClientNameVisible(orderState, listItem.clientGroupId, needShowClientDetails))) {
            result.addFirstWithCarryСolon(listItem.isJurPerson() ? R.string.order_str_jur_person : R.string.order_str_fiz_person);
            result.addSecond(listItem.counterName);
        }

        // Payment visibility depends on cars in the current park's parking, not in the item's own
        // park.
        boolean inParking = Core.isCarsInParkingByParkId(currentParkId);

        if (listItem.isOECOrder() ||
                ServerSettings.isVisiblePaymentType(orderState, inParking)) {
            // Only non-cashless orders get a payment line.
            if (!listItem.isCashless()) {
                result.addFirstWithCarryСolon(R.string.btn_calc);
                result.addSecond(R.string.order_str_not_cashless);
            }
        }

        // The tariff is hidden for orders created by a market that carry a fixed sum or a market
        // tariff id.
        if ((listItem.isOECOrder() ||
                ServerSettings.isVisibleTariff(orderState, needShowClientDetails)) &&
                        (listItem.creatorTaxiMarketId <=0 ||
                                ((listItem.marketFixedSum <=0 && listItem.marketTariffId <=0)))) {
            if (!Utils.isEmpty(listItem.getTariffName())) {
                result.addFirstWithCarryСolon(R.string.order_str_tariff);
                result.addSecond(listItem.getTariffName());
            }
        }

        // Shown only when the order has no attributes. The label depends on whether the protocol
        // version is above 94.
        if (!Utils.isEmpty(listItem.orderParamName) &&
            (listItem.attributes == null || listItem.attributes.length == 0)) {
            if (ServerSettings.getExtraProtoVersion() > 94) {
                result.addFirstWithCarryСolon(R.string.order_str_parameters);
            } else {
                result.addFirstWithCarryСolon(R.string.order_str_services);
            }
            result.addSecond(listItem.orderParamName);
        }

        // The extra fields below (UDS, stops, passenger) need protocol version 85 or higher.
        if (!Utils.isEmpty(listItem.udsName) &&
                (listItem.isOECOrder() ||
                 ServerSettings.isVisibleUdsName(orderState, needShowClientDetails)) &&
                ServerSettings.getExtraProtoVersion() > 84) {
            result.addFirstWithCarryСolon(R.string.order_str_uds);
            result.addSecond(listItem.udsName);
        }

        if ((listItem.isOECOrder() ||
                ServerSettings.isVisibleComment(orderState, needShowClientDetails)) &&
                !Utils.isEmpty(listItem.comments)) {
            result.addFirstWithCarryСolon(R.string.order_str_comment);
            result.addSecond(listItem.comments);
        }

        if (ServerSettings.getExtraProtoVersion() > 84 &&
            listItem.stops != null &&
            listItem.stops.length > 0 &&
            (listItem.isOECOrder() ||
             ServerSettings.isVisibleDestAdr(orderState, needShowClientDetails))) {
            result.addFirstWithCarryСolon(R.string.order_str_stops);
            result.addSecond(listItem.getStopString());
        }

        if (!Utils.isEmpty(listItem.passenger) && ServerSettings.getExtraProtoVersion() > 84) {
            result.addFirstWithCarryСolon(R.string.order_str_passenger);
            result.addSecond(listItem.passenger);
        }

        if (listItem.getAmount() > 0 &&
            (listItem.isOECOrder() ||
             ServerSettings.isVisibleAmount(orderState, needShowClientDetails))){
            result.addFirstWithCarryСolon(R.string.s_stat_text_summ);
            result.addSecond(Utils.amnt2Str(listItem.getAmount()));
        }

        if ((listItem.isOECOrder() ||
             ServerSettings.isVisibleOrderType(orderState, needShowClientDetails)) &&
            listItem.isHourly) {
            result.addFirstWithCarryСolon(R.string.order_str_type);
            result.addSecond(context.getString(R.string.order_str_hourly));
        }

        if (!Utils.isEmpty(listItem.clientPhone) &&
            (listItem.isOECOrder() ||
             ServerSettings.isVisiblePhone(orderState, needShowClientDetails, listItem.clientAbsent))){
            result.addFirstWithCarryСolon(R.string.order_str_phone);
            result.addSecond(listItem.clientPhone);
        }

        // The creator's name appears only when its market is known locally and allows showing it.
        if (listItem.creatorTaxiMarketId>0 && !Utils.isEmpty(listItem.creatorTaxiName) &&
            ServerSettings.isVisibleCreatorTaxiName(orderState, needShowClientDetails, listItem.clientAbsent)) {
            Market market = MarketsStorage.getMarketById(listItem.creatorTaxiMarketId);
            if (market != null && market.showCreatorTaxiName) {
                result.addFirstWithCarryСolon(R.string.order_str_service_creator);
                result.addSecond(listItem.creatorTaxiName);
            }
        }

        return result.getSpannable();
    }

    /**
     * For a null item only the "info not found" text is returned; otherwise the item builds its
     * own tariff text.
     */
    public static Spannable getOECTariffText(OrderListItem listItem, final Context context) {
        TwoTypesText result = new TwoTypesText(context);
        if (listItem == null) {
            result.addSecond(context.getString(R.string.order_str_info_not_found));
            return result.getSpannable();
        }

        return listItem.getOECTariffText(context);
    }

    /**
     * History card: visibility is checked as for the Inside state of a non-current order, and for
     * the phone with the client marked absent. A system state of 3 adds a red "discontinued" line
     * first.
     */
    public static Spannable getTextForHist(OrderListItem listItem, final Context context) {
        TwoTypesText result = new TwoTypesText(context);

        if (listItem.systemState == 3) {
            result.addFirst(context.getString(R.string.order_str_state_completed) + ":\n");

            result.addSecond(
                    context.getString(R.string.order_str_discontinued) + "\n\n",
                    context.getResources().getColor(R.color.red)
            );
        }

        result.addFirst(context.getString(R.string.order_str_feed) + ":\n");
        result.addSecond(listItem.sourceAddress);
        if (!listItem.sourcePointDescription.equals("")) {
            result.addSecond("\n" + listItem.sourcePointDescription);
        }

        if(!Utils.isEmpty(listItem.orderParamName)) {
            result.addFirstWithCarryСolon(R.string.order_str_services);
            result.addSecond(listItem.orderParamName);
        }

        if (!Utils.isEmpty(listItem.customer) &&
            ServerSettings.isVisibleCustomer(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.order_str_customer);
            result.addSecond(listItem.customer);
        }

        if (!Utils.isEmpty(listItem.destAddress) &&
            ServerSettings.isVisibleDestAdr(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.order_str_destination);
            result.addSecond(listItem.destAddress);
            if (!listItem.destPointDescription.equals("")) {
                result.addSecond("\n" + listItem.destPointDescription);
            }
        }


        if (listItem.isShowSourceTime){
            result.addFirstWithCarryСolon(R.string.order_str_source_time);
            result.addSecond(listItem.getSourceTimeStr());
        }


        if (listItem.finishTime > 0){
            result.addFirstWithCarryСolon(R.string.order_str_finish_time);
            result.addSecond(listItem.getFinishTimeStr());
        }

        if (!Utils.isEmpty(listItem.counterName) &&
            isClientNameVisible(Enums.OrderState.Inside, listItem.clientGroupId, false)) {
            result.addFirstWithCarryСolon(listItem.isJurPerson() ? R.string.order_str_jur_person : R.string.order_str_fiz_person);
            result.addSecond(listItem.counterName);
        }

        // The payment line appears only for cashless orders.
        if (listItem.cashless &&
            ServerSettings.isVisiblePaymentType(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.btn_calc);
            result.addSecond(listItem.cashless ? R.string.order_str_cashless : R.string.order_str_not_cashless);
        }

        if (!Utils.isEmpty(listItem.counterTariff) &&
            ServerSettings.isVisibleTariff(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.order_str_tariff);
            result.addSecond(listItem.counterTariff);
        }

        if (!Utils.isEmpty(listItem.comments) &&
            ServerSettings.isVisibleComment(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.order_str_comment);
            result.addSecond(listItem.comments);
        }

        if (listItem.amount > 0) {
            result.addFirstWithCarryСolon(R.string.s_stat_text_summ);
            result.addSecond(Utils.amnt2Str(listItem.amount));
        }

        // With balance change in use, cash is always listed, and cashless, bonus and card sums
        // only when positive. The balance change is red when negative and green otherwise.
        if (listItem.useBalanceChange){
            result.addFirstWithOneCarry(R.string.s_cash);
            result.addSecond(Utils.amnt2Str(listItem.cashSum), true);

            if (listItem.cashlessSum > 0){
                result.addFirstWithOneCarry(R.string.s_cashless);
                result.addSecond(Utils.amnt2Str(listItem.cashlessSum), true);
            }

            if (listItem.bonusSum > 0){
                result.addFirstWithOneCarry(R.string.s_bonus);
                result.addSecond(Utils.amnt2Str(listItem.bonusSum), true);
            }

            if (listItem.bankCardSum > 0){
                result.addFirstWithOneCarry(R.string.s_bank_card);
                result.addSecond(Utils.amnt2Str(listItem.bankCardSum), true);
            }

            if (listItem.useBalanceChange){
                result.addFirstWithCarryСolon(R.string.s_balance_change);
                int color = context.getResources().getColor(listItem.balanceChangeSum < 0 ? R.color.c_red_text : R.color.c_green_price);
                result.addSecond(Utils.amnt2Str(listItem.balanceChangeSum), color);
            }
        }

        // When both flags are set, the country label is shown instead of the hourly one.
        if ((listItem.isCountry || listItem.isHourly) &&
            ServerSettings.isVisibleOrderType(Enums.OrderState.Inside, false)) {
            result.addFirstWithCarryСolon(R.string.order_str_type);
            result.addSecond(listItem.isCountry ? R.string.order_str_country : R.string.order_str_hourly);
        }

        if (!Utils.isEmpty(listItem.clientPhone) &&
            ServerSettings.isVisiblePhone(Enums.OrderState.Inside, false, true)) {
            result.addFirstWithCarryСolon(R.string.order_str_phone);
            result.addSecond(listItem.clientPhone);
        }

        return result.getSpannable();
    }

    @Nullable
    private static String getCallBackToClientState(Context context, OrderListItem listItem, Enums.OrderState orderState, boolean isCurrent) {
        // A state of 0 or below gives no line at all. Codes 1 to 4 have their own text, and 5 or
        // any unknown code shows the error text.
        if (listItem.callBackToClientState > 0 &&
            (listItem.isOECOrder() ||
             ServerSettings.isVisibleClientCallBackState(orderState, isCurrent, listItem.clientAbsent))) {
            switch (listItem.callBackToClientState) {
                case 1:
                    return context.getString(R.string.order_str_call_back_state_outgoing);
                case 2:
                    return context.getString(R.string.order_str_call_back_state_success);
                case 3:
                    return context.getString(R.string.order_str_call_back_state_busy);
                case 4:
                    return context.getString(R.string.order_str_call_back_state_no_answer);
                case 5:
                default:
                    return context.getString(R.string.order_str_call_back_state_error);
            }
        }
        return null;
    }

    @Nullable
    private static String getClientSmsStatus(Context context, OrderListItem listItem, Enums.OrderState orderState, boolean isCurrent) {
        // A status of -1 or below gives no line. 0 and 1 both read "in work", and 4 or any unknown
        // code reads "error".
        if (listItem.clientSmsStatus > -1 &&
            (listItem.isOECOrder() ||
             ServerSettings.isVisibleClientSmsStatus(orderState, isCurrent, listItem.clientAbsent))) {
            switch (listItem.clientSmsStatus) {
                case 0:
                case 1:
                    return context.getString(R.string.order_str_sms_status_work);
                case 2:
                    return context.getString(R.string.order_str_sms_status_send);
                case 3:
                    return context.getString(R.string.order_str_sms_status_success);
                case 4:
                default:
                    return context.getString(R.string.order_str_sms_status_error);
            }
        }
        return null;
    }

    /**
     * A per-group access rule, when the server has one for this client group, overrides the global
     * client-name visibility setting.
     */
    private static boolean isClientNameVisible(Enums.OrderState orderState, int clientGroupId, boolean isCurrentOrder){
        ClientGroupsAccess clientNameAccess = ServerSettings.getClientNameAccessForGroupId(clientGroupId);
        return (clientNameAccess != null) ? clientNameAccess.access.isHaveAccess(orderState, isCurrentOrder, false) :
                ServerSettings.isVisibleClientName(orderState, isCurrentOrder, false);
    }

    /**
     * Rewrites orderTimes.xml as a whole with the confirm, accept, at-place and accept-button
     * values, each as id and v attributes, plus v2 for the server accept time.
     * usedAtPlaceButtonOrderId and the new-order timeout are not saved. Any failure is only
     * logged.
     */
    private static void saveOrderTimes() {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    Core.getApplication().openFileOutput("orderTimes.xml", Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><orderTimes>" +
                                "<confirmSeconds id=\"" + lastConfirmOrderId + "\"  v=\"" + lastConfirmOrderTime + "\" />" +
                                "<acceptTime id=\"" + lastAcceptOrderId + "\"  v=\"" + lastAcceptOrderTime + "\" v2=\"" + lastAcceptServerOrderTime +"\" />" +
                                "<atPlaceTime id=\"" + lastAtPlaceOrderId + "\"  v=\"" + lastAtPlaceOrderTime + "\" />" +
                                "<acceptButton id=\"" + usedAcceptButtonOrderId + "\" />" +
                                "</orderTimes>"
                );
            } finally {
                // Closing in finally flushes the data to the file and releases it even when write
                // throws.
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Restores the fields saved by saveOrderTimes. A missing file leaves every field unchanged.
     * Each element is read on its own, and a non-numeric attribute logs the error. Fields already
     * assigned in that element keep their new values: for example, a bad v2 leaves the new accept
     * id and time but the old server accept time.
     */
    static void loadOrderTimes() {
        try {
            // A FileNotFoundException leaves is as null, which skips all parsing.
            InputStream is = null;
            try {
                is = Core.getApplication().openFileInput("orderTimes.xml");
            } catch (FileNotFoundException ignored) {
            }
            if (is != null) {
                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                try {
                    // The null second argument is the system id, which only matters for resolving
                    // relative references in the XML.
                    doc = documentBuilder.parse(is, null);
                } finally {
                    is.close();
                }
                NodeList nodes = doc.getElementsByTagName("confirmSeconds");
                // Only the first element with each tag is used.
                if (nodes.getLength() > 0) {
                    Element e = (Element) nodes.item(0);
                    try {
                        lastConfirmOrderId = Integer.parseInt(e.getAttribute("id"));
                        lastConfirmOrderTime = Long.parseLong(e.getAttribute("v"));
                    } catch (NumberFormatException ex) {
                        Logger.error(ex);
                    }
                }
                nodes = doc.getElementsByTagName("acceptTime");
                if (nodes.getLength() > 0) {
                    Element e = (Element) nodes.item(0);
                    try {
                        lastAcceptOrderId = Integer.parseInt(e.getAttribute("id"));
                        lastAcceptOrderTime = Long.parseLong(e.getAttribute("v"));
                        lastAcceptServerOrderTime = Long.parseLong(e.getAttribute("v2"));
                    } catch (NumberFormatException ex) {
                        Logger.error(ex);
                    }
                }
                nodes = doc.getElementsByTagName("atPlaceTime");
                if (nodes.getLength() > 0) {
                    Element e = (Element) nodes.item(0);
                    try {
                        lastAtPlaceOrderId = Integer.parseInt(e.getAttribute("id"));
                        lastAtPlaceOrderTime = Long.parseLong(e.getAttribute("v"));
                    } catch (NumberFormatException ex) {
                        Logger.error(ex);
                    }
                }
                nodes = doc.getElementsByTagName("acceptButton");
                if (nodes.getLength() > 0) {
                    Element e = (Element) nodes.item(0);
                    try {
                        usedAcceptButtonOrderId = Integer.parseInt(e.getAttribute("id"));
                    } catch (NumberFormatException ex) {
                        Logger.error(ex);
                    }
                }
                is.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static int calcConfirmTimer() {
        // Seconds left equals timeoutNewOrder minus whole seconds elapsed, using integer division.
        // For example, with 30 s stored and 30 999 ms elapsed the result is 0, and the confirm
        // timer expires on that tick.
        return (int) (timeoutNewOrder - (System.currentTimeMillis() - getNewOrderTime()) / 1000);
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Returns 0 for no order. A non-prior order counts down to its stored confirm time, and a
     * prior order counts down to its preTimeMsec, both by the server clock.
     */
    public static int calcAcceptTimer(OrderListItem currentOrder) {
        if (currentOrder == null){
            return 0;
        }else if (!currentOrder.isPrior) {
            return (int)getLastConfirmOrderSeconds(currentOrder.id);
        } else{
            return (int)(currentOrder.preTimeMsec - Core.getServerCurrentTimeMillis()) / 1000;
        }
    }

    /**
     * When free waiting time is used, it counts down to that time by the local clock; otherwise it
     * uses the accept countdown.
     */
    private static int calcAtPlaceTimer(OrderListItem currentOrder) {
        if(Core.getTaximeterData().isUseFreeWaitingTime()) {
            return (int)(Core.getTaximeterData().getFreeWaitingTime() - System.currentTimeMillis()) / 1000;
        }else{
            return calcAcceptTimer(currentOrder);
        }
    }

    public static int calcOrderInQueueTimer(OrderListItem orderListItem) {
        if (orderListItem == null){
            return 0;
        }else{
            // Time since the item's state was set, which getOrderInQueue stamps by the server
            // clock.
            long lastTimeArrived = Core.getServerCurrentTimeMillis() - orderListItem.gprsStateTime;
            // The reject window minus elapsed seconds minus 2. For example, a 60 s window and 15
            // 500 ms elapsed give 60 - 15 - 2 = 43.
            return ((int)(ServerSettings.getRejectOrderInQueueTimeSec() - (lastTimeArrived/1000) - 2) );
        }
    }

    /**
     * setLastAcceptOrderTime records the currentOrder field, not the parameter, so the two should
     * be the same order.
     */
    private static void startWaiting(OrderListItem currentOrder) {
        // Для обычных заказов запоминаем время принятия, для заказов по времени - время начала ожидания.
        if (currentOrder != null) {
            if (!currentOrder.isPrior) {
                setLastAcceptOrderTime();
            } else {
                //запоминаем текущее время запуска ожидания
                currentOrder.preTimeMsec = Core.getServerCurrentTimeMillis();
            }
        }

        Core.getTaximeterData().startWaiting();
    }

    /**
     * Starts the countdown for the given state with no listener, so only expiry and auto-wait take
     * effect. Because getLastAcceptOrderTime fills in a zero time for the matching order, its
     * result is non-zero exactly when the current order's id equals lastAcceptOrderId. AtPlace
     * also starts when preTimeMsec is set.
     */
    public static void startTimerByOrderState(Enums.OrderState orderState) {
        switch (orderState) {
            case NewOrder:
                if (Orders.getTimeoutNewOrder() != 0) {
                    Orders.setConfirmTimerSettings(null);
                }
                break;
            case Accepted:
                if ((currentOrder != null && Orders.getLastAcceptOrderTime(currentOrder.id) != 0) ||
                    (currentOrder != null && currentOrder.isPrior)) {
                    Orders.setAcceptTimerSettings(null);
                }
                break;
            case AtPlace:
                if ((currentOrder != null && Orders.getLastAcceptOrderTime(currentOrder.id) != 0) ||
                    currentOrder != null && currentOrder.preTimeMsec != 0) {
                    Orders.setAtPlaceTimerSettings(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-null currentOrder. It records both accept times, and setLastAcceptOrderTime
     * saves them both, before deciding on an automatic at-place.
     */
    public static void setAcceptState() {
        setAcceptServerOrderTime();
        setLastAcceptOrderTime();

        checkNeedAtPlace();
    }

    /**
     * Posting through a new Handler makes atPlace run later on this thread's Looper instead of
     * inside the current call.
     */
    private static void checkNeedAtPlace(){
        if(isNeedAtPlace()) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Orders.atPlace(Core.getMainActivity());
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * Проверяем, нужно ли отправлять статус 'у подъезда' после принятия заказа.
     */
    private static boolean isNeedAtPlace() {
        // Set when the accept-button setting is on and that button was used for this order.
        boolean isUseButtonWithParamsConditions = ServerSettings.isUseAcceptButton() && currentOrder.id == usedAcceptButtonOrderId;
        boolean isUseButtonWithoutParamsConditions = usedAtPlaceButtonOrderId == currentOrder.id;
        boolean isNeedCommonConditions = !currentOrder.isPrior;

        boolean isAmountByTaximeterConditions = !currentOrder.isMarket() &&
                                    !(ServerSettings.isUseDriverAtPlace()) &&
                                    Core.getTaximeterData().canNotAmountModifyOrUseTaximeter(currentOrder.amount);

        // The button path needs a minute-0 take without the accept button, and a non-prior order.
        // For example, with the setting off, order 12 taken with minute 0 and current order 12
        // non-prior gives true.
        boolean needByAcceptButton = !isUseButtonWithParamsConditions && isUseButtonWithoutParamsConditions;
        needByAcceptButton = needByAcceptButton && isNeedCommonConditions;
        return (needByAcceptButton || isAmountByTaximeterConditions);
    }

    public static boolean isAtPlaceFastButton(OrderListItem listItem) {
        // The fast button acts as "at place" when no accept button is in use and its minute is 0.
        return !ServerSettings.isUseAcceptButton() && getFastGetOrderButtonMinute(listItem) == 0;
    }

    /**
     * With the accept-button setting on, the minute is 0, so getOrder also marks the at-place
     * button. Recording the accept button here then makes isNeedAtPlace ignore that mark.
     */
    public static void onClickFastGetOrderButton(Activity clickedItem, OrderListItem orderListItem){
        Orders.getOrder(clickedItem, getFastGetOrderButtonMinute(orderListItem), orderListItem);
        if (ServerSettings.isUseAcceptButton()) {
            Orders.setUsedAcceptButton(orderListItem.id);
        }
    }

    public static void onClickFastConfirmOrderButton(Activity clickedItem, OrderListItem orderListItem){
        Orders.confirmOrder(clickedItem, getFastGetOrderButtonMinute(orderListItem), orderListItem);
        if (ServerSettings.isUseAcceptButton()) {
            Orders.setUsedAcceptButton(orderListItem.id);
        }
    }

    /**
     * Always sends the at-place request and resets the taximeter data. With a current order it
     * switches the state to AtPlace and records the time. It opens the current order only if the
     * state was something else, so repeated calls don't reopen it. With no current order it just
     * opens the view, if a context is given.
     */
    public static void atPlace(Context context) {
        Network.getInstance().sendAtPlace();
        if (getCurrentOrder() != null) {
            Enums.OrderState orderState = Core.getTaximeterData().getOrderState();
            Core.getTaximeterData().setOrderState(Enums.OrderState.AtPlace);
            setLastAtPlaceOrderTime(getCurrentOrder().id);
            if (orderState != Enums.OrderState.AtPlace) {
                Core.showCurrentOrder();
            }
        } else {
            if (context != null){
                showOrderViewAct(context, Enums.OrderViewActEnum.CurrentOrder);
            }
        }
        Core.getTaximeterData().reset();
    }

    /**
     * Stops the stage timer and installs the reply handler before sending, so the reply has a
     * handler to go to. Minute 0 marks this order for the automatic at-place check.
     */
    public static void getOrder(Context context, byte minute, OrderListItem orderListItem) {
        stopTimer();
        setOrderGetedHandler(context, orderListItem);
        showWaitDialog(context, orderListItem.isOECOrder());
        if (ServerSettings.isUseDelayedOrderAcceptOptions()) {
            orderListItem.driverSentOrderAcceptRequest = true;
        }
        Network.getInstance().sendGetOrder(orderListItem, minute);
        if(minute == 0) {
            usedAtPlaceButtonOrderId = orderListItem.id;
        }
    }

    /**
     * Unlike getOrder it shows no wait dialog. It sets the state to Confirmed and opens the
     * current order right away, without waiting for the reply.
     */
    public static void confirmOrder(Context context, byte minute, OrderListItem orderListItem) {
        stopTimer();
        setOrderGetedHandler(context, orderListItem);
        Network.getInstance().sendConfirmIncomingOrder(orderListItem, minute);
        if (minute == 0) {
            usedAtPlaceButtonOrderId = orderListItem.id;
        }
        Core.getTaximeterData().setOrderState(Enums.OrderState.Confirmed);
        Orders.showOrderViewAct(context, Enums.OrderViewActEnum.CurrentOrder);
    }

    private static void setOrderGetedHandler(final Context context, final OrderListItem orderListItem) {
        Network.getInstance().setOrderGetedHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what value of 0 means success; any other value is treated as failure.
                Orders.responseGetedOrder(context, msg.what == 0, orderListItem);
            }
        });
    }

    private static void responseGetedOrder(Context context, boolean success, OrderListItem orderListItem) {
        closeWaitDialog();
        // With delayed accept options on, even a successful reply only closes the order view;
        // otherwise success makes the item the current order and opens it.
        if (success && !ServerSettings.isUseDelayedOrderAcceptOptions()) {
            if (orderListItem != null) {
                Orders.setCurrentOrder(orderListItem);
                Core.getTaximeterData().setOrderState(Enums.OrderState.Confirmed);
                Core.closeOrdersListAct();
                Orders.showOrderViewAct(context, Enums.OrderViewActEnum.CurrentOrder);
            }
        } else {
            Core.closeOrderViewActivity();
        }
    }

    /**
     * Marks the item Confirmed and stamps the server time that calcOrderInQueueTimer counts from.
     * It then sends the get-in-queue request when confirm is true, and the confirm-in-queue
     * request when it is false.
     */
    public static void getOrderInQueue(boolean confirm, OrderListItem orderListItem) {
        orderListItem.gprsState = Enums.GPRSOrderStateEnum.Confirmed;
        orderListItem.gprsStateTime = Core.getServerCurrentTimeMillis();
        if (confirm) {
            Network.getInstance().sendGetOrderInQueue(orderListItem.id);
        } else {
            Network.getInstance().sendConfirmOrderInQueue(orderListItem.id);
        }
    }


    /**
     * The dialog type follows the OEC flag. closeWaitDialog closes both types, so callers need not
     * remember which one was shown.
     */
    static void showWaitDialog(Context context, boolean isOECOrder) {
        LoadingDialog.getInstance(isOECOrder ? LoadingDialog.DialogType.WaitConfirmOECOrder : LoadingDialog.DialogType.OrderView).show(context);
    }

    public static void closeWaitDialog() {
        LoadingDialog.getInstance(LoadingDialog.DialogType.OrderView).close();
        LoadingDialog.getInstance(LoadingDialog.DialogType.WaitConfirmOECOrder).close();
    }

    public static String timeSecToStrForRefuse(Context context, int sec) {
        // For example, 15 gives "(15) " before the refusal label, and 0 or less gives the label
        // alone.
        return (sec <= 0 ? "" : "(" + sec + ") ") + context.getString(R.string.btn_refusal);
    }

    public static void showHistoryOrder(Context context, int orderIndex) {
        // Indexes outside the loaded history are ignored. A history list must already be set.
        if (orderIndex >= 0 && orderIndex < getOrdersHistoryList().size()) {
            showOrderViewAct(context, orderIndex, Enums.OrderViewActEnum.OrderHistory, 0);
        }
    }

    public static boolean canEnableNextHistOrder(int curIndex){
        return (curIndex < getOrdersHistoryList().size()-1);
    }

    public static boolean canEnablePrevHistOrder(int curIndex){
        return (curIndex > 0);
    }

    public static void showOrderViewAct(Context context, int index, Enums.OrderViewActEnum viewType, int parkId) {
        // A null context is ignored, so callers may pass a missing main activity.
        if (context != null) {
            OrderViewAct.show(context, viewType, index, parkId);
        }
    }

    public static void showOrderViewAct(Enums.OrderViewActEnum viewType) {
        showOrderViewAct(Core.getMainActivity(), viewType);
    }

    public static void showOrderViewAct(Context context, Enums.OrderViewActEnum viewType) {
        showOrderViewAct( context, 0, viewType, 0);
    }

    public interface IOnTick {
        void onTick(int orderId, int seconds);
    }

    public static boolean isNeedShowLoadingDialog(int parkId) {
        // Ordinary parks (above -3) need the loading dialog unless they are already being
        // requested. For example, with park 7 already requested, 7 gives false.
        return parkId > -3 && Orders.requestOrderParkId != parkId;
    }

    /**
     * Always registers the handler, but the special ids -3 and below do nothing else. In
     * subscription mode, a pending unsubscribe for the same park is cancelled so the subscription
     * stays. A pending one for another park is sent at once through onTick, which zeroes
     * requestOrderParkId, and then the new park is subscribed. In polling mode a new timer built
     * with 5000 requests the park's orders on each tick.
     */
    public static void startRequestOrder(final int parkId, @NotNull Handler handler) {
        addParkOrdersHandler(parkId, handler);
        if (parkId > -3) {
            if(ServerSettings.isUseSubscribeOrders()){
                if(unSubscribeOrdersTimer.isLaunched()){
                    if(parkId == requestOrderParkId){
                        unSubscribeOrdersTimer.stop();
                        return;
                    }
                    else unSubscribeOrdersTimer.onTick();
                }
                if (Orders.requestOrderParkId != parkId) {
                    Orders.requestOrderParkId = parkId;
                    Network.getInstance().sendSubscribeOrdersReq(requestOrderParkId);
                }
            }
            else if (Orders.requestOrderParkId != parkId) {
                if (requestOrdersTimer != null) {
                    requestOrdersTimer.stop();
                }
                requestOrderParkId = parkId;
                requestOrdersTimer = new EverySecTimer(5000) {
                    @Override
                    public void onTick() {
                        Network.getInstance().sendParkingOrdersReq(parkId);
                    }
                };
                requestOrdersTimer.startNow();
            }
        }
    }

    /**
     * In subscription mode the unsubscribe is delayed by the one-minute timer so a quick return to
     * the park keeps the subscription. In polling mode it stops at once. For example, leaving park
     * 3 and then stopping 5 sends the unsubscribe for 3 at once and schedules it for 5.
     */
    public static void stopRequestOrder(int parkId) {
        if(ServerSettings.isUseSubscribeOrders()){
            if(unSubscribeOrdersTimer.isLaunched() && parkId != requestOrderParkId){
                unSubscribeOrdersTimer.onTick();
            }
            unSubscribeOrdersTimer.stop();
            requestOrderParkId = parkId;
            unSubscribeOrdersTimer.start();
        }
        else {
            requestOrderParkId = 0;
            if (requestOrdersTimer != null) {
                requestOrdersTimer.stop();
            }
        }
    }

    /**
     * Сбрасывает запрошенную стоянку и останавливает таймеры запроса заказов.
     */
    public static void clearRequestOrderParkId() {
        // Zeroing the id first means no unsubscribe request is sent for the park, since the
        // pending timer is only stopped.
        requestOrderParkId = 0;
        if(ServerSettings.isUseSubscribeOrders()){
            if(unSubscribeOrdersTimer != null)
                unSubscribeOrdersTimer.stop();
        }
        else if (requestOrdersTimer != null) {
            requestOrdersTimer.stop();
        }
    }

    public static void openOrdersListAct(int parkId, Activity context) {
        // The cached list is kept only in subscription mode for the park still subscribed, whose
        // updates are still arriving; otherwise it is emptied before the screen opens.
        if(!ServerSettings.isUseSubscribeOrders() || parkId != requestOrderParkId) {
            clearParkingOrderList(parkId);
        }
        OrdersListAct.show(context, parkId);
    }

    /**
     * Prior orders return -1 and accept-button mode returns 0. With auto-calculation, distance
     * sorting and a positive distance it returns the item's average arrival time cast to byte;
     * otherwise it returns the server's fixed minute.
     */
    private static byte getFastGetOrderButtonMinute(OrderListItem listItem) {
        if (listItem.isPrior) {
            return -1;
        }
        else {
            if (ServerSettings.isUseAcceptButton()) {
                return 0;
            } else {
                if (ServerSettings.getAvgSpeedSettings().useAutoCalcDriverSourceTime &&
                    ServerSettings.isSortedByDistance() && listItem.distFromCrew > 0) {
                    return (byte) listItem.avgTimeOfSourceForButton;
                } else {
                    return ServerSettings.getFastGetOrderButtonMinute();
                }
            }
        }
    }

    /**
     * Follows the same branches as getFastGetOrderButtonMinute so the label matches the minute
     * that will be sent.
     */
    public static String getFastGetOrderButtonText(Context context, OrderListItem listItem) {
        if (listItem.isPrior){
            return context.getString(R.string.by_time);
        } else if (ServerSettings.isUseAcceptButton()) {
            return context.getString(R.string.s_accept);
        } else if (ServerSettings.getAvgSpeedSettings().useAutoCalcDriverSourceTime && ServerSettings.isSortedByDistance() && listItem.distFromCrew > 0) {
            return listItem.avgTimeOfSourceForButton + " " + context.getString(R.string.s_min);
        } else {
            return (ServerSettings.getFastGetOrderButtonMinute() == 0) ?
                    context.getString(R.string.s_im_here) :
                    (ServerSettings.getFastGetOrderButtonMinute() > 0) ?
                            (int) ServerSettings.getFastGetOrderButtonMinute() + " " + context.getString(R.string.s_min) :
                            (ServerSettings.getFastGetOrderButtonMinute() + 0x100) + " " + context.getString(R.string.s_min);
        }
    }
}
