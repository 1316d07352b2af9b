/*
 * Keeps the driver's known tariffs in one shared static list with a version number, and saves them
 * to a private app file as a serialized PreservingClassTariffs. checkTariffVersion syncs the list
 * with a server list: it drops tariffs the server no longer has, and asks Network for the details
 * of any tariff that is new or has a different version. addTariffInList then merges each reply in
 * and saves it. prepareTariff picks the tariff for an order in this order: a market tariff, the
 * order's own tariff, the shift tariff, then the driver's own tariff. loadTariff resolves that
 * choice and rejects any tariff with no exec data.
 */
package ru.zenrenix.www.Storage.Tariff;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.TariffShifts;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.OrderData;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class TariffStorage
{
	private static final String FILE_NAME_TARIFF = "Tariffs.dat";
	private static int version = -1;
	/**
	 * Public and static, so other code may read this list directly; load() replaces the list
	 * object, while the other methods change it in place.
	 */
	public static ArrayList<Tariff> tariffs = new ArrayList<Tariff>();
	private static int myTariffId = -1;
	private static int sTariffShiftId = -1;
	/**
	 * Written by setTariffByShift and read back by getTariffShiftsId; -1 means no shift tariff was
	 * chosen.
	 */
	private static int tariffByShift;

	public static int getVersion()
	{
		return version;
	}

	public static void setTariffs(ArrayList<Tariff> newTs, int ver)
	{
		// Fills the existing list object instead of assigning newTs, so anyone holding a reference
		// to tariffs sees the new contents.
		tariffs.clear();

		for (Tariff newT : newTs)
		{
			tariffs.add(newT);
		}

		version = ver;

		save();
	}

	public static Tariff getTariffById(int id)
	{
		for (int i = 0; i < tariffs.size(); i++)
		{
			if (tariffs.get(i).id == id)
			{
				return tariffs.get(i);
			}
		}

		return null;
	}

	public static Tariff getMyTariff()
	{
		// Ids of zero or below mean "not set", so they skip the lookup and give null.
		return myTariffId > 0 ? getTariffById(myTariffId) : null;
	}

	public static void setMyTariffId(int tariffId)
	{
		myTariffId = tariffId;
	}

	public static void setMyTariffShiftId(int tariffShiftId)
	{
		sTariffShiftId = tariffShiftId;
	}

	public static int getMyTariffShiftId()
	{
		return sTariffShiftId;
	}

	public static void setTariffByShift(int tariffByShift)
	{
		TariffStorage.tariffByShift = tariffByShift;
	}

	public static int getTariffShiftsId()
	{
		//Если тариф по смене не определен, то вернется родной тариф (myTariffId)
		TariffShifts.orderForSelectTariff = null;
		// Reset before the call so that a leftover value from an earlier order is never returned;
		// only a value stored during loadShiftAndRun, for example through setTariffByShift,
		// survives. If it stays -1 the driver's own tariff is used.
		tariffByShift = -1;
		TariffShifts.loadShiftAndRun(sTariffShiftId);
		return tariffByShift != -1 ? tariffByShift : myTariffId;
	}

	public static void addTariffInList(Tariff tariffNew)
	{
		boolean inList = false;
		for (Tariff tariff : tariffs)
		{
			if (tariff.id == tariffNew.id)
			{
				// Updates the stored object in place, so references to it held elsewhere see the
				// new version, exec and name.
				tariff.version = tariffNew.version;
				tariff.exec = tariffNew.exec;
				tariff.name = tariffNew.name;

				inList = true;
				break;
			}
		}

		if (!inList)
			tariffs.add(tariffNew);

		// Saves even when nothing new was added, because an existing entry may have changed.
		save();
	}

	public static void checkTariffVersion(ArrayList<Tariff> list)
	{
		boolean isChanges = false;
		// i advances only when nothing is removed, because remove shifts the next element into
		// slot i. For example, with stored ids [1,2,3] and list ids [2,3], id 1 is removed at i=0,
		// and then id 2 is checked at i=0.
		for (int i = 0; i < tariffs.size(); )
		{
			boolean isCheck = false;

			for (int y = 0; y < list.size(); y++)
			{
				if (list.get(y).id == tariffs.get(i).id)
				{
					isCheck = true;
					break;
				}
			}

			if (!isCheck)
			{
				tariffs.remove(i);
				isChanges = true;
			}
			else
				i++;
		}

		for (Tariff tariff : list)
		{
			// Starts true, so a tariff that is not stored at all is also requested; it becomes
			// false only when the id matches and the version is equal.
			boolean needUpdate = true;

			for (Tariff storTariff : tariffs)
			{
				if (storTariff.id == tariff.id)
				{
					if (storTariff.version == tariff.version)
						needUpdate = false;

					break;
				}
			}

			if (needUpdate)
				Network.getInstance().sendGetTariffInfoReq(tariff.id);
		}

		// Only removals are saved here; new or changed tariffs arrive later through
		// sendGetTariffInfoReq replies and addTariffInList.
		if (isChanges)
			save();
	}

	public static void load()
	{
		try
		{
			ObjectInputStream is = Utils.openObjectInput(Core.getApplication(), FILE_NAME_TARIFF);

			try
			{
				PreservingClassTariffs tariffsData = (PreservingClassTariffs) is.readObject();
				version = tariffsData.version;
				// Replaces the list reference itself. If the file is missing, the defaults (empty
				// list, version -1) stay as they are.
				tariffs = tariffsData.tariffsList;
			}
			finally
			{
				is.close();
			}
		}
		catch (FileNotFoundException e)
		{
			Logger.warning("Not found storage: " + FILE_NAME_TARIFF);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	/**
	 * Clears memory only; the file keeps the old data until the next save().
	 */
	public static void clearTariffs()
	{
		version = -1;
		tariffs.clear();
	}

	public static void save()
	{
		try
		{
			// Overwrites the whole file each time. Errors are logged and never reach the caller.
			ObjectOutputStream os = Utils.openObjectOutput(Core.getApplication(), FILE_NAME_TARIFF);

			try
			{
				PreservingClassTariffs tariffsData = new PreservingClassTariffs(version, tariffs);
				os.writeObject(tariffsData);
				os.flush();
			}
			finally
			{
				os.close();
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public static Tariff prepareTariff(OrderData order)
	{
		int tariffId = -1;
		int marketId = -1;
		int marketTariffId = -1;
		// Both market ids must be positive to take the market path. For example,
		// creatorTaxiMarketId 5 with marketTariffId 0 falls through to the order's tariffId or the
		// shift tariff.
		if (order.creatorTaxiMarketId > 0 && order.marketTariffId > 0)
		{
			marketId = order.creatorTaxiMarketId;
			marketTariffId = order.marketTariffId;
		}
		else
		{
			if (order.tariffId > 0)
				tariffId = order.tariffId;
			else if (sTariffShiftId > 0)
				tariffId = getTariffShiftsId();
		}

		// Reached when no source gave a positive id, for example an order with no tariff and no
		// shift set, so the driver's own tariff is used.
		if (tariffId <= 0 && marketId <= 0 && marketTariffId <= 0)
			tariffId = myTariffId;

		return loadTariff(tariffId, marketId, marketTariffId);
	}

	private static Tariff loadTariff(int tariffId, int marketId, int marketTariffId)
	{
		Tariff tariff = new Tariff();
		// In the market path prepareTariff passes -1 here, so the returned market tariff has id
		// -1.
		tariff.id = tariffId;

		if (marketId > 0 && marketTariffId > 0)
		{
			ArrayList<TaxiMarketTariffs> marketsTariffs
					= MarketsStorage.getMarketTariffs();
			if (marketsTariffs == null)
			{
				Core.showToast(R.string.warn_missing_market_tariff);
				return null;
			}

			MarketTariff needMarketTariff = null;
			for (int i = 0; i < marketsTariffs.size(); i++)
			{
				if (marketsTariffs.get(i).taxiMarketId == marketId)
				{
					for (int j = 0; j < marketsTariffs.get(i).marketTariffs.size(); j++)
					{
						if (marketsTariffs.get(i).marketTariffs.get(j).id == marketTariffId)
						{
							needMarketTariff
									= marketsTariffs.get(i).marketTariffs.get(j);
							break;
						}
					}

					// Stops after the first market with a matching id, even if that market lacks
					// the tariff; needMarketTariff then stays null.
					break;
				}
			}

			if (needMarketTariff == null)
			{
				Core.showToast(R.string.warn_not_find_market_tariff);
				return null;
			}

			tariff.name = needMarketTariff.name;
			tariff.exec = needMarketTariff.exec;
		}
		else
			tariff = getTariffById(tariffId);

		// A tariff without exec data is treated the same as one that is missing: the user sees a
		// toast and the caller gets null.
		if (tariff == null || tariff.exec == null || tariff.exec.length == 0)
		{
			Core.showToast(R.string.warn_not_exec_tariff);
			return null;
		}

		return tariff;
	}
}
