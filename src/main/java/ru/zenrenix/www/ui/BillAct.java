/*
 * Shows the bill for the current taximeter order and lets the driver close the order as paid or
 * not paid, print the bill, take a card payment or call the dispatcher. onCreate reads the order
 * from Core, keeps its id in a static field and may close the order at once when auto-close
 * applies, then init wires the buttons. onResume re-reads the taximeter and registers this
 * activity for printer messages, with TaximeterData, and as the timer listener, and onPause
 * removes these registrations. update() redraws amounts, rows, buttons and payment status, and
 * finishes the activity once the order is gone or finished. Timer ticks come to onResult and drive
 * the wait-for-payment-type countdown and the auto-close countdown.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.PaymentInfoStorage;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.misc.Bill;
import ru.zenrenix.www.misc.OrderData;
import ru.zenrenix.www.printer.PrinterManager;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class BillAct extends CommonAct implements UpdateListener, ResultListener {
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; terminateOrder
     * compares it with the taximeter's current order id so that a stale bill screen never closes a
     * different order.
     */
    private static int orderId;
    private TaximeterData taximeter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_term);
        taximeter = Core.getTaximeterData();
        // Without taximeter data there is no order to bill, so the screen closes before any code
        // reads it.
        if (taximeter == null) {
            finish();
            return;
        }
        orderId = taximeter.getOrderId();

        // When the server enables auto-close and no closing confirmation is needed, the order is
        // closed as paid right away; terminateOrder also calls finish.
        if (isNeedTerminateBill()) {
            terminateOrder(true);
        }
        init();
    }

    /**
     * When cashSum > 0 this is exactly the opposite of isVisibleDispCall, so one of the two
     * buttons shows: with replacement off and no creator phone the not-paid button shows,
     * otherwise the dispatcher call button. With cashSum <= 0 neither shows.
     */
    private boolean isVisibleBadTerm() {
        return !ServerSettings.isReplaceNotPaidByCallDisp()
                && !taximeter.isCanCallCreatorTaxiPhone()
                && taximeter.getOrderData().cashSum > 0;
    }

    private boolean isVisibleDispCall() {
        return taximeter.getOrderData().cashSum > 0
                && (ServerSettings.isReplaceNotPaidByCallDisp() || taximeter.isCanCallCreatorTaxiPhone());
    }

    private boolean isNeedTerminateBill(){
        return ServerSettings.isAutoCloseBill() && !taximeter.isNeedShowCloseDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, because Core may hold different data than when the screen was
        // created or last resumed.
        taximeter = Core.getTaximeterData();

        if (taximeter == null){
            finish();
            return;
        }

        // The Handler is created on the main thread here, so printer messages are handled there,
        // and any message leads to a full redraw.
        PrinterManager.setUpdateListener(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                update();
            }
        });
        TaximeterData.setUpdateBillActHandler(this);
        taximeter.setUpdateTimerListener(this);
        update();
    }

    @Override
    protected void onPause() {
        // Listeners are removed before pausing so background updates stop reaching this screen;
        // the null check covers an onResume that finished early.
        TaximeterData.setUpdateBillActHandler(null);
        if (taximeter != null)
            taximeter.setUpdateTimerListener(null);
        super.onPause();
    }

    @Override
    public void onResult(int apiCode, Object arg) {
        // arg must be an Integer holding seconds. For the auto-close timer, a positive value first
        // clears the payment-type block, then shows the countdown: seconds = 5 enables the finish
        // button, then shows the timer with 5 in green; seconds = 0 leaves the block untouched and
        // shows 0; a negative value hides the timer.
        if (apiCode == TaximeterData.TIMER_BLOCK_TERM) {
            updateBlockViews((int) arg);
        }else if (apiCode == TaximeterData.TIMER_AUTO_CLOSE){
            int seconds = (int) arg;
            if (seconds > 0){
                updateBlockViews(-1);
            }
            updateAutoCloseBillTextView(seconds);
        }
    }

    private void init() {
        findViewById(R.id.print_current_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints the check that the taximeter builds for the current order.
                PrinterManager.printBill(BillAct.this, taximeter.getCheck());
            }
        });

        findViewById(R.id.search_printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterManager.searchPrinter(BillAct.this);
            }
        });

        findViewById(R.id.cash_less).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card payment is started for the cash part of the sum together with the client's
                // phone, tied to the static orderId.
                float summ = taximeter.getOrderData().cashSum;
                String phone = taximeter.getOrderData().phone;
                PaymentInfoStorage.orderPayByBankCard(BillAct.this, orderId, summ, phone);
            }
        });

        findViewById(R.id.goodTermBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminateOnClick(true);
            }
        });

        // Closing as not paid needs a long press, while closing as paid needs only a tap.
        ImgButton badTerm = findViewById(R.id.badTermBtn);
        badTerm.setAnimView(findViewById(R.id.topmostView));
        badTerm.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                terminateOnClick(false);
                return true;
            }
        });

        findViewById(R.id.btn_disp_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Core.makeDispCall(BillAct.this);
            }
        });
    }

    /**
     * true means paid. Only the paid path can require the confirmation dialog; the not-paid path
     * closes at once.
     */
    private void terminateOnClick(boolean result){
        if (result && taximeter.isNeedShowCloseDialog()){
            showTerminateDialog();
        } else {
            terminateOrder(result);
        }
    }

    /**
     * OK closes the order as paid. Cancel, the wait-for-in-app-payment choice, only dismisses the
     * dialog and leaves the bill open.
     */
    private void showTerminateDialog() {
        DialogMsg msg = new DialogMsg(BillAct.this);
        msg.showMessageWithOkAndCancel(ru.zenrenix.www.R.string.warning,
                ru.zenrenix.www.R.string.client_pay_card_wait_pay,
                -1,
                ru.zenrenix.www.R.string.btn_finish_order,
                ru.zenrenix.www.R.string.btn_wait_pay_in_app, new DialogMsg.IDialogQuestionListener() {
                    @Override
                    public void onResult(boolean okBtnIsClicked) {
                        if (okBtnIsClicked){
                            terminateOrder(true);
                        }
                    }
                });
    }

    /**
     * The activity finishes in every case, but the order is closed only if the taximeter still
     * holds the order this screen was opened for.
     */
    private void terminateOrder(boolean isGood){
        if (taximeter != null && taximeter.getOrderId() == orderId)
            taximeter.terminateOrder(isGood);
        finish();
    }

    @Override
    public void update() {
        // Every later line assumes order data is present and the order is active, so the screen
        // closes in each of these cases.
        if (taximeter == null || taximeter.getOrderData() == null || taximeter.getOrderState().isNone() || taximeter.isFinish()) {
            finish();
            return;
        }
        OrderData orderData = taximeter.getOrderData();
        // The sum parts are recalculated before they are read, so the cash, bonus and card amounts
        // below match the current total.
        taximeter.orderRecalcSumParts();

        ((TextView)findViewById(R.id.dateText)).setText(Utils.unixDateTime2Text(this, new Date()));
        setTextInTextView(R.id.billNumberText, orderData.getBillNumber(this));
        setTextInTextView(R.id.cashAmntText, Utils.amnt2Str(orderData.cashSum));
        setTextInTextView(R.id.cashlessAmntText, orderData.getCashlessSumForBill());
        setTextInTextView(R.id.bonusAmntText, Utils.amnt2Str(orderData.bonusSum));
        setTextInTextView(R.id.bankCardAmntText, Utils.amnt2Str(taximeter.getBankCardSum()));
        setTextInTextView(R.id.totalAmntText, taximeter.getSumStr());


        setViewVisibility(R.id.cashRow, taximeter.isVisibleCashRow());
        setViewVisibility(R.id.bonusRow, taximeter.isVisibleBonusRow());
        setViewVisibility(R.id.bankcardRow, taximeter.isVisibleBankCardRow());

        // The card-reader button shows only when a card reader is enabled and the order does not
        // use the driver's cost; whether it is enabled is decided separately by the taximeter.
        setViewVisibility(R.id.cash_less, Preferences.useMPosReader() && !orderData.isUseCostForDriver());
        findViewById(R.id.cash_less).setEnabled(taximeter.isEnableCashlessButton());

        updateOrderBill(taximeter.getBill());

        // Print is enabled only when the printer manager allows it; the next lines also hide both
        // printer buttons for hand-entered sums.
        if (Preferences.isUsePrinter()) {
            findViewById(R.id.print_current_order).setEnabled(PrinterManager.isEnablePrint());
        }
        setViewVisibility(R.id.search_printer, !orderData.handSum && Preferences.isUsePrinter());
        setViewVisibility(R.id.print_current_order, !orderData.handSum && Preferences.isUsePrinter());
        setViewVisibility(R.id.badTermBtn, isVisibleBadTerm());
        setViewVisibility(R.id.btn_disp_call, isVisibleDispCall());
        updatePayStatus();
    }

    /**
     * When the server shows bill details, the bill fills detailsLayout; otherwise only the
     * detailsText label is hidden and the layout is left unchanged.
     */
    private void updateOrderBill(Bill bill){
        if (ServerSettings.isShowBill()) {
            bill.configureView(this, (LinearLayout) findViewById(R.id.detailsLayout));
        }else
            findViewById(R.id.detailsText).setVisibility(View.GONE);
    }

    /**
     * Visible for any value >= 0, so a count of 0 still shows.
     */
    private void updateAutoCloseBillTextView(int secondsLeft){
        TextView timer = findViewById(R.id.tv_timer);
        setViewVisibility(timer, secondsLeft >= 0);
        timer.setText(getString(R.string.bill_auto_close_bill) + " " + secondsLeft);
        timer.setTextColor(getResources().getColor(R.color.c_green_price));
    }

    /**
     * Only orders with tpOrderAndUseBonusOrBankCard wait for the payment type: secondsLeft = 12
     * disables the paid button and shows 12 in red, and 0 or less enables it and hides the timer.
     * Other orders hide the timer and the payment-type label and leave the button unchanged.
     */
    private void updateBlockViews(int secondsLeft){
        TextView timer = findViewById(R.id.tv_timer);
        if (taximeter.getOrderData().tpOrderAndUseBonusOrBankCard) {
            findViewById(R.id.goodTermBtn).setEnabled(secondsLeft <= 0);
            setViewVisibility(timer, secondsLeft > 0);
            timer.setText(getString(R.string.waiting_for_pay_type_defined) + " " + secondsLeft);
            timer.setTextColor(getResources().getColor(R.color.c_red_text));
        }else{
            setViewVisibility(timer, false);
            setViewVisibility(R.id.tv_payTypeDefined, false);
        }
    }

    /**
     * Visibility comes first from the taximeter flags, then the text is chosen;
     * successPaymentStatus may override that visibility.
     */
    private void updatePayStatus(){
        setViewVisibility(R.id.tv_payTypeDefined, taximeter.isShowPayTypeDefinedMessage());
        setViewVisibility(R.id.tv_payStatus, taximeter.isNeedShowCloseDialog() || taximeter.isUseAutoPayment());
        if (taximeter.isUseAutoPayment()){
            // The pending states share one waiting message, and Error and Cancel share one error
            // message.
            switch (taximeter.getAutoPaymentStatus()){
                case SendReq:
                case Create:
                case WaitPay:
                    setTextInTextView(R.id.tv_payStatus, ru.zenrenix.www.R.string.pay_bank_card_wait);
                    break;
                case WaitConfirm:
                    setTextInTextView(R.id.tv_payStatus, ru.zenrenix.www.R.string.ask_client_confirm_pay);
                    break;
                case Success:
                    successPaymentStatus();
                    break;
                case Error:
                case Cancel:
                    setTextInTextView(R.id.tv_payStatus, ru.zenrenix.www.R.string.err_auto_pay);
                    break;
                case None:
                    // With no automatic payment started and no cash left to collect, the bill
                    // counts as paid; with cash left, the status label is hidden.
                    if (taximeter.getOrderData().cashSum == 0){
                        successPaymentStatus();
                    }else
                        setViewVisibility(R.id.tv_payStatus, false);
                    break;
                default:
                    setViewVisibility(R.id.tv_payStatus, false);
                    break;
            }
        }else if (taximeter.isNeedShowCloseDialog()){
            setTextInTextView(R.id.tv_payStatus, ru.zenrenix.www.R.string.ask_client_finish_pay);
        }else if (taximeter.isShowPayTypeDefinedMessage()){
            successPaymentStatus();
        }
    }

    /**
     * Marks the payment as settled: shows the payment-type label, hides the status and timer,
     * enables the paid button, then shows take-cash in red if cash remains, else the settled
     * message in green.
     */
    private void successPaymentStatus(){
        setViewVisibility(R.id.tv_payTypeDefined, true);
        setViewVisibility(R.id.tv_payStatus, false);
        setViewVisibility(R.id.tv_timer, false);
        findViewById(R.id.goodTermBtn).setEnabled(true);

        TextView payType = findViewById(R.id.tv_payTypeDefined);
        if (taximeter.getOrderData().cashSum > 0){
            payType.setText(R.string.take_cash);
            payType.setTextColor(getResources().getColor(R.color.c_red_text));
        }else{
            payType.setText(R.string.pay_type_defined);
            payType.setTextColor(getResources().getColor(R.color.c_green_price));
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing bill screen forward instead of stacking a second one;
     * false means the activity could not be resolved.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, BillAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
