/*
 * Extends Order with the public fields of one order entry and turns them into row text, icons,
 * tariff text and change reports. getRowInfo caches a summary that generateOrderInfo builds from a
 * server template, and rebuilds it only when changeType is Diff or the cache is empty, so code
 * that updates fields must set changeType to Diff to refresh the row. Most display choices go
 * through ServerSettings visibility checks for an order state, and orders for which isOECOrder
 * holds skip those checks. configureRoute and configurePreTime derive route and preTimeMsec from
 * raw fields, and equals compares these derived values, so they go stale if the raw fields change
 * without calling them again.
 */
package ru.zenrenix.www;

import android.content.Context;
import android.text.Spannable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import ru.zenrenix.www.Storage.Attributes.Attribute;
import ru.zenrenix.www.Storage.Attributes.Attributes;
import ru.zenrenix.www.Storage.Attributes.AttributesStorage;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.MarketChannel;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

@SuppressWarnings("serial")
public class OrderListItem extends Order implements Serializable {
	
	public String sourceAddress = "";
	public String shortSourceAddress = "";
	public String customer = "";
	public String destAddress = "";
	public boolean isShowSourceTime = false;
	/**
	 * Unix time in seconds; formateTimeToText adds timeOffset hours before formatting it, and
	 * configurePreTime turns it into milliseconds for prior orders.
	 */
	public int sourceTime = 0;
	public boolean isHourly = false;
	public boolean isCountry = false;
	public String clientPhone = "";
	public boolean isPersonalOrder = false;
	/**
	 * -1 means no tariff of the order's own; getTariffName looks it up only when it is positive
	 * and otherwise falls back to other sources.
	 */
	public int tariffID = -1;
	public boolean clientTariff = false;
	public boolean isPrizeOrder = false;
	public float taximeterZonesSum = 0;
	public boolean isPrior = false;
	public boolean isRealPrior = false;
	public float totalAbsDisc = 0;
	public float totalRelDisc = 0;
	public String orderParamName = "";
	public float orderParamSum = 0;
	public float orderParamPercent = 0;
	public boolean clientAbsent = false;
	public byte systemState = 0;
	public int finishTime = 0;
	public boolean isBorderOrder = false;
	public boolean backWay = false;
	public String sourcePointDescription = "";
	public String destPointDescription = "";
	public float sourceOutOfCity = (float) 0.0;
	/**
	 * Estimated minutes to reach the source, set by setDistFromCrew and shown by
	 * getDistFromCrewText.
	 */
	private int avgTimeOfSource = 0;
	/**
	 * The same estimate as used for the button; with auto calculation it is bounded by the minute
	 * templates.
	 */
	int avgTimeOfSourceForButton = 0;
	public byte clientType = (byte) 0;
	public int clientGroupId = 0;
	public String clientGroupName = "";

	public Enums.OrderCreationWayEnum creationWay = Enums.OrderCreationWayEnum.None;
	
	/**
	 * Stays -1 until setDistFromCrew is called.
	 */
	public float distFromCrew = -1;
	
	public boolean virtualMarketOrder = false;
	public String marketOrderId = "";
	public int creatorTaxiMarketId = 0;
	public String creatorTaxiMarketName = "";
	public int creatorTaxiMarketType = 0;
	public int creatorTaxiId = 0;
	public String creatorTaxiName = "";
	public float marketFixedSum = 0;
	public int marketTariffId = 0;
	public String marketTariffParams = "";
	public City marketCity = null;
	public float marketDiscountSum = 0;
	public float marketDiscountPercent = 0;
	public int clientId = 0;
	public String clientName = "";
	public String clientNumber = "";
	
	public String passenger = "";

	public int udsId = 0;
	public String udsName = "";
	public String discountCardName = "";

	public boolean canUseBonus = false;
	public float bankCardSum = 0;
	public float cashSum = 0;
	public float cashlessSum = 0;
	public float bonusSum = 0;
	public boolean clientUseBonus = false;
	public float clientBonusBalance = 0;
	public float clientBalance = 0;
	public float clientMinBalance = 0;
	public boolean clientUseMinBalance = false;
	/**
	 * Attribute ids that getAttributes resolves through AttributesStorage; ids it cannot find are
	 * dropped.
	 */
	public int[] attributes = new int[0];

	/**
	 * Names of intermediate points only, in route order; configureRoute pairs them with the inner
	 * entries of coords.
	 */
	public String[] stops = new String[0];
	/**
	 * All points, from source through stops to destination; isEmptyCoords checks only the first
	 * one.
	 */
	public TMDriverClasses.MapPoint[] coords = new TMDriverClasses.MapPoint[0];
	public ArrayList<RoutePoint> route = new ArrayList<RoutePoint>();
		
	/**
	 * Zone ids, where -1 means none; generateOrderInfo looks up a zone name only when sourceZoneId
	 * is positive.
	 */
	public int sourceZoneId = -1;
	public int destZoneId = -1;
	public int[] stopZones = new int[0];

	public int discountId = -1;
	public String discountName = "";

	public boolean needStartWaiting = false;
	public boolean yandexCreditCardPayment = false;

	public boolean isDistanceFromReleaseCoord = false;

    public float marketBonusSum = 0;

	public Enums.GPRSOrderStateEnum gprsState = Enums.GPRSOrderStateEnum.Confirmed;
	public long gprsStateTime = 0;
	public int clientSmsStatus = -1;
	public int callBackToClientState = -1;

    public boolean useMaxBonusSum = false;
	public float maxBonusSum = (float) 0.0;
	public boolean clientUseBankCard = false;
	public float balanceChangeSum = 0;
	
	public boolean crewCanGetOrder = true;

	/**
	 * Compared with MarketChannel numbers in isMarket1331.
	 */
	public int marketChannel = 0;
	
	/**
	 * Milliseconds on the server clock, because getTimeDelayedOrderFirstAccept subtracts it from
	 * getServerCurrentTimeMillis.
	 */
	public long firstAcceptTime = 0;

	public boolean driverSentOrderAcceptRequest = false;

	public String counterName;
	public String counterTariff;
    public String comments;
	/**
	 * Hours: formateTimeToText multiplies it by 3600 before adding it to a time in seconds, and
	 * getChangeText reports a change of it as a changed source time.
	 */
	public int timeOffset;

	/**
	 * Sum used in the row text unless isUseCostForDriver holds; see getAmount.
	 */
	public float amount;


	/**
	 * A null changeType does not equal Diff, so a fresh item is still built once because orderInfo
	 * starts empty. Resetting changeType to None after the rebuild makes later calls return the
	 * cached string.
	 */
	public String getRowInfo() {
		if (changeType == ChangeType.Diff || orderInfo.equals("")) {
			generateOrderInfo();
			changeType = ChangeType.None;
		}

		return orderInfo;
	};

	/**
	 * History rows show only the optional id prefix and the full source address, with no template.
	 * For example id 42 with ids shown gives "№42: " followed by the address.
	 */
	public String getRowInfoForHist() {
		String result = "";

		String orderDescription = "";

		if (id > 0 && ServerSettings.isShowOrderId()) {
			orderDescription = "№" + id + ": ";
		}
			
		result = orderDescription + sourceAddress;

		return result;
	};
	
	/**
	 * The id is appended directly after the localized word, with no space added here.
	 */
	public String getOrderTitle(Context context) {
		String result = "";
		
		result += context.getString(R.string.s_order);
		
		if (id > 0 && ServerSettings.isShowOrderId())
			result += "№" + id;
				
		return result;
	}
	
	/**
	 * Fallback order: a fixed label for OEC orders, then the order's tariffID, then the taximeter
	 * tariff if the taximeter holds this same order at place or inside, then a shift tariff, then
	 * the driver's own tariff. If none is found, counterTariff is returned, which may be null.
	 */
	String getTariffName() {
		String result = "";

		Tariff tariff = null;

		if (isOECOrder()) {


			result = Core.getString(R.string.order_oec_tariff);
		}		
		else {

			if (tariffID > 0) {
				tariff = TariffStorage.getTariffById(tariffID);
			}

			if (tariff == null) {
				// This branch is used only while the running taximeter order has this id and is at
				// place or inside.
				if (Core.getTaximeterData().getOrderData() != null
						&& Core.getTaximeterData().getOrderData().getId() == id && (Core.getTaximeterData().getOrderState().isAtPlace() || Core.getTaximeterData().getOrderState().isInside())) {
					tariff = TariffStorage.getTariffById(Core.getTaximeterData().getTariffId());
				}
			}

			if (tariff == null && TariffStorage.getMyTariffShiftId() > 0) tariff = TariffStorage.getTariffById(TariffStorage.getTariffShiftsId());

			if (tariff == null) {
				tariff = TariffStorage.getMyTariff();
			}

			result = tariff == null ? counterTariff : tariff.name;
		}

		return result;
	}
	
	/**
	 * OEC orders always expose the phone; other orders show it only when ServerSettings allows it
	 * for the given state and the client-absent flag, and return an empty string otherwise.
	 */
	public String getClientPhone(Enums.OrderState curOrderState) {
		if (isOECOrder() || ServerSettings.isVisiblePhone(curOrderState, true, clientAbsent)) {
            return clientPhone;
        }
		else
			return "";
	}

	/**
	 * Joins the stops with "; ", putting the separator only before entries after the first; e.g.
	 * {"A","B"} gives "A; B", and an empty array gives "".
	 */
	String getStopString() {
		StringBuilder result = new StringBuilder();
		
	    for (String stop : stops) {
            result.append(result.length() > 0? "; " : "");
            result.append(stop);
	    }
	    
	    return result.toString();
	}

	/**
	 * Uses the taximeter's current order state, not a state passed in, unlike getClientPhone.
	 */
	public boolean isExistClientPhone() {
		return ServerSettings.isVisiblePhone(Core.getTaximeterData().getOrderState(), true, clientAbsent);
	}
	
	boolean isJurPerson() {
		return clientType == 0;
	}
	
	/**
	 * Builds a new list and assigns it only at the end. The first coordinate takes sourceAddress,
	 * the last takes destAddress, and each inner one takes the next stop name, or "?" once the
	 * stops run out. With one coordinate, that point is named after the source. Returns early,
	 * keeping the old route, when coords or stops is null.
	 */
	public void configureRoute() {
		
		if ((coords == null) || (stops == null))
			return;
			
		ArrayList<RoutePoint> route = new ArrayList<RoutePoint>();
		
		int stopIndex = 0;
		
      	for (int index = 0; index < coords.length; index++) {
      		RoutePoint routePoint = new RoutePoint();
      		
      		if (index == 0) 
      			routePoint.name = sourceAddress;
      		else 
      			if (index == coords.length - 1)
      				routePoint.name = destAddress;
      			else {
      				routePoint.name = "?";

                    try {
                        if (stopIndex < stops.length)
                            routePoint.name = stops[stopIndex];
						// stopIndex advances even when no stop was left, so later inner points
						// also get "?".
						stopIndex++;
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
      		routePoint.lon = coords[index].lon;
      		routePoint.lat = coords[index].lat;
      		
      		route.add(routePoint);
      	}

      	this.route = route;
	}
	
	public long preTimeMsec;
	
	/**
	 * Non-prior orders keep 0 here, so equals sees 0 for them whatever sourceTime holds.
	 */
	public void configurePreTime() {
		
		if (isPrior)
			preTimeMsec = Utils.unixTime2Date(sourceTime).getTime();
		else
			preTimeMsec = 0;
	}
	
	/**
	 * Non-market orders can always be queued; market orders ask MarketsStorage by
	 * creatorTaxiMarketId.
	 */
	public boolean isCanPutOrdersInQueue() {
		return !isMarket() || MarketsStorage.isCanPutOrdersInQueueByMarketId(creatorTaxiMarketId);
	}
	
	boolean isMarket() {
		return (creatorTaxiMarketId > 0);
	}
    
    boolean isCashless() {
    	return (this.cashless || yandexCreditCardPayment);
    }
	
	/**
	 * Requires a positive market id, so every OEC order is also isMarket, but a market order of
	 * type 2 is not OEC.
	 */
	public boolean isOECOrder() {
		return creatorTaxiMarketId > 0 && creatorTaxiMarketType != 2;
	}
	
	String getSourceTimeStr() {

		return formateTimeToText(sourceTime);
	}

	String getFinishTimeStr() {

		return formateTimeToText(finishTime);
	}
	
	/**
	 * When the order's timeOffset differs from the server's offset, an extra offset of server time
	 * zone plus timeOffset is passed to the formatter; otherwise it is 0. The time itself is
	 * always shifted by timeOffset hours, e.g. timeOffset 3 adds 10800 seconds.
	 */
	private String formateTimeToText(int unixTimeInSeconds) {

		int serverOffsetSeconds = 0;

		if (ServerSettings.getServerTimeOffset() != timeOffset) {
			serverOffsetSeconds = (ServerSettings.getServerTimeZone() + timeOffset);
		}

		unixTimeInSeconds += (timeOffset * 3600);

		return Utils.unixDateTime2Text(Core.getApplication(), unixTimeInSeconds, serverOffsetSeconds);
	}
    
    public enum ChangeType {
    	None (0),
    	Add (1),
    	Delete (2),
    	Diff (3);
    	
        private int number;
    	
        ChangeType(int number) {
        	this.number = number;
        }
        
        /**
         * Matches on the stored number and returns None for any unknown value instead of failing.
         */
        public static ChangeType value(int value) {
            for (ChangeType el: values())
                if (el.number == value)
                     return el;
            
            return ChangeType.None;
        }
    }

    
    /**
     * Set by the code that updates this item; only Diff is read here, and it causes getRowInfo to
     * rebuild the text.
     */
    public ChangeType changeType;
	/**
	 * Cached output of generateOrderInfo; empty means not built yet.
	 */
	private String orderInfo = "";
	
	public boolean isNone() {
		return gprsState.equals(Enums.GPRSOrderStateEnum.None);
	}
	
	public boolean isConfirmed() {
		return gprsState.equals(Enums.GPRSOrderStateEnum.Confirmed);
	}
	
	boolean isUnConfirmed() {
		return gprsState.equals(Enums.GPRSOrderStateEnum.UnConfirmed);
	}
	
	public boolean isCancelledDrv() {
		return gprsState.equals(Enums.GPRSOrderStateEnum.CancelledDrv);
	}
	
	/**
	 * With auto calculation, avgTimeOfSource comes from the speed settings, and the button value
	 * takes it only when it is within both 4*64 and the last-minutes template limit; otherwise it
	 * takes that limit. Without it, the distance is divided by 13 when miles are used and by 23
	 * otherwise, times 60, rounded half up. For example dist 5 with divisor 23 gives 5/23*60 =
	 * 13.04, plus 0.5, cast to 13.
	 */
	public void setDistFromCrew(float dist) {
		distFromCrew = dist;
		
		if (ServerSettings.getAvgSpeedSettings().useAutoCalcDriverSourceTime) {
			avgTimeOfSource = ServerSettings.getAvgSpeedSettings().calcSourceTime(this);
			
			if (avgTimeOfSource <= 4*64 && avgTimeOfSource <= Orders.getLastMinutesTemplates())
				avgTimeOfSourceForButton = avgTimeOfSource;
			else
				avgTimeOfSourceForButton = Orders.getLastMinutesTemplates();
		}
		else {
			float spd = ServerSettings.isUseMilesAndFeet() ? (float) 13.0 : (float) 23.0;   
	    	avgTimeOfSource = (int) (dist / spd * 60 + 0.5);
	    	avgTimeOfSourceForButton = avgTimeOfSource; 
		}		
	}
	
	/**
	 * Uses avgTimeOfSource, not the button value, e.g. "[≈13 " followed by the minutes word and
	 * the formatted distance.
	 */
	public String getDistFromCrewText() {
		return "[" + "\u2248" + avgTimeOfSource + " "
				+ Core.getString(R.string.s_min) + " "
				+ Core.getStringDist(distFromCrew) + "]";
	}
	
	/**
	 * A first point with latitude or longitude exactly 0 counts as empty, as do a null or
	 * zero-length coords.
	 */
	public boolean isEmptyCoords() {
		return (coords == null) || (coords.length <= 0) || 
			   (coords[0].lat == 0) || (coords[0].lon == 0);
	}
	
	/**
	 * The short address is used only before acceptance, for non-OEC orders, and only when the
	 * setting asks for it.
	 */
	String getSourceAddress(Enums.OrderState curOrderState) {
		if (isOECOrder() || !curOrderState.isBeforeAccepted())
			return sourceAddress;
		else 
			return ServerSettings.isUseShortSourceAddressBeforeAccept() ? 
					shortSourceAddress : sourceAddress;
	}
	
	float getAmount() {
		return isUseCostForDriver() ? costForDriver : amount;
	}

	/**
	 * Compares this item with the previous copy of the same order and appends one localized label
	 * and a newline per changed group, in fixed order. isBeforeOrder is always true, and
	 * visibility is checked against the taximeter's current state, using previosOrder's OEC flag
	 * and client-absent flag. Source time, source address and parameter name changes are reported
	 * without any visibility check. An empty result means no visible change.
	 */
	public StringBuilder getChangeText(Context context, OrderListItem previosOrder) {
		
		StringBuilder changeStr = new StringBuilder();
		Enums.OrderState curOrderState = Core.getTaximeterData().getOrderState();
		
		boolean isBeforeOrder = true;
		
		if (timeOffset != previosOrder.timeOffset || sourceTime != previosOrder.sourceTime) {
			changeStr.append(context.getString(R.string.order_str_source_time) + "\n");
		}
		
		// The source counts as changed if address, point description or zone differ, or if only
		// the short address differs.
		if (!(stringEquals(sourceAddress, previosOrder.sourceAddress) && 
			stringEquals(sourcePointDescription, previosOrder.sourcePointDescription) &&
			sourceZoneId == previosOrder.sourceZoneId) || 
			!stringEquals(shortSourceAddress, previosOrder.shortSourceAddress)) {
			
			changeStr.append(context.getString(R.string.order_str_feed) + "\n");
		}
		
		if ((!Arrays.equals(stops, previosOrder.stops) || 
			 !Arrays.equals(stopZones, previosOrder.stopZones)) && 
			(previosOrder.isOECOrder() || ServerSettings.isVisibleDestAdr(curOrderState, isBeforeOrder))) {
				
			changeStr.append(context.getString(R.string.order_str_stops) + "\n");
		}
		
		if ((!stringEquals(destAddress, previosOrder.destAddress) || 
			 !stringEquals(destPointDescription, previosOrder.destPointDescription) || 
			 destZoneId != previosOrder.destZoneId) &&
			(previosOrder.isOECOrder() || ServerSettings.isVisibleDestAdr(curOrderState, isBeforeOrder))) {
				
			changeStr.append(context.getString(R.string.order_str_destination) + "\n");
		}
		
		if (!(stringEquals(clientPhone, previosOrder.clientPhone)) && 
				(previosOrder.isOECOrder() || ServerSettings.isVisiblePhone(curOrderState, isBeforeOrder, previosOrder.clientAbsent))) {
			
			changeStr.append(context.getString(R.string.order_str_phone) + "\n");
		}	
		
		// The payment type counts as changed if any of the cashless result, bank card flag, bonus
		// use or that separate card flag differs.
		if (!(isCashless() == previosOrder.isCashless() && clientUseBankCard == previosOrder.clientUseBankCard &&
			  isUseBonus() == previosOrder.isUseBonus() && yandexCreditCardPayment == previosOrder.yandexCreditCardPayment) &&
			(previosOrder.isOECOrder() || ServerSettings.isVisiblePaymentType(curOrderState, isBeforeOrder))) {

				changeStr.append(context.getString(R.string.order_str_payment_type) + "\n");
		}
		
		// Floats are compared with ==, so any difference in amount or zone sum, however small, is
		// reported.
		if (!(amount == previosOrder.amount && taximeterZonesSum == previosOrder.taximeterZonesSum) && 
				(previosOrder.isOECOrder() || ServerSettings.isVisibleAmount(curOrderState, isBeforeOrder))) {
			
			changeStr.append(context.getString(R.string.order_str_sum) + "\n");
		}	
		
		// getTariffName runs its full fallback on both items, so the result can also depend on the
		// taximeter and storage state at call time.
		if (!stringEquals(getTariffName(), previosOrder.getTariffName()) && 
			  (previosOrder.isOECOrder() || ServerSettings.isVisibleTariff(curOrderState, isBeforeOrder))) {
			
			changeStr.append(context.getString(R.string.order_str_tariff) + "\n");
		}	
		
		if (!stringEquals(orderParamName, previosOrder.orderParamName)
) {
			
			changeStr.append(context.getString(R.string.order_str_parameters) + "\n");
		}	
		
		if (!(isPersonalOrder == previosOrder.isPersonalOrder && isPrizeOrder == previosOrder.isPrizeOrder &&
		   	  isPrior == previosOrder.isPrior && isBorderOrder == previosOrder.isBorderOrder &&
		   	  isHourly == previosOrder.isHourly && isCountry == previosOrder.isCountry) && 
			  (previosOrder.isOECOrder() || ServerSettings.isVisibleOrderType(curOrderState, isBeforeOrder))	) {
			
			changeStr.append(context.getString(R.string.order_str_type) + "\n");
		}

		if (!stringEquals(comments, previosOrder.comments) && 
				(previosOrder.isOECOrder() || ServerSettings.isVisibleComment(curOrderState, isBeforeOrder))) {

			changeStr.append(context.getString(R.string.order_str_comment) + "\n");
		}
		
		return changeStr;
	}

	/**
	 * Produces an optional formatted source time and a space, an asterisk for personal orders,
	 * then the full source address.
	 */
	@Override
	public String toString() {
		
        String info = "";
        
        if (this.sourceTime > 0 && this.isShowSourceTime)
           	info += getSourceTimeStr() + " ";
       	
       	if (this.isPersonalOrder)
       		info += "*";

       	info += this.sourceAddress;
       	
        return info;
    }
	
	/**
	 * Compares most display and payment fields so that a refreshed copy of an order can be told
	 * apart from an unchanged one. Strings go through stringEquals, so null and "" count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		
		OrderListItem second = (OrderListItem) obj;

		return id == second.id &&
			   stringEquals(sourceAddress, second.sourceAddress) &&
			   stringEquals(shortSourceAddress, second.shortSourceAddress) &&
			   stringEquals(customer, second.customer) &&
			   stringEquals(destAddress, second.destAddress) &&
			   preTimeMsec == second.preTimeMsec &&
			   stringEquals(counterName, second.counterName) &&
			   stringEquals(counterTariff, second.counterTariff) &&
			   stringEquals(comments, second.comments) &&
			   stops.length == second.stops.length &&
			   amount == second.amount &&
			   isHourly == second.isHourly &&
			   isCountry == second.isCountry &&
			   stringEquals(clientPhone, second.clientPhone) &&
			   isPersonalOrder == second.isPersonalOrder &&
			   tariffID == second.tariffID &&
			   clientTariff == second.clientTariff &&
			   isPrizeOrder == second.isPrizeOrder &&
			   taximeterZonesSum == second.taximeterZonesSum &&
			   isPrior == second.isPrior &&
			   totalAbsDisc == second.totalAbsDisc &&
			   totalRelDisc == second.totalRelDisc &&
			   stringEquals(orderParamName, second.orderParamName) &&
			   orderParamSum == second.orderParamSum &&
			   orderParamPercent == second.orderParamPercent &&
			   clientAbsent == second.clientAbsent &&
			   systemState == second.systemState &&
			   sourceTime == second.sourceTime &&
			   finishTime == second.finishTime &&
			   isBorderOrder == second.isBorderOrder &&
			   backWay == second.backWay &&
			   stringEquals(sourcePointDescription, second.sourcePointDescription) &&
			   stringEquals(destPointDescription, second.destPointDescription) &&
			   sourceOutOfCity == second.sourceOutOfCity &&
			   clientType == second.clientType &&
			   cashless == second.cashless &&
			   bankCardSum == second.bankCardSum &&
			   cashSum == second.cashSum &&
			   cashlessSum == second.cashlessSum &&
			   bonusSum == second.bonusSum &&
			   clientUseBonus == second.clientUseBonus &&
			   clientBonusBalance == second.clientBonusBalance &&
			   clientBalance == second.clientBalance &&
			   clientMinBalance == second.clientMinBalance &&
			   clientUseMinBalance == second.clientUseMinBalance &&
			   canUseBonus == second.canUseBonus &&
			   creationWay == second.creationWay &&
			   clientGroupId == second.clientGroupId &&
			   stringEquals(clientGroupName, second.clientGroupName) &&
			   sourceZoneId == second.sourceZoneId &&
			   destZoneId == second.destZoneId &&
			   stopZones.length == second.stopZones.length &&
			   discountId == second.discountId &&
			   stringEquals(discountName, second.discountName) &&
			   (route == null ? second.route == null : route.equals(second.route)) &&
			   yandexCreditCardPayment == second.yandexCreditCardPayment &&
			   marketBonusSum == second.marketBonusSum &&
			   marketChannel == second.marketChannel;
	}
	
	
	/**
	 * Two empty values (as judged by Utils.isEmpty) are equal; otherwise str1 must be non-empty
	 * and equal to str2.
	 */
	private boolean stringEquals(String str1, String str2) {
		return (Utils.isEmpty(str1) && Utils.isEmpty(str2))
				|| (!Utils.isEmpty(str1) && str1.equals(str2));
	}
	
	/**
	 * Starts from the address, plus the source time on a new line if shown, as the result when the
	 * template is empty or replacement throws. The template is chosen by isPrior and its
	 * placeholders are filled with address, destination, time, sum and zone name. For example
	 * "%source% - %dest%" with source "A" and dest "B" gives "A - B", dropping the time line of
	 * the fallback.
	 */
	private void generateOrderInfo() {
		
		boolean isPrior = this.isPrior;
		
		String template;
		
		if (isPrior)
			template = ServerSettings.getTemplatePriorOrder();
		else
			template = ServerSettings.getTemplateNormalOrder();

		// NewOrder is a before-acceptance state, so the short source address may be used here when
		// the setting asks for it.
		String srcAddress = getSourceAddress(Enums.OrderState.NewOrder);
		
		orderInfo = srcAddress;
		
	    if (this.isShowSourceTime) {
	    	orderInfo += "\n" + getSourceTimeStr();
	    }
		
	    try {
	        if (!template.equals("")) {
	        	
	        	String tariffStr = "%tariff_name%", zoneName = "";
	        	
	        	// Zone name falls back to the source address when the template has no %source% placeholder
	        	if (sourceZoneId > 0 && 
	        			Core.getTMService() != null && Core.getTMService().getZonesStorage() != null &&
	        			Core.getTMService().getZonesStorage().getZoneById(sourceZoneId) != null)
	        		zoneName = Core.getTMService().getZonesStorage().getZoneById(sourceZoneId).name;
	        	else if (!template.contains("%source%"))
	        		zoneName = srcAddress;
	        	
	        	// getTariffName is called only when the template uses the placeholder, which
	        	// avoids its storage lookups otherwise.
	        	if (template.contains(tariffStr)) {
	        		String tariffName = getTariffName();
	        		template = template.replace(tariffStr,
						tariffName == null ? "" : tariffName);
	        	}
	        	
	        	// Tariff is substituted first, so a tariff name that itself contains one of the
	        	// later placeholders would be replaced too.
	        	orderInfo = template.replace("%source%", srcAddress)
		      			.replace("%dest%", destAddress == null ? "" : destAddress)
		      			.replace("%source_time%", isShowSourceTime ? getSourceTimeStr() : "")
		      			.replace("%sum%", Utils.amnt2Str(getAmount()))
	        	        .replace("%source_zone%", zoneName);
	        }
	    }
	    catch (Exception e) {
	    	Logger.error(e);
	    }
	}
	
	/**
	 * Shown only for market orders that carry either a fixed sum or a market tariff id.
	 */
	public boolean isVisibleOECButton() {
		
		return (creatorTaxiMarketId > 0) && (marketFixedSum > 0 || marketTariffId > 0);
	}
	
	/**
	 * Hidden for prior orders and whenever the accept button is in use.
	 */
	public boolean isVisibleMinuteButton() {
		
		return !isPrior && !ServerSettings.isUseAcceptButton();
	}
	
	public boolean isTPOrderAndUseBonusOrBankCard() {
		return creationWay.isFromTaxophone() && (clientUseBonus || clientUseBankCard);
	}

	/**
	 * Locale.ENGLISH fixes the decimal point, e.g. 12.5 gives "[12.50]" on any device locale.
	 */
	public String getBalanceChangeSumStr() {
		return String.format(Locale.ENGLISH, "[%.2f]", balanceChangeSum);
	}

	/**
	 * Uses the NewOrder state for every visibility check.
	 */
	public ArrayList<StandardAttribute> getStandardAttribute(boolean showLive) {
		
		return getStandardAttribute(Enums.OrderState.NewOrder, showLive);
	}
	
	public class StandardAttribute {
		public int littleIcoId;
		public int bigIcoId;
		public int stringId;
		
		StandardAttribute(int littleIcoId, int bigIcoId, int stringId) {
			this.littleIcoId = littleIcoId;
			this.bigIcoId = bigIcoId;
			this.stringId = stringId;
		}
	}
	
	/**
	 * The order of the checks below sets the order of the returned list. Prior and OEC entries are
	 * added without a visibility check, and stops show for OEC orders or when the destination is
	 * visible.
	 */
	public ArrayList<StandardAttribute> getStandardAttribute(Enums.OrderState orderState, boolean showLive) {
		
		boolean isVisiblePayment = ServerSettings.isVisiblePaymentType(orderState, showLive);
		boolean isVisibleBonus = ServerSettings.isVisibleBonus(orderState, showLive);
		boolean isVisibleCards = ServerSettings.isVisibleBankCard(orderState, showLive);
		boolean isVisibleType = ServerSettings.isVisibleOrderType(orderState, showLive);
		boolean isVisblePrize = ServerSettings.isVisiblePrize(orderState, showLive);
		boolean isVisibleTPType = ServerSettings.isVisibleTaxoPhoneOrder(orderState, showLive);
		boolean isVisibleDestAdr = ServerSettings.isVisibleDestAdr(orderState, showLive);
		
	    ArrayList<StandardAttribute> result = new ArrayList<StandardAttribute>();
	
	    if (isCashless() && isVisiblePayment)
	    	result.add(new StandardAttribute(R.drawable.cashless, R.drawable.cashless_big, R.string.order_comment_cashless));
	    
	    if (isUseBonus() && isVisibleBonus)
	    	result.add(new StandardAttribute(R.drawable.bonus, R.drawable.bonus_big, R.string.order_comment_bonus));
	
	    if (isPrior)
	    	result.add(new StandardAttribute(R.drawable.prior, R.drawable.prior_big, R.string.order_comment_prior));
	
	    if (isOECOrder())
	    	result.add(new StandardAttribute(R.drawable.oec, R.drawable.oec_big, R.string.order_comment_oec));
	    
	    if (clientUseBankCard && isVisibleCards)
	    	result.add(new StandardAttribute(R.drawable.card, R.drawable.card_big, R.string.order_comment_card));
	    
	    if (isCountry && isVisibleType)
	    	result.add(new StandardAttribute(R.drawable.country, R.drawable.country_big, R.string.order_comment_country));
	    
	    if (isPrizeOrder && isVisblePrize)
	    	result.add(new StandardAttribute(R.drawable.prize, R.drawable.prize_big, R.string.order_comment_prize));
	    
	    if (creationWay.isFromTaxophone() && isVisibleTPType) 
	    	result.add(new StandardAttribute(R.drawable.taxophone_order, R.drawable.taxophone_order_big, R.string.order_comment_taxophone_order));
	    
	    if (stops != null && stops.length > 0 && (isOECOrder() || isVisibleDestAdr))
	    	result.add(new StandardAttribute(R.drawable.stop, R.drawable.stop_big, R.string.order_comment_stop));
	    		
	    return result;
	}
	
	/**
	 * Returns an empty Attributes when the array is null or empty.
	 */
	public Attributes getAttributes() {
		
		Attributes orderAttributes = new Attributes();
		
		if (attributes != null && attributes.length > 0) {
			
			for (int attr : attributes) {
			    Attribute curAttribute = AttributesStorage.getInstance().getAttributeById(attr);
			    
			    if (curAttribute != null)
				    orderAttributes.add(curAttribute);
			}
		}

		return orderAttributes;
	}
	
	/**
	 * A positive marketFixedSum is shown alone in place of tariff details. Otherwise the market
	 * tariff is parsed from marketTariffParams, and if that fails only a not-found line is
	 * returned, skipping the discount lines. Each parameter is shown as a "descr: value" pair,
	 * with a line break between pairs but not after the last.
	 */
	Spannable getOECTariffText(Context context) {
		
		Spannable result = null;
		
		TwoTypesText text = new TwoTypesText(context);
		
		if (marketFixedSum > 0) {
			
			text.addFirst(R.string.order_str_fixed_sum);
			text.addSecond(Utils.convertFloatToString(marketFixedSum));
			
		} else {
		
			MarketTariff marketTariff = MarketsStorage.parseMarketTariffParamsValues(creatorTaxiMarketId, marketTariffId, marketTariffParams);

			if (marketTariff == null || marketTariff.tariffParams == null) {
				text.addSecond(R.string.order_str_tarrif_not_found);
				result = text.getSpannable();
				return result;

			}


			text.addFirst(context.getString(R.string.order_str_tariff) + ":");
			text.addSecond(marketTariff.name + "\r\n\r\n");

			for (int i = 0; i < marketTariff.tariffParams.size(); i++) {

				text.addFirst(marketTariff.tariffParams.get(i).descr + ": ");

				MarketsStorage.MarketTariffParamType type = MarketsStorage.MarketTariffParamType.value(marketTariff.tariffParams.get(i).type);

				switch (type) {
					case Boolean:
						// Only the text "true", in any case, shows yes; any other value shows no.
						text.addSecond(marketTariff.tariffParams.get(i).value.equalsIgnoreCase("true") ? R.string.s_yes : R.string.s_no);
						break;

					case ZonesPathsGroup:
						// A value that is not a number is read as id 0.
						text.addSecond(MarketsStorage.getZonesPathsGroupNameById(creatorTaxiMarketId, Utils.str2Int(marketTariff.tariffParams.get(i).value, 0)));
						break;

					default:
						text.addSecond(marketTariff.tariffParams.get(i).value);
						break;
				}

				if (i < marketTariff.tariffParams.size() - 1) {
					text.addFirst("\r\n");
				}
			}
		}
		
		// Positive amounts are labelled as discount and negative ones as markup, and the absolute
		// value is shown, e.g. -50 shows a markup of 50. Zero adds no line.
		if (marketDiscountSum != 0) {
			if (marketDiscountSum > 0) {
				String curString = context.getString(R.string.order_str_discount);

				if (isMarket1331())
					curString += context.getString(R.string.to_be_compensated);

				text.addFirst(curString + ": ");
			}
			else
				text.addFirst(R.string.order_str_markup);

			text.addSecond(Utils.amnt2Str(Math.abs(marketDiscountSum)));
		}
		
		// Same sign rule as the sum, with " %" appended, e.g. 10 shows a discount of 10 %.
		if (marketDiscountPercent != 0) {
			if (marketDiscountPercent > 0) {
				String curString = context.getString(R.string.order_str_discount);

				if (isMarket1331())
					curString += context.getString(R.string.to_be_compensated);

				text.addFirst(curString + ": ");
			}
			else
				text.addFirst(R.string.order_str_markup);

			text.addSecond(Utils.amnt2Str(Math.abs(marketDiscountPercent)) + " %");
		}

		result = text.getSpannable();
		
		return result;
	}
	
	private boolean isMarket1331() {
		return marketChannel == MarketChannel.mc1331.getNumber();
	}

	/**
	 * && binds tighter than ||, so this is clientUseBonus or (canUseBonus and bonusSum > 0).
	 */
	private boolean isUseBonus() {
		return clientUseBonus || canUseBonus && (bonusSum > 0);

	}

	/**
	 * False once this driver has sent an accept request, even if the crew could otherwise get the
	 * order.
	 */
	public boolean isCanGetOrder() {

		return crewCanGetOrder && !driverSentOrderAcceptRequest;


	}

	/**
	 * Elapsed seconds since firstAcceptTime are subtracted from the configured time. For example
	 * options 30 and 12 seconds elapsed gives 18; the result turns negative once the time is
	 * exceeded. Math.abs turns a firstAcceptTime in the future into positive elapsed time.
	 */
	public int getTimeDelayedOrderFirstAccept() {

		int curTime = (int) ((Core.getServerCurrentTimeMillis() - firstAcceptTime) / 1000);
		int timeOptions = ServerSettings.getTimeDelayedOrderAcceptOptions();

		return timeOptions - Math.abs(curTime);
	}
}
