/*
 * Stand-in for the 2Can card reader app's API (ru.toucan.api): the result of a card payment, which
 * the 2Can app puts into its answer intent as the Parcelable extra "result".
 */
package ru.toucan.api;

import android.os.Parcel;
import android.os.Parcelable;

public class APIPaymentResult implements Parcelable {
    /** Payment number given by the 2Can service. */
    public long Payment;
    public String AuthorizationCode;
    public APIPaymentInfo PaymentInfo;

    public APIPaymentResult() {
    }

    protected APIPaymentResult(Parcel in) {
        Payment = in.readLong();
        AuthorizationCode = in.readString();
        PaymentInfo = in.readInt() == 1 ? new APIPaymentInfo(in) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Payment);
        dest.writeString(AuthorizationCode);
        dest.writeInt(PaymentInfo != null ? 1 : 0);
        if (PaymentInfo != null)
            PaymentInfo.writeToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<APIPaymentResult> CREATOR = new Creator<APIPaymentResult>() {
        @Override
        public APIPaymentResult createFromParcel(Parcel in) {
            return new APIPaymentResult(in);
        }

        @Override
        public APIPaymentResult[] newArray(int size) {
            return new APIPaymentResult[size];
        }
    };

    @Override
    public String toString() {
        return "APIPaymentResult{Payment=" + Payment + ", AuthorizationCode=" + AuthorizationCode
                + ", PaymentInfo=" + PaymentInfo + "}";
    }
}
