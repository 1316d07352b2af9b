/*
 * Holds a market tariff's id, name, parameter list, raw byte payload and its cities as public
 * mutable fields.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;
import java.util.List;

public class MarketTariff {
    public int id;
    public String name;
    public List<MarketTariffParam> tariffParams = new ArrayList<MarketTariffParam>();
    public byte[] exec;

    public ArrayList<City> cities = new ArrayList<City>();
}
