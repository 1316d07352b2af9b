/*
 * Holds the market tariffs of one taxi market together with a tariff list version.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;
import java.util.List;

public class TaxiMarketTariffs {
	
	public int taxiMarketId;
	
	public int marketTariffsVersion;
	
	public List<MarketTariff> marketTariffs = new ArrayList<>();
}
