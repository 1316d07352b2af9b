/*
 * Shows the shift history list from ShiftManager, one row per shift with its history text and a
 * return button. The button appears only for shifts that allow returning, and a long press passes
 * the shift id from its tag to ShiftManager.sellShift. While resumed, the activity registers a
 * handler with ShiftManager so any message refreshes the list, and unregisters it on pause.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.view.AnimLongClickView;
import ru.zenrenix.www.view.ImgButton;

public class ShiftHistAct extends CommonListAct {
    private ShiftList shiftList;

    /**
     * The message content is ignored; every message simply refreshes the list.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            update();
        }
    };

    /**
     * Returning needs a long press, not a tap; the tag holds the row's shiftID.
     */
    private View.OnLongClickListener sellOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ShiftManager.sellShift((Integer) view.getTag());
            return true;
        }
    };

    @Override
    protected Object getListItem(int positionFromTop) {
        return shiftList.get(positionFromTop);
    }

    @Override
    protected void onClickItem(int listCellNumber, View v) {

    }

    @Override
    protected void configureView(int positionFromTop, View view) {
        Shift shift = (Shift) getListItem(positionFromTop);
        // A missing shift leaves the row as it was.
        if (shift == null) {
            return;
        }

        TextView tvText = (TextView) view.findViewById(R.id.text);

        tvText.setMaxLines(8);
        tvText.setText(shift.getTextForHist(this));

        ImgButton btn_sell = (ImgButton) view.findViewById(R.id.button);

        // Links the button to the top-level view that plays the long-press animation.
        btn_sell.setAnimView((AnimLongClickView) findViewById(R.id.topmostView));
        btn_sell.setText(R.string.s_return);
        btn_sell.setTag(shift.shiftID);
        btn_sell.setOnLongClickListener(sellOnLongClickListener);
        btn_sell.setVisibility(shift.isCanSellShiftHist() ? View.VISIBLE : View.GONE);
        btn_sell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
    }

    @Override
    protected int getListCount() {
        // Counts the list ShiftManager returns now, not the cached shiftList.
        return ShiftManager.getHistList().size();
    }

    @Override
    public void update() {
        // The list is refreshed before the base update so the rows read the new data.
        shiftList = ShiftManager.getHistList();
        super.update();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShiftManager.setUpdateHandlerHistAct(updateHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering on pause stops ShiftManager from refreshing a screen that is not visible.
        ShiftManager.setUpdateHandlerHistAct(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        update();
    }


    /**
     * REORDER_TO_FRONT brings an existing instance forward, which then refreshes in onNewIntent;
     * returns false when the activity cannot be started.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, ShiftHistAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.shifts_hist;
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.simple_list_row_with_button;
    }

    @Override
    protected int getTextNotDataResource() {
        return R.string.s_not_shift;
    }

}
