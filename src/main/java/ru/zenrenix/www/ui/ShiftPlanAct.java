/*
 * Lists the shifts planned for one day and lets the driver step to the previous or next day or
 * pick a date. Each request goes to ShiftManager together with this screen's handler, and a
 * loading dialog stays open until the handler closes it and refreshes the list and date caption.
 * Tapping a shift's button closes this screen and hands the purchase to ShiftManager, which opens
 * the current-shift screen.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.zenrenix.www.LoadingDialog;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.utils.DialogMsg;

public class ShiftPlanAct extends CommonListAct {
    private ShiftList shiftList;
    /**
     * Runs when ShiftManager answers a date request; it closes the same ShiftPlan loading dialog
     * that showLoadingDialog opened and redraws with the newly loaded list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            LoadingDialog.getInstance(LoadingDialog.DialogType.ShiftPlan).close();
            update();
        }
    };

    private View.OnClickListener buyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the shift id set in configureView.
            int shiftID = (int) v.getTag();
            buy(shiftID);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controls are wired after the base onCreate so the content layout and its buttons already
        // exist.
        setControl();
        setAnimBlink();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        update();
    }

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
        if (shift == null) {
            return;
        }

        TextView tvText = (TextView) view.findViewById(R.id.text);

        tvText.setMaxLines(8);
        tvText.setText(shift.getTextForPlanShift(this));

        Button btn_buy = (Button) view.findViewById(R.id.button);

        // A shift costing 0 shows the get label and an OK icon; any other cost shows the buy label
        // and icon.
        btn_buy.setText(shift.cost == 0 ? R.string.get_shift : R.string.s_buy);
        btn_buy.setTag(shift.shiftID);
        btn_buy.setOnClickListener(buyOnClickListener);
        btn_buy.setCompoundDrawablesWithIntrinsicBounds(0, shift.cost == 0 ? R.drawable.ic_ok
                : R.drawable.ic_buy, 0, 0);
    }

    @Override
    protected int getListCount() {
        // Counts ShiftManager's current plan list rather than the cached shiftList.
        return ShiftManager.getPlanShifts().size();
    }

    @Override
    public void update() {
        // The list is cached before the base update so rows and the date caption come from the
        // same data.
        shiftList = ShiftManager.getPlanShifts();
        super.update();

        TextView tvText = (TextView) findViewById(R.id.tv_statText);

        // Caption shows the date of the list now displayed.
        tvText.setText(shiftList.getPlanDateText(this));
    }

    private void setControl() {
        View btnPrev = findViewById(R.id.prevBtn);

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The neighbouring day is computed from shiftList, so update must already have
                // loaded it.
                ShiftManager.requestPlanShiftsByDate(shiftList.getPrevDay(), handler);
                showLoadingDialog();

                // Slide direction matches navigation: left for the previous day, right for the
                // next.
                setAnimInLeft();
            }
        });

        View btnNext = findViewById(R.id.nextBtn);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShiftManager.requestPlanShiftsByDate(shiftList.getNextDay(), handler);
                showLoadingDialog();

                setAnimInRight();
            }
        });

        View btnDatePik = findViewById(R.id.btn_select_date);

        btnDatePik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();

                setAnimBlink();
            }
        });
    }

    private void showDatePickerDialog() {
        new DialogMsg(ShiftPlanAct.this).showDatePicker(R.string.s_select_date,
                new DialogMsg.IDialogDatePickerListener() {
                    @Override
                    public void onResult(boolean isClickYes, int days) {
                        if (isClickYes) {
                            // The day value from the picker is passed straight through; a
                            // cancelled picker sends no request and opens no dialog.
                            ShiftManager.requestPlanShiftsByDate(days, handler);
                            showLoadingDialog();
                        }
                    }
                });
    }

    private void buy(int shiftID) {
        // This screen closes first, then the buy request goes out and the bought shift id is
        // recorded in ShiftManager.
        finish();
        ShiftManager.buyShiftAndOpenCurrentShiftAct(shiftID);
        ShiftManager.setPlanShiftBuyingId(shiftID);
    }

    private void showLoadingDialog() {
        // LoadingDialog keeps one instance per type, so the handler can close it without a
        // reference.
        LoadingDialog.getInstance(LoadingDialog.DialogType.ShiftPlan).show(this);
    }

    /**
     * REORDER_TO_FRONT reuses a running instance, which refreshes in onNewIntent; returns false
     * when the activity cannot be started.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, ShiftPlanAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.shifts_plan;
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
