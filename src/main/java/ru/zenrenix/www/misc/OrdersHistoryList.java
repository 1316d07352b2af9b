/*
 * Holds one day of order history together with that day's start time and total amount, on top of
 * OrderList. The setters find an order by id and patch its fields, and they do nothing for an
 * unknown id. Day navigation adds or subtracts a fixed DAY_TIME to unixTime. The string methods
 * build the header line and a count-and-total summary for display.
 */
package ru.zenrenix.www.misc;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Utils;

public class OrdersHistoryList extends OrderList implements Serializable {
    /**
     * Unix seconds of the shown day, used as the base for getNextDayTime and getPrevDayTime.
     */
    private int unixTime;
    private float totalAmount;
    private static final int DAY_TIME = 86400; //60*60*24;

    public OrdersHistoryList(ArrayList<OrderListItem> aOrders, int aUnixTime, float aTotalAmount) {
        super(aOrders);
        unixTime = aUnixTime;
        totalAmount = aTotalAmount;
    }

    public void setClientTypeAndCashless(int id, byte clientType, boolean cashless) {
        OrderListItem item = getByID(id);
        if (item != null) {
            item.clientType = clientType;
            item.cashless = cashless;
        }
    }

    public void setBalanceChangeAndPaymentSum(int id, float balanceChangeSum, float cashSum,
                                              float cashlessSum, float bonusSum,
                                              float bankCardSum) {
        OrderListItem item = getByID(id);
        if (item != null) {
            // The flag is set whenever sums are applied, so the item is marked as having a balance
            // change even when every sum is zero.
            item.useBalanceChange = true;
            item.balanceChangeSum = balanceChangeSum;
            item.cashSum = cashSum;
            item.cashlessSum = cashlessSum;
            item.bonusSum = bonusSum;
            item.bankCardSum = bankCardSum;
        }
    }

    public void setServerTimeOffset(int id, int timeOffset) {
        OrderListItem item = getByID(id);
        if (item != null)
            item.timeOffset = timeOffset;
    }

    public int getNextDayTime() {
        // For example, unixTime 100000 gives 186400 here and 13600 from getPrevDayTime.
        return unixTime + DAY_TIME;
    }

    public int getPrevDayTime() {
        return unixTime - DAY_TIME;
    }

    public String getOrdersHistoryTime(Context context) {
        return context.getString(R.string.s_orders_from_order) + " " + getTimeOnString(context);
    }

    private CharSequence getTimeOnString(Context context) {
        return Utils.unixDate2Text(context, unixTime);
    }

    public String getStaticData(Context context) {
        // A fixed locale keeps the number format independent of the device. %.0f rounds the total
        // to whole units, so 1234.7 prints as 1235.
        return String.format(new Locale("english"), "%s: %d", context.getString(R.string.s_stat_text_count), size())
                + String.format(new Locale("english"), " %s: %.0f", context.getString(R.string.s_stat_text_summ), totalAmount);
    }
}
