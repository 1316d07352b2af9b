package ru.zenrenix.www.PayGate;

/**
 * How the payment gateway wants a card registration or a payment confirmed: on its own web form
 * (the app opens the given address) or by a code the driver types in the app.
 */
public enum ConfirmationTypeEnum {
    WebForm("web_form"),
    Code("code");

    private String value;
    ConfirmationTypeEnum(String value) {
        this.value = value;
    }

    public static ConfirmationTypeEnum parse(String str) {

        for (ConfirmationTypeEnum item : ConfirmationTypeEnum.values())
            if (item.value.equals(str))
                return item;

        return WebForm;
    }

}
