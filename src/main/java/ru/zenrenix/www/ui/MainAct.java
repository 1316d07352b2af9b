/*
 * Entry screen that shows a loading layout while it secures location and storage permissions and,
 * on Android M and later, the draw-over-other-apps permission, then passes its launch extras to
 * Core.startService. When permissions are not yet settled, the service is started later from
 * onRequestPermissionsResult, from onActivityResult or from the overlay dialog's cancel choice.
 * After the first pause, any later resume opens the park list while the service exists and the app
 * is not closed. It also places phone calls, keeping the number while the call permission is
 * requested. The process is killed when the activity is destroyed for any reason other than a
 * configuration change.
 */
package ru.zenrenix.www.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.PaymentInfoStorage;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class MainAct extends Activity {

    private static final int REQUEST_PERMISSION_CALL = 609;
    private static final int REQUEST_BASE_PERMISSION = 608;
    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 10101;
    /**
     * Holds the number to dial while the call permission request is pending; it is cleared once a
     * non-empty result arrives.
     */
    private String number = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        // With &&, the overlay check runs only when the base permissions are already held; if
        // either check returns false, the service is started later from a callback.
        if ((requestPermission() && checkDrawOverlayPermission())){
            startService(getIntent().getExtras());
        }
    }

    /**
     * Static, so it survives activity recreation within the process; onPause sets it.
     */
    private static boolean secondStart;
    @Override
    protected void onResume() {
        super.onResume();
        // Opens the park list only on resumes that follow a pause, and only while the service
        // exists and the app is not marked closed.
        if (secondStart & (Core.getTMService()!= null) && !Core.isClosedApp()) {
            ParkListAct.show(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Passes the intent data to PaymentInfoStorage; any exception is only logged, so the
            // extras below are still stored.
            PaymentInfoStorage.responseLifePay(intent.getData());
        } catch (Exception e) {
            Logger.error(e);
        }
        if ((intent != null) && (intent.getExtras() != null)) {
            Core.setMainActBundle(intent.getExtras());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        secondStart = true;
    }

    @Override
    protected void onStart() {
        Core.setMainActivity(this);
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Killing the process ends all static state with it; configuration changes are skipped so
        // that rotating the screen does not end the app.
        if (!isChangingConfigurations())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
           return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts the service whatever the result code, so it runs whether or not the overlay
        // permission was granted.
        if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE) {
               startService(getIntent().getExtras());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_BASE_PERMISSION){
            // The three results follow the order of the array in requestPermission; all three must
            // be granted, or the application is closed.
            if ((grantResults.length > 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                startService(getIntent().getExtras());
            } else {
                Core.closeApplication();
            }
        } else if (requestCode == REQUEST_PERMISSION_CALL){
            // An empty result array leaves number as it was.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(number);
                }
                number = null;
            }
        }
    }

    public boolean notPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Returns true when all three permissions are held; otherwise it requests all three at once
     * and returns false.
     */
    private boolean requestPermission() {
        if (notPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                notPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                notPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BASE_PERMISSION);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Posts to a Handler created on the calling thread, so Core.startService runs on a later pass
     * of that looper instead of inside the current callback.
     */
    private void startService(final Bundle bundle) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Core.startService(MainAct.this, bundle);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Without CALL_PHONE, the number is stored and dialed from onRequestPermissionsResult if the
     * permission is granted.
     */
    public void call(String number){
        try {
            Logger.info("call " + number);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                this.number = number;
                Logger.info("requestPermissions ");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
            } else {
                makeCall(number);
            }
        } catch (Exception e) {
            Logger.error(e);
            this.number = null;
        }
    }
    /**
     * Returns silently on empty input or when Utils.getValidNumberPhone gives an empty result.
     * ACTION_CALL dials directly, and NEW_TASK is added because the call is started from the
     * application context.
     */
    private void makeCall(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        String phone = Utils.getValidNumberPhone(phoneNumber);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        Uri uri = Uri.parse(getString(R.string.tel) + phone);
        Intent intent = new Intent(Intent.ACTION_CALL)
                .setData(uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Below M it returns true. Otherwise, without the permission, it shows a dialog and returns
     * false: OK opens the system settings, with the answer handled in onActivityResult, while
     * Cancel starts the service anyway.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { 
            return true;
        }
        if (!Settings.canDrawOverlays(this)) {
            DialogMsg dialogMsg = new DialogMsg(this);
            dialogMsg.showMessageWithOkAndCancel(R.string.attention,
                    getString(R.string.screen_overlay_turned_off),
                    R.string.btn_setting,
                    new DialogMsg.IDialogQuestionListener() {
                        @Override
                        public void onResult(boolean isOk) {
                            if (isOk) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION_CODE);
                            } else {
                                startService(getIntent().getExtras());
                            }

                        }
                    }

            );
            return false;
        } else {
            return true;
        }
    }
}
