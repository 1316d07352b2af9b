/*
 * Answers a tariff-selection script when it reads or writes named variables. Each read takes its
 * value from the order in TariffShifts.orderForSelectTariff when one is set, and otherwise from
 * the taximeter's current order in Core. Only variables with an empty subName are answered. Names
 * are matched ignoring case, and unknown names read as 0 or an empty string. Float reads always
 * return 0. The only write that does anything is an integer TariffId, which is passed to
 * TariffStorage.
 */
package ru.zenrenix.www;

import java.util.Calendar;

import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.interfaces.IExtReadWriterVM;
import ru.zenrenix.www.utils.Utils;

class TariffShiftExtReadWriter implements IExtReadWriterVM
{

    @Override
    public float onReadF(String name, String subName)
    {
        return 0;
    }

    @Override
    public int onReadI(String name, String subName)
    {
        // Any non-empty subName falls through to 0.
        if (subName.equals(""))
        {
            if (name.equalsIgnoreCase("InCity"))
            {
                // When city ranges exist, a listed order always counts as in the city, while the
                // current order uses the taximeter's own flag. With no city ranges, the value is
                // the inverse of the current order's isCountry, even when a listed order is set.
                if (Core.getTMService().getCityRanges().hasCities())
                {
                    return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getInCity() : true);
                }
                else
                {
                    return Utils.bool2Int(!Core.getTaximeterData().getOrderData().isCountry);
                }
            }
            else if (name.equalsIgnoreCase("BackFree"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().backFree : TariffShifts.orderForSelectTariff.backWay);
            }
            else if (name.equalsIgnoreCase("IsHourly"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isHourly : TariffShifts.orderForSelectTariff.isHourly);
            }
            else if (name.equalsIgnoreCase("IsCountry"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isCountry : TariffShifts.orderForSelectTariff.isCountry);
            }
            else if (name.equalsIgnoreCase("IsPrize"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isPrize : TariffShifts.orderForSelectTariff.isPrizeOrder);
            }
            else if (name.equalsIgnoreCase("IsBorder"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isBorder : TariffShifts.orderForSelectTariff.isBorderOrder);
            }
            else if (name.equalsIgnoreCase("IsPrior"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isPrior : TariffShifts.orderForSelectTariff.isPrior);
            }
            else if (name.equalsIgnoreCase("IsPersonal"))
            {
                return Utils.bool2Int(TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getOrderData().isPersonal : TariffShifts.orderForSelectTariff.isPersonalOrder);
            }
            else if (name.equalsIgnoreCase("WaitTime"))
            {
                // Waiting time in seconds applies only to the current order; a listed order reads
                // 0.
                return TariffShifts.orderForSelectTariff == null ? (int) Core.getTaximeterData().getWaitTimeSec() : 0;
            }
            else if (name.equalsIgnoreCase("HasCities"))
            {
                return Utils.bool2Int(Core.getTMService().getCityRanges().hasCities());
            }
            else if (name.equalsIgnoreCase("ClientGroupId"))
            {
                return (TariffShifts.orderForSelectTariff == null) ? Core.getTaximeterData().getOrderData().clientGroupId : TariffShifts.orderForSelectTariff.clientGroupId;
            }
            else if (name.equalsIgnoreCase("CreationWay"))
            {
                return (TariffShifts.orderForSelectTariff == null) ? Core.getTaximeterData().getOrderData().creationWay.getNumber() : TariffShifts.orderForSelectTariff.creationWay.getNumber();
            }
            else if (name.equalsIgnoreCase("Now") || name.equalsIgnoreCase("SourceTime"))
            {
                // This branch is taken only for a listed order with a positive sourceTime. The
                // result is the current system time plus sourceTime, in whole seconds.
                if ((TariffShifts.orderForSelectTariff != null) &&
                        ((TariffShifts.orderForSelectTariff == null) || (TariffShifts.orderForSelectTariff.sourceTime > 0)))
                {
                    return (int) ((System.currentTimeMillis() + TariffShifts.orderForSelectTariff.sourceTime) / 1000);
                }
                else
                {
                    // Otherwise server time is moved by the device's zone and DST offsets and
                    // returned as local seconds. For example, server millis 1,000,000 with a
                    // 3-hour zone offset and no DST gives (10,800,000 + 1,000,000) / 1000 =
                    // 11,800.
                    return (int) ((Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET) + Core.getServerCurrentTimeMillis()) / 1000);
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public String onReadS(String name, String subName)
    {
        if (subName.equals(""))
        {
            if (name.equalsIgnoreCase("CityName"))
            {
                // A listed order reads an empty city name.
                return TariffShifts.orderForSelectTariff == null ? Core.getTaximeterData().getCityName() : "";
            }
            else if (name.equalsIgnoreCase("ClientGroupName"))
            {
                return (TariffShifts.orderForSelectTariff == null) ? Core.getTaximeterData().getOrderData().clientGroupName : TariffShifts.orderForSelectTariff.clientGroupName;
            }
            else if (name.equalsIgnoreCase("Platform"))
            {
                // Returned whatever order is in use.
                return "Android";
            }
            else
            {
                return "";
            }
        }
        else
        {
            return "";
        }
    }


    @Override
    public void onWriteI(String name, String subName, int value)
    {
        if (subName.equals(""))
        {
            // An integer written to TariffId is passed to TariffStorage.setTariffByShift; any
            // other name, or a non-empty subName, is ignored.
            if (name.equalsIgnoreCase("TariffId"))
            {
                TariffStorage.setTariffByShift(value);
            }
        }
    }

    @Override
    public void onWriteF(String name, String subName, float value)
    {
    }

    @Override
    public void onWriteS(String name, String subName, String value)
    {
    }
}
