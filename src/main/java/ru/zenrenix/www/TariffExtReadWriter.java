/*
 * Bridges a caller that addresses values by a section name and an optional key to the taximeter
 * state held in one TaximeterData instance and its current OrderData. The three read methods
 * return an int, float or string for a section, and the three write methods push values back as
 * sums, temporary variables, button state, bill and check lines, log entries, sound commands and
 * route settings. Each method checks first for an empty key, which selects plain sections, while a
 * non-empty key selects sections that take an argument such as an index, an id or a "a,b" pair.
 * Reads of unknown sections fall back to 0 or "", and writes to unknown sections do nothing.
 */
package ru.zenrenix.www;

import android.text.format.DateFormat;

import ru.zenrenix.www.Storage.Attributes.Attribute;
import ru.zenrenix.www.interfaces.IExtReadWriterVM;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.misc.OrderData;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class TariffExtReadWriter implements IExtReadWriterVM {

    /**
     * Reported to the caller unchanged through the int section "SupportedScriptVersion" in
     * onReadI.
     */
    private final static int SUPPORTED_SCRIPT_VERSION=4;
    /**
     * The only source of state for every read and write; it is set once in the constructor and
     * never reassigned in this class.
     */
    private TaximeterData taximeterData;

    public TariffExtReadWriter(TaximeterData data) {
        super();
        taximeterData = data;
    }

    @Override
    public int onReadI(String section, String key) {
        // The order data is fetched again on every call, so each read sees the order as it is at
        // that moment rather than a cached copy.
        OrderData orderData = taximeterData.getOrderData();
        // An empty key routes to the plain sections below; any other key goes to the sections in
        // the else branch that take an argument.
        if (key.equals("")) {
            if (section.equalsIgnoreCase("OrderId")) {
                return orderData.getId();
            } else if (section.equalsIgnoreCase("InCity")) {
                // When city ranges are defined, the computed in-city flag decides; otherwise the
                // answer is the inverse of the order's country flag, so a country order reads as
                // not in city.
                if (taximeterData.getCityRangesExists()) {
                    return Utils.bool2Int(taximeterData.getInCity());
                } else {
                    return Utils.bool2Int(!orderData.isCountry);
                }
            } else if (section.equalsIgnoreCase("BackFree")) {
                return Utils.bool2Int(orderData.backFree);
            } else if(section.equalsIgnoreCase("IsHourly")) {
                return Utils.bool2Int(orderData.isHourly);
            } else if(section.equalsIgnoreCase("IsCountry")) {
                return Utils.bool2Int(orderData.isCountry);
            } else if(section.equalsIgnoreCase("IsPrize")) {
                return Utils.bool2Int(orderData.isPrize);
            } else if(section.equalsIgnoreCase("IsBorder")) {
                return Utils.bool2Int(orderData.isBorder);
            } else if(section.equalsIgnoreCase("IsPrior")) {
                return Utils.bool2Int(orderData.isPrior);
            } else if(section.equalsIgnoreCase("IsPersonal")) {
                return Utils.bool2Int(orderData.isPersonal);
            } else if (section.equalsIgnoreCase("TripTime")) {
                return taximeterData.getTripTimeSec();
            } else if (section.equalsIgnoreCase("WaitTime")) {
                return (int)taximeterData.getWaitTimeSec();
            } else if (section.equalsIgnoreCase("HasCities")) {
                return Utils.bool2Int(taximeterData.getCityRangesExists());
            } else if (section.equalsIgnoreCase("Now")) {
                // Server time in milliseconds is divided by 1000 and narrowed to int, so the
                // caller gets whole seconds.
                return (int)(Core.getServerCurrentTimeForScript() / 1000);
            } else if (section.equalsIgnoreCase("SourceTime")) {
                return orderData.sourceTime;
            } else if (section.equalsIgnoreCase("CityId")) {
                return taximeterData.getCityId();
            } else if (section.equalsIgnoreCase("ZoneId")) {
                return taximeterData.getZoneId();
            } else if (section.equalsIgnoreCase("DriverGroupId")) {
                return taximeterData.getDrvInfo().drvGroupId;
            } else if (section.equalsIgnoreCase("ClientId")) {
                return orderData.clientId;
            } else if (section.equalsIgnoreCase("ClientGroupId")) {
                return orderData.clientGroupId;
            } else if (section.equalsIgnoreCase("CreationWay")) {
                return orderData.creationWay.getNumber();
            } else if (section.equalsIgnoreCase("Cashless")) {
                return Utils.bool2Int(orderData.cashless);
            } else if (section.equalsIgnoreCase("ClientUseBonus")) {
                return Utils.bool2Int(orderData.clientUseBonus);
            } else if (section.equalsIgnoreCase("ClientUseMinBalance")) {
                return Utils.bool2Int(orderData.clientUseMinBalance);
            } else if (section.equalsIgnoreCase("UdsId")) {
                return orderData.udsId;
            } else if (section.equalsIgnoreCase("ServiceCount") || section.equalsIgnoreCase("OrderParamsCount")) {
                return orderData.attributes.length;
            } else if (section.equalsIgnoreCase("DiscountId")) {
                return orderData.discountId;
            } else if (section.equalsIgnoreCase("StopCount")) {
                return orderData.stops.length;
            } else if (section.equalsIgnoreCase("SatellitesCount")) {
                return taximeterData.getSatellitesCount();
            } else if (section.equalsIgnoreCase("IsRushHour")) {
                return Utils.bool2Int(ServerSettings.isUseRushHour());
            } else if (section.equalsIgnoreCase("SupportedScriptVersion")) {
                return SUPPORTED_SCRIPT_VERSION;
            } else if (section.equalsIgnoreCase("SpeedDataSource")) {
                return taximeterData.getSpeedDataSource();
            } else if (section.equalsIgnoreCase("TMRouteSendTime")) {
                // Both route timestamps are kept in milliseconds and returned as whole seconds,
                // the same as "Now".
                return (int)(taximeterData.getRouteSendTime() / 1000);
            } else if (section.equalsIgnoreCase("TMRouteReceiveTime")) {
                return (int)(taximeterData.getRouteReceiveTime() / 1000);
            }
        } else {
            // Integer.parseInt throws NumberFormatException on a non-numeric key, and this branch
            // does not catch it. Worked example: with two stop zones, key "1" returns
            // stopZones[1], key "-2" returns destZoneId, and key "5" or "-3" returns 0.
            if (section.equalsIgnoreCase("ZoneId")) {
                // -1 is the source zone, -2 the destination zone, otherwise a stop index
                int zoneBy = Integer.parseInt(key);
                if (zoneBy == -1) {
                    zoneBy = orderData.sourceZoneId;
                } else if (zoneBy == -2) {
                    zoneBy = orderData.destZoneId;
                } else if (zoneBy >= 0 && zoneBy < orderData.stopZones.length) {
                    zoneBy = orderData.stopZones[zoneBy];
                } else {
                    zoneBy = 0;
                }
                return zoneBy;
            } else if (section.equalsIgnoreCase("OrderServiceId") || section.equalsIgnoreCase("OrderParamId")) {
                // The key is a position in the attribute array, not an attribute id. With three
                // attributes, keys "0" to "2" return an id and "3" returns 0.
                int attrIndex = Integer.parseInt(key);
                if (attrIndex >= 0 && attrIndex < orderData.attributes.length)
                    return orderData.attributes[attrIndex];
                else
                    return 0;
            } else if (section.equalsIgnoreCase("ExtConst")) {
                // The typed variants of ExtConst, TaxmExtraInfo and Temp are separate calls on
                // TaximeterData, so the int reader always uses the integer getter for a key.
                return taximeterData.getExtConstInteger(key);
            } else if (section.equalsIgnoreCase("TaxmExtraInfo")) {
                return taximeterData.getTaxmExtraInt(key);
            } else if (section.equalsIgnoreCase("Button")) {
                // These flags describe whichever button was last chosen with the string write
                // "Button"/"Select". When none is chosen, the branch falls through to the final
                // return of 0.
                if (key.equalsIgnoreCase("Visible")) {
                    if (taximeterData.getLastSelectButton() != null)
                        return Utils.bool2Int(taximeterData.getLastSelectButton().isVisible());
                } else if (key.equalsIgnoreCase("Enabled")) {
                    if (taximeterData.getLastSelectButton() != null)
                        return Utils.bool2Int(taximeterData.getLastSelectButton().isEnabled());
                } else if (key.equalsIgnoreCase("LongClick")) {
                    if (taximeterData.getLastSelectButton() != null)
                        return Utils.bool2Int(taximeterData.getLastSelectButton().isLongClick());
                }
            } else if (section.equalsIgnoreCase("CityIdByCoords")){

                // Any exception while splitting or converting the key is logged, and control falls
                // through to the final return of 0.
                try {
                    // key is "lat,lon", each coordinate passed as the int bits of a float
                    int n = key.indexOf(",");

                    // A key with no comma cannot hold two coordinates, so 0 is returned without a
                    // lookup.
                    if (n < 0) {
                        return 0;
                    }

                    String latStr = key.substring(0, n);
                    // The decimal text is turned into an int and then reinterpreted as float bits.
                    // For example, "1065353216" yields 1.0f, and "0" yields 0.0f.
                    float lat = Float.intBitsToFloat(Utils.str2Int(latStr, 0));
                    String lonStr = key.substring(n + 1);
                    float lon = Float.intBitsToFloat(Utils.str2Int(lonStr, 0));

                    return taximeterData.getCityByCoords(lat, lon);

                } catch (Exception e) {
                    Logger.error(e);
                }

            } else if (section.equalsIgnoreCase("ZoneIdByCoords")){

                // Parses the key the same way as CityIdByCoords and handles it the same way on
                // failure; only the lookup differs.
                try {
                    // key is "lat,lon", each coordinate passed as the int bits of a float
                    int n = key.indexOf(",");

                    if (n < 0) {
                        return 0;
                    }

                    String latStr = key.substring(0, n);
                    float lat = Float.intBitsToFloat(Utils.str2Int(latStr, 0));
                    String lonStr = key.substring(n + 1);
                    float lon = Float.intBitsToFloat(Utils.str2Int(lonStr, 0));

                    return taximeterData.getZoneByCoords(lat, lon);

                } catch (Exception e) {
                    Logger.error(e);
                }

            } else if (section.equalsIgnoreCase("Temp")) {

                // Reads the integer temporary value stored under this key by the onWriteI section
                // "Temp".
                return taximeterData.getTempInteger(key);

            }
        }

        // Default for an unknown section, for a Button read with no selected button, and for a
        // coordinate lookup whose exception was caught.
        return(0);
    }

    @Override
    public float onReadF(String section, String key) {
        // Mirrors onReadI: an empty key selects plain values, and a non-empty key selects zone,
        // attribute, stop or temporary lookups.
        OrderData orderData = taximeterData.getOrderData();
        if (key.equals("")) {
            if (section.equalsIgnoreCase("Sum")) {
                return taximeterData.getSum();
            } else if (section.equalsIgnoreCase("TotalSum")) {
                return taximeterData.getTotalSum();
            } else if (section.equalsIgnoreCase("DistDelta")) {
                return taximeterData.getDistDelta();
            } else if (section.equalsIgnoreCase("Speed")) {
                return (float) taximeterData.getSpeed();
            } else if (section.equalsIgnoreCase("ServicesSum") || section.equalsIgnoreCase("OrderParamSum")) {
                return orderData.orderParamSum;
            } else if (section.equalsIgnoreCase("ServicesPercent") || section.equalsIgnoreCase("OrderParamPercent")) {
                return orderData.orderParamPercent;
            } else if (section.equalsIgnoreCase("SourceDistCountry")) {
                return orderData.sourceDistCountry;
            } else if (section.equalsIgnoreCase("TaxmZonesSum")) {
                return orderData.taxmZonesSum;
            } else if (section.equalsIgnoreCase("TaxmTotalDiscSum")) {
                return orderData.taxmTotalDiscSum;
            } else if (section.equalsIgnoreCase("TaxmTotalDiscPercent")) {
                return orderData.taxmTotalDiscPercent;
            } else if (section.equalsIgnoreCase("TripDistance")) {
                return (float) taximeterData.getTripDistance();
            } else if (section.equalsIgnoreCase("OperSum")) {
                return orderData.operSum;
            } else if (section.equalsIgnoreCase("Lat")) {
                return (float) taximeterData.getLat();
            } else if (section.equalsIgnoreCase("Lon")) {
                return (float) taximeterData.getLon();
            } else if (section.equalsIgnoreCase("SourceLat")) {
                // The first stored coordinate is treated as the source. A null or empty list gives
                // 0.
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() > 0) {
                    return (float) taximeterData.getCoords().get(0).lat;
                }
                return 0;
            } else if (section.equalsIgnoreCase("SourceLon")) {
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() > 0) {
                    return (float) taximeterData.getCoords().get(0).lon;
                }
                return 0;
            } else if (section.equalsIgnoreCase("DestLat")) {
                // At least two points are required, so a single stored point is never reported as
                // the destination as well as the source.
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() >= 2) {
                    return (float) taximeterData.getCoords().get(taximeterData.getCoords().size() - 1).lat;
                }
                return 0;
            } else if (section.equalsIgnoreCase("DestLon")) {
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() >= 2) {
                    return (float) taximeterData.getCoords().get(taximeterData.getCoords().size() - 1).lon;
                }
                return 0;
            } else if (section.equalsIgnoreCase("MarketDiscountSum")) {
                return orderData.marketDiscountSum;
            } else if (section.equalsIgnoreCase("MarketDiscountPercent")) {
                return orderData.marketDiscountPercent;
            } else if (section.equalsIgnoreCase("BankCardSum")) {
                return taximeterData.getBankCardSum();
            } else if (section.equalsIgnoreCase("CashlessSum")) {
                return orderData.cashlessSum;
            } else if (section.equalsIgnoreCase("BonusSum")) {
                return orderData.bonusSum;
            } else if (section.equalsIgnoreCase("CashSum")) {
                return orderData.cashSum;
            } else if (section.equalsIgnoreCase("ClientBalance")) {
                return orderData.clientBalance;
            } else if (section.equalsIgnoreCase("ClientBonusBalance")) {
                return orderData.clientBonusBalance;
            } else if (section.equalsIgnoreCase("ClientMinBalance")) {
                return orderData.clientMinBalance;
            } else if (section.equalsIgnoreCase("TMRouteDistance")) {
                return taximeterData.getTMRouteDistance();
            } else if (section.equalsIgnoreCase("TMRouteCityDistance")) {
                return taximeterData.getTMRouteCityDistance();
            } else if (section.equalsIgnoreCase("TMRouteCountryDistance")) {
                return taximeterData.getTMRouteCountryDistance();
            } else if (section.equalsIgnoreCase("CostForDriver")) {
                // This is the same field that onWriteF sets through the section "CostForDriver",
                // so a value written by the caller is read back here.
                return taximeterData.getOrderData().costForDriver;
            }
        } else {
            if (section.equalsIgnoreCase("ZoneInCost")) {
                // The key is a zone id. A non-numeric key throws from parseInt, and an unknown id
                // returns 0.
                int zoneId = Integer.parseInt(key);
                TMDriverClasses.Zone zone = taximeterData.getZoneById(zoneId);
                if (zone != null) {
                    return zone.inCost;
                }
                return 0;
            } else if (section.equalsIgnoreCase("ZoneOutCost")) {
                int zoneId = Integer.parseInt(key);
                TMDriverClasses.Zone zone = taximeterData.getZoneById(zoneId);
                if (zone != null) {
                    return zone.outCost;
                }
                return 0;
            } else if (section.equalsIgnoreCase("ZoneStopCost")) {
                int zoneId = Integer.parseInt(key);
                TMDriverClasses.Zone zone = taximeterData.getZoneById(zoneId);
                if (zone != null) {
                    return zone.stopCost;
                }
                return 0;
            } else if (section.equalsIgnoreCase("ZonePathCost")) {
                // The key has the form "from,to". For example, "5,7" asks for the cost of the path
                // from zone 5 to zone 7. A key without a comma, or one that throws, ends in 0.
                try {
                    int n = key.indexOf(",");

                    if (n < 0) {
                        return 0;
                    }

                    String fromZoneIdStr = key.substring(0, n);
                    int fromZoneId = Utils.str2Int(fromZoneIdStr, 0);
                    String toZoneIdStr = key.substring(n + 1);
                    int toZoneId = Utils.str2Int(toZoneIdStr, 0);

                    return taximeterData.getZonePathCost(fromZoneId, toZoneId);

                } catch (Exception e) {
                    Logger.error(e);
                }
            } else if (section.equalsIgnoreCase("ExtConst")) {
                return taximeterData.getExtConstFloat(key);
            } else if (section.equalsIgnoreCase("TaxmExtraInfo")) {
                return taximeterData.getTaxmExtraFloat(key);
            } else if (section.equalsIgnoreCase("ServiceSum") || section.equalsIgnoreCase("OrderParamSum")) {
                int orderParamId = Integer.parseInt(key);
                Attribute attr = taximeterData.getAttributesStorage().getAttributeById(orderParamId);
                if(attr != null){
                    return attr.sum;
                }
            } else if (section.equalsIgnoreCase("ServicePercent") || section.equalsIgnoreCase("OrderParamPercent")) {
                int orderParamId = Integer.parseInt(key);
                Attribute attr = taximeterData.getAttributesStorage().getAttributeById(orderParamId);
                if(attr != null){
                    return attr.percent;
                }
            } else if (section.equalsIgnoreCase("StopLat")) {
                int index = Integer.parseInt(key);
                // The stored list holds the source, then the stops, then the destination, so there
                // are size minus 2 stops. With four points, index 0 reads point 1, index 1 reads
                // point 2, and index 2 fails the bound and returns 0.
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() > 2 &&
                        index >= 0 && index < taximeterData.getCoords().size() - 2) {
                    // stops lie between the source (first) and destination (last) points
                    return (float) taximeterData.getCoords().get(index + 1).lat;
                }
                return 0;
            } else if (section.equalsIgnoreCase("StopLon")) {
                int index = Integer.parseInt(key);
                if (taximeterData.getCoords() != null && taximeterData.getCoords().size() > 2 &&
                        index >= 0 && index < taximeterData.getCoords().size() - 2) {
                    // stops lie between the source (first) and destination (last) points
                    return (float) taximeterData.getCoords().get(index + 1).lon;
                }
                return 0;
            } else if (section.equalsIgnoreCase("Temp")) {
                return taximeterData.getTempFloat(key);
            }
        }
        // Default for unknown sections and for attribute ids that were not found.
        return 0;
    }

    @Override
    public String onReadS(String section, String key) {
        // Returns "" rather than null for anything it does not resolve, although the delegated
        // getters may return whatever they hold.
        OrderData orderData = taximeterData.getOrderData();
        if (key.equals("")) {
            if (section.equalsIgnoreCase("PrinterModel")) {
                return Preferences.getPrinterName();
            } else if (section.equalsIgnoreCase("CityName")) {
                return taximeterData.getCityName();
            } else if (section.equalsIgnoreCase("SumStr")) {
                return taximeterData.getSumStr();
            } else if (section.equalsIgnoreCase("ServicesName") || section.equalsIgnoreCase("OrderParamName")) {
                return orderData.orderParamName;
            } else if (section.equalsIgnoreCase("DiscountName")) {
                return orderData.discountName;
            } else if (section.equalsIgnoreCase("Platform")) {
                // A constant answer that lets the caller tell which platform it is running on.
                return "Android";
            } else if (section.equalsIgnoreCase("TariffName")) {
                return taximeterData.getTariff().name;
            } else if (section.equalsIgnoreCase("ZoneName")) {
                return taximeterData.getZoneName();
            } else if (section.equalsIgnoreCase("DriverName")) {
                return taximeterData.getDrvInfo().drvName;
            } else if (section.equalsIgnoreCase("DriverGroupName")) {
                return taximeterData.getDrvInfo().drvGroupName;
            } else if (section.equalsIgnoreCase("CrewCode")) {
                return taximeterData.getDrvInfo().drvCrewCode;
            } else if (section.equalsIgnoreCase("CarMark")) {
                return taximeterData.getDrvInfo().drvCarMark;
            } else if (section.equalsIgnoreCase("CarModel")) {
                return taximeterData.getDrvInfo().drvCarModel;
            } else if (section.equalsIgnoreCase("CarColor")) {
                return taximeterData.getDrvInfo().drvCarColor;
            } else if (section.equalsIgnoreCase("CarGosnumber")) {
                return taximeterData.getDrvInfo().drvCarGosnumber;
            } else if (section.equalsIgnoreCase("Phone")) {
                return orderData.phone;
            } else if (section.equalsIgnoreCase("Customer")) {
                return orderData.customer;
            } else if (section.equalsIgnoreCase("ClientName")) {
                return orderData.clientName;
            } else if (section.equalsIgnoreCase("ClientNumber")) {
                return orderData.clientNumber;
            } else if (section.equalsIgnoreCase("ClientGroupName")) {
                return orderData.clientGroupName;
            } else if (section.equalsIgnoreCase("Passenger")) {
                return orderData.passenger;
            } else if (section.equalsIgnoreCase("UdsName")) {
                return orderData.udsName;
            } else if (section.equalsIgnoreCase("DiscCardName")) {
                return orderData.discountCardName;
            } else if (section.equalsIgnoreCase("SourceAddress")) {
                return orderData.sourceAddress;
            } else if (section.equalsIgnoreCase("DestAddress")) {
                return orderData.destAddress;
            }
        } else {
            if (section.equalsIgnoreCase("ZoneName")) {
                // The key is a zone id. An unknown id gives "", and a non-numeric key throws from
                // parseInt.
                int zoneId = Integer.parseInt(key);
                TMDriverClasses.Zone zone = taximeterData.getZoneById(zoneId);
                if (zone != null) {
                    return zone.name;
                }
                return "";
            } else if (section.equalsIgnoreCase("CityName")) {
                return taximeterData.getCityNameById(Integer.parseInt(key));
            } else if (section.equalsIgnoreCase("ExtConst")) {
                return taximeterData.getExtConstString(key);
            } else if (section.equalsIgnoreCase("ServiceName") || section.equalsIgnoreCase("OrderParamName")) {
                // The lookup is by attribute id. A missing attribute falls through to the final
                // "".
                int orderParamId = Integer.parseInt(key);
                Attribute attr = taximeterData.getAttributesStorage().getAttributeById(orderParamId);
                if(attr != null){
                    return attr.name;
                }
            } else if (section.equalsIgnoreCase("StopAddress")) {
                // The key is an index into the order's stop addresses. For example, with two
                // stops, "2" returns "".
                int index = Integer.parseInt(key);
                if(index >= 0 && index < orderData.stops.length){
                    return orderData.stops[index];
                }
                return "";
            } else if (section.equalsIgnoreCase("Button")) {
                // "Clicked" does not depend on a selected button. "Text" does, and returns "" when
                // none is selected.
                if (key.equalsIgnoreCase("Clicked")) {
                    return taximeterData.getCodeLastClickButton();
                } else if (key.equalsIgnoreCase("Text")) {
                    if (taximeterData.getLastSelectButton() != null)
                        return taximeterData.getLastSelectButton().getText();
                }
            } else if (section.equalsIgnoreCase("TaxmExtraInfo")) {
                // The string variant of the typed lookups. The int and float readers call separate
                // getters for the same key.
                return taximeterData.getTaxmExtraString(key);
            } else if (section.equalsIgnoreCase("Temp")) {
                return taximeterData.getTempString(key);
            }
        }
        // Fallback for unknown sections and for lookups that found nothing.
        return "";
    }

    @Override
    public void onWriteI(String section, String key, int value) {
        // Only "Temp", "Button" and "Sound" look at the key. Every other section here ignores it,
        // so any key works for them.
        if (section.equalsIgnoreCase("Temp")) {

            taximeterData.setTempInteger(key, value);

        } else if (section.equalsIgnoreCase("Button")) {
            if (key.equalsIgnoreCase("Visible")) {

                // Only the value 1 means true. 0, 2 or -1 all set the flag to false.
                taximeterData.setVisibleLastSelectButton(value == 1);

            } else if (key.equalsIgnoreCase("Enabled")) {

                taximeterData.setEnableLastSelectButton(value == 1);

            } else if (key.equalsIgnoreCase("LongClick")) {

                taximeterData.setLongClickLastSelectButton(value == 1);

            }
        } else if (section.equalsIgnoreCase("Sound")) {
            if (key.equalsIgnoreCase("Play")) {
                // The int value is passed on as a sound id. Stopping playback goes through the
                // string write "Sound" with the value "Stop" instead.
                taximeterData.playSoundById(value);
            }
        } else if (section.equalsIgnoreCase("ClientAbsentEnabled")) {
            // Like the button flags, only 1 enables it, and any other value disables it.
            taximeterData.setButtonClientAbsentEnabled(value == 1);
        } else if (section.equalsIgnoreCase("UseZonesPathGroupId")) {
            taximeterData.setZonesPathGroupId(value);
        } else if (section.equalsIgnoreCase("FreeWaitingTime")) {
            // The value is passed through unchanged, and no unit conversion is done here.
            taximeterData.setFreeWaingTime(value);
        } else if (section.equalsIgnoreCase("UseCalcTMRoute")) {
            // Switches route calculation on only for 1. The period and finish timeout below are
            // stored separately and can be set in any order.
            taximeterData.setUseCalcTMRoute(value == 1);
        } else if (section.equalsIgnoreCase("CalcTMRoutePeriodSec")) {
            taximeterData.setCalcTMRoutePeriodSec(value);
        } else if (section.equalsIgnoreCase("CalcTMRouteFinishTimeout")) {
            taximeterData.setCalcTMRouteFinishTimeout(value);
        }
    }

    @Override
    public void onWriteF(String section, String key, float value) {
        // Keyless float writes replace order-wide totals, while keyed writes go to temporary
        // values or the printed check.
        if (key.equals("")) {
            if(section.equalsIgnoreCase("Sum")) {

                // "Sum" and "TotalSum" are stored through separate setters and read back by the
                // float sections of the same names.
                taximeterData.setSum(value);

            } else if(section.equalsIgnoreCase("TotalSum")) {

                taximeterData.setTotalSum(value);

            } else if (section.equalsIgnoreCase("CostForDriver")) {

                // Writes the order field directly rather than through a setter.
                taximeterData.getOrderData().costForDriver = value;

            }
        } else {
            if(section.equalsIgnoreCase("Temp")) {
                taximeterData.setTempFloat(key, value);
            } else if(section.equalsIgnoreCase("PrintCheck")) {
                // Any key other than "Sum" under "PrintCheck" is ignored for float values. The
                // other check fields arrive through onWriteS.
                if (key.equalsIgnoreCase("Sum")) {
                    taximeterData.setSumForCheck(value);
                }
            }
        }
    }

    @Override
    public void onWriteS(String section, String key, String value) {
        if (key.equals("")) {
            // "LogT" adds a local date-and-time prefix and a space before the message, while "Log"
            // stores the text as given.
            if (section.equalsIgnoreCase("LogT")) {

                String currentDate = (String) DateFormat.format("yyyy-MM-dd kk:mm:ss ", System.currentTimeMillis());
                taximeterData.addLog(currentDate + value);

            } else if (section.equalsIgnoreCase("Log")) {

                taximeterData.addLog(value);

            } else if(section.equalsIgnoreCase("SumStr")) {

                taximeterData.setSumStr(value);

            } else if(section.equalsIgnoreCase("Caption")) {

                taximeterData.setCaption(value);

            } else if (section.equalsIgnoreCase("Sound")) {

                // Only the value "Stop", in any case, has an effect. Other values are ignored.
                if (value.equalsIgnoreCase("Stop")) {
                    SoundWrapper.getInstance().stop();
                }

            }
        } else {
            if (section.equalsIgnoreCase("Temp")) {

                taximeterData.setTempString(key, value);

            } else if (section.equalsIgnoreCase("Bill")) {

                // Each key adds one item of its own kind through a separate call, so a caller
                // builds a bill line by issuing the writes it needs in sequence.
                if (key.equalsIgnoreCase("Code")) {
                    taximeterData.addBillCode(value);
                } else if (key.equalsIgnoreCase("Text")) {
                    taximeterData.addBillText(value);
                } else if (key.equalsIgnoreCase("Value")) {
                    taximeterData.addBillValue(value);
                } else if (key.equalsIgnoreCase("Sum")) {
                    taximeterData.addBillSum(value);
                }

            } else if (section.equalsIgnoreCase("MoreInfo")) {
                // The key is converted to an int and used as the slot for the text. The second
                // argument to str2Int is 0.
                taximeterData.setMoreString(Utils.str2Int(key, 0), value);
            } else if (section.equalsIgnoreCase("PrintCheck")) {
                // "Data" is added to the check contents, while "Encoding" and "Vat" are set
                // through their own setters. Together with the float write of "PrintCheck"/"Sum",
                // these make up the check fields.
                if (key.equalsIgnoreCase("Data")) {
                    taximeterData.addDataForCheck(value);
                } else if (key.equalsIgnoreCase("Encoding")) {
                    taximeterData.setCharsetName(value);
                } else if (key.equalsIgnoreCase("Vat")) {
                    taximeterData.setVATForCheck(value);
                }
            } else if (section.equalsIgnoreCase("Button")) {
                // Button reads and the int writes for "Visible", "Enabled" and "LongClick" all act
                // on whatever button "Select" last chose. A caller therefore selects a button by
                // name before changing its flags or text.
                if (key.equalsIgnoreCase("New")) {
                    taximeterData.newButton(value);
                } else if (key.equalsIgnoreCase("Select")) {
                    taximeterData.setLastSelectButton(value);
                } else if (key.equalsIgnoreCase("Text")) {
                    taximeterData.setTextLastSelectButton(value);
                }
            }
        }
    }
}
