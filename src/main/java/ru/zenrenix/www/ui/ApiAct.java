/*
 * Carries a request to an external payment app. show packs the target intent and request code as
 * extras, and onResume launches that intent for a result. onActivityResult passes recognised
 * payment results to PaymentInfoStorage and then closes the screen. The "intent" extra is removed
 * and the intent cleared right after launching, so a later resume finishes instead of launching
 * again.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.PaymentInfoStorage;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;

public class ApiAct extends Activity {

    /**
     * Set once a payment result has been handled, so any later resume finishes instead of
     * relaunching.
     */
    private boolean isResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);
    }

    @Override
    protected void onResume() {
        Logger.info("ApiAct isIntentExist " + isIntentExist() + " isResult " + isResult);
        super.onResume();

        if (isIntentExist() && !isResult) {
            Intent intent = (Intent) getIntent().getExtras().get("intent");
            int requestCode = getIntent().getExtras().getInt("requestCode");
            try {
                Logger.info("ApiAct startActivityForResult " + intent + " requestCode " + requestCode);
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // A missing target app shows a toast and closes the screen; the extras are cleared as usual.
                Core.showToastLong(String.format(Core.getString(R.string.err_app_not_found), "2Can"), 0);
                finish();
            }
            getIntent().getExtras().remove("intent");
            setIntent(null);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info("ApiAct requestCode " + requestCode + " resultCode " + resultCode);
        // Only these two request codes are forwarded to PaymentInfoStorage. Any other result just
        // closes the screen.
        switch (requestCode) {
            // 2Can payment request codes
            case 1052688:
            case 1052689:
                PaymentInfoStorage.response2Can(requestCode, resultCode, data);
                isResult = true;
                break;
        }

        finish();
    }

    /**
     * Both keys must be present; an intent carrying only one of them makes onResume finish.
     */
    private boolean isIntentExist() {
        return getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("intent")
                && getIntent().getExtras().containsKey("requestCode");
    }

    public static boolean show(Context context, Intent intent, int requestCode) {
        try {
            Intent showIntent = new Intent(context, ApiAct.class);
            showIntent.putExtra("intent", intent);
            showIntent.putExtra("requestCode", requestCode);
            context.startActivity(showIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
