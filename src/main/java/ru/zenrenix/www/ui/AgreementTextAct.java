/*
 * Shows either the card agreement or the purse agreement, chosen by the "type" extra. Each resume
 * shows a spinner and asks the payment settings to refresh the matching text, which arrives
 * through handler as the "val1" string. A value starting with http is opened externally and this
 * screen closes. Other non-empty text is rendered as HTML in the WebView. An empty value just
 * closes the screen.
 */
package ru.zenrenix.www.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;

public class AgreementTextAct extends CommonAct{

    /**
     * The number value travels as the "type" extra: 0 selects the card agreement and 1 the purse
     * agreement.
     */
    private enum AgreementTypeEnum {
        agreement(0), purse(1);
        public int number;
        AgreementTypeEnum(int num) {
            this.number=num;
        }
    }

    private ProgressDialog indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_info);
    }

    /**
     * Compares the first four characters ignoring case, so both HTTP and https prefixes match.
     * Null or empty input gives false.
     */
    private boolean isWebAddress(String address) {
        return !TextUtils.isEmpty(address) && address.regionMatches(true, 0, "http", 0, 4);
    }

    /**
     * The spinner is closed before branching, so it is gone whichever way the result goes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                String text = msg.getData().getString("val1");

                closeLoadingDialog();

                if (isWebAddress(text)) {
                    Core.openUri(AgreementTextAct.this, text);
                    finish();
                } else if (!TextUtils.isEmpty(text)) {
                    WebView webView = (WebView) findViewById(R.id.webView);
                    // No base URL is passed, so relative links in the text have nothing to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                } else
                    finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        showLoadingDialog();

        // A missing "type" value defaults to 0, the card agreement. An intent without any extras
        // closes the screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("type", 0) == AgreementTypeEnum.agreement.number) {
                PayGateAPI.getSettings().updateCardAgreementText(this, handler);
            } else {
                PayGateAPI.getSettings().updatePurseAgreementText(this, handler);
            }
        } else
            finish();
    }

    private void showLoadingDialog() {
        closeLoadingDialog();
        indicator = new ProgressDialog(this);
        indicator.setMessage(this.getResources().getString(R.string.s_load_settings));
        indicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the spinner, for example with back, abandons the load and closes the screen.
        indicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface indicator) {
                finish();
            }
        });
        indicator.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached.
     * The exception is logged and the reference is cleared either way, so later calls do nothing.
     */
    private void closeLoadingDialog() {
        if (indicator != null) {
            try {
                indicator.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.error(e);
            }
            indicator = null;
        }
    }

    @Override
    protected void onDestroy() {
        closeLoadingDialog();
        super.onDestroy();
    }

    public static void showCardAgreementText(Context context) {
        show(context, AgreementTypeEnum.agreement.number);
    }

    public static void showPurseAgreementText(Context context) {
        show(context, AgreementTypeEnum.purse.number);
    }

    /**
     * A failure to start the screen is logged rather than reported to the caller.
     */
    private static void show(Context context, int type) {
        try {
            Intent intent = new Intent(context, AgreementTextAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type", type);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }
}
