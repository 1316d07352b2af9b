/*
 * Holds payment-gateway settings read from a server JSON object, and lazily fetches and caches the
 * card and purse agreement texts. parse builds an instance from the object's "attributes" member
 * and keeps the defaults for any key that is absent or null. The two update methods deliver text
 * to an Android Handler. A cached text is posted at once; otherwise one request fetches both
 * texts, posts the requested one and caches both for later calls.
 */
package ru.zenrenix.www.PayGate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zenrenix.www.utils.Utils;

public class PayGateSettings {
    String currency = "RUB";
    private PaymentSystem paymentSystem = PaymentSystem.None;
    private double paymentComissionPercent = 0;
    private ConfirmationTypeEnum registerCardType = ConfirmationTypeEnum.WebForm;
    /**
     * Zero is the default, and BankCardStorage.isCanAddCard treats any value of zero or below as
     * no card limit.
     */
    private int cardLimit = 0;
    private boolean useAgreement = false;
    private String agreementName = "";
    private String cardAgreementText = "";
    private String accountRegistrationText = "";
    private String purseAgreementText = "";

    private PayGateSettings() {}

    public boolean isUseAgreement() {
        return useAgreement;
    }

    public int getCardLimit() {
        return cardLimit;
    }

    public PaymentSystem getPaymentSystem() {
        return paymentSystem;
    }

    public double getPaymentComissionPercent() {
        return paymentComissionPercent;
    }

    public ConfirmationTypeEnum getRegisterCardType() {
        return registerCardType;
    }

    public String getAgreementName() {
        return this.agreementName;
    }

    public String getAccountRegistrationText() {
        return this.accountRegistrationText;
    }

    /**
     * A cached text is posted directly. While the cached text counts as empty by Utils.isEmpty,
     * each call goes to the server again.
     */
    public void updateCardAgreementText(final Context context, final Handler handler) {
        if (Utils.isEmpty(cardAgreementText)) {
            requestCardAndPurseAgreementText(context, handler, true);

        } else {
            sendMessage(handler, cardAgreementText);
        }
    }

    public void updatePurseAgreementText(final Context context, final Handler handler) {
        if (Utils.isEmpty(purseAgreementText)) {
            requestCardAndPurseAgreementText(context, handler, false);

        } else {
            sendMessage(handler, purseAgreementText);
        }
    }

    /**
     * One request returns both texts, so whichever method triggers it also fills the other cache.
     * The handler gets the requested text before the two fields are assigned.
     */
    private void requestCardAndPurseAgreementText(final Context context, final Handler handler, final boolean isCardAgreement) {
        PayGateAPI.getAgreementText(context, new PayGateAPI.IOfferListener() {
            @Override
            public void onResult(String cardText, String purseText) {
                sendMessage(handler, isCardAgreement ? cardText : purseText);
                cardAgreementText = cardText;
                purseAgreementText = purseText;
            }
        });
    }

    /**
     * Returns null for a null argument. Throws JSONException if the "attributes" member is missing
     * or is not an object, or if a present value has the wrong type.
     */
    static PayGateSettings parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return null;

        PayGateSettings payGateUserSettings = new PayGateSettings();

        // Every setting is read from the nested "attributes" object, not from the top level.
        jsonObject = jsonObject.getJSONObject("attributes");

        if (!jsonObject.isNull("payment_currency"))
            payGateUserSettings.currency = jsonObject.getString("payment_currency");

        // An unrecognised system string becomes PaymentSystem.None rather than an error.
        if (!jsonObject.isNull("payment_system"))
            payGateUserSettings.paymentSystem = PaymentSystem.parse(jsonObject.getString("payment_system"));


        if (!jsonObject.isNull("payment_use_agreement"))
            payGateUserSettings.useAgreement = jsonObject.getBoolean("payment_use_agreement");

        if (!jsonObject.isNull("payment_agreement_name"))
            payGateUserSettings.agreementName = jsonObject.getString("payment_agreement_name");

        if (!jsonObject.isNull("payment_comission_percent"))
            payGateUserSettings.paymentComissionPercent = jsonObject.getDouble("payment_comission_percent");

        if (!jsonObject.isNull("register_card_type"))
            payGateUserSettings.registerCardType = ConfirmationTypeEnum.parse(jsonObject.getString("register_card_type"));

        if (!jsonObject.isNull("card_limit"))
            payGateUserSettings.cardLimit = jsonObject.getInt("card_limit");

        if (!jsonObject.isNull("account_registration_text"))
            payGateUserSettings.accountRegistrationText = jsonObject.getString("account_registration_text");

        return payGateUserSettings;
    }

    /**
     * With a null handler nothing is sent. The message has what code 0 and carries the text under
     * the bundle key "val1", which receivers must read by that key.
     */
    private void sendMessage(final Handler handler, final String message) {
        if (handler != null) {
            final Message msg = Message.obtain(handler, 0);
            final Bundle bundle = new Bundle();
            bundle.putString("val1", message);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
