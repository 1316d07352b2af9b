/*
 * Represents a bank card, either entered by the user for registration or parsed from server JSON,
 * and builds the JSON bodies for the card-authorization requests. Identity is the server id alone,
 * which BankCardStorage relies on when it merges, finds and removes cards. A card parsed from a
 * "cards" entry carries its number, brand, authorization state and payment system. A card from an
 * "authorizations" entry carries the confirmation type and the path to open for confirmation.
 */
package ru.zenrenix.www.Storage.BankCard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zenrenix.www.PayGate.ConfirmationTypeEnum;
import ru.zenrenix.www.PayGate.PaymentSystem;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;

public class BankCard implements Serializable {

    public static final String BANK_CARD = "BANK_CARD";

    private static final String API_ID = "id";
    private static final String API_AUTHORIZED = "authorized";
    private static final String API_CARD_BRAND = "brand";

    public String id = "";
    public String phone = "";
    public boolean authorized = false;
    /**
     * Filled only from an "authorizations" entry, and opened in a browser when the confirmation
     * type is WebForm.
     */
    String authUrl = "";
    /**
     * Set while a delete request is in flight so that lists hide the card; cleared on failure or
     * by copyData.
     */
    boolean isDelete = false;
    public String cardNumber = "";
    private String ownerName = "";
    public String date = "";
    private String cvv = "";
    private CardBrand cardBrand = CardBrand.None;
    private PaymentSystem paymentSystem = PaymentSystem.None;
    /**
     * Sent as "owner_id" when registering; parseBankCards sets it on every card it parses.
     */
    public String marketCrewId = "";
    ConfirmationTypeEnum registerCardType = ConfirmationTypeEnum.WebForm;

    private BankCard() {}

    public BankCard(Editable phone) {
        this.phone = convertPhone(phone.toString());
    }

    /**
     * Dashes and spaces are stripped from the number, so "1234-5678 9012 3456" becomes
     * "1234567890123456". The other fields are kept as typed.
     */
    public BankCard(Editable phone, Editable cardNumber, Editable ownerName, Editable date, Editable cvv) {
        this.phone = convertPhone(phone.toString());
        this.cardNumber = cardNumber.toString().replaceAll("-", "").replaceAll(" ", "");
        this.ownerName = ownerName.toString();
        this.date = date.toString();
        this.cvv = cvv.toString();
    }

    public String getTitle(Context context) {
        return this.authorized ? this.cardNumber : context.getString(R.string.s_not_authorized);
    }

    public String getInfo(Context context) {
        // An authorized card shows its brand name, which is an empty string for CardBrand.None.
        return this.authorized ? this.cardBrand.toString() : context.getString(R.string.s_click_to_continue);
    }

    public Drawable getDrawable(Context context) {
        return cardBrand.getDrawable(context);
    }

    public String toString() {
        return this.cardNumber != null && this.cardNumber.length()>0 ? this.cardNumber : "";
    }

    /**
     * Cards are equal when their ids match ignoring case, whatever their other fields hold;
     * contains, indexOf and remove in BankCardStorage depend on this. Any other argument falls
     * back to reference equality.
     */
    public boolean equals(Object object) {
        if (object != null && object instanceof BankCard) {
            BankCard bankCard = (BankCard)object;
            return this.id.equalsIgnoreCase(bankCard.id);

        }else {
            return super.equals(object);
        }
    }

    /**
     * Builds the registration body {"data":{"type":"cards","attributes":{...}}} with the full card
     * details, a fixed owner type "driver", and an empty taxi id and email. Returns null only when
     * a JSONException is caught and logged.
     */
    public JSONObject getAuthorizationParam() {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("owner_id", this.marketCrewId);
            attributes.put("owner_type", "driver");
            attributes.put("taxi_id", "");
            attributes.put("card_number", this.cardNumber);
            attributes.put("card_holder", this.ownerName);
            attributes.put("card_expiry", this.date);
            attributes.put("card_cvv", this.cvv);
            attributes.put("email", "");
            attributes.put("phone", this.phone);

            JSONObject data = new JSONObject();
            data.put("type", "cards");
            data.put("attributes", attributes);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", data);
            return jsonObject;

        } catch (JSONException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Builds the body that confirms an authorization. The id must be the one taken from the
     * "authorizations" entry, and the user's code goes under attributes.confirm_code.
     */
    public JSONObject getAuthorizationFinishCodeParam(String code) {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("confirm_code", code);

            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("type", "authorizations");
            data.put("attributes", attributes);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", data);
            return jsonObject;

        } catch (JSONException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns null, after logging, when "id", "type" or "attributes" is missing. The type is
     * compared ignoring case, and any other type yields a card with only its id set and defaults
     * everywhere else.
     */
    public static BankCard parse(JSONObject jsonObject) {
        try {
            BankCard card = new BankCard();
            card.id = jsonObject.getString(BankCard.API_ID);

            String type = jsonObject.getString("type");
            // The parameter is reassigned to the nested attributes object, so the id and the type
            // must be read before this line.
            jsonObject = jsonObject.getJSONObject("attributes");

            if (type.equalsIgnoreCase("cards")) {
                if (!jsonObject.isNull("number"))
                    card.cardNumber = jsonObject.getString("number");

                if (!jsonObject.isNull("brand"))
                    card.cardBrand = CardBrand.parseOf(jsonObject.getString("brand"));

                if (!jsonObject.isNull("authorized"))
                    card.authorized = jsonObject.getBoolean("authorized");

                if (!jsonObject.isNull("payment_system"))
                    card.paymentSystem = PaymentSystem.parse(jsonObject.getString("payment_system"));

            } else if (type.equalsIgnoreCase("authorizations")) {

                if (!jsonObject.isNull("confirmation"))
                    card.registerCardType = ConfirmationTypeEnum.parse(jsonObject.getString("confirmation"));

                if (!jsonObject.isNull("authorization_path"))
                    card.authUrl = jsonObject.getString("authorization_path");

                // An authorization entry always describes a card that is still awaiting
                // confirmation.
                card.authorized = false;
            }

            return card;

        } catch (JSONException e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Entries that parse to null are skipped. A missing "data" array, or an element that is not an
     * object, makes the whole result null rather than a partial list.
     */
    public static ArrayList<BankCard> parseBankCards(JSONObject jsonObject, String marketCrewId) {
        try {
            ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                BankCard card = BankCard.parse(jsonArray.getJSONObject(i));
                if (card != null) {
                    card.marketCrewId = marketCrewId;
                    bankCards.add(card);
                }
            }
            return bankCards;

        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Merges server state into a card already held in the list, so references kept elsewhere see
     * the update. Id, phone, owner id, date and registration type stay as they were, and the
     * delete mark is cleared.
     */
    void copyData(BankCard other) {
        authorized = other.authorized;
        authUrl = other.authUrl;
        cardBrand = other.cardBrand;
        cardNumber = other.cardNumber;
        paymentSystem = other.paymentSystem;
        isDelete = false;
    }

    /**
     * Three layouts are rewritten. Ten digits get a leading 7, so "1234567890" becomes
     * "71234567890"; twelve characters starting with "+" lose the plus; eleven characters starting
     * with 8 have it replaced by 7. Anything else, null included, is returned unchanged.
     */
    private String convertPhone(String phone){
        if (phone != null){
            if (phone.length() == 10) {
                phone = '7' + phone;

            }

            else if (phone.length() == 12 && phone.charAt(0) == '+'){
                phone = phone.substring(1);
            }

            else if (phone.length() == 11 && phone.charAt(0) == '8'){
                phone = '7'+phone.substring(1);
            }
        }

        return phone;
    }
}
