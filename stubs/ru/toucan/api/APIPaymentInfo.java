/*
 * Stand-in for the 2Can card reader app's API (ru.toucan.api): the payment details inside the
 * result the 2Can app returns. Only the members the project reads.
 */
package ru.toucan.api;

import android.os.Parcel;

import java.util.Date;

public class APIPaymentInfo {
    public Date dateTime;
    /** Amount in kopecks. */
    public Integer Amount;
    public String CardNumber;
    public String Description;
    public String CustomerAddress;

    public APIPaymentInfo() {
    }

    APIPaymentInfo(Parcel in) {
        long time = in.readLong();
        dateTime = time >= 0 ? new Date(time) : null;
        Amount = (Integer) in.readValue(Integer.class.getClassLoader());
        CardNumber = in.readString();
        Description = in.readString();
        CustomerAddress = in.readString();
    }

    void writeToParcel(Parcel dest) {
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeValue(Amount);
        dest.writeString(CardNumber);
        dest.writeString(Description);
        dest.writeString(CustomerAddress);
    }

    @Override
    public String toString() {
        return "APIPaymentInfo{dateTime=" + dateTime + ", Amount=" + Amount + ", CardNumber=" + CardNumber
                + ", Description=" + Description + ", CustomerAddress=" + CustomerAddress + "}";
    }
}
