/*
 * Builds a pop-up menu strip for a CommonAct screen whose rows are CommonMenuItem objects, one per
 * action. The items sit in a fixed list, and that list order is the on-screen order. Each item
 * inflates its own row when it is constructed, but the rows are attached to a scroll container
 * only the first time the panel is shown. Every show re-runs update on each item, so labels,
 * enabled state and visibility follow the current global state read from Core, ServerSettings,
 * Preferences, ShiftManager and others. Tapping a row runs that item's onClick and then hides the
 * panel.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.CrewStates;
import ru.zenrenix.www.NavigatorManager;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.ui.AboutApplicationAct;
import ru.zenrenix.www.ui.CommonAct;
import ru.zenrenix.www.ui.NewsListAct;
import ru.zenrenix.www.ui.OnBoardAct;
import ru.zenrenix.www.ui.PhotoListAct;
import ru.zenrenix.www.ui.Preferences.PreferencesAct;
import ru.zenrenix.www.ui.SetCrewStateAct;
import ru.zenrenix.www.utils.Logger;

public class MenuPanel extends LinearLayout {

    /**
     * The hosting screen comes from a cast of the constructor's Context, so the panel works only
     * inside a CommonAct; each item copies this field in its constructor.
     */
    private CommonAct activity;
    /**
     * Stays true until createMenuPanel has attached the rows, which keeps the same row views from
     * being added a second time.
     */
    private boolean notCreatePanel = true;

    private List<CommonMenuItem> menuItems;

    public MenuPanel(Context context) {
        super(context);
        create(context);
    }

    public MenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public boolean isShow() {
        return this.getVisibility() == View.VISIBLE;
    }

    private void create(Context context) {
        // Must be set before the items below are built, because each CommonMenuItem constructor
        // reads menuPanel.activity to inflate its row.
        this.activity = (CommonAct) context;
        menuItems = new ArrayList<>();
        // List order is display order: BorderItem is the top row and ExitItem the bottom one.
        Collections.addAll(menuItems,
                new BorderItem(this),
                new MyPriorItem(this),
                new InQueueItem(this),
                new NavigatorItem(this),
                new SetStateItem(this),
                new PhotoInspectionItem(this),
                new StartShiftItem(this),
                new ShiftItem(this),
                new DispCallItem(this),
                new ProfileItem(this),
                new OrderHistItem(this),
                new OnBoardItem(this),
                new NewsItem(this),
                new SettingsItem(this),
                new AboutAppItem(this),
                new ExitItem(this));
        // Starts the panel as GONE; the view tree is built later, by the first show.
        this.hide();
    }

    /**
     * Toggles on the current visibility: a VISIBLE panel is hidden, and any other state (GONE or
     * INVISIBLE) leads to show.
     */
    public void showOrHide() {
        if (isShow())
            hide();
        else
            show();
    }

    public void hide() {
        try {
            // A failure to start the animation is only logged, so the visibility change below
            // still happens.
            startAnimation(Core.getOutPopupBottomAnimation());
        } catch (Exception e) {
            Logger.error(e);
        }
        setVisibility(GONE);
    }

    private void show() {
        // Rows are attached only once; later shows reuse the same views.
        if (notCreatePanel)
            createMenuPanel();

        // Refreshed on every show rather than once, because each item's label, enabled flag and
        // visibility depend on state that can change while the panel is hidden.
        updateMenuItems();

        try {
            startAnimation(Core.getInPopupBottomAnimation());
        } catch (Exception e) {
            Logger.error(e);
        }
        setVisibility(VISIBLE);
    }


    private void createMenuPanel() {
        notCreatePanel = false;
        // A ScrollView that fills the panel holds a vertical LinearLayout whose height wraps its
        // rows, so a long menu scrolls instead of being cut off.
        ScrollView scrollView = new ScrollView(this.activity);
        scrollView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(scrollView);
        scrollView.addView(linearLayout);

        // Items that are currently hidden are still added here; update later switches their rows
        // to GONE.
        for (CommonMenuItem item : menuItems)
            linearLayout.addView(item.getRow());
    }

    private void updateMenuItems() {
        for (CommonMenuItem item : menuItems)
            item.update();
    }

    /**
     * Base for one menu action. It holds the inflated row and a string resource id for the label,
     * and its defaults are enabled and visible; subclasses override these with their own
     * conditions and supply onClick.
     */
    abstract class CommonMenuItem {

        private View row;

        private final int title;
        protected CommonAct activity;
        MenuPanel menuPanel;

        CommonMenuItem(MenuPanel menuPanel, int title) {
            this.title = title;
            this.activity = menuPanel.activity;
            this.menuPanel = menuPanel;

            // Runs inside the constructor, so the row already exists when createMenuPanel asks for
            // it.
            сreateViewItem();
        }

        public View getRow() {
            return row;
        }

        private void сreateViewItem() {
            row = activity.getLayoutInflater().inflate(R.layout.menu_row, null);
            // The item is stored as the row's tag, which lets the shared click handler find which
            // item was tapped.
            row.setTag(this);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CommonMenuItem) view.getTag()).onClick();
                    // The panel closes after every action, once onClick has returned.
                    menuPanel.hide();
                }
            });
        }

        /**
         * Pushes the item's current state into its row: the label comes from toString, the enabled
         * flag goes to both the text view and the row, and the row becomes GONE instead of VISIBLE
         * when isVisible is false.
         */
        public void update() {

            TextView textView = (TextView) row.findViewById(R.id.text);
            // Uses toString, so a subclass that overrides it changes the label shown.
            textView.setText(this.toString());

            row.findViewById(R.id.text).setEnabled(isEnable());
            row.setEnabled(isEnable());

            row.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
        }

        @Override
        public String toString() {
            // The default label is the string resource passed to the constructor.
            return activity.getString(title);
        }

        public boolean isEnable() {
            return true;
        }

        public boolean isVisible() {
            return true;
        }

        public abstract void onClick();
    }

    // region MenuPanel Items

    private class ExitItem extends CommonMenuItem {

        ExitItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_exit);
        }

        @Override
        public void onClick() {
            // Opens the activity's managed dialog with id 1; nothing is closed directly here.
            activity.showDialog(1);
        }
    }

    private class OnBoardItem extends CommonMenuItem {

        OnBoardItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.on_board_computer);
        }

        @Override
        public boolean isVisible() {
            return Preferences.isUseOBD();
        }

        @Override
        public void onClick() {
            OnBoardAct.show(activity);
        }
    }

    private class AboutAppItem extends CommonMenuItem {

        AboutAppItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_about_app);
        }

        @Override
        public void onClick() {
            AboutApplicationAct.show(activity);
        }
    }

    private class SettingsItem extends CommonMenuItem {

        SettingsItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_setting);
        }

        @Override
        public void onClick() {
            PreferencesAct.show(activity);
        }
    }

    private class NewsItem extends CommonMenuItem {

        NewsItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_news);
        }

        @Override
        public void onClick() {
            NewsListAct.show(activity);
        }
    }

    private class OrderHistItem extends CommonMenuItem {

        OrderHistItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_orders_hist);
        }

        @Override
        public boolean isVisible() {
            return ServerSettings.isUseOrdersHistory();
        }

        @Override
        public boolean isEnable() {
            // Requires a successful auth and no driver block; the same pair gates most of the
            // order- and shift-related items below.
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public void onClick() {
            Orders.sendOrdersHistoryReqToday(activity);
        }
    }

    private class ProfileItem extends CommonMenuItem {

        ProfileItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_profile);
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth();
        }

        @Override
        public void onClick() {
            Core.showProfile(activity);
        }
    }

    private class DispCallItem extends CommonMenuItem {

        DispCallItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_disp_call);
        }

        @Override
        public boolean isVisible() {
            // Shown if either Core.isNotEmptyDispPhone or the taximeter data's
            // isCanCallCreatorTaxiPhone is true.
            return Core.isNotEmptyDispPhone() || Core.getTaximeterData().isCanCallCreatorTaxiPhone();
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public void onClick() {
            Core.makeDispCall(activity);
        }
    }

    private class ShiftItem extends CommonMenuItem {

        ShiftItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_shift);
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public void onClick() {
            ShiftManager.showShiftsAct(activity);
        }

        @Override
        public boolean isVisible() {
            return ServerSettings.isVisibleShift();
        }
    }

    private class StartShiftItem extends CommonMenuItem {

        StartShiftItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_start_shift);
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public boolean isVisible() {
            return ShiftManager.isVisibleStartFinish();
        }

        @Override
        public void onClick() {
            // The same row starts or selects a shift when the driver is off shift and ends the
            // shift when on it; toString keeps the label in step with this.
            if (!ShiftManager.getOnShift())
                ShiftManager.startOrSelectShift();
            else
                ShiftManager.offShift();
        }

        public String toString() {
            // The label is chosen again on each update: while getOnShift is true the row reads the
            // stop-shift string.
            return activity.getString(ShiftManager.getOnShift() ? R.string.menu_stop_shift : R.string.menu_start_shift);
        }
    }

    private class PhotoInspectionItem extends CommonMenuItem {

        PhotoInspectionItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_photo_inspection);
        }

        @Override
        public boolean isVisible() {
            return PhotoStorage.getInstance().isUsePlan();
        }

        @Override
        public void onClick() {
            PhotoListAct.show(activity);
        }

        public String toString() {
            // Two-line label: the fixed title, then a status line from PhotoStorage.
            return super.toString() + "\n" + PhotoStorage.getInstance().getTextForMenu(activity);
        }
    }

    private class SetStateItem extends CommonMenuItem {

        SetStateItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_set_shift);
        }

        @Override
        public boolean isEnable() {
            // All five conditions must hold. isTaximeterNotNull is checked first, so
            // getTaximeterData is reached only when it is true. The order state must be none, so
            // this item is disabled during an order.
            return Core.isTaximeterNotNull()
                    && ShiftManager.getOnShift()
                    && Core.getSuccessAuth()
                    && !Core.getDriverBlock()
                    && Core.getTaximeterData().getOrderState().isNone();
        }

        @Override
        public void onClick() {
            SetCrewStateAct.show(activity);
        }
    }

    private class NavigatorItem extends CommonMenuItem {

        NavigatorItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_navigation);
        }

        @Override
        public boolean isVisible() {
            return Preferences.isUseNavigator();
        }

        @Override
        public void onClick() {
            // Starts the navigator with a null target, false and an order state of None.
            NavigatorManager.startNavigator(activity, null, false, Enums.OrderState.None);
        }
    }

    private class InQueueItem extends CommonMenuItem {

        InQueueItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_in_queue);
        }

        @Override
        public boolean isVisible() {
            // Shown only while the queue order list has at least one entry.
            return !Orders.getQueueOrderList().isEmpty();
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public void onClick() {
            // Passes the fixed value -4 to openOrdersListAct; MyPriorItem passes -3 instead.
            Orders.openOrdersListAct(-4, activity);
        }
    }

    private class MyPriorItem extends CommonMenuItem {

        MyPriorItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_my_prior);
        }

        @Override
        public boolean isVisible() {
            return !ServerSettings.isDontShowParks();
        }

        @Override
        public boolean isEnable() {
            return Core.getSuccessAuth() && !Core.getDriverBlock();
        }

        @Override
        public void onClick() {
            Orders.openOrdersListAct(-3, activity);
        }
    }

    private class BorderItem extends CommonMenuItem {

        BorderItem(MenuPanel menuPanel) {
            super(menuPanel, R.string.menu_border);
        }

        @Override
        public boolean isVisible() {
            // Visible only when both the server-side border setting and Core.connectionConfirmed
            // are true.
            return ServerSettings.isUseBorder() && Core.connectionConfirmed;
        }

        @Override
        public boolean isEnable() {
            // Enabled only when taximeter data is present, there is no current order, the crew
            // system state is neither not-available nor on-order, and a shift is open. The null
            // check short-circuits before getTaximeterData is called.
            return Core.isTaximeterNotNull()
                    && Core.getTaximeterData().getOrderState() == Enums.OrderState.None
                    && CrewStates.getCurrentCrewSystemState() != CrewState.SYSTEM_STATE_NOT_AVAIL
                    && CrewStates.getCurrentCrewSystemState() != CrewState.SYSTEM_STATE_ON_ORDER
                    && ShiftManager.getOnShift();
        }

        @Override
        public void onClick() {
            Core.showSelectBorederType(activity);
        }
    }

    // endregion
}
