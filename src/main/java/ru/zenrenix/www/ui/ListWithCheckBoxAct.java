/*
 * Shows a dialog-styled list of check boxes bound to the static listActivity list of ListItem
 * objects. Callers use show, which either starts the activity for a result or, if a screen with
 * the same request code is already up, swaps in the new list and asks the running screen to redraw
 * through a Handler. Check box changes write straight into the shared items, so the caller reads
 * the choices from those same objects once the result arrives. isShow and handler are set in
 * onResume and cleared in finish, which is how show knows a screen is already open.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.TMDriverClasses.ListItem;
import ru.zenrenix.www.utils.Logger;

public class ListWithCheckBoxAct extends CommonAct {

    /**
     * Stays -1 until the first show call; together with isShow it identifies which caller's list
     * is on screen.
     */
    private static int requestCode = -1;
    private static boolean isShow;
    /**
     * Shared with callers: each check box change writes into these items, and update closes the
     * activity when this is null.
     */
    public static ArrayList<ListItem> listActivity;

    private static Handler handler;
    /**
     * Read from the intent; when true, canFinish refuses Back until at least one item is checked.
     */
    private boolean isMustSelectOne = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        setContentView(R.layout.list_activity);

        // Without extras the screen keeps the bare layout, with no caption text and no check-all
        // listener.
        if (getIntent().getExtras() == null) {
            return;
        }

        int headerIcon = getIntent().getExtras().getInt("headerIcon");
        String headerText = getIntent().getExtras().getString("headerText");
        isMustSelectOne = getIntent().getExtras().getBoolean("isMustSelectOne", false);

        final TextView caption = (TextView) findViewById(R.id.tv_caption);
        // The caption is hidden only when there is neither an icon nor any header text.
        if ((headerIcon == 0) && (headerText.equals(""))){
            caption.setVisibility(View.GONE);
        } else {
            caption.setVisibility(View.VISIBLE);
            caption.setText(headerText);
            if (headerIcon != 0) {
                caption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(headerIcon), null,
                        null, null);
            } else {
                caption.setCompoundDrawables(null, null, null, null);
            }
        }

        // Toggles the whole list: if any item is unchecked, all become checked, otherwise all
        // become unchecked. For example [true,false] becomes [true,true], and [true,true] becomes
        // [false,false].
        findViewById(R.id.btn_check_uncheck_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean need_check = false;
                for(ListItem li : listActivity) {
                    if (!li.checked) {
                        need_check = true;
                        break;
                    }
                }
                for(ListItem li : listActivity) {
                    li.checked = need_check;
                }
                update();
            }
        });

    }

    @Override
    protected void onResume() {
       super.onResume();

        isShow = true;
        // Recreated on every resume; updateList sends an empty message here so the redraw runs on
        // the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                update();
            }
        };

        update();
    }

    @Override
    public void finish() {
        // Clearing isShow and handler here makes a later show start a new activity instead of
        // updating this one.
        isShow = false;

        // The result is always RESULT_OK with no data; the caller reads the choices from
        // listActivity.
        setResult(RESULT_OK, null);
        handler = null;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canFinish()) {
                finish();
            } else {
                Core.showToast(R.string.err_must_select_one);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Rebuilds every row from the current list, so it reflects both the check-all toggle and a
     * list swapped in by updateList.
     */
    private void update() {
        if (listActivity != null) {
            LinearLayout info = (LinearLayout) findViewById(R.id.list_info);
            info.removeAllViews();
            info.clearAnimation();
            for (int i = 0; i < listActivity.size(); i++) {
                ListItem item = listActivity.get(i);
                LinearLayout ll = getLinearLayout(i, item);
                info.addView(ll);
            }
        } else {
            finish();
        }
    }

    /**
     * Builds one row whose check box carries its list index as a tag. Any exception during setup
     * is logged, and an empty or partly built row is returned.
     */
    private LinearLayout getLinearLayout(final int index, ListItem item) {
        LinearLayout ll  = new LinearLayout(this);
        try {
            CheckBox cb = new CheckBox(this);
            LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

            cb.setLayoutParams(params);
            cb.setGravity(Gravity.CENTER_VERTICAL);
            cb.setEnabled(item.enabled);
            cb.setClickable(item.enabled);
            // The initial state is set before the listener is attached, so it triggers no
            // callback; later user changes do, after the tag exists.
            cb.setChecked(item.checked);
            cb.setSingleLine(true);

            if (Preferences.isDayTheme()) {
                cb.setBackgroundResource(R.drawable.sel_btn_simple_day);
                cb.setTextColor(0xff000000);
            } else {
                cb.setBackgroundResource(R.drawable.sel_btn_simple_night);
                cb.setTextColor(0xfff5f5f5);
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int currentId = (Integer) buttonView.getTag();
                    listActivity.get(currentId).checked = isChecked;
                }
            });
            cb.setTag(index);

            // setCompoundDrawables needs explicit bounds, so the icon is given a fixed 30x50 box.
            if (item.icon > 0) {
                Drawable imgDrawable = getResources().getDrawable(item.icon);
                if (imgDrawable != null) {
                    imgDrawable.setBounds(0, 0, 30, 50);
                }
                cb.setCompoundDrawables(imgDrawable, null, null, null);
            }
            // The leading spaces put a gap between the icon and the name.
            cb.setText("        " + item.name);
            ll.addView(cb);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return ll;
    }

    /**
     * Returns false for a null context, a null or empty list, or any exception. Returns true when
     * the screen is launched or an open one is updated.
     */
    public static boolean show(String headerText, int headerIcon, boolean isMustSelectOne,
                               Activity context, ArrayList<ListItem> list, int rCode) {
        try {
            if ((context == null) || (list == null) || (list.size() <= 0)) {
                return false;
            }

            // The same request code is already on screen, so the list is replaced and redrawn
            // rather than another activity being stacked on top.
            if (isShowed(rCode)) {
                updateList(list);
                return true;
            }

            listActivity = list;
            requestCode = rCode;
            Intent intent = new Intent(context, ListWithCheckBoxAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("headerText", headerText);
            intent.putExtra("headerIcon", headerIcon);
            intent.putExtra("isMustSelectOne", isMustSelectOne);
            context.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    private static void updateList(ArrayList<ListItem> list) {
        try {
            listActivity = list;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static boolean isShowed(int rCode) {
        return (isShow && (requestCode == rCode));
    }

    /**
     * Returns true when isMustSelectOne is false; otherwise it returns true only if some item is
     * checked, so an empty list gives false.
     */
    private boolean canFinish() {
        if(isMustSelectOne) {
            boolean isChecked = false;
            for (ListItem item : listActivity) {
                if (item.checked) {
                    isChecked = true;
                    break;
                }
            }
            return isChecked;
        } else {
            return true;
        }
    }
}
