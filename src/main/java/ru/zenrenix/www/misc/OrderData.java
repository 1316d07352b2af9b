/*
 * Extends Order with an order's display, billing and payment-split data as public mutable fields.
 * These include addresses, client and discount details, cash, cashless and bonus sums, market
 * origin and zone ids. Its methods derive flags and bill text from those fields: whether the order
 * came from a market, whether bonuses apply, and the bill number and cashless amount printed on a
 * bill. ServerSettings, Utils and the cost-for-driver members of Order feed into those derived
 * values.
 */
package ru.zenrenix.www.misc;

import android.content.Context;

import ru.zenrenix.www.Order;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.utils.Utils;

public class OrderData extends Order {
    public boolean isCountry;
    public boolean isHourly;
    public boolean isBorder;
    public String customer;
    public int clientId;
    public int clientGroupId = 0;
    public String clientGroupName = "";
    public String clientName;
    public int id;
    public String sourceAddress;
    public int sourceTime;
    public float marketDiscountSum;
    public float marketDiscountPercent;
    public float taxmTotalDiscSum; // Сумма общей скидки абонента от всех времен и зон
    public float taxmTotalDiscPercent; // Процент общей скидки абонента от всех времен и зон
    public float sourceDistCountry;
    public boolean isPrior;
    public String destAddress;
    public String udsName;
    public String discountCardName;
    public String phone;
    public String passenger;
    public String clientNumber;
    public String[] stops;
    public float operSum;
    public boolean isPersonal;
    public float taxmZonesSum;
    public int udsId;
    public int tariffId;
    public long startTime;
    public boolean isPrize;

    public boolean handSum;
    public float minHandSum;

    public boolean backFree;
    public RoutePoint factSourceAddress;
    public RoutePoint factDestAddress;
    public RoutePoints factStops;
    public float orderParamPercent;
    public float orderParamSum;
    public String orderParamName = "";

    public boolean blockAmount;

    public int creatorTaxiMarketId;
    public int creatorTaxiMarketType = 0;
    public int marketTariffId;
    /**
     * Defaults to None rather than null, so callers can call its methods without a null check
     * unless it is reassigned to null.
     */
    public Enums.OrderCreationWayEnum creationWay = Enums.OrderCreationWayEnum.None;
    public City marketCity;
    public int attributes[];
    public boolean canUseBonus = false;
    public float cashSum = 0;
    public float cashlessSum = 0;
    public float bonusSum = 0;
    public boolean clientUseBonus = false;
    public float clientBonusBalance = 0;
    public float clientBalance = 0;
    public float clientMinBalance = 0;
    public boolean clientUseMinBalance = false;

    /**
     * Zone ids start at -1 until assigned, and stopZones starts as an empty array rather than
     * null.
     */
    public int sourceZoneId = -1;
    public int destZoneId = -1;
    public int[] stopZones = new int[0];
    public int discountId = -1;
    public String discountName = "";

    public boolean yandexCreditCardPayment = false; // Если true, то заказ-предзаказ требует оплаты банковской картой

    public boolean useMaxBonusSum = false;   // Признак того, что клиент использует бонусные баллы (полученные при покупке товара) на оплату поездки
    public boolean tpOrderAndUseBonusOrBankCard = false; //Поездка в заказ. Клиент оплачивает поездку (бонусными баллами/банковской картой)

    public float maxBonusSum = 0;

    public int marketChannel = 0;

    public float marketBonusSum = 0;

    public int getId() {
        return id;
    }

    public String getBillNumber(Context context) {
        // Adds the id only when it is positive and ServerSettings.isShowOrderId() is true; with id
        // 0, or with the setting off, the bill_sharp label stands alone.
        return context.getString(R.string.bill_sharp) + (id > 0 && ServerSettings.isShowOrderId() ? id : "");
    }

    public boolean isCashSumNotNull() {
        // Strictly greater than zero, so both zero and negative sums count as no cash.
        return cashSum > 0;
    }

    public boolean isCanUseBonus() {
        // A market order with a positive marketBonusSum allows bonuses even when canUseBonus is
        // false, and canUseBonus set to true allows them for any order.
        return (isMarketOrder() && marketBonusSum > 0) || canUseBonus;
    }

    public boolean isMarketOrder() {
        // Any non-zero creatorTaxiMarketType counts, including the 3 that isOECOrder checks, so
        // every order that passes isOECOrder also passes this check.
        return creatorTaxiMarketId > 0 && creatorTaxiMarketType != 0;
    }

    public boolean isOECOrder() {
        return creatorTaxiMarketId > 0 && creatorTaxiMarketType == 3;
    }

    public boolean isMarket1331() {
        // Compares marketChannel with the code of MarketChannel.mc1331; the default of 0 matches
        // only if that code is 0.
        return marketChannel == MarketChannel.mc1331.getNumber();
    }

    public String getCashlessSumForBill() {
        // isUseCostForDriver and costForDriver are not declared here, so they come from Order.
        // When that flag is set, the bill shows costForDriver instead of cashlessSum, formatted by
        // Utils.amnt2Str.
        return Utils.amnt2Str(isUseCostForDriver() ? costForDriver : cashlessSum);
    }

}
