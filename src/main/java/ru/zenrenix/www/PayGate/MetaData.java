package ru.zenrenix.www.PayGate;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "meta" part of the gateway's payment answer: how a payment waiting for confirmation is
 * confirmed, and for a web form its address.
 */
public class MetaData implements Serializable {

    public ConfirmationTypeEnum confirmation = ConfirmationTypeEnum.WebForm;
    public String confirmationPath = "";

    private MetaData() {}

    public static MetaData parse(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        MetaData metaData = new MetaData();

        if (!jsonObject.isNull("confirmation"))
            metaData.confirmation = ConfirmationTypeEnum.parse(jsonObject.optString("confirmation"));

        if (!jsonObject.isNull("confirmation_path"))
            metaData.confirmationPath = jsonObject.optString("confirmation_path");

        return metaData;
    }
}
