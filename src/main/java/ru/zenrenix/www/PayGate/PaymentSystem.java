/*
 * Maps payment-system codes from the server to constants. parse matches codes exactly, case
 * included, and returns None for unknown or null input, so "Stripe_PG" yields None.
 */
package ru.zenrenix.www.PayGate;

public enum PaymentSystem {
    None(""),
    Paymaster("paymaster"),
    Bisys("bisys"),
    StripPG("stripe_pg");

    private String value;
    PaymentSystem(String value) {
        this.value = value;
    }

    public static PaymentSystem parse(String str) {

        for (PaymentSystem item : PaymentSystem.values())
            if (item.value.equals(str))
                return item;

        return None;
    }

}
