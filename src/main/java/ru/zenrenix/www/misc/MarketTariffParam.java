/*
 * Plain holder for one tariff parameter: its code, description, default value, current value and
 * numeric type.
 */
package ru.zenrenix.www.misc;

public class MarketTariffParam {
    public String сode;
    public String descr;
    public String defaultValue;
    public String value;
    public int type;
}
