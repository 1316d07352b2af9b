/*
 * A payment record filled from one of three sources: a JSON gateway response through the static
 * parse, an APIPaymentResult, or a return Uri whose query holds the payment fields. Each source
 * constructor chains to the default, sets kind from isPrepared, and then parses. The instance
 * parse methods return false and log on failure instead of throwing. status and reasonText, set by
 * parsing or setError, choose the message from getResponseText, and metaData backs the
 * confirmation queries.
 */
package ru.zenrenix.www.misc;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zenrenix.www.PayGate.ConfirmationTypeEnum;
import ru.zenrenix.www.PayGate.MetaData;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.toucan.api.APIPaymentResult;

public class PaymentInfo implements Serializable {

    private final static String API_ID = "id";
    private final static String API_DESCRIPTION = "description";
    private final static String API_AMOUNT = "amount";
    private final static String API_STATUS = "status";
    private final static String API_REASON = "failed_reason";
    private final static int PAY_SYSTEM_TYPE_LIFE_PAY = 1;
    private final static int PAY_SYSTEM_TYPE_2_CAN = 2;
    public String description = "";
    public byte kind = 0;
    public int currency = 643;
    public int paySystemType = PAY_SYSTEM_TYPE_LIFE_PAY;
    public StatusEnum status = StatusEnum.created;
    private String reasonText = "";
    public float amount = 0.0f;
    public String phone = "";
    public String approval = "";
    public String payment = "";
    public String pan = "";
    public int cardType = 100;
    public int date;
    private MetaData metaData;

    public PaymentInfo() {
        description = "";
        date = 0;
        kind = 0;
        currency = 643;
        paySystemType = PAY_SYSTEM_TYPE_LIFE_PAY;
    }

    public PaymentInfo(boolean isPrepared) {
        this();
        // isPrepared gives kind 1; otherwise kind stays 0.
        kind = isPrepared ? (byte) 1 : 0;
    }

    public PaymentInfo(APIPaymentResult aPaymentResult, boolean isPrepared) {
        this(isPrepared);
        this.parse(aPaymentResult);
    }

    public PaymentInfo(Uri data, boolean isPrepared) {
        this(isPrepared);
        this.parse(data);
    }

    @Override
    public boolean equals(Object itemToCompare) {
        if (itemToCompare != null && itemToCompare instanceof PaymentInfo) {
            PaymentInfo item = (PaymentInfo) itemToCompare;
            // Compares payment ids ignoring case; null or another type falls back to Object
            // identity.
            return this.payment.equalsIgnoreCase(item.payment);
        } else return super.equals(itemToCompare);
    }

    /**
     * Expects data.id and data.attributes; if either is missing, the JSONException is logged and
     * null is returned. amount, description, status, failed_reason and top-level meta are all
     * optional.
     */
    public static PaymentInfo parse(Context context, JSONObject responseJSON) {
        try {
            PaymentInfo paymentInfo = new PaymentInfo();
            JSONObject data = responseJSON.getJSONObject("data");
            paymentInfo.payment = data.getString(API_ID);
            JSONObject attributes = data.getJSONObject("attributes");
            if (!attributes.isNull(API_AMOUNT))
                paymentInfo.amount = (float) attributes.getDouble(API_AMOUNT);

            if (!attributes.isNull(API_DESCRIPTION))
                paymentInfo.description = attributes.getString(API_DESCRIPTION);

            paymentInfo.status = StatusEnum.created;
            // An unrecognized status string becomes pending, so the payment still counts as in
            // progress instead of failing the parse.
            try {
                if (!attributes.isNull(API_STATUS))
                    paymentInfo.status = StatusEnum.valueOf(attributes.getString(API_STATUS));
            } catch (IllegalArgumentException e) {
                paymentInfo.status = StatusEnum.pending;
            }
            // Defaults to the internal-error text. A failed_reason that names a ReasonEnum
            // constant is replaced by its resource string, and any other value is shown as
            // received.
            paymentInfo.reasonText = context.getString(ReasonEnum.internal_error.resStringId);
            if (!attributes.isNull(API_REASON)) {
                String reasonText = attributes.getString(API_REASON);
                try {
                    paymentInfo.reasonText = context.getString(ReasonEnum.valueOf(reasonText).resStringId);
                } catch (IllegalArgumentException e) {
                    paymentInfo.reasonText = reasonText;
                }
            }
            if (!responseJSON.isNull("meta"))
                paymentInfo.metaData = MetaData.parse(responseJSON.getJSONObject("meta"));
            return paymentInfo;
        } catch (JSONException err) {
            Logger.error(err);
            return null;
        }
    }

    public boolean parse(APIPaymentResult aPaymentResult) {
        try {
            Logger.info("parse2CanResponse: " + aPaymentResult.Payment);
            // Any missing nested field throws and ends in false, and fields assigned before the
            // failure keep their new values.
            date = Utils.date2UnixTime(aPaymentResult.PaymentInfo.dateTime);
            payment = "" + aPaymentResult.Payment;
            // The amount arrives in hundredths, so 12345 becomes 123.45.
            amount = aPaymentResult.PaymentInfo.Amount.intValue() / 100f;
            currency = 643;
            if (aPaymentResult.AuthorizationCode != null)
                approval = aPaymentResult.AuthorizationCode;
            if (aPaymentResult.PaymentInfo.CardNumber != null)
                pan = aPaymentResult.PaymentInfo.CardNumber;
            if (aPaymentResult.PaymentInfo.Description != null)
                description = aPaymentResult.PaymentInfo.Description;
            if (aPaymentResult.PaymentInfo.CustomerAddress != null)
                phone = aPaymentResult.PaymentInfo.CustomerAddress;

            paySystemType = PAY_SYSTEM_TYPE_2_CAN;

            // Card, approval and phone values are logged only as "***", or as empty when they are
            // empty.
            Logger.info(" pi.approval = " + (approval.isEmpty() ? "" : "***"));
            Logger.info(" pi.pan = " + (pan.isEmpty() ? "" : "***"));
            Logger.info(" pi.date = " + date);
            Logger.info(" pi.payment = " + payment);
            Logger.info(" pi.description = " + description);
            Logger.info(" pi.amount = " + amount);
            Logger.info(" pi.phone = " + (phone.isEmpty() ? "" : "***"));
            return true;
        } catch (Exception err) {
            Logger.error(err);
            return false;
        }

    }

    public boolean parse(Uri data) {
        try {
            Logger.debug("parseLifePayResponse");

            try {
                // Read in its own try so that a failure here doesn't stop the rest of the parse.
                approval = data.getQueryParameter("approval");
            } catch (Exception exc) {
                Logger.error(exc);
            }
            // Without a non-empty pan the method returns false before any other field is touched.
            if (data.getQueryParameter("pan") == null || data.getQueryParameter("pan").equals(""))
                return false;
            pan = data.getQueryParameter("pan");
            // A missing or non-numeric created or amount throws here and is caught below as false,
            // with pan already set.
            date = Integer.parseInt(data.getQueryParameter("created"));
            payment = data.getQueryParameter("number");
            description = data.getQueryParameter("description");
            amount = Float.parseFloat(data.getQueryParameter("amount"));
            // 643 is passed as the fallback for an absent or unparsable currency.
            currency = Utils.str2Int(data.getQueryParameter("currency"), 643);
            paySystemType = PAY_SYSTEM_TYPE_LIFE_PAY;
            return true;
        } catch (Exception err) {
            Logger.error(err);
            return false;
        }
    }

    public String getResponseText(Context context) {
        // created gives a fixed text. success, cancelled and failed fill their pattern with
        // description and amount, and failed also appends reasonText. pending and waiting_confirm
        // give null.
        switch (status) {
            case created:
                return context.getString(R.string.s_payment_success_create);
            case success:
                return formatDescription(context.getString(R.string.s_payment_success));
            case cancelled:
                return formatDescription(context.getString(R.string.s_payment_canceled));
            case failed:
                return formatDescription(context.getString(R.string.s_payment_failed)) + reasonText;
            default:
                return null;
        }
    }

    public boolean isPending() {
        // A freshly created payment also counts as pending.
        return status.equals(StatusEnum.pending) || status.equals(StatusEnum.created);
    }

    public boolean isWaitingConfirm() {
        return status.equals(StatusEnum.waiting_confirm);
    }

    public boolean isUseWebFormConfirm() {
        // metaData is set only by the JSON parse, and only when "meta" is present.
        return status.equals(StatusEnum.waiting_confirm)
                && metaData.confirmation.equals(ConfirmationTypeEnum.WebForm);
    }

    public String getConfirmationPath() {
        return metaData.confirmationPath;
    }

    private String formatDescription(String pattern) {
        return String.format(pattern, description, Utils.amnt2Str(amount));
    }

    public void setError(Context context, String description, float amount, boolean isValidateError) {
        this.description = description;
        this.amount = amount;
        // Stores description and amount, then marks the payment failed with the matching reason.
        setError(context, isValidateError);
    }

    public void setError(Context context, boolean isValidateError) {
        this.status = StatusEnum.failed;
        // A validation error gives the invalid-amount text; anything else gives the internal-error
        // text.
        this.reasonText = isValidateError ? context.getString(ReasonEnum.invalid_amount.resStringId) :
                context.getString(ReasonEnum.internal_error.resStringId);
    }

    /**
     * Constant names must match the server's status strings, because parse uses valueOf on them;
     * renaming one breaks that mapping.
     */
    private enum StatusEnum {
        created,
        pending,
        waiting_confirm,
        success,
        failed,
        cancelled
    }

    /**
     * Names must match failed_reason codes for valueOf; the last three codes share one
     * system-error string.
     */
    private enum ReasonEnum {
        insufficient_funds(R.string.s_reason_insufficient_funds),
        payment_cancelled(R.string.s_reason_payment_cancelled),
        invalid_token(R.string.s_reason_invalid_token),
        internal_error(R.string.s_reason_internal_error),
        day_limit_exceeded(R.string.s_reason_day_limit_exceeded),
        invalid_amount(R.string.s_reason_invalid_amount),
        bisys_error(R.string.s_reason_system_error),
        unknown_paymaster_error(R.string.s_reason_system_error),
        unexpected_stripe_error(R.string.s_reason_system_error);

        int resStringId;

        ReasonEnum(int resStringId) {
            this.resStringId = resStringId;
        }
    }
}
