/*
 * Serializable holder for one order's completion and billing data, filled through setters and read
 * back through getters. It stores the order id, sums split by payment kind, trip distance and
 * time, route points and a taximeter log. Beyond storage, several getters keep nulls from callers:
 * the bill extra comes back as "" when unset, and source, destination and stops come back as new
 * objects when none were set. Order id, tariff id and total sum start at -1, while the other
 * numeric fields start at zero.
 */
package ru.zenrenix.www.misc;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBox implements Serializable {
    /**
     * Holds -1 until setOrderId is called.
     */
    private int mOrderId = -1;
    private float sum;
    private String mOrderBillExtra;
    private boolean orderSuccess;
    private boolean borderAspect;
    private double mOrderTripDist;
    private long mOrderTripTime;
    private int mBorderTariffType;

    private long startTime; //time "Arrived at place"
    private long finishTime; //time "Accept order to drive with a client"

    private float cashSum;
    private float cashlessSum; // operSum from server
    private ArrayList<PaymentInfo> cashlessPayment = new ArrayList<PaymentInfo>();
    private float bonusSum;
    private float bankCardSum;

    /**
     * Starts at -1 rather than 0, so an unset total can be told apart from a total of zero.
     */
    private float totalSum = -1;
    private float costForDriver = 0;

    /**
     * Holds -1 until setTariffId is called.
     */
    private int tariffId = -1;
    private boolean useOnlyOperSum;

    private RoutePoint source = null, destination = null;
    private RoutePoints stops = null;

    private int mMsgId;

    /**
     * Starts as "" rather than null, but setTaximeterLog stores whatever it is given, null
     * included.
     */
    private String taximeterLog = "";

    public void setOrderId(int orderId) {
        this.mOrderId = orderId;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public void setOrderSuccess(boolean valueOrderSuccess) {
        orderSuccess = valueOrderSuccess;
    }

    public void setOrderBillExtra(String s) {
        // A null argument is ignored and the previous value is kept, so passing null cannot clear
        // the text; passing "" does.
        if (s != null) {
            mOrderBillExtra = s;
        }
    }

    public int getOrderId() {
        return mOrderId;
    }

    public float getSum() {
        return sum;
    }

    public boolean getOrderSuccess() {
        return orderSuccess;
    }

    public String getOrderBillExtra() {
        // Returns "" for both null and empty, so callers never receive null.
        if (mOrderBillExtra == null || mOrderBillExtra.length() == 0)
            return "";

        return mOrderBillExtra;
    }

    public void setBorderAspect(boolean isBorderAspect) {
        borderAspect = isBorderAspect;
    }

    public boolean isBorder() {
        return borderAspect;
    }

    /**
     * The parameter names give meters here and milliseconds for the trip time.
     */
    public void setOrderTripDistance(double meters) {
        this.mOrderTripDist = meters;
    }

    public void setOrderTripTime(long milisecond) {
        this.mOrderTripTime = milisecond;
    }

    public double getOrderTripDistance() {
        return mOrderTripDist;
    }

    public long getOrderTripTime() {
        return mOrderTripTime;
    }

    public void setBorderTariffType(int borderTariffType) {
        this.mBorderTariffType = borderTariffType;
    }

    public int getBorderTariffType() {
        return mBorderTariffType;
    }

    public void setOrderMsgId(int msgId) {
        mMsgId = msgId;
    }

    public int getOrderMsgId() {
        return mMsgId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public ArrayList<PaymentInfo> getCashlessPayment() {
        // Returns the internal list itself, so a caller that changes the returned list changes
        // this box.
        return cashlessPayment;
    }

    public void setCashlessPayment(ArrayList<PaymentInfo> cashlessPayment) {
        // Stores a copy, so later changes to the caller's list do not reach this box; a null
        // argument makes the ArrayList copy constructor throw NullPointerException.
        this.cashlessPayment = new ArrayList<PaymentInfo>(cashlessPayment);
    }

    public float getCashSum() {
        return cashSum;
    }

    public void setCashSum(float cashSum) {
        this.cashSum = cashSum;
    }

    public float getCashlessSum() {
        return cashlessSum;
    }

    public void setCashlessSum(float cashlessSum) {
        this.cashlessSum = cashlessSum;
    }

    public float getBonusSum() {
        return bonusSum;
    }

    public void setBonusSum(float bonusSum) {
        this.bonusSum = bonusSum;
    }

    public float getBankCardSum() {
        return bankCardSum;
    }

    public void setBankCardSum(float bankCardSum) {
        this.bankCardSum = bankCardSum;
    }

    public float getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(float totalSum) {
        this.totalSum = totalSum;
    }

    public float getCostForDriver() {
        return costForDriver;
    }

    public void setCostForDriver(float costForDriver) {
        this.costForDriver = costForDriver;
    }

    public int getTariffId() {
        return tariffId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public boolean getUseOnlyOperSum() {
        return useOnlyOperSum;
    }

    public void setUseOnlyOperSum(boolean useOnlyOperSum) {
        this.useOnlyOperSum = useOnlyOperSum;
    }

    public RoutePoint getSource() {
        // When no source is set, each call builds a new RoutePoint, so changes to that result are
        // lost; call setSource to keep one.
        return source != null ? source : new RoutePoint();
    }

    public void setSource(RoutePoint source) {
        this.source = source;
    }

    public RoutePoint getDestination() {
        // Same rule as getSource: an unset destination yields a new, unstored RoutePoint on each
        // call.
        return destination != null ? destination : new RoutePoint();
    }

    public String getTaximeterLog() {
        return taximeterLog;
    }

    public void setTaximeterLog(String log) {
        taximeterLog = log;
    }

    public void setDestination(RoutePoint destination) {
        this.destination = destination;
    }

    public void setStops(RoutePoints stops) {
        this.stops = stops;
    }

    public RoutePoints getStops() {
        // An unset stops value yields a new RoutePoints on each call, and it is not stored.
        return stops != null ? stops : new RoutePoints();
    }
}
