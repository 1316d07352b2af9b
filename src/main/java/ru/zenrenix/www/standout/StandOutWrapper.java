/*
 * Static coordinator for the floating windows shown while the app is in the background, with one
 * fixed id per window class (taximeter 1, new order 2, message 3, driver alarm 4, at-place 5).
 * showNewOrder and showTaximeterAct only set flags, while showMessage and showDriverAlarm also
 * send data at once; each of them starts a shared one-second timer. On each tick the timer
 * refreshes or closes the windows according to the flags, and it stops itself once all four show
 * flags are false. Every window command goes out as a service intent built by StandOutWindow
 * through startService.
 */
package ru.zenrenix.www.standout;

import android.os.Bundle;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class StandOutWrapper {

    /**
     * The four needShow flags decide whether the timer keeps running; newOrderInQueue selects
     * which order the new-order window tracks.
     */
    private static boolean needShowStandOutNewOrder = false;
    private static boolean newOrderInQueue = false;
    private static boolean needShowStandOutTaximeter = false;
    private static boolean needShowStandOutMessage = false;
    private static boolean needShowStandOutDriverAlarm = false;

    private static EverySecTimer timer = new EverySecTimer() {

        @Override
        public void onTick() {

            if(needShowStandOutTaximeter) {
                onTickTaximeter();
            } else
                closeTaximeterAct();

            if(needShowStandOutNewOrder) {
                onTickNewOrder();
            } else
                closeNewOrder();

            // Both flags are recomputed from the background state on every tick, overwriting what
            // the show methods set, so coming back to the foreground closes both windows on that
            // tick.
            needShowStandOutMessage = needShowStandOutDriverAlarm = Core.isApplicationBroughtToBackground();
            if(!needShowStandOutMessage) closeMessage();
            if(!needShowStandOutDriverAlarm) closeDriverAlarm();

            // A later show call restarts the stopped timer through its isLaunched check.
            if(!needShowStandOutNewOrder &&
                    !needShowStandOutTaximeter &&
                    !needShowStandOutMessage &&
                    !needShowStandOutDriverAlarm)
                stop();

        }
    };

    public static void showMessage(String aTitle, String aText, int delay){

        // Empty text shows nothing and does not start the timer.
        if(Utils.isEmpty(aText)) return;

        needShowStandOutMessage = true;

        final boolean isExist = StandOutWindow.isExistingId(StandOutMessage.class, 3);

        // In the foreground nothing is shown, and the flag is cleared only if a window already
        // exists.
        if(Core.isApplicationBroughtToBackground()) {
            if (!isExist) {
                show(StandOutMessage.class, 3);
            }

            final Bundle bundle = new Bundle();
            bundle.putString("text", aText);

            if(!Utils.isEmpty(aTitle))
                bundle.putString("title", aTitle);

            // The title and delay keys are added only when they carry a value, so the window sees
            // them as absent otherwise.
            if (delay > 0) {
                bundle.putInt("delay", delay);
            }

            sendData(StandOutMessage.class, 3, 0, bundle);
        } else if(isExist) needShowStandOutMessage = false;

        if(timer != null && !timer.isLaunched())
            timer.start();

    }

    private static void closeMessage(){
        needShowStandOutMessage = false;
        closeAll(StandOutMessage.class);
    }

    public static void showDriverAlarm(Bundle aBundle){

        final boolean isExist = StandOutWindow.isExistingId(StandOutDriverAlarm.class, 4);

        if(Core.isApplicationBroughtToBackground()) {
            needShowStandOutDriverAlarm = true;
            if (!isExist) {
                show(StandOutDriverAlarm.class, 4);
            }

            sendData(StandOutDriverAlarm.class, 4, 0, aBundle);
        } else if(isExist) needShowStandOutDriverAlarm = false;

        if(timer != null && !timer.isLaunched())
            timer.start();

    }

    private static void closeDriverAlarm(){
        needShowStandOutDriverAlarm = false;
        closeAll(StandOutDriverAlarm.class);
    }

    public static void showNewOrder(boolean aNewOrderInQueue){

        needShowStandOutNewOrder = true;
        newOrderInQueue = aNewOrderInQueue;

        if(timer != null && !timer.isLaunched())
            timer.start();
    }

    /**
     * Runs on each tick while the new-order flag is set. The queue case uses the unconfirmed
     * queued order with its reject countdown, and the direct case uses the current order with its
     * confirm countdown. Each countdown is computed only when its timeout setting is positive;
     * otherwise prgs stays 0.
     */
    private static void onTickNewOrder(){
        final boolean isExist = StandOutWindow.isExistingId(StandOutNewOrder.class, 2);

        String caption;
        OrderListItem item;
        int prgs = 0;
        boolean hasTimer;

        if(newOrderInQueue){
            caption = Core.getString(R.string.into_queue);
            item = Orders.getQueueOrderList().getUnConfirmed();

            hasTimer = ServerSettings.getRejectOrderInQueueTimeSec() > 0;
            if (hasTimer){
                prgs = Orders.calcOrderInQueueTimer(item);
            }
        } else {
            caption = Core.getString(R.string.new_your_order);
            item = Orders.getCurrentOrder();

            hasTimer = Orders.getTimeoutNewOrder() > 0;
            if (hasTimer){
                prgs = Orders.calcConfirmTimer();
            }
        }

        // If the app is in the foreground or no order is found while a window exists, the flag is
        // cleared and the next tick closes the window.
        if(Core.isApplicationBroughtToBackground() && item!=null) {

            if (!isExist) {
                show(StandOutNewOrder.class, 2);
            }

            // Without a timer the window only needs data once, when it is first shown
            if(hasTimer || (!isExist)) {
                // A timed window that has counted down is retired: with prgs 0 and the window
                // present, the flag goes false and the next tick calls closeNewOrder instead of
                // sending another update.
                if((prgs <= 0) && isExist) {
                    needShowStandOutNewOrder = false;
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putString("caption", caption);
                    bundle.putString("text", item.getRowInfo());
                    bundle.putInt("timeSec", prgs);
                    // The bundle carries the order id and the queue flag so the window can tell
                    // which order it is showing.
                    bundle.putInt("orderId", item.id);
                    bundle.putBoolean("newOrderInQueue", newOrderInQueue);

                    sendData(StandOutNewOrder.class, 2, 0, bundle);
                }
            }
        } else if(isExist) needShowStandOutNewOrder = false;
    }

    public static void closeNewOrder(){
        needShowStandOutNewOrder = false;
        closeAll(StandOutNewOrder.class);
    }

    public static void showTaximeterAct(){
        needShowStandOutTaximeter = true;

        if(timer != null && !timer.isLaunched())
            timer.start();
    }

    /**
     * Unlike the other windows, a window that is no longer wanted is closed directly here without
     * clearing needShowStandOutTaximeter, so the timer keeps polling the taximeter.
     */
    private static void onTickTaximeter(){

        final boolean isExist = StandOutWindow.isExistingId(StandOutTaximeter.class, 1);

        TaximeterData data = null;
        if(Core.isTaximeterNotNull()) {
            data = Core.getTaximeterData();
        }

        if(Core.isApplicationBroughtToBackground() && data != null && data.isNeedShowStandOutTaximeter()) {
            if (!isExist) {
                show(StandOutTaximeter.class, 1);
            }

            // Started maps to start, or to stop when stopping mode is on; Stoped maps to pause;
            // every other state keeps start.
            StandOutTaximeter.TaximeterStateWindowEnum state = StandOutTaximeter.TaximeterStateWindowEnum.start;

            switch (data.getState()){
                case Started:
                    if (data.getStoppingMode())
                        state = StandOutTaximeter.TaximeterStateWindowEnum.stop;
                    break;
                case Stoped:
                    state = StandOutTaximeter.TaximeterStateWindowEnum.pause;
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putString("text", data.getSumStr());

            // The state travels as the request code and is turned back into a colour by
            // TaximeterStateWindowEnum.parseOf.
            sendData(StandOutTaximeter.class, 1, state.getNumber(), bundle);
        } else if(isExist) closeTaximeterAct();
    }

    public static void closeTaximeterAct(){
        closeAll(StandOutTaximeter.class);
    }

    protected static void show(Class<? extends StandOutWindow> cls, int id) {
        Core.getApplication().startService(StandOutWindow.getShowIntent(Core.getApplication(), cls, id));
    }

    protected static void hide(Class<? extends StandOutWindow> cls, int id) {
        Core.getApplication().startService(StandOutWindow.getHideIntent(Core.getApplication(), cls, id));
    }

    protected static void close(Class<? extends StandOutWindow> cls, int id) {
        Core.getApplication().startService(StandOutWindow.getCloseIntent(Core.getApplication(), cls, id));
    }

    private static void closeAll(Class<? extends StandOutWindow> cls) {
        Core.getApplication().startService(StandOutWindow.getCloseAllIntent(Core.getApplication(), cls));
    }

    /**
     * Sends with a null source class and a source id of 0.
     */
    static void sendData(Class<? extends StandOutWindow> toCls, int toId, int requestCode, Bundle data) {
        Core.getApplication().startService(StandOutWindow.getSendDataIntent(Core.getApplication(), toCls, toId, requestCode, data, null, 0));
    }

    /**
     * Closes every window kind and clears the message, alarm and new-order flags; a single try
     * covers all five calls, so an exception is logged and the closes after it are skipped.
     */
    public static void closeAll(){

        try{

            closeAtPlaceView();
            closeTaximeterAct();
            closeDriverAlarm();
            closeNewOrder();
            closeMessage();

        } catch (Exception e){
            Logger.error(e);
        }

    }

    public static void showAtPlaceView(){
        final boolean isExist = StandOutWindow.isExistingId(StandOutAtPlace.class, 5);

        // The at-place window is shown once per call and is not driven by the timer. It needs the
        // service, the background state, no existing window, an Accepted order and the preference
        // turned on.
        if(Core.getTMService() != null && Core.isApplicationBroughtToBackground() && !isExist
                && Core.getTaximeterData().getOrderState() == Enums.OrderState.Accepted
                && Preferences.getStandoutAtPlace()){
            show(StandOutAtPlace.class, 5);
        }
    }

    public static void closeAtPlaceView(){
        closeAll(StandOutAtPlace.class);
    }
}
