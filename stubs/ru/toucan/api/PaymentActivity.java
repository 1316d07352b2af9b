/*
 * Stand-in for the 2Can card reader app (package ru.toucan, action "ru.toucan.PAYMENT"), which takes
 * a card payment through its Bluetooth reader and answers its caller with an APIResult code. No
 * reader can be attached here, so after checking the request it answers that the reader is not
 * connected: the payment is never made.
 */
package ru.toucan.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        int amount = request != null ? request.getIntExtra("Amount", 0) : 0;
        String secureCode = request != null ? request.getStringExtra("SecureCode") : null;

        int code;
        if (secureCode == null || secureCode.length() == 0)
            code = APIResult.RESULT_BAD_SECURE_CODE;
        else if (amount <= 0)
            code = APIResult.RESULT_BAD_AMOUNT;
        else
            code = APIResult.RESULT_READER_NOT_CONNECTED;

        Intent answer = new Intent();
        answer.putExtra("ErrorText", APIResult.getResult(code).text);
        setResult(code, answer);
        finish();
    }
}
