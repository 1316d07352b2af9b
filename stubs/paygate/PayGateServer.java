/*
 * Stand-in for the payment gateway that ru.zenrenix.www.PayGate.PayGateAPI talks to: a small HTTP
 * server on 127.0.0.1 speaking the same JSON ("data" / "type" / "attributes"). It serves the
 * gateway settings and agreement texts from a data file, keeps each driver's bank cards, purse and
 * payments (starting from the data file), registers and authorises cards (by a held amount or on
 * its own web form), and takes payments through to confirmation. It is linked to no bank: a payment
 * never goes through and stays unpaid ("pending"), unless it fails or is cancelled.
 *
 * Start: java paygate.PayGateServer <port> <data file>   (port 0 takes a free one)
 * In a test: PayGateServer server = PayGateServer.start(0, file); ... server.getBaseUrl(); server.stop();
 * The app reads the gateway's address from the setting PayGateAPI.PREF_PAY_GATE_URL ("payGateUrl").
 */
package paygate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import httpstub.StubHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class PayGateServer extends StubHttpServer {

    private static final String JSON_TYPE = "application/vnd.api+json";
    private static final String WEB_FORM = "web_form";
    private static final String CODE = "code";

    private final Object lock = new Object();
    private final Random random = new Random();

    private final JsonObject settings;
    private final String cardAgreementText;
    private final String purseAgreementText;
    /** How payments are confirmed: "code", "web_form", or "" for no confirmation. */
    private final String paymentConfirmation;

    private final Map<String, JsonObject> cards = new LinkedHashMap<String, JsonObject>();
    /** card id -> amount held on the card, which the driver reads from the bank and types in */
    private final Map<String, BigDecimal> heldAmounts = new HashMap<String, BigDecimal>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<String, JsonObject>();
    /** payment id -> code the bank would send the card holder */
    private final Map<String, String> paymentCodes = new HashMap<String, String>();
    private final Map<String, JsonObject> purses = new LinkedHashMap<String, JsonObject>();
    private int lastId = 0;

    private PayGateServer(int port, JsonObject data) throws IOException {
        settings = data.has("settings") ? data.getAsJsonObject("settings") : new JsonObject();
        cardAgreementText = getString(data, "card_agreement_text");
        purseAgreementText = getString(data, "purse_agreement_text");
        paymentConfirmation = getString(data, "payment_confirmation");

        if (data.has("cards"))
            for (JsonElement element : data.getAsJsonArray("cards")) {
                JsonObject card = element.getAsJsonObject().deepCopy();
                cards.put(getString(card, "id"), card);
            }

        if (data.has("purses"))
            for (JsonElement element : data.getAsJsonArray("purses")) {
                JsonObject purse = element.getAsJsonObject().deepCopy();
                purses.put(getString(purse, "id"), purse);
            }

        listen(port);
    }

    public static PayGateServer start(int port, File dataFile) throws IOException {
        return new PayGateServer(port, readJson(dataFile));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java paygate.PayGateServer <port> <data file>");
            System.exit(2);
        }
        PayGateServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("paygate: listening on " + server.getBaseUrl());
    }

    /** The amount held on a card waiting for authorisation, as the card holder's bank shows it. */
    public String getHeldAmount(String cardId) {
        synchronized (lock) {
            BigDecimal amount = heldAmounts.get(cardId);
            return amount != null ? amount.toPlainString() : null;
        }
    }

    /** The code the card holder's bank sends for a payment waiting for confirmation. */
    public String getPaymentCode(String paymentId) {
        synchronized (lock) {
            return paymentCodes.get(paymentId);
        }
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        synchronized (lock) {
            dispatch(exchange);
        }
    }

    @Override
    protected void sendInternalError(HttpExchange exchange) throws IOException {
        sendErrors(exchange, 500, "internal_error");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String ownerId = query.containsKey("owner_id") ? query.get("owner_id") : "";
        String resource = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        String sub = parts.length > 2 ? parts[2] : null;

        System.out.println("paygate: " + method + " " + exchange.getRequestURI());

        if (resource.equals("settings") && id == null && method.equals("GET")) {
            sendData(exchange, 200, object(ownerId, "settings", settings));

        } else if (resource.equals("agreements") && id == null && method.equals("GET")) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("card_agreement_text", cardAgreementText);
            attributes.addProperty("purse_agreement_text", purseAgreementText);
            sendData(exchange, 200, object(ownerId, "agreements", attributes));

        } else if (resource.equals("cards") && id == null && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject card : cards.values())
                if (getString(card, "owner_id").equals(ownerId))
                    list.add(cardObject(card));
            sendData(exchange, 200, list);

        } else if (resource.equals("cards") && id == null && method.equals("POST")) {
            registerCard(exchange, readAttributes(exchange));

        } else if (resource.equals("cards") && id != null && sub == null && method.equals("DELETE")) {
            JsonObject card = cards.remove(id);
            heldAmounts.remove(id);
            if (card == null)
                sendErrors(exchange, 404, "card_not_found");
            else
                sendData(exchange, 200, cardObject(card));

        } else if (resource.equals("authorizations") && id != null && sub == null && method.equals("POST")) {
            confirmCard(exchange, id, readAttributes(exchange));

        } else if (resource.equals("authorizations") && id != null && "form".equals(sub)) {
            cardForm(exchange, id, method);

        } else if (resource.equals("payments") && id == null && method.equals("POST")) {
            createPayment(exchange, readAttributes(exchange));

        } else if (resource.equals("payments") && id != null && sub == null && method.equals("GET")) {
            JsonObject payment = payments.get(id);
            if (payment == null) {
                sendErrors(exchange, 404, "payment_not_found");
            } else {
                // a new payment has been passed on to the card holder's bank by the time it is read
                if (getString(payment, "status").equals("created"))
                    payment.addProperty("status", paymentConfirmation.isEmpty() ? "pending" : "waiting_confirm");
                sendPayment(exchange, 200, payment, getHost(exchange));
            }

        } else if (resource.equals("payments") && id != null && "confirmation".equals(sub) && method.equals("POST")) {
            confirmPayment(exchange, id, readAttributes(exchange));

        } else if (resource.equals("payments") && id != null && "form".equals(sub)) {
            paymentForm(exchange, id, method);

        } else if (resource.equals("payments") && id != null && sub == null && method.equals("DELETE")) {
            JsonObject payment = payments.get(id);
            if (payment == null) {
                sendErrors(exchange, 404, "payment_not_found");
            } else {
                if (!getString(payment, "status").equals("success") && !getString(payment, "status").equals("failed")) {
                    payment.addProperty("status", "cancelled");
                    payment.addProperty("failed_reason", "payment_cancelled");
                }
                sendPayment(exchange, 200, payment, getHost(exchange));
            }

        } else if (resource.equals("purses") && id == null && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject purse : purses.values())
                if (getString(purse, "owner_id").equals(ownerId))
                    list.add(purseObject(purse));
            sendData(exchange, 200, list);

        } else if (resource.equals("purses") && id == null && method.equals("POST")) {
            createPurse(exchange, readAttributes(exchange));

        } else if (resource.equals("purses") && id != null && sub == null && method.equals("DELETE")) {
            JsonObject purse = purses.remove(id);
            if (purse == null)
                sendErrors(exchange, 404, "purse_not_found");
            else
                sendData(exchange, 200, purseObject(purse));

        } else {
            sendErrors(exchange, 404, "not_found");
        }
    }

    // ---- cards

    private void registerCard(HttpExchange exchange, JsonObject attributes) throws IOException {
        String ownerId = getString(attributes, "owner_id");
        if (ownerId.isEmpty()) {
            sendErrors(exchange, 422, "owner_id_missing");
            return;
        }

        String type = getString(settings, "register_card_type");
        if (!type.equals(CODE))
            type = WEB_FORM;

        JsonObject card = new JsonObject();
        card.addProperty("id", newId("card"));
        card.addProperty("owner_id", ownerId);
        card.addProperty("phone", getString(attributes, "phone"));
        card.addProperty("number", "");
        card.addProperty("brand", "");
        card.addProperty("authorized", false);
        card.addProperty("payment_system", getString(settings, "payment_system"));

        if (type.equals(CODE)) {
            String error = checkCard(getString(attributes, "card_number"), getString(attributes, "card_expiry"),
                    getString(attributes, "card_cvv"));
            if (error != null) {
                sendErrors(exchange, 422, error);
                return;
            }
            setCardNumber(card, getString(attributes, "card_number"));

            // 1.00 to 9.99 is held on the card; the holder proves the card is theirs by naming it
            BigDecimal held = BigDecimal.valueOf(100 + random.nextInt(900), 2);
            heldAmounts.put(getString(card, "id"), held);
            System.out.println("paygate: card " + getString(card, "id") + " held amount " + held.toPlainString());
        }

        cards.put(getString(card, "id"), card);

        JsonObject result = new JsonObject();
        result.addProperty("confirmation", type);
        if (type.equals(WEB_FORM))
            result.addProperty("authorization_path", getHost(exchange) + "/authorizations/" + getString(card, "id") + "/form");
        sendData(exchange, 201, object(getString(card, "id"), "authorizations", result));
    }

    private void confirmCard(HttpExchange exchange, String cardId, JsonObject attributes) throws IOException {
        JsonObject card = cards.get(cardId);
        BigDecimal held = heldAmounts.get(cardId);
        if (card == null || held == null) {
            sendErrors(exchange, 404, "authorization_not_found");
            return;
        }

        BigDecimal named;
        try {
            named = new BigDecimal(getString(attributes, "confirm_code").trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            named = null;
        }

        if (named == null || named.compareTo(held) != 0) {
            sendErrors(exchange, 422, "invalid_confirm_code");
            return;
        }

        heldAmounts.remove(cardId);
        card.addProperty("authorized", true);
        sendData(exchange, 200, cardObject(card));
    }

    private void cardForm(HttpExchange exchange, String cardId, String method) throws IOException {
        JsonObject card = cards.get(cardId);
        if (card == null) {
            sendHtml(exchange, 404, "<p>Card registration not found.</p>");
            return;
        }

        if (method.equals("POST")) {
            Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
            String number = form.containsKey("card_number") ? form.get("card_number") : "";
            String error = checkCard(number, form.get("card_expiry"), form.get("card_cvv"));
            if (error == null) {
                setCardNumber(card, number);
                card.addProperty("authorized", true);
                sendHtml(exchange, 200, "<p>The card " + getString(card, "number") + " is registered.</p>");
                return;
            }
            sendHtml(exchange, 422, "<p>" + error + "</p>" + cardFormHtml(cardId));
            return;
        }

        sendHtml(exchange, 200, cardFormHtml(cardId));
    }

    private static String cardFormHtml(String cardId) {
        return "<form method=\"post\" action=\"/authorizations/" + cardId + "/form\">"
                + "<p>Card number <input name=\"card_number\"></p>"
                + "<p>Valid thru (MM/YY) <input name=\"card_expiry\"></p>"
                + "<p>CVV <input name=\"card_cvv\"></p>"
                + "<p><input type=\"submit\" value=\"Register\"></p></form>";
    }

    /** null when the card details are well formed, else the reason. */
    private static String checkCard(String number, String expiry, String cvv) {
        number = number != null ? number.replaceAll("[ -]", "") : "";
        if (!number.matches("\\d{13,19}") || !isLuhnValid(number))
            return "invalid_card_number";

        if (expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d\\d"))
            return "invalid_card_expiry";
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        if (year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1)
            return "card_expired";

        if (cvv == null || !cvv.matches("\\d{3,4}"))
            return "invalid_card_cvv";

        return null;
    }

    private static boolean isLuhnValid(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private static void setCardNumber(JsonObject card, String number) {
        number = number.replaceAll("[ -]", "");
        card.addProperty("number", number.substring(0, 6) + "******" + number.substring(number.length() - 4));
        card.addProperty("brand", brandOf(number));
    }

    private static String brandOf(String number) {
        if (number.startsWith("4"))
            return "visa";
        if (number.matches("^(5[1-5]|2[2-7]).*"))
            return "master_card";
        if (number.matches("^3[47].*"))
            return "amex";
        if (number.matches("^(6011|65).*"))
            return "discover";
        if (number.matches("^3(0[0-5]|[68]).*"))
            return "diners_club";
        if (number.matches("^(5[06-9]|6).*"))
            return "maestro";
        return "";
    }

    private static JsonObject cardObject(JsonObject card) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("number", getString(card, "number"));
        attributes.addProperty("brand", getString(card, "brand"));
        attributes.addProperty("authorized", getBoolean(card, "authorized"));
        attributes.addProperty("payment_system", getString(card, "payment_system"));
        return object(getString(card, "id"), "cards", attributes);
    }

    // ---- payments

    private void createPayment(HttpExchange exchange, JsonObject attributes) throws IOException {
        String ownerId = getString(attributes, "owner_id");
        JsonObject card = cards.get(getString(attributes, "card_id"));
        if (card == null || !getString(card, "owner_id").equals(ownerId)) {
            sendErrors(exchange, 422, "card_not_found");
            return;
        }
        if (!getBoolean(card, "authorized")) {
            sendErrors(exchange, 422, "card_not_authorized");
            return;
        }

        BigDecimal amount;
        try {
            amount = attributes.get("amount").getAsBigDecimal();
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            sendErrors(exchange, 422, "invalid_amount");
            return;
        }

        JsonObject payment = new JsonObject();
        payment.addProperty("id", newId("payment"));
        payment.addProperty("owner_id", ownerId);
        payment.addProperty("card_id", getString(card, "id"));
        payment.addProperty("amount", amount);
        payment.addProperty("currency", getString(attributes, "currency"));
        payment.addProperty("description", getString(attributes, "description"));
        payment.addProperty("status", "created");
        payments.put(getString(payment, "id"), payment);

        if (paymentConfirmation.equals(CODE)) {
            String code = String.format("%06d", random.nextInt(1000000));
            paymentCodes.put(getString(payment, "id"), code);
            System.out.println("paygate: payment " + getString(payment, "id") + " confirmation code " + code);
        }

        sendPayment(exchange, 201, payment, getHost(exchange));
    }

    private void confirmPayment(HttpExchange exchange, String paymentId, JsonObject attributes) throws IOException {
        JsonObject payment = payments.get(paymentId);
        if (payment == null) {
            sendErrors(exchange, 404, "payment_not_found");
            return;
        }
        if (!getString(payment, "status").equals("waiting_confirm") || !paymentConfirmation.equals(CODE)) {
            sendErrors(exchange, 422, "payment_not_waiting_confirm");
            return;
        }

        if (getString(attributes, "confirm_code").trim().equals(paymentCodes.get(paymentId))) {
            // handed to the bank, which this stand-in does not reach: the payment stays unpaid
            payment.addProperty("status", "pending");
        } else {
            payment.addProperty("status", "failed");
            payment.addProperty("failed_reason", "invalid_token");
        }
        paymentCodes.remove(paymentId);
        sendPayment(exchange, 200, payment, getHost(exchange));
    }

    private void paymentForm(HttpExchange exchange, String paymentId, String method) throws IOException {
        JsonObject payment = payments.get(paymentId);
        if (payment == null || !paymentConfirmation.equals(WEB_FORM)) {
            sendHtml(exchange, 404, "<p>Payment not found.</p>");
            return;
        }

        if (method.equals("POST")) {
            readBody(exchange);
            if (getString(payment, "status").equals("waiting_confirm"))
                payment.addProperty("status", "pending");
            sendHtml(exchange, 200, "<p>Payment " + paymentId + " is " + getString(payment, "status") + ".</p>");
            return;
        }

        sendHtml(exchange, 200, "<form method=\"post\" action=\"/payments/" + paymentId + "/form\">"
                + "<p>" + getString(payment, "description") + ": " + getString(payment, "amount") + " "
                + getString(payment, "currency") + "</p>"
                + "<p><input type=\"submit\" value=\"Confirm\"></p></form>");
    }

    private void sendPayment(HttpExchange exchange, int code, JsonObject payment, String host) throws IOException {
        JsonObject attributes = new JsonObject();
        attributes.add("amount", payment.get("amount"));
        attributes.addProperty("currency", getString(payment, "currency"));
        attributes.addProperty("description", getString(payment, "description"));
        attributes.addProperty("status", getString(payment, "status"));
        if (payment.has("failed_reason"))
            attributes.addProperty("failed_reason", getString(payment, "failed_reason"));

        JsonObject answer = new JsonObject();
        answer.add("data", object(getString(payment, "id"), "payments", attributes));

        if (getString(payment, "status").equals("waiting_confirm")) {
            JsonObject meta = new JsonObject();
            meta.addProperty("confirmation", paymentConfirmation);
            if (paymentConfirmation.equals(WEB_FORM))
                meta.addProperty("confirmation_path", host + "/payments/" + getString(payment, "id") + "/form");
            answer.add("meta", meta);
        }
        send(exchange, code, JSON_TYPE, answer.toString());
    }

    // ---- purses

    private void createPurse(HttpExchange exchange, JsonObject attributes) throws IOException {
        String ownerId = getString(attributes, "owner_id");
        String phone = getString(attributes, "phone").replaceAll("[^0-9]", "");
        if (ownerId.isEmpty()) {
            sendErrors(exchange, 422, "owner_id_missing");
            return;
        }
        if (phone.length() < 10) {
            sendErrors(exchange, 422, "invalid_phone");
            return;
        }
        for (JsonObject purse : purses.values())
            if (getString(purse, "owner_id").equals(ownerId)) {
                sendErrors(exchange, 422, "purse_exists");
                return;
            }

        JsonObject purse = new JsonObject();
        purse.addProperty("id", newId("purse"));
        purse.addProperty("owner_id", ownerId);
        purse.addProperty("phone", phone);
        purse.addProperty("email", getString(attributes, "email"));
        purse.addProperty("balance", 0);
        purses.put(getString(purse, "id"), purse);
        sendData(exchange, 201, purseObject(purse));
    }

    private static JsonObject purseObject(JsonObject purse) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("phone", getString(purse, "phone"));
        attributes.addProperty("email", getString(purse, "email"));
        attributes.add("balance", purse.has("balance") ? purse.get("balance") : null);
        return object(getString(purse, "id"), "purses", attributes);
    }

    // ---- helpers

    private String newId(String prefix) {
        String id;
        do {
            id = prefix + "-" + (++lastId);
        } while (cards.containsKey(id) || payments.containsKey(id) || purses.containsKey(id));
        return id;
    }

    private static JsonObject object(String id, String type, JsonObject attributes) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("type", type);
        object.add("attributes", attributes);
        return object;
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        return element != null && !element.isJsonNull() ? element.getAsString() : "";
    }

    private static boolean getBoolean(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private static String getHost(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    private static JsonObject readAttributes(HttpExchange exchange) throws IOException {
        try {
            JsonObject body = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject attributes = body.getAsJsonObject("data").getAsJsonObject("attributes");
            return attributes != null ? attributes : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (text == null || text.isEmpty())
            return values;

        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String name = URLDecoder.decode(i >= 0 ? pair.substring(0, i) : pair, "UTF-8");
            String value = i >= 0 ? URLDecoder.decode(pair.substring(i + 1), "UTF-8") : "";
            values.put(name, value);
        }
        return values;
    }

    private static void sendData(HttpExchange exchange, int code, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(exchange, code, JSON_TYPE, answer.toString());
    }

    private static void sendErrors(HttpExchange exchange, int code, String detail) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(code));
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        send(exchange, code, JSON_TYPE, answer.toString());
    }

    private static void sendHtml(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }
}
