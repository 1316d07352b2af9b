/*
 * Stand-in for the 2Can card reader app's API (ru.toucan.api): the result codes the 2Can app
 * answers a payment request with, and their texts. 0 is a payment made, -1 a payment cancelled;
 * any other code is an error.
 */
package ru.toucan.api;

public class APIResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELED = -1;
    public static final int RESULT_BAD_SECURE_CODE = 1;
    public static final int RESULT_BAD_AMOUNT = 2;
    public static final int RESULT_READER_NOT_CONNECTED = 3;
    public static final int RESULT_DECLINED = 4;

    private static final APIResult[] RESULTS = {
            new APIResult(RESULT_OK, "Payment completed"),
            new APIResult(RESULT_CANCELED, "Payment cancelled"),
            new APIResult(RESULT_BAD_SECURE_CODE, "Wrong API secure code"),
            new APIResult(RESULT_BAD_AMOUNT, "Wrong payment amount"),
            new APIResult(RESULT_READER_NOT_CONNECTED, "Card reader is not connected, payment not made"),
            new APIResult(RESULT_DECLINED, "Payment declined"),
    };

    public final int code;
    public final String text;

    private APIResult(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public static APIResult getResult(int code) {
        for (APIResult result : RESULTS)
            if (result.code == code)
                return result;

        return new APIResult(code, "Unknown error " + code);
    }
}
