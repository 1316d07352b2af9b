/*
 * Wraps the payment gateway's HTTP endpoints for settings, cards, payments, agreements and purses.
 * Every call goes through request(), which adds the configured base address and hands the call to
 * JsonHttp. The shared static state is the market crew id, which most calls put into URLs or
 * bodies, and the gateway settings tied to it. Changing the id drops the loaded settings, and a
 * settings answer is stored only if the id has not changed in the meantime. When no id is set,
 * several calls answer through JsonHttp.answerLater instead of sending a request, so the listener
 * still gets a result.
 */
package ru.zenrenix.www.PayGate;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Storage.BankCard.BankCard;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.utils.JsonHttp;
import ru.zenrenix.www.utils.JsonHttp.IResponseListener;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Client of the payment gateway's HTTP API (JSON with "data"/"attributes"). The driver is known to
 * the gateway by the market crew id the dispatch server sends. Every request runs on its own
 * thread; its listener is called on the main thread.
 */
public class PayGateAPI {

    /** Setting with the gateway's base address. */
    public static final String PREF_PAY_GATE_URL = "payGateUrl";
    /**
     * Default base address passed to JsonHttp.getBaseUrl together with the setting name.
     */
    public static final String DEFAULT_PAY_GATE_URL = "http://127.0.0.1:8090";

    /**
     * Media type of the JSON:API format whose data/type/attributes envelope wrapData builds.
     */
    private static final String CONTENT_TYPE = "application/vnd.api+json";
    private static final int CONNECT_TIMEOUT_IN_MSEC = 15000;
    private static final int READ_TIMEOUT_IN_MSEC = 30000;
    private static final int HTTP_NOT_FOUND = 404;
    /**
     * One client shared by all calls, with a 15 s connect timeout and a 30 s read timeout.
     */
    private static final JsonHttp.Client CLIENT =
            new JsonHttp.Client("PayGateAPI", "PayGate", CONTENT_TYPE, CONNECT_TIMEOUT_IN_MSEC, READ_TIMEOUT_IN_MSEC);

    /**
     * volatile so that a write from one thread, such as a settings answer or a new id, is seen by
     * readers on other threads without a lock.
     */
    private static volatile String marketCrewId = "";
    private static volatile PayGateSettings settings = null;
    /**
     * Settings parsed from an empty attributes object. They are built once under the class lock
     * and returned while nothing has been loaded.
     */
    private static PayGateSettings defaultSettings = null;

    public interface IBankCardListener {
        void onResult(boolean isSuccessful, BankCard bankCard);
    }

    public interface IBankCardsListener {
        void onResult(ArrayList<BankCard> list);
    }

    public interface IPaymentListener {
        void onResult(boolean success, PaymentInfo payment);
    }

    public interface IOfferListener {
        void onResult(String cardText, String purseText);
    }

    /** purse is the gateway's purse object ("id", "attributes"), or null when there is none. */
    public interface IPurseListener {
        void onResult(boolean isSuccessful, JSONObject purse);
    }

    public static void setMarketCrewId(String id) {
        id = id != null ? id : "";
        // Settings belong to one crew id. A different id clears them until loadSettings succeeds
        // again (null counts as an empty id); setting the same id keeps them.
        if (!id.equals(marketCrewId))
            settings = null;
        marketCrewId = id;
    }

    public static PayGateSettings getSettings() {
        // Read once into a local variable so the null check and the return see the same value even
        // if another thread clears the field in between.
        PayGateSettings current = settings;
        if (current != null)
            return current;

        // The defaults are built lazily under the class lock, so concurrent callers build them
        // only once. If parsing throws, null is returned and a later call tries again.
        synchronized (PayGateAPI.class) {
            if (defaultSettings == null) {
                try {
                    defaultSettings = PayGateSettings.parse(new JSONObject().put("attributes", new JSONObject()));
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
            return defaultSettings;
        }
    }

    public static boolean isCanUse() {
        PayGateSettings current = settings;
        // Payment counts as usable only with a crew id and settings actually loaded. The defaults
        // from getSettings do not count, because the field itself is checked.
        return !Utils.isEmpty(marketCrewId) && current != null && current.getPaymentSystem() != PaymentSystem.None;
    }

    public static void loadSettings(Activity activity) {
        if (Utils.isEmpty(marketCrewId))
            return;

        // The id is captured so that an answer arriving after setMarketCrewId switched crews is
        // dropped instead of storing the old crew's settings.
        final String id = marketCrewId;
        request("GET", "/settings?owner_id=" + JsonHttp.encode(id), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                if (isSuccessful(code) && json != null && id.equals(marketCrewId)) {
                    try {
                        PayGateSettings loaded = PayGateSettings.parse(json.optJSONObject("data"));
                        // A null parse result keeps the previous settings.
                        if (loaded != null)
                            settings = loaded;
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                } else
                    Logger.warning("PayGate: settings not loaded, answer " + code);
            }
        });
    }

    public static void authorization(Activity activity, final BankCard card, final IBankCardListener listener) {
        if (Utils.isEmpty(marketCrewId)) {
            // Without an id no request is sent; the card comes back unchanged as a failure.
            answerBankCard(listener, false, card);
            return;
        }

        // The card is given the current id before it is turned into the request body.
        card.marketCrewId = marketCrewId;
        request("POST", "/cards", card.getAuthorizationParam(), cardAnswer(card, listener));
    }

    public static void authorizationFinishCode(Activity activity, final BankCard card, String code, final IBankCardListener listener) {
        // Finishes a card registration by code; the authorization is addressed by the card's id.
        request("POST", "/authorizations/" + JsonHttp.encode(card.id), card.getAuthorizationFinishCodeParam(code), cardAnswer(card, listener));
    }

    public static void deleteBankCard(Activity activity, final String cardId, final IBankCardListener listener) {
        request("DELETE", "/cards/" + JsonHttp.encode(cardId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                BankCard result = isSuccessful(code) ? parseBankCard(json) : null;
                // A successful delete may carry no card. The listener then gets a card built from
                // cardId alone, so it receives null only if that build fails.
                listener.onResult(isSuccessful(code), result != null ? result : emptyBankCard(cardId));
            }
        });
    }

    public static void getBankCards(Activity activity, final IBankCardsListener listener) {
        if (Utils.isEmpty(marketCrewId)) {
            // Answers null, the same as a failed request.
            JsonHttp.answerLater(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(null);
                }
            });
            return;
        }

        final String id = marketCrewId;
        request("GET", "/cards?owner_id=" + JsonHttp.encode(id), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // The captured id is passed to parseBankCards rather than the field, which may
                // have changed in the meantime.
                listener.onResult(isSuccessful(code) && json != null ? BankCard.parseBankCards(json, id) : null);
            }
        });
    }

    public static void getPayment(Activity activity, String paymentId, final IPaymentListener listener) {
        // Falls back to the application context when no activity is given; PaymentInfo.parse needs
        // a context.
        final Context context = activity != null ? activity : Core.getApplication();
        request("GET", "/payments/" + JsonHttp.encode(paymentId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // Callers must accept a success flag of true together with a null payment.
                if (code == HTTP_NOT_FOUND) {
                    // the gateway knows no such payment: nothing left to wait for
                    listener.onResult(true, null);
                } else {
                    PaymentInfo payment = isSuccessful(code) && json != null ? PaymentInfo.parse(context, json) : null;
                    listener.onResult(payment != null, payment);
                }
            }
        });
    }

    public static void createPayment(final Context context, String cardId, Float amount, String description, final IPaymentListener listener) {
        JSONObject body = null;
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("owner_id", marketCrewId);
            attributes.put("owner_type", "driver");
            attributes.put("card_id", cardId);
            // Precondition: amount is non-null, since it is unboxed here.
            attributes.put("amount", amount.doubleValue());
            // The currency comes from the loaded settings, or from the defaults when none are
            // loaded.
            attributes.put("currency", getSettings().currency);
            attributes.put("description", description);
            body = wrapData(null, "payments", attributes);
        } catch (JSONException e) {
            Logger.error(e);
        }

        // The body is built before the id check. A missing id and a failed build both report
        // failure without sending a request.
        if (Utils.isEmpty(marketCrewId) || body == null) {
            JsonHttp.answerLater(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(false, null);
                }
            });
            return;
        }

        request("POST", "/payments", body, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // Success means the answer parsed into a PaymentInfo, not merely a 2xx code.
                PaymentInfo payment = isSuccessful(code) && json != null ? PaymentInfo.parse(context, json) : null;
                listener.onResult(payment != null, payment);
            }
        });
    }

    /**
     * The answer is only logged and no listener is called; if the body cannot be built, nothing is
     * sent.
     */
    public static void confirmPayment(Activity activity, final String paymentId, String code) {
        JSONObject body;
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("confirm_code", code);
            // The payment id goes both into the path and into the data envelope.
            body = wrapData(paymentId, "payments", attributes);
        } catch (JSONException e) {
            Logger.error(e);
            return;
        }

        request("POST", "/payments/" + JsonHttp.encode(paymentId) + "/confirmation", body, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                Logger.info("PayGate: payment " + paymentId + " confirmation answer " + code);
            }
        });
    }

    public static void deletePayment(Activity activity, final String paymentId) {
        request("DELETE", "/payments/" + JsonHttp.encode(paymentId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                Logger.info("PayGate: payment " + paymentId + " delete answer " + code);
            }
        });
    }

    public static void getAgreementText(Context context, final IOfferListener listener) {
        request("GET", "/agreements?owner_id=" + JsonHttp.encode(marketCrewId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                String cardText = "";
                String purseText = "";
                // Any failure, or an answer without attributes, gives the listener two empty texts
                // rather than an error.
                JSONObject data = isSuccessful(code) && json != null ? json.optJSONObject("data") : null;
                JSONObject attributes = data != null ? data.optJSONObject("attributes") : null;
                if (attributes != null) {
                    cardText = attributes.optString("card_agreement_text", "");
                    purseText = attributes.optString("purse_agreement_text", "");
                }
                listener.onResult(cardText, purseText);
            }
        });
    }

    public static void getPurse(final IPurseListener listener) {
        if (Utils.isEmpty(marketCrewId)) {
            answerPurse(listener, false, null);
            return;
        }

        request("GET", "/purses?owner_id=" + JsonHttp.encode(marketCrewId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                if (isSuccessful(code) && json != null) {
                    JSONArray purses = json.optJSONArray("data");
                    // Success with no purse is reported as true with null. Only the first purse in
                    // the array is passed on.
                    listener.onResult(true, purses != null && purses.length() > 0 ? purses.optJSONObject(0) : null);
                } else
                    listener.onResult(false, null);
            }
        });
    }

    public static void createPurse(String phone, String email, final IPurseListener listener) {
        JSONObject body = null;
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("owner_id", marketCrewId);
            attributes.put("owner_type", "driver");
            attributes.put("phone", phone);
            attributes.put("email", email);
            body = wrapData(null, "purses", attributes);
        } catch (JSONException e) {
            Logger.error(e);
        }

        if (Utils.isEmpty(marketCrewId) || body == null) {
            answerPurse(listener, false, null);
            return;
        }

        request("POST", "/purses", body, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                JSONObject purse = isSuccessful(code) && json != null ? json.optJSONObject("data") : null;
                listener.onResult(purse != null, purse);
            }
        });
    }

    public static void deletePurse(String purseId, final IPurseListener listener) {
        request("DELETE", "/purses/" + JsonHttp.encode(purseId), null, new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                // The success flag comes from the code alone; the data object, if there is one, is
                // passed on even with an error code.
                listener.onResult(isSuccessful(code), json != null ? json.optJSONObject("data") : null);
            }
        });
    }

    private static boolean isSuccessful(int code) {
        // Any 2xx code counts as success; getPayment checks 404 separately before using this.
        return code >= 200 && code < 300;
    }

    private static BankCard parseBankCard(JSONObject json) {
        JSONObject data = json != null ? json.optJSONObject("data") : null;
        if (data == null)
            return null;

        BankCard card = BankCard.parse(data);
        // A parsed card is given the current crew id.
        if (card != null)
            card.marketCrewId = marketCrewId;
        return card;
    }

    /** Gives listener the card of a successful answer, else card unchanged (unsuccessful). */
    private static IResponseListener cardAnswer(final BankCard card, final IBankCardListener listener) {
        return new IResponseListener() {
            @Override
            public void onResponse(int code, JSONObject json) {
                BankCard result = isSuccessful(code) ? parseBankCard(json) : null;
                // On failure the caller's own card object is returned, so the listener still has
                // the card it sent.
                if (result != null)
                    listener.onResult(true, result);
                else
                    listener.onResult(false, card);
            }
        };
    }

    /** A card known only by its id, for answers that carry no card. */
    private static BankCard emptyBankCard(String cardId) {
        try {
            // Builds a data object with only an id and a type, and parses it the same way as a
            // gateway answer.
            return BankCard.parse(wrapData(cardId, "cards", new JSONObject()).getJSONObject("data"));
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Example: wrapData("p1", "payments", attributes) yields
     * {"data":{"id":"p1","type":"payments","attributes":{...}}}. A null id omits the id key, as
     * for objects not yet created.
     */
    private static JSONObject wrapData(String id, String type, JSONObject attributes) throws JSONException {
        JSONObject data = new JSONObject();
        if (id != null)
            data.put("id", id);
        data.put("type", type);
        data.put("attributes", attributes);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", data);
        return jsonObject;
    }

    private static void answerBankCard(final IBankCardListener listener, final boolean isSuccessful, final BankCard card) {
        // Goes through answerLater, so an early failure reaches the listener by the same route as
        // a network answer.
        JsonHttp.answerLater(new Runnable() {
            @Override
            public void run() {
                listener.onResult(isSuccessful, card);
            }
        });
    }

    private static void answerPurse(final IPurseListener listener, final boolean isSuccessful, final JSONObject purse) {
        JsonHttp.answerLater(new Runnable() {
            @Override
            public void run() {
                listener.onResult(isSuccessful, purse);
            }
        });
    }

    private static void request(String method, String path, JSONObject body, IResponseListener listener) {
        // The base address is read on each request, so a changed setting applies to the next call.
        String baseUrl = JsonHttp.getBaseUrl(PREF_PAY_GATE_URL, DEFAULT_PAY_GATE_URL);
        JsonHttp.request(CLIENT, method, baseUrl + path, body, listener);
    }
}
