/*
 * Runs a small floating overlay window that shows the taximeter's running sum on a coloured
 * background. It inflates its layout into the frame and places itself at a position read from
 * preferences. On each data message it picks the background colour from the request code and the
 * text from the bundle's "text" entry. Tapping it calls Core.showTMDriver, and closing it stores
 * the window's x and y so that getParams reopens it at the same place.
 */
package ru.zenrenix.www.standout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.utils.Logger;

public class StandOutTaximeter extends StandOutWindow{
    /**
     * Each state pairs the request code sent by StandOutWrapper with the colour resource painted
     * behind the text.
     */
    public enum TaximeterStateWindowEnum{
        start(0, R.color.c_translucent_green),
        stop(1, R.color.c_translucent_yelloo),
        pause(2, R.color.c_translucent_red)
        ;

        TaximeterStateWindowEnum(int aNumber, int aColor){
            number = aNumber;
            color = aColor;
        }

        private int number;
        private int color;

        public int getNumber(){
            return number;
        }

        public int getColor(){ return color;}

        /**
         * Finds the state by a linear search over the values; any code other than 0, 1 or 2 falls
         * back to start rather than failing.
         */
        public static TaximeterStateWindowEnum parseOf(int aValue){
            for(TaximeterStateWindowEnum item: TaximeterStateWindowEnum.values()){
                if(item.number == aValue){
                    return item;
                }
            }

            return TaximeterStateWindowEnum.start;
        }
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.icon;
    }

    @Override
    public void createView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stand_out_taximeter, frame, true);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Reads the keys written in onClose; before any position has been stored, x defaults to
        // Integer.MIN_VALUE and y to 0.
        return new StandOutLayoutParams(id, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Preferences.getInt("StandOutTaximeter.x", Integer.MIN_VALUE), Preferences.getInt("StandOutTaximeter.y", 0));
    }

    @Override
    public int getFlags(int id) {
        // Adds these flags to the base flags instead of replacing them.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | StandOutFlags.FLAG_WINDOW_NOTIFICATION_DISABLE;
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.onReceiveData(id, requestCode, data, fromCls, fromId);

        Window w = getWindow(id);
        // Needs both a bundle and a live window; otherwise the message is dropped after the base
        // handling.
        if(data != null && w != null) {
            TaximeterStateWindowEnum state = TaximeterStateWindowEnum.parseOf(requestCode);
            setColorInLayout(w, state.getColor());
            setText(w, data.getString("text"));
        }
    }

    @Override
    public void onTap(int id, Window window, View view, MotionEvent event) {
        Core.showTMDriver();
    }

    @Override
    public boolean onClose(int id, Window window) {
        // Errors while storing the position are only logged, so super.onClose still runs and the
        // window still closes.
        try {
            Preferences.setValue("StandOutTaximeter.x",
                    window.originalParams.x);
            Preferences.setValue("StandOutTaximeter.y",
                    window.originalParams.y);
        } catch (Exception e) {
            Logger.error(e);
        }

        return super.onClose(id, window);
    }

    private void setColorInLayout(Window aWindow, int aColorId) {
        // Both view lookups tolerate a missing id and then do nothing.
        final View layout = aWindow.findViewById(R.id.layout);
        if(layout != null) {
            layout.setBackgroundColor(getResources().getColor(aColorId));
        }
    }

    private void setText(Window aWindow, String aText){
        final TextView text = (TextView) aWindow.findViewById(R.id.tv_text);
        if(text!=null){
            text.setText(aText);
        }
    }
}
