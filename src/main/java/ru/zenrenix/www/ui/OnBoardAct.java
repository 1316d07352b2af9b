/*
 * Shows live OBD-II vehicle data read over Bluetooth. The search button either stops a running
 * session or starts a Bluetooth device search, and the chosen device starts OBDManager live data.
 * The settings button opens the OBD preferences. While resumed, obdListener receives status and
 * data callbacks from OBDManager and posts the work to the UI thread. There it updates the
 * Bluetooth and OBD status texts and the connect button caption, and adds or refreshes one table
 * row per command id. Finishing destroys OBDManager unless OBD use is enabled in preferences.
 */
package ru.zenrenix.www.ui;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.bluetooth.BluetoothManager;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.obdii.OBDManager;
import ru.zenrenix.www.obdii.ObdCommandJob;
import ru.zenrenix.www.ui.Preferences.OBDPreferencesAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.view.ImgButton;

public class OnBoardAct extends CommonAct implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);

        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on every resume and cleared on pause, so callbacks reach this screen only
        // while it is in the foreground. The caption is re-read here because status changes during
        // a pause were not received.
        OBDManager.getInstance().setObdListener(obdListener);
        updateConnectButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OBDManager.getInstance().setObdListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        // The OBD manager outlives this screen only when the OBD preference is on. Otherwise
        // OBDManager.destroy runs as the screen finishes.
        if(!Preferences.isUseOBD()){
            OBDManager.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_search: {
                search();
                break;
            }
            case R.id.btn_setting:{
                OBDPreferencesAct.show(this);
                break;
            }
        }
    }

    /**
     * All view work is posted with runOnUiThread, so the listener can be invoked from any thread.
     * data is cast to ObdCommandJob before the switch but only read by DATA_UPDATE. Result codes
     * not listed are ignored.
     */
    private ResultListener obdListener = new ResultListener() {
        @Override
        public void onResult(final int resultCode, Object data) {
            final ObdCommandJob job = (ObdCommandJob) data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView bt_status = (TextView) findViewById(R.id.bt_status);
                    TextView obd_status = (TextView) findViewById(R.id.obd_status);
                    switch (resultCode){
                        case OBDManager.BT_CONNECTED: {
                            updateConnectButton();
                            bt_status.setText(R.string.status_bluetooth_connected);
                            break;
                        }
                        case OBDManager.BT_ERROR: {
                            bt_status.setText(getString(R.string.order_str_call_back_state_error).toLowerCase());
                            updateConnectButton();
                            break;
                        }
                        case OBDManager.BT_READY: {
                            updateConnectButton();
                            bt_status.setText(R.string.status_bluetooth_ok);
                            break;
                        }
                        case OBDManager.BT_CONNECTING: {
                            updateConnectButton();
                            bt_status.setText(R.string.status_bluetooth_connecting);
                            break;
                        }
                        case OBDManager.BT_DISABLED: {
                            updateConnectButton();
                            bt_status.setText(R.string.status_bluetooth_disabled);
                            break;
                        }
                        case OBDManager.OBD_DATA: {
                            updateConnectButton();
                            obd_status.setText(R.string.status_obd_data);
                            break;
                        }
                        case OBDManager.OBD_DISCONNECTED: {
                            updateConnectButton();
                            obd_status.setText(R.string.status_obd_disconnected);
                            break;
                        }
                        // DATA_UPDATE and DATA_CLEAR change only the data table and leave the
                        // button caption as it is.
                        case OBDManager.DATA_UPDATE: {
                            stateUpdate(job);
                            break;
                        }
                        case OBDManager.DATA_CLEAR: {
                            clearData();
                            break;
                        }
                    }
                }
            });
        }
    };

    private void search(){
        // One button toggles the session: if connected, live data stops; if not, a device search
        // starts.
        if(OBDManager.isConnect()){
            OBDManager.getInstance().stopLiveData();
        } else {
            BluetoothManager.getInstance().search(this, new ResultListener() {
                @Override
                public void onResult(int resultCode, Object data) {
                    // Result 0 carries the chosen BluetoothDevice, whose address starts live data
                    // with the application context rather than this activity. Result 2 shows a
                    // connection error toast. Other codes do nothing.
                    switch(resultCode){
                        case 0: {
                            BluetoothDevice device = ((BluetoothDevice) data);
                            OBDManager.getInstance().startLiveData(getApplication(), device.getAddress());
                            updateConnectButton();
                            break;
                        }
                        case 2: {
                            Core.showToast(R.string.connection_error);
                            updateConnectButton();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void updateConnectButton(){
        // The caption reflects OBDManager.isConnect() at the moment of the call: the disconnect
        // text while connected, the connect text otherwise.
        int txt = OBDManager.isConnect() ? R.string.disconnect : R.string.connect;
        ((ImgButton)findViewById(R.id.btn_search)).setText(txt);
    }

    private void stateUpdate(ObdCommandJob job){
        Spannable span = job.getCommandDescription(this);
        View vehicle_view = findViewById(R.id.vehicle_view);

        // Rows are keyed by command id through view tags. The first job for an id creates a row,
        // and later jobs with the same id rewrite that row's text, so there is one row per
        // command.
        if(vehicle_view.findViewWithTag(job.getCMDId()) != null){
            ((TextView)vehicle_view.findViewWithTag(job.getCMDId())).setText(span);
        } else{
            addTableRow(job.getCMDId(), span);
        }
    }

    /**
     * Each row holds a single TextView tagged with the command id, which lets stateUpdate find it
     * by tag. Margins are 7 pixels on every side.
     */
    private void addTableRow(String id, Spannable text) {
        TableLayout tl = (TableLayout) findViewById(R.id.data_table);
        TableRow tr = new TableRow(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(7, 7, 7, 7);
        tr.setLayoutParams(params);
        TextView leftTextView = new TextView(this);
        leftTextView.setGravity(Gravity.START);
        leftTextView.setText(text);
        leftTextView.setTag(id);
        tr.addView(leftTextView);
        tl.addView(tr, params);
    }

    private void clearData(){
        TableLayout tl = (TableLayout) findViewById(R.id.data_table);
        // Removing all rows also removes their tags, so the next DATA_UPDATE for any command
        // builds a fresh row.
        tl.removeAllViews();
    }

    public static boolean show(Context c){
        try {
            c.startActivity(new Intent(c, OnBoardAct.class));
            return true;
        } catch (ActivityNotFoundException ex) {
            // Unlike the other screens' show methods, this one logs the failure before returning
            // false.
            Logger.error(ex);
            return false;
        }
    }
}
