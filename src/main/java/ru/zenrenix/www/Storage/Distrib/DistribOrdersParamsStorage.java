/*
 * Keeps the process-wide list of distribution collections, stores it in an XML data file and
 * reports the active one to the server. Index 0 is the system "off" entry and index 1 the system
 * "default" entry; createDefault restores them after every load. Higher indices hold
 * server-supplied or driver-created collections. The active index, the last enabled index and the
 * login that set them live in Preferences. setAllowedArray receives the server's allowed
 * parameters, reloads the file and moves stored values onto them.
 */
package ru.zenrenix.www.Storage.Distrib;

import android.app.Activity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.CityCountryOrderEnum;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.ui.DistribOrdersParamsAct;
import ru.zenrenix.www.ui.DistribOrdersParamsListAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Хранилище параметров для регулировки распределения заказов.
 */
public class DistribOrdersParamsStorage
{
	/**
	 * Список коллекций регулировок.
	 */
	private static ArrayList<DistribCollection> distribOrdersParamsCollections = createDefault(null);

	/**
	 * Список доступных регулировок.
	 */
	private static DistribOrdersParam[] allowedArray;

	/**
	 * Признак разрешения на отключение регулировки.
	 */
	public static boolean canTurnOffDistrib = true;

	/**
	 * Copies the array itself (the parameter objects stay shared), then reloads from the file
	 * before checkExistDistrib, so the loaded collections are checked rather than the built-in
	 * defaults; load also sends the current state.
	 */
	public static void setAllowedArray(DistribOrdersParam[] allowedArray)
	{
		DistribOrdersParamsStorage.allowedArray = new DistribOrdersParam[allowedArray.length];
		System.arraycopy(allowedArray, 0, DistribOrdersParamsStorage.allowedArray, 0, allowedArray.length);

		load();
		checkExistDistrib();
	}

	/**
	 * Проверка, имеют ли значения текущие параметры регулировки (DistribCollection) действительные значения из списка разрешенных.
	 * Если нет, то ставим ближайшее меньшее разрешенное значение, иначе первое в списке доступных.
	 */
	private static void checkExistDistrib()
	{
		// Both lookups return null when no allowed list is set, and setAllowedValue then leaves
		// the values unchanged.
		DistribOrdersParam allowedSourceRadius = getAllowedParamByType(DistribOrdersParamsEnum.SourceAddressRadius);
		DistribOrdersParam allowedSourceTimeLimit = getAllowedParamByType(DistribOrdersParamsEnum.SourceTimeLimit);

		for (DistribCollection distribCollection : distribOrdersParamsCollections)
		{
			// System entries are skipped; getDistribOrdersParams appends the radius or time-limit
			// parameter to a user collection that lacks it.
			if (!distribCollection.isSystem() && distribCollection.list.size() > 0)
			{
				distribCollection.getDistribOrdersParams(DistribOrdersParamsEnum.SourceAddressRadius).setAllowedValue(allowedSourceRadius);
				distribCollection.getDistribOrdersParams(DistribOrdersParamsEnum.SourceTimeLimit).setAllowedValue(allowedSourceTimeLimit);
			}
		}
	}

	private static DistribOrdersParam getAllowedParamByType(DistribOrdersParamsEnum dope)
	{
		if (isCanSetNotSystemDistrib())
			for(DistribOrdersParam distribOrdersParam : allowedArray)
			{
				if (distribOrdersParam.type == dope.getNumber())
				{
					return distribOrdersParam;
				}
			}

		return null;
	}

	/**
	 * Признак изменения регулировки распределения заказов.
	 * @return True если список разрешенных  для регулировки параметров имеет пользовательские регулировки.
	 */
	public static boolean isCanSetNotSystemDistrib()
	{
		return allowedArray != null && allowedArray.length > 0;
	}

	/**
	 * Возвращает признак возможности включения регулировки в Driver.
	 * @return  True если разрешено отключение регулировки,
	 * либо в списке разрешенных для регулировки параметров есть пользовательские.
	 */
	public static boolean isCanSetDistrib()
	{
		return canTurnOffDistrib || isCanSetNotSystemDistrib();
	}

	/**
	 * Возвращает индекс активной регулировки.
	 * @return Индекс в списке коллекций регулировок. Или 0 для отключения регулировок.
	 */
	public static int getCurrentIndex()
	{
		//Если сменился логин, то возвращаемся к регулировке по умолчанию.
		if (!Preferences.getString("loginDriverSetAutoDistrib", "").equals(Preferences.getLogin()))
			setCurrentIndex(1);

		// When neither turning off nor user collections are allowed, 1 is returned without
		// touching the stored index.
		if (isCanSetDistrib())
		{
			int index = Preferences.getInt("indexDistribOrdersParams", 1);

			// A stored index outside [0, size) is replaced by 1 and written back; 0 (off) is a
			// valid result here.
			if (index > -1 && distribOrdersParamsCollections != null && index < distribOrdersParamsCollections.size())
				return index;

			Preferences.setValue("indexDistribOrdersParams", 1);

			return 1;
		}

		return 1;
	}

	/**
	 * Устанавливает индекс активной регулировки.
	 * @param index Индекс в списке коллекций регулировок. Или 0 для отключения регулировок.
	 */
	public static void setCurrentIndex(int index)
	{
		// Any value below 1 or past the end, e.g. -1 or size, becomes 0 (off). Only a real enabled
		// index is kept as the last index for onOffDistribOrders to restore. The login is stored
		// every time so that getCurrentIndex does not reset the choice.
		if (index < 1 || index >= distribOrdersParamsCollections.size())
		{
			index = 0;
		}
		else
		{
			Preferences.setValue("lastIndexDistribOrdersParams", index);
		}

		Preferences.setValue("loginDriverSetAutoDistrib", Preferences.getLogin());
		Preferences.setValue("indexDistribOrdersParams", index);
	}

	private static int getLastCurrentIndex()
	{
		return Preferences.getInt("lastIndexDistribOrdersParams", 0);
	}

	/**
	 * Возвращает признак использования регулировки распределения заказов по отдельным параметрам.
	 * @return True если регулировка, установленная в Driver, отлична от "выключить".
	 */
	public static boolean isUseDistribOrdersParams()
	{
		// True for the default entry and any higher one, false for off; getCurrentIndex may write
		// to Preferences on the way.
		int index = getCurrentIndex();
		return index > 0 && distribOrdersParamsCollections != null && index < distribOrdersParamsCollections.size();
	}

	/**
	 * Возвращает признак использования системной регулировки - "По умолчанию".
	 * @return True если регулировка, установленная в Driver, - "по умолчанию".
	 */
	public static boolean isUseDefaultDistrib()
	{
		return getCurrentIndex() == 1;
	}

	private static boolean isUseDriverDistribOrdersParams()
	{
		int index = getCurrentIndex();
		// True for off (0) or any entry above the default; only the default entry at 1 gives
		// false.
		return index == 0 || (index > 1 && distribOrdersParamsCollections != null && index < distribOrdersParamsCollections.size());
	}

	/**
	 * Возвращает текущую регулировку.
	 * @return Экземпляр текущей регулировки.
	 */
	public static DistribCollection getCurrentDistribOrdersParams()
	{
		// Each getCurrentIndex call reads Preferences again; a valid index gives its collection,
		// otherwise null.
		if (getCurrentIndex() >= 0 && getCurrentIndex() < distribOrdersParamsCollections.size())
			return distribOrdersParamsCollections.get(getCurrentIndex());

		return null;
	}

	/**
	 * Возвращает список регулировок, разрешенных для использования в клиенте Driver.
	 * @return  Список экземпляров регулировок.
	 */
	public static DistribOrdersParam[] getDistribOrdersParamsAllowedList()
	{
		return allowedArray;
	}

	/**
	 * Коллекция списка регулировок.
	 * @return Список экземпляров коллекции регулировок.
	 */
	public static ArrayList<DistribCollection> getDistribOrdersParamsCollections()
	{
		return distribOrdersParamsCollections;
	}

	/**
	 * Возвращает сохраненный номер версии пришедших от сервера системных регулировок.
	 * @return Номер версии.
	 */
	public static int getDefaultDistribCollectionsVersion()
	{
		return Preferences.getInt("defaultDistribCollectionsVersion", -1);
	}

	private static void setDefaultDistribCollectionsVersion(int version)
	{
		Preferences.setValue("defaultDistribCollectionsVersion", version);
	}

	/**
	 * Список для отображения регулировок в настройках.
	 * @return Список ListItem.
	 */
	public static ArrayList<TMDriverClasses.ListItem> getListItems()
	{
		ArrayList<TMDriverClasses.ListItem> items = new ArrayList<>();

		for (int i = 0; i < distribOrdersParamsCollections.size(); i++)
		{
			// Off is listed only when turning off is allowed, default always, and higher entries
			// only when the server allows user parameters. The item id is the list index, which
			// showDistribSettings and setCurrentIndex take back.
			if ((i == 0 && canTurnOffDistrib) || i == 1 || (i > 1 && isCanSetNotSystemDistrib()))
			{
				TMDriverClasses.ListItem item = new TMDriverClasses.ListItem(i, distribOrdersParamsCollections.get(i).getName());
				item.enabled = i == getCurrentIndex();
				Enums.CollectionType collectionType = Enums.CollectionType.value(distribOrdersParamsCollections.get(i).systemType);
				item.highlighted = collectionType.isDefault();
				item.description = collectionType.toString();
				item.tag = collectionType;
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Установка новой коллекции системных регулировок.
	 * @param distribCollections Список коллекций регулировок на замену существующим.
	 * @param version Номер версии коллекции.
	 */
	public static void setDefaultDistribCollections(ArrayList<DistribCollection> distribCollections, int version)
	{
		// Name of the active Default-type collection, used to find it again after the server list
		// is replaced.
		String curr = null;
		// Both checks together hold only for an index above 1.
		if (isUseDistribOrdersParams() && isUseDriverDistribOrdersParams())
		{
			DistribCollection distribOrdersParams = getCurrentDistribOrdersParams();

			if (distribOrdersParams != null)
			{
				if (distribOrdersParams.systemType == Enums.CollectionType.Default.getNumber())
				{
					curr = distribOrdersParams.getName();
				}
				else
				{
					int current = getCurrentIndex();
					int defaultsToDel = 0;
					// Example: list [off, default, D1, D2, U1] with U1 at 4 active. D1 and D2 are
					// two Default entries before it, so the index becomes 2, where U1 sits once
					// they are removed.
					for (int i = 0; i < current; i++)
					{
						if (distribOrdersParamsCollections.get(i).systemType == Enums.CollectionType.Default.getNumber())
							defaultsToDel++;
					}
					if (defaultsToDel > 0)
						setCurrentIndex(current - defaultsToDel);
				}
			}
		}

		// Removes every Default-type entry; i-- keeps the element that shifts into slot i from
		// being skipped.
		for (int i = 0; i < distribOrdersParamsCollections.size(); i++)
		{
			if (distribOrdersParamsCollections.get(i).systemType == Enums.CollectionType.Default.getNumber())
			{
				distribOrdersParamsCollections.remove(i);
				i--;
			}
		}

		// New server collections are appended after the driver's own ones.
		distribOrdersParamsCollections.addAll(distribCollections);

		// The previously active server collection is looked up by name; if no new Default entry
		// has that name, the index stays 0 (off).
		if (curr != null && curr.length() > 0)
		{
			setCurrentIndex(0);
			for (int i = 0; i < distribOrdersParamsCollections.size(); i++)
			{
				DistribCollection distribCollection = distribOrdersParamsCollections.get(i);
				if (distribCollection.systemType == Enums.CollectionType.Default.getNumber())
				{
					if (distribCollection.getName().equals(curr))
					{
						setCurrentIndex(i);
						break;
					}
				}
			}
		}

		// The version is stored, the file saved and the server told the state even when the active
		// choice did not change.
		setDefaultDistribCollectionsVersion(version);

		save();
		sendCurrentDistribCollection();
	}

	public static void onOffDistribOrders()
	{
		// Toggles: an active entry goes off. From off it returns to the last enabled index when
		// user collections are allowed, else to the default (1).
		setCurrentIndex(isUseDistribOrdersParams() ? 0 : (isCanSetNotSystemDistrib() ? getLastCurrentIndex() : 1));
		sendCurrentDistribCollection();
	}

	public static void createDefault()
	{
		createDefault(distribOrdersParamsCollections);
	}

	/**
	 * Ensures positions 0 and 1 hold system entries. An existing system entry there is renamed to
	 * the current localized label; otherwise a new one is inserted, shifting loaded collections
	 * up. With null it builds the two-entry list that initialises the static field.
	 */
	private static ArrayList<DistribCollection> createDefault(ArrayList<DistribCollection> collections)
	{
		if (collections == null)
			collections = new ArrayList<>();

		for (int i = 0; i < 2; i++)
		{
			int string = R.string.s_off;
			switch (i)
			{
				case 0:
					string = R.string.s_off;
					break;
				case 1:
					string = R.string.s_default;
					break;
			}

			if (collections.size() > i && collections.get(i).isSystem())
			{

				collections.get(i).setSystemStateAndName(Core.getString(string));
			}
			else
			{
				collections.add(i, new DistribCollection(string, Enums.CollectionType.System));
			}
		}

		return collections;
	}

	public static void showDistribSettings(Activity activity, int id)
	{
		// Ids of 0 and below, including the off entry, open nothing.
		if (id <= 0)
			return;

		DistribOrdersParamsAct.show(activity, id);
	}

	public static void showDistribs(Activity activity)
	{
		DistribOrdersParamsListAct.show(activity);
	}

	public static int addDistrib()
	{
		// New entries get an empty name and systemType 0, so they show the default label and are
		// saved with their parameters.
		distribOrdersParamsCollections.add(new DistribCollection(""));

		save();

		return distribOrdersParamsCollections.size() - 1;
	}

	public static void removeDistrib(int index)
	{
		// The last enabled and the active index are corrected before removal so they keep naming
		// the same collection. Removing the last enabled one falls back to 1, and removing the
		// active one turns distribution off.
		int lastIndex = getLastCurrentIndex();
		if (index == lastIndex)
			Preferences.setValue("lastIndexDistribOrdersParams", 1);
		else if (index < lastIndex)
			Preferences.setValue("lastIndexDistribOrdersParams", lastIndex - 1);

		if (index == getCurrentIndex())
			setCurrentIndex(0);
		else if (index < getCurrentIndex())
			setCurrentIndex(getCurrentIndex() - 1); // the active one moves up with the list

		distribOrdersParamsCollections.remove(index);

		save();
	}

	public static void sendCurrentDistribCollection()
	{
		// The first flag is the active state; the second says whether the driver's own choice (off
		// or an entry above the default) applies.
		Network.getInstance().sendUseDistribOrdersParams(isCanSetDistrib() && isUseDistribOrdersParams(), isUseDriverDistribOrdersParams());

		if ((isCanSetDistrib() && isUseDistribOrdersParams()) || isUseDriverDistribOrdersParams())
		{
			DistribCollection collection = getCurrentDistribOrdersParams();
			// Only parameters with a real type are sent, through getList; a missing collection
			// sends an empty list.
			Network.getInstance().sendDistribOrdersParams(collection != null ? collection.getList() : new ArrayList<DistribOrdersParam>());
		}
		else
		{
			Network.getInstance().sendDistribOrdersParams(new ArrayList<DistribOrdersParam>());
		}
	}

	public static void load()
	{
		// Without the file the method returns before anything is sent; a parse error is logged and
		// the current state is still sent.
		try
		{
			Document doc;
			try
			{
				doc = Utils.loadDatFile(Core.getApplication(), "Distribs1.dat");
			}
			catch(FileNotFoundException e)
			{
				return;
			}

			if (doc != null)
			{
				NodeList xmlDistribCollection = doc.getDocumentElement().getElementsByTagName("distrib");

				ArrayList<DistribCollection> collections = new ArrayList<>();

				for (int i = 0; i < xmlDistribCollection.getLength(); i++)
				{
					Element elDistrib = (Element)xmlDistribCollection.item(i);

					String name = elDistrib.getAttribute("name");
					DistribCollection distribCollection = new DistribCollection(name);
					// A missing or non-numeric systemType reads as 0.
					distribCollection.systemType = Utils.str2Int(elDistrib.getAttribute("systemType"), 0);

					NodeList xmlDistrib = elDistrib.getElementsByTagName("item");

					for (int j = 0; j < xmlDistrib.getLength(); j++)
					{
						Element elItem = (Element)xmlDistrib.item(j);
						boolean use = Boolean.parseBoolean(elItem.getAttribute("use"));
						int type = Utils.str2Int(elItem.getAttribute("type"), 0);
						ArrayList<String> values = new ArrayList<>();

						NodeList xmlValues = elItem.getElementsByTagName("value");
						for (int v = 0; v < xmlValues.getLength(); v++)
						{
							Element elValue = (Element)xmlValues.item(v);

							values.add(elValue.getAttribute("v"));
						}

						// Each item overwrites the seeded parameter of its type, or appends one
						// for a type not seeded; values keep file order.
						distribCollection.getDistribOrdersParams(type).use = use;
						distribCollection.getDistribOrdersParams(type).values = new ArrayList<String>(values);
					}

					collections.add(distribCollection);
				}

				// Replaces the in-memory list only after the whole file is parsed, then restores
				// the two system entries at the front.
				distribOrdersParamsCollections = createDefault(collections);
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		if (getCurrentIndex() >= 0)
		{
			sendCurrentDistribCollection();
		}
	}

	public static void save()
	{
		try
		{
			StringBuilder sb = new StringBuilder();

			// load() looks up distrib, item and value elements and their attributes by name, so
			// the names written here must match it.
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><distirbs>");

			for (DistribCollection collection : distribOrdersParamsCollections)
			{
				sb.append("<distrib name=\"");
				// getName() is saved, so an empty name is stored as the displayed default label.
				sb.append(Utils.textToXml(collection.getName()));
				sb.append("\"");
				sb.append(" systemType=\"");
				sb.append(collection.systemType);
				sb.append("\" >");

				// System entries are saved without items; createDefault renames them after
				// loading.
				if (collection.systemType != Enums.CollectionType.System.getNumber())
				{
					for (DistribOrdersParam paramInt : collection.list)
					{
						// Disabled parameters without values are left out; on load the
						// constructor's seeds bring them back disabled.
						if (!paramInt.use && paramInt.values.size() <= 0)
							continue;

						sb.append("<item");
						sb.append(" use=\"");
						sb.append(paramInt.use);
						sb.append("\" ");
						sb.append("type=\"");
						sb.append(paramInt.type);
						sb.append("\"");
						sb.append(" >");

						for (String value : paramInt.values)
						{
							sb.append("<value");
							sb.append(" v=\"");
							sb.append(Utils.textToXml(value));
							sb.append("\" ");
							sb.append("/>");
						}

						sb.append("</item>");
					}
				}

				sb.append("</distrib>");
			}

			sb.append("</distirbs>");

			Utils.saveDatFile(Core.getApplication(), "Distribs1.dat", sb);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public static  ArrayList<TMDriverClasses.ListItem> getValuesForSettings(DistribOrdersParamsEnum distribOrdersParamsEnum, ArrayList<String> values)
	{
		ArrayList<TMDriverClasses.ListItem> list = new ArrayList<>();

		try
		{
			// Types without a case here produce an empty list.
			switch (distribOrdersParamsEnum)
			{
				case MarketOrderClass:
				{
					list.add(new TMDriverClasses.ListItem(MarketOrderClassEnum.Economy.getNumber(), Core.getString(R.string.distrib_market_order_class_economy), checkedValueInList(values, MarketOrderClassEnum.Economy.getNumber())));
					list.add(new TMDriverClasses.ListItem(MarketOrderClassEnum.Comfort.getNumber(), Core.getString(R.string.distrib_market_order_class_comfort), checkedValueInList(values, MarketOrderClassEnum.Comfort.getNumber())));
					list.add(new TMDriverClasses.ListItem(MarketOrderClassEnum.Business.getNumber(), Core.getString(R.string.distrib_market_order_class_business), checkedValueInList(values, MarketOrderClassEnum.Business.getNumber())));

					break;
				}
				case CityCountryOrders:
				{
					list.add(new TMDriverClasses.ListItem(CityCountryOrderEnum.City.getNumber(), CityCountryOrderEnum.City.toString(), checkedValueInList(values, CityCountryOrderEnum.City.getNumber())));
					list.add(new TMDriverClasses.ListItem(CityCountryOrderEnum.Country.getNumber(), CityCountryOrderEnum.Country.toString(), checkedValueInList(values, CityCountryOrderEnum.Country.getNumber())));

					break;
				}
				case SourceParks:
				case DestParks:
				{
					if (Core.getParkingList() != null)
					{
						// The value "0" marks the no-parks choice, listed first; each item is
						// checked when the decimal string of its id is among the values.
						boolean isChecked = values != null && !values.isEmpty() && values.indexOf(String.valueOf(0)) > -1;
						list.add(new TMDriverClasses.ListItem(0, Core.getString(R.string.s_no_parks), isChecked));

						List<ParkingItem> parkingItems = Core.getParkingList();

						for (int i = 0; i < parkingItems.size(); i++)
						{
							isChecked = values != null && !values.isEmpty() && values.indexOf(String.valueOf(parkingItems.get(i).id)) > -1;
							list.add(new TMDriverClasses.ListItem(parkingItems.get(i).id, parkingItems.get(i).name, isChecked));
						}
					}

					break;
				}
				case SourceZones:
				case DestZones:
				{
					// Without loaded zone data, no zone items are offered, not even the no-zone
					// choice.
					if (Core.getTMService() != null && Core.getTMService().getZonesStorage() != null && Core.getTMService().getZonesStorage().getZones() != null)
					{
						boolean isChecked = values != null && !values.isEmpty() && values.indexOf(String.valueOf(0)) > -1;
						list.add(new TMDriverClasses.ListItem(0, Core.getString(R.string.s_no_zone), isChecked));

						ArrayList<TMDriverClasses.Zone> zones = Core.getTMService().getZonesStorage().getZones();

						for (int i = 0; i < zones.size(); i++)
						{
							isChecked = values != null && !values.isEmpty() && values.indexOf(String.valueOf(zones.get(i).id)) > -1;
							list.add(new TMDriverClasses.ListItem(zones.get(i).id, zones.get(i).name, isChecked));
						}
					}

					break;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and the items built so far are returned.
			Logger.error(e);
		}

		return list;
	}

	private static boolean checkedValueInList(ArrayList<String> values, int number)
	{
		// Matches on the exact decimal string, so a stored "01" does not check item 1.
		return values != null && !values.isEmpty() && values.indexOf(String.valueOf(number)) > -1;
	}
}
