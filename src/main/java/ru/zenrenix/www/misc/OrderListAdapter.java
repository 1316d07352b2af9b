/*
 * Feeds a list view with one row per order of a single parking id, taken from
 * Orders.getParkingOrderList. getView reuses or inflates a row and fills it from the matching
 * OrderListItem: text, distance, icon slots, attribute chips, a fast-action button and a wait
 * spinner. notifyDataSetChanged is overridden to reload the list and the fast-button flag first,
 * so every refresh rereads the current state. Rows waiting on an accept request register their
 * countdown TextView in spinnerList under the order id. A once-per-second timer refreshes those
 * texts and stops itself when the map empties.
 */
package ru.zenrenix.www.misc;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Attributes.Attribute;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.view.AttributeView;
import ru.zenrenix.www.view.EclipsingTextView;
import ru.zenrenix.www.view.SimpleButton;

public class OrderListAdapter extends BaseAdapter {

    private OrderList list;
    /**
     * Set by updateData: true only when the server enables the fast button and parkId is -1 or
     * above, or exactly -5. configureFastButton ANDs its per-row checks with this flag.
     */
    private boolean fastButtonVisible = false;
    private Activity activity;
    private int parkId;
    /**
     * Seven icon slots in the row layout. configureStandartAttribute fills them in order and hides
     * the rest, so at most seven standard attributes are shown.
     */
    private int[] iconsViewId = new int[]{R.id.img_1, R.id.img_2, R.id.img_3,
            R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7};
    /**
     * Row clicks read the position tag set in getRowByConvertView and open the order view for it.
     * When the server forbids details before accept, the same parkId test that enables the fast
     * button blocks the click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ServerSettings.isForbidViewOrderDetailsBeforeAccept()
                    && (parkId >= -1 || parkId == -5)) {
                return;
            }
            Orders.showOrderViewAct(activity, (Integer) v.getTag(), Enums.OrderViewActEnum
                    .getOrderViewActEnumByParkId(parkId), parkId);
        }
    };
    private View.OnClickListener fastBtnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Disabled at once so repeated taps don't send the request twice; configureFastButton
            // enables it again on the next bind.
            view.setEnabled(false);
            OrderListItem tagItem = (OrderListItem) view.getTag();
            Orders.onClickFastGetOrderButton(activity, tagItem);
            // When parks are hidden or delayed accept is used, the list stays open and is
            // refreshed so the row can show its wait state; otherwise the activity closes.
            if (ServerSettings.isDontShowParks()
                    || ServerSettings.isUseDelayedOrderAcceptOptions())
                notifyDataSetChanged();
            else activity.finish();
        }
    };
    private View.OnClickListener fastBtnInQueueClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            view.setEnabled(false);
            OrderListItem tagItem = (OrderListItem) view.getTag();
            // The tag is the OrderListItem that configureFastButton stored on the button.
            if (tagItem != null) Orders.getOrderInQueue(true, tagItem);
        }
    };
    /**
     * Maps an order id to the countdown TextView of the row currently bound to that order.
     * configureSpinner drops stale bindings of recycled views before adding a new one.
     */
    private SparseArray<TextView> spinnerList = new SparseArray<>();
    private EverySecTimer updateTimer = new EverySecTimer() {
        public void onTick() {
            // A pending request refreshes its text, and any other order loses its entry.
            // spinnerList.get returns null for an order with no bound row, and
            // setUpdateTimerTextView skips null.
            for (OrderListItem item : OrderListAdapter.this.list.getList()) {
                if (item.driverSentOrderAcceptRequest) {
                    TextView progressTextView = spinnerList.get(item.id);
                    setUpdateTimerTextView(item, progressTextView);
                } else {
                    int index = spinnerList.indexOfKey(item.id);
                    if (index >= 0) spinnerList.delete(item.id);
                }
            }
            // Stops ticking once no row is waiting; configureSpinner starts the timer again when
            // one appears.
            if (spinnerList.size() <= 0)
                stop();
        }
    };

    public OrderListAdapter(int parkId, Activity activity) {
        this.activity = activity;
        this.parkId = parkId;
        // Loads the list before the list view first calls getCount, which reads list without a
        // null check.
        updateData();
    }

    public int getCount() {
        return list.size();
    }

    public String getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View oldView, ViewGroup parent) {
        View row = getRowByConvertView(position, oldView);
        if (row != null) {
            try {
                // Guards against the list shrinking between getCount and getView.
                if (list != null && position < list.size()) {
                    OrderListItem item = (OrderListItem) list.getList().get(position);
                    row.setBackgroundResource(getRowDrawable(item, position));
                    TextView mainInfoView = (EclipsingTextView) row.findViewById(R.id.text);
                    // The normal font theme allows three lines of order text; other themes allow
                    // two.
                    mainInfoView.setMaxLines(Preferences.isNormFontTheme() ? 3 : 2);
                    mainInfoView.setText(item.getRowInfo());
                    TextView txtDist = (TextView) row.findViewById(R.id.dist);
                    configureDist(item, txtDist);
                    configureStandartAttribute(item, row);
                    configureAttribute(item, row);
                    SimpleButton fastButton = (SimpleButton) row.findViewById(R.id.btn_fast);
                    configureFastButton(item, fastButton);
                    View progressBar = row.findViewById(R.id.pb_wait_order_sent_accept);
                    TextView progressTextView = (TextView) row.findViewById(R.id.tv_wait_order_sent_accept_time);
                    configureSpinner(item, progressBar, progressTextView);
                }
            } catch (Exception err) {
                // Any failure while binding is logged, the list is reloaded and a redraw is
                // requested. The row is still returned, possibly only partly filled.
                Logger.error(err);
                list = Orders.getParkingOrderList(parkId);
                notifyDataSetChanged();
            }
        }
        return row;
    }

    private int getRowDrawable(OrderListItem item, int position) {
        // For parkId -3 or -4, or an order the crew can get, rows alternate by position: 0 gives
        // sel_row and 1 gives sel_row_gray. Every other order gets sel_row_red.
        return (parkId == -3 || parkId == -4
                || item.crewCanGetOrder) ? (position % 2 == 0 ? R.drawable.sel_row : R.drawable.sel_row_gray)
                : R.drawable.sel_row_red;
    }

    public void notifyDataSetChanged() {
        // Data is reloaded before super, so the getCount and getView calls that follow see the new
        // list.
        updateData();
        super.notifyDataSetChanged();
    }

    private void updateData() {
        list = Orders.getParkingOrderList(parkId);
        fastButtonVisible = ServerSettings.isUseFastGetOrderButton()
                && (parkId >= -1 || parkId == -5);
    }

    private View getRowByConvertView(int position, View oldView) {
        View row = oldView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The listener is attached only when a view is inflated; recycled rows keep it.
            row = inflater.inflate(R.layout.order_list_item, null);
            row.setOnClickListener(onClickListener);
        }
        // The tag is refreshed on every bind because a recycled view moves to another position;
        // onClickListener casts it back to Integer.
        row.setTag(position);
        return row;
    }

    private void configureDist(OrderListItem item, TextView txtDist) {
        // A negative distance means none is known, and the field is also hidden when the server
        // does not sort by distance.
        if (ServerSettings.isSortedByDistance() && item.distFromCrew >= 0.0f) {
            txtDist.setText(item.getDistFromCrewText());
            txtDist.setVisibility(View.VISIBLE);
        } else txtDist.setVisibility(View.GONE);
    }

    private void configureStandartAttribute(OrderListItem item, View row) {
        boolean orderInArea = Core.isCarsInParkingByParkId(parkId);
        ArrayList<OrderListItem.StandardAttribute> standardAttributes =
                item.getStandardAttribute(orderInArea);
        for (int c = 0; c < iconsViewId.length; c++) {
            ImageView img = (ImageView) row.findViewById(iconsViewId[c]);
            // For example, with three attributes, img_1 to img_3 are shown and img_4 to img_7 are
            // set to GONE.
            if (c < standardAttributes.size()) {
                img.setImageResource(standardAttributes.get(c).littleIcoId);
                img.setVisibility(View.VISIBLE);
            } else
                img.setVisibility(View.GONE);
        }
    }

    private void configureAttribute(OrderListItem item, View root) {
        LinearLayout attributes = (LinearLayout) root.findViewById(R.id.attributes);
        // Cleared first because a recycled row still holds the chips of its previous order.
        attributes.removeAllViews();
        for (Attribute attr : item.getAttributes()) {
            // Only attributes that have a short name get a chip.
            if (attr.isExistShortName())
                attributes.addView(new AttributeView(activity, attr));
        }
    }

    private void configureFastButton(OrderListItem item, SimpleButton fastButton) {
        boolean fastBtnVisible;
        // The tag is set for both branches, since both click listeners read it.
        fastButton.setTag(item);
        // A driver not on an order gets a button that takes the order directly. Otherwise the
        // button queues the order, and it shows only when the server allows a queue and the item
        // can be queued.
        if (Core.isNotOnOrder()) {
            fastBtnVisible = fastButtonVisible && item.isCanGetOrder() && !item.isRealPrior;
            fastButton.setText(Orders.getFastGetOrderButtonText(activity, item));
            fastButton.setOnClickListener(fastBtnClickListener);
        } else {
            fastBtnVisible = fastButtonVisible && ServerSettings.getQueueOrdersCount() > 0
                    && item.isCanPutOrdersInQueue() && item.isCanGetOrder() && !item.isRealPrior;
            fastButton.setText(activity.getString(R.string.into_queue));
            fastButton.setOnClickListener(fastBtnInQueueClickListener);
        }
        fastButton.setVisibility(fastBtnVisible ? View.VISIBLE : View.GONE);
        // Re-enabled here because both click handlers disable the button; the rebind after
        // notifyDataSetChanged makes it tappable again.
        fastButton.setEnabled(true);
    }

    private void configureSpinner(OrderListItem item,
                                  View progressBar, TextView progressTextView) {
        int oldIndex;
        // A recycled TextView may still be registered under its previous order id. Every such
        // entry is removed so the timer never writes another order's countdown into this row.
        while ((oldIndex = spinnerList.indexOfValue(progressTextView)) >= 0)
            spinnerList.removeAt(oldIndex);
        if (ServerSettings.isUseDelayedOrderAcceptOptions()
                && ServerSettings.getTimeDelayedOrderAcceptOptions() > 0
                && item.driverSentOrderAcceptRequest) {
            progressBar.setVisibility(View.VISIBLE);
            // The countdown text stays hidden until setUpdateTimerTextView finds a non-negative
            // number of seconds.
            progressTextView.setVisibility(View.GONE);
            spinnerList.append(item.id, progressTextView);
            setUpdateTimerTextView(item, progressTextView);
            // Started only if it isn't already running, so all waiting rows share one timer.
            if (updateTimer != null)
                if (!updateTimer.isLaunched())
                    updateTimer.startNow();
        } else {
            progressBar.setVisibility(View.GONE);
            progressTextView.setVisibility(View.GONE);
        }
    }

    private void setUpdateTimerTextView(OrderListItem item, TextView textView) {
        if (textView != null) {
            int sec = item.getTimeDelayedOrderFirstAccept();
            // Negative seconds hide the text and unregister the order, which lets the timer stop
            // once none remain.
            if (sec >= 0) {
                textView.setText(String.valueOf(sec));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                spinnerList.delete(item.id);
            }
        }
    }
}
