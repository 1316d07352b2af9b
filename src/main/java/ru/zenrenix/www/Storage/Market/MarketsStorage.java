package ru.zenrenix.www.Storage.Market;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.MarketTariffParam;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class MarketsStorage
{
	private static ArrayList<TaxiMarketTariffs> fullMarketTariffsList;
	private static ArrayList<MarketZones> marketZonesList;
	private static ArrayList<MarketZonesPathsGroups> marketZonesPathsGroupsList;

	// типы таксопарков пишутся в постоянную память
	private static ArrayList<Market> marketsList;

	static {
		marketsList = new ArrayList<>();
	}

	public static int getMarketVersion() {
		return Preferences.getInt("market_version", -1);
	}

	public static void setMarketVersion(int value) {
		Preferences.setValue("market_version", value);
	}

	public static void setMarkets(ArrayList<Market> value, int version) {
		marketsList.clear();

		if (value != null) {
			marketsList.addAll(value);

			if (version != -1)
				setMarketVersion(version);
		} else {
			setMarketVersion(-1);
		}

		save();
	}

	public static void setMarketCallbacks(ArrayList<Market> value) {
		for (Market market : value) {
			Market knownMarket = getMarketById(market.id);
			if (knownMarket != null) {
				knownMarket.useMarketCallback = market.useMarketCallback;
			}
		}

		if (value.size() > 0) {
			save();
		}
	}

	public static boolean isCanPutOrdersInQueueByMarketId(int marketId) {
		Market market = getMarketById(marketId);

		return market != null && market.canPutOrdersInQueue;
	}

	public static Market getMarketById(int id) {
		if (marketsList == null || marketsList.size() == 0)
			MarketsStorage.load();

		for (int i = 0; i < marketsList.size(); i++)
			if (marketsList.get(i).id == id)
				return marketsList.get(i);

		return null;
	}

	public static boolean isCanConnectClientAndDriver(int marketId) {
		Market market = getMarketById(marketId);

		return market != null && market.canConnectClientAndDriver
				|| market == null && ServerSettings.isCanConnectClientAndDriver();
	}

	public static boolean isUseCall(int marketId) {
		Market market = getMarketById(marketId);

		return market == null || !market.useMarketCallback;
	}

	public static void setFullMarketTariffsList(ArrayList<TaxiMarketTariffs> value) {
		getMarketTariffs().clear();
		for (TaxiMarketTariffs t : value) {
			fullMarketTariffsList.add(t);
		}

		saveMarketTariffs();
	}

	public static ArrayList<TaxiMarketTariffs> getMarketTariffs() {
		if (fullMarketTariffsList == null)
			loadMarketTariffs();

		return fullMarketTariffsList;
	}

	public static MarketTariff getMarketTariff(int marketId, int marketTariffId) {
		if (fullMarketTariffsList == null)
			loadMarketTariffs();

		for (TaxiMarketTariffs marketTariffs : fullMarketTariffsList) {
			if (marketTariffs.taxiMarketId == marketId) {
				for (MarketTariff t : marketTariffs.marketTariffs) {
					if (t.id == marketTariffId) {
						return t;
					}
				}
			}
		}

		return null;
	}

	public static ArrayList<MarketZones> getMarketZonesList() {
		if (marketZonesList == null)
			loadMarketZones();

		return marketZonesList;
	}

	public static ArrayList<TMDriverClasses.Zone> getZonesByMarketId(int taximarketId) {
		for (MarketZones marketZones : getMarketZonesList()) {
			if (marketZones.taxiMarketId == taximarketId) {
				return marketZones.zones;
			}
		}

		return null;
	}

	public static void setMarketZonesList(ArrayList<MarketZones> value) {
		getMarketZonesList().clear();
		for (MarketZones z : value) {
			marketZonesList.add(z);
		}

		saveMarketZones();
	}

	public static ArrayList<TMDriverClasses.ZonePath> getZonesPathsById(
			int taxiMarketId, int zonePathsGroupId) {
		MarketZonesPathsGroup marketZonesPathsGroup = getMarketZonesPathsGroupById(taxiMarketId, zonePathsGroupId);
		return marketZonesPathsGroup != null ? marketZonesPathsGroup.zonesPaths : null;
	}

	public static void setMarketZonesPathsGroupsList(
			ArrayList<MarketZonesPathsGroups> value)
	{
		getMarketZonesPathsGroupsList().clear();
		for (MarketZonesPathsGroups z : value)
			marketZonesPathsGroupsList.add(z);

		saveMarketZonesPathsGroups();
	}

	public static String getZonesPathsGroupNameById(int taxiMarketId, int id) {
		MarketZonesPathsGroup marketZonesPathsGroup = getMarketZonesPathsGroupById(taxiMarketId, id);
		return marketZonesPathsGroup != null ? marketZonesPathsGroup.name : String.valueOf(id);
	}

	private static MarketZonesPathsGroup getMarketZonesPathsGroupById(int taxiMarketId, int zonePathsGroupId) {
		MarketZonesPathsGroups marketZonesPathsGroups = getMarketZonesPathsGroups(taxiMarketId);
		return marketZonesPathsGroups != null
				? marketZonesPathsGroups.getMarketZonesPathsGroup(zonePathsGroupId) : null;
	}

	private static MarketZonesPathsGroups getMarketZonesPathsGroups(int taxiMarketId) {
		for (MarketZonesPathsGroups marketZonesPathsGroups : getMarketZonesPathsGroupsList()) {
			if (marketZonesPathsGroups.taxiMarketId == taxiMarketId) {
				return marketZonesPathsGroups;
			}
		}
		return null;
	}

	public static ArrayList<MarketZonesPathsGroups> getMarketZonesPathsGroupsList() {
		if (marketZonesPathsGroupsList == null)
			loadMarketZonesPathsGroups();

		return marketZonesPathsGroupsList;
	}

	public static MarketTariff parseMarketTariffParamsValues(int taxiMarketId, int tariffId, String p) {
		if (fullMarketTariffsList == null) {
			Logger.info("parseMarketTariffParamsValues: fullMarketTariffsList = null");
			return null;
		}

		TaxiMarketTariffs taxiMarketTariffs = null;

		for (int i = 0; i < fullMarketTariffsList.size(); i++) {
			if (fullMarketTariffsList.get(i).taxiMarketId == taxiMarketId) {
				taxiMarketTariffs = fullMarketTariffsList.get(i);
				break;
			}
		}

		if (taxiMarketTariffs == null) {
			Logger.info("parseMarketTariffParamsValues Taxi market taxiMarketId=" + taxiMarketId + " not found");
			return null;
		}

		MarketTariff tariff = null;

		for (int i = 0; i < taxiMarketTariffs.marketTariffs.size(); i++) {
			if (taxiMarketTariffs.marketTariffs.get(i).id == tariffId) {
				tariff = taxiMarketTariffs.marketTariffs.get(i);
				break;
			}
		}

		if (tariff == null) {
			Logger.info("parseMarketTariffParamsValues Market tariff marketTariffId=" + tariffId
					+ " for taxi market taxiMarketId=" + taxiMarketId + " not found");
			return null;
		}

		MarketTariff marketTariff = new MarketTariff();

		marketTariff.id = tariff.id;
		marketTariff.name = tariff.name;
		marketTariff.exec = tariff.exec;
		marketTariff.tariffParams.clear();
		for (int i = 0; i < tariff.tariffParams.size(); i++) {
			MarketTariffParam marketTariffParam = new MarketTariffParam();
			marketTariffParam.сode = tariff.tariffParams.get(i).сode;
			marketTariffParam.descr = tariff.tariffParams.get(i).descr;
			marketTariffParam.type = tariff.tariffParams.get(i).type;
			marketTariffParam.defaultValue = tariff.tariffParams.get(i).defaultValue;
			marketTariffParam.value = marketTariffParam.defaultValue;
			marketTariff.tariffParams.add(marketTariffParam);
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(p.getBytes()));
			Element xml = doc.getDocumentElement();

			NodeList xmlParams = xml.getElementsByTagName("Param");
			String code;
			String value;
			for (int i = 0; i < xmlParams.getLength(); i++) {
				Node cn = xmlParams.item(i);
				if (cn.getNodeType() != Node.ELEMENT_NODE) continue;

				code = ((Element) cn).getElementsByTagName("Code").item(0).getChildNodes().item(0).getNodeValue();
				value = ((Element) cn).getElementsByTagName("Value").item(0).getChildNodes().item(0).getNodeValue();

				for (int j = 0; j < marketTariff.tariffParams.size(); j++) {
					if (marketTariff.tariffParams.get(j).сode.equalsIgnoreCase(code)) {
						MarketTariffParamType marketTariffParamType = MarketTariffParamType.value(marketTariff.tariffParams.get(j).type);

						switch (marketTariffParamType) {
							case Currency:
							case Float:
							case Integer:
							case ZonesPathsGroup:
								try {
									marketTariff.tariffParams.get(j).value = value;
								} catch (NumberFormatException e) {
									Logger.error("parseBankCard " + marketTariffParamType);
								}
								break;
							case Boolean:
								if (value.equalsIgnoreCase("true"))
									marketTariff.tariffParams.get(j).value = "true";
								else if (value.equalsIgnoreCase("false"))
									marketTariff.tariffParams.get(j).value = "false";
								break;
							default:
								marketTariff.tariffParams.get(j).value = value;
								break;
						}
						break;
					}
				}
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}

		return marketTariff;
	}

	public static void load() {
		if (marketsList == null)
			marketsList = new ArrayList<>();

		try {
			InputStream fileInputStream = null;

			try {
				fileInputStream = Core.getApplication().openFileInput("Markets.dat");
			}
			catch (FileNotFoundException e) {
				Logger.error(e.toString());
			}

			if (fileInputStream == null)
				return;

			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				String xmlData = Utils.convertStreamToString(fileInputStream);
				xmlData = Utils.XorString(xmlData, "");
				InputStream source = new ByteArrayInputStream(xmlData.getBytes());

				Document doc = db.parse(source);
				source.close();

				if (doc == null)
					return;

				NodeList xmlMarkets = doc.getElementsByTagName("Markets");
				if (xmlMarkets.getLength() > 0) {
					marketsList.clear();

					xmlMarkets = ((Element) xmlMarkets.item(0)).getElementsByTagName("Market");
					for (int i = 0; i < xmlMarkets.getLength(); i++) {
						Element xmlMarket = (Element) xmlMarkets.item(i);

						Market market = new Market();
						market.id = Integer.parseInt(xmlMarket.getAttribute(""));
						market.name = xmlMarket.getAttribute("name");
						market.type = Integer.parseInt(xmlMarket.getAttribute("type"));
						market.showCreatorTaxiName = Boolean.parseBoolean(xmlMarket.getAttribute("showCreatorTaxiName"));
						market.canPutOrdersInQueue = Boolean.parseBoolean(xmlMarket.getAttribute("canPutOrdersInQueue"));
						market.canConnectClientAndDriver = Boolean.parseBoolean(xmlMarket.getAttribute("canConnectClientAndDriver"));

						if (xmlMarket.hasAttribute("useMarketCallback_1"))
							market.useMarketCallback = Boolean.parseBoolean(xmlMarket.getAttribute("useMarketCallback_1"));

						marketsList.add(market);
					}
				}
			}
			finally {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			}
		}
		catch (Exception e) {
			Logger.error(e.toString());
			e.printStackTrace();
		}
	}

	public static void save() {
		OutputStreamWriter fileOutputStream = null;
		try {
			StringBuilder xml = new StringBuilder();

			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xml.append("<TMDriverAndroid>");
			xml.append("<Markets>");

			for (int i = 0; i < marketsList.size(); i++) {
				Market market = marketsList.get(i);
				xml.append("<Market id=\"").append(market.id).append("\" ");
				xml.append("name=\"").append(Utils.textToXml(market.name)).append("\" ");
				xml.append("type=\"").append(market.type).append("\" ");
				xml.append("showCreatorTaxiName=\"").append(market.showCreatorTaxiName).append("\" ");
				xml.append("canPutOrdersInQueue=\"").append(market.canPutOrdersInQueue).append("\" ");
				xml.append("canConnectClientAndDriver=\"").append(market.canConnectClientAndDriver).append("");
				xml.append("useMarketCallback_1=\"").append(market.useMarketCallback).append("");
			}

			xml.append("</Markets>");
			xml.append("</TMDriverAndroid>");

			fileOutputStream = new OutputStreamWriter(
					Core.getApplication().openFileOutput("Markets.dat", Context.MODE_PRIVATE)
			);

			fileOutputStream.write(Utils.XorString(xml.toString(), ""));
		}
		catch (Exception e) {
			Logger.error(e);
		}
		finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
			catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public static void loadMarketTariffs() {
		if (fullMarketTariffsList == null)
			fullMarketTariffsList = new ArrayList<>();

		InputStream fileInputStream = null;
		try {
			try {
				fileInputStream = Core.getApplication().openFileInput("MarketTariffs.dat");
			} catch (FileNotFoundException e) {
			}

			if (fileInputStream == null)
				return;

			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				String xmlData = Utils.convertStreamToString(fileInputStream);
				xmlData = Utils.XorString(xmlData, "");
				InputStream source = new ByteArrayInputStream(xmlData.getBytes());

				Document doc = db.parse(source);

				if (doc != null) {
					if (fullMarketTariffsList != null) {
						fullMarketTariffsList.clear();
					} else {
						fullMarketTariffsList = new ArrayList<>();
					}

					NodeList nodes = doc.getElementsByTagName("TaxiMarket");
					Node node;
					for (int i = 0; i < nodes.getLength(); i++) {
						node = nodes.item(i);
						if (node.getNodeType() != Node.ELEMENT_NODE) continue;
						TaxiMarketTariffs taxiMarketTariffs = new TaxiMarketTariffs();

						taxiMarketTariffs.taxiMarketId = Utils.str2Int(Utils.readElementByTag(node, "TaxiMarketId"), 0);
						taxiMarketTariffs.marketTariffsVersion = Utils.str2Int(Utils.readElementByTag(node, "MarketTariffVersion"), 0);

						NodeList xmlMarketTariffsList = ((Element) node).getElementsByTagName("MarketTariffs");
						xmlMarketTariffsList = ((Element)xmlMarketTariffsList.item(0)).getElementsByTagName("MarketTariff");
						for (int j = 0; j < xmlMarketTariffsList.getLength(); j++) {
							Node tn = xmlMarketTariffsList.item(j);
							MarketTariff marketTariff = new MarketTariff();

							marketTariff.id = Utils.str2Int(Utils.readElementByTag(tn, "TariffId"), 0);
							marketTariff.name = Utils.readElementByTag(tn, "Name");

							try {
								String s = Utils.readElementByTag(tn, "Exec");

								// hex string -> bytes
								byte[] buffer = new byte[s.length() / 2];
								marketTariff.exec = buffer;

								for (int k = 0; k < buffer.length; k++)
									marketTariff.exec[k] = Utils.hexChars2Byte(s.charAt(k * 2), s.charAt(k * 2 + 1));
							}
							catch (Exception e) {
								Logger.error(e);
							}

							NodeList xmlMarketTariffsParams = ((Element) tn).getElementsByTagName("Params");
							xmlMarketTariffsParams = ((Element)xmlMarketTariffsParams.item(0)).getElementsByTagName("Param");
							for (int k = 0; k < xmlMarketTariffsParams.getLength(); k++) {
								MarketTariffParam marketTariffParam = new MarketTariffParam();

								marketTariffParam.сode = Utils.readElementByTag(xmlMarketTariffsParams.item(k), "Code");
								marketTariffParam.descr = Utils.readElementByTag(xmlMarketTariffsParams.item(k), "Descr");
								marketTariffParam.type = MarketTariffParamType.value(Utils.readElementByTag(xmlMarketTariffsParams.item(k), "Type")).getNumber();
								marketTariffParam.defaultValue = Utils.readElementByTag(xmlMarketTariffsParams.item(k), "DefaultValue");

								marketTariff.tariffParams.add(marketTariffParam);
							}

							NodeList xmlMarketTariffsCities = ((Element) tn).getElementsByTagName("Cities");
							xmlMarketTariffsCities = ((Element)xmlMarketTariffsCities.item(0)).getElementsByTagName("City");

							for (int k = 0; k < xmlMarketTariffsCities.getLength(); k++) {
								City city = new City();

								city.id = Utils.str2Int(Utils.readElementByTag(xmlMarketTariffsCities.item(k), ""), 0);
								city.name = Utils.readElementByTag(xmlMarketTariffsCities.item(k), "Name");

								NodeList xmlMarketTariffsCitiesPoints = ((Element) xmlMarketTariffsCities.item(k)).getElementsByTagName("Ranges");
								xmlMarketTariffsCitiesPoints = ((Element)xmlMarketTariffsCitiesPoints.item(0)).getElementsByTagName("Point");

								for (int l = 0; l < xmlMarketTariffsCitiesPoints.getLength(); l++) {
									Element e = (Element) xmlMarketTariffsCitiesPoints.item(l);
									TMDriverClasses.MapPoint point = new TMDriverClasses.MapPoint();
									point.lat = Float.valueOf(e.getAttribute("lat"));
									point.lon = Float.valueOf(e.getAttribute("lon"));
									city.points.add(point);
								}

								marketTariff.cities.add(city);
							}

							taxiMarketTariffs.marketTariffs.add(marketTariff);
						}

						fullMarketTariffsList.add(taxiMarketTariffs);
					}
				}
			} finally {
				if (fileInputStream != null)
					fileInputStream.close();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void saveMarketTariffs() {
		OutputStreamWriter fileOutputStream = null;

		try {
			StringBuilder xml = new StringBuilder();

			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xml.append("<TMDriverAndroid>");

			for (int i = 0; i < fullMarketTariffsList.size(); i++) {
				TaxiMarketTariffs taxiMarketTariffs = fullMarketTariffsList.get(i);

				xml.append("<TaxiMarket>");

				xml.append("<TaxiMarketId>" + taxiMarketTariffs.taxiMarketId + "</TaxiMarketId>");
				xml.append("<MarketTariffVersion>" + taxiMarketTariffs.marketTariffsVersion + "</MarketTariffVersion>");

				xml.append("<MarketTariffs>");

				for (int j = 0; j < taxiMarketTariffs.marketTariffs.size(); j++) {
					MarketTariff marketTariff = taxiMarketTariffs.marketTariffs.get(j);

					xml.append("<MarketTariff>");

					xml.append("<TariffId>" + marketTariff.id + "</TariffId>");
					xml.append("<Name>" + Utils.textToXml(marketTariff.name) + "</Name>");
					xml.append("<Exec>" + Utils.exec2String(marketTariff.exec) + "</Exec>");

					xml.append("<Params>");

					for (int k = 0; k < marketTariff.tariffParams.size(); k++) {
						MarketTariffParam marketTariffParam = marketTariff.tariffParams.get(k);

						xml.append("<Param>");
						xml.append("<Code>" + Utils.textToXml(marketTariffParam.сode) + "</Code>");
						xml.append("<Descr>" + Utils.textToXml(marketTariffParam.descr) + "</Descr>");
						xml.append("<Type>").append(MarketTariffParamType.value(marketTariffParam.type)).append("</Type>");
						xml.append("<DefaultValue>" + Utils.textToXml(marketTariffParam.defaultValue) + "</DefaultValue>");
						xml.append("</Param>");
					}

					xml.append("</Params>");

					xml.append("<Cities>");

					for (int k = 0; k < marketTariff.cities.size(); k++) {
						City city = marketTariff.cities.get(k);

						xml.append("<City>");
						xml.append("").append(city.id).append("");
						xml.append("<Name>" + Utils.textToXml(city.name) + "</Name>");

						xml.append("<Ranges>");

						for (int l = 0; l < city.points.size(); l++)
							xml.append("<Point lat=\"").append(city.points.get(l).lat).append("\" lon=\"").append(city.points.get(l).lon).append("");

						xml.append("</Ranges>");
						xml.append("</City>");
					}

					xml.append("</Cities>");

					xml.append("</MarketTariff>");
				}

				xml.append("</MarketTariffs>");
				xml.append("</TaxiMarket>");
			}

			xml.append("</TMDriverAndroid>");

			fileOutputStream = new OutputStreamWriter(
					Core.getApplication().openFileOutput("MarketTariffs.dat", Context.MODE_PRIVATE)
			);

			fileOutputStream.write(Utils.XorString(xml.toString(), ""));
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
			catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public static void loadMarketZones() {
		if (marketZonesList == null)
			marketZonesList = new ArrayList<MarketZones>();

		try {
			ObjectInputStream objectInputStream = Utils.openObjectInput(Core.getApplication(), "MarketZones.dat");
			try {
				MarketZonesCollection c = (MarketZonesCollection)objectInputStream.readObject();

				marketZonesList = c.list;
			}
			finally {
				objectInputStream.close();
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void saveMarketZones() {
		try {
			ObjectOutputStream objectOutputStream = Utils.openObjectOutput(Core.getApplication(), "MarketZones.dat");
			try {
				objectOutputStream.writeObject(new MarketZonesCollection(marketZonesList));
				objectOutputStream.flush();
			}
			finally {
				objectOutputStream.close();
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void loadMarketZonesPathsGroups() {
		if (marketZonesPathsGroupsList == null)
			marketZonesPathsGroupsList = new ArrayList<MarketZonesPathsGroups>();

		try {
			ObjectInputStream objectInputStream = Utils.openObjectInput(Core.getApplication(), "MarketZonesPathsGroups.dat");
			try {
				MarketZonesPathsGroupsCollection c = (MarketZonesPathsGroupsCollection)objectInputStream.readObject();

				marketZonesPathsGroupsList = c.list;
			}
			finally {
				objectInputStream.close();
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void saveMarketZonesPathsGroups() {
		try {
			ObjectOutputStream objectOutputStream = Utils.openObjectOutput(Core.getApplication(), "MarketZonesPathsGroups.dat");
			try {
				objectOutputStream.writeObject(new MarketZonesPathsGroupsCollection(marketZonesPathsGroupsList));
				objectOutputStream.flush();
			}
			finally {
				objectOutputStream.close();
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void clearMarketData() {
		if (marketZonesList != null)
			marketZonesList.clear();

		if (marketZonesPathsGroupsList != null)
			marketZonesPathsGroupsList.clear();

		if (fullMarketTariffsList != null)
			fullMarketTariffsList.clear();

		if (marketsList != null)
			marketsList.clear();
	}

	public static class MarketZones implements Serializable {
		public int taxiMarketId;
		public int version;
		public ArrayList<TMDriverClasses.Zone> zones;
	}

	public static class MarketZonesPathsGroup implements Serializable {
		public int id;
		public String name;
		public ArrayList<TMDriverClasses.ZonePath> zonesPaths;
	}

	public static class MarketZonesCollection implements Serializable {
		public ArrayList<MarketZones> list;

		public MarketZonesCollection(ArrayList<MarketZones> l) {
			list = l;
		}
	}

	public static class MarketZonesPathsGroups implements Serializable {
		public int taxiMarketId;
		public int version;
		public ArrayList<MarketZonesPathsGroup> marketZonesPathsGroupList;

		public MarketZonesPathsGroup getMarketZonesPathsGroup(int id) {
			for (MarketZonesPathsGroup marketZonesPathsGroup : marketZonesPathsGroupList) {
				if (marketZonesPathsGroup.id == id) {
					return marketZonesPathsGroup;
				}
			}
			return null;
		}
	}

	public static class MarketZonesPathsGroupsCollection implements Serializable {
		public ArrayList<MarketZonesPathsGroups> list;

		public MarketZonesPathsGroupsCollection(ArrayList<MarketZonesPathsGroups> l) {
			list = l;
		}
	}

	public enum MarketTariffParamType
	{
		Unknown(0),
		Currency(1),
		Boolean(2),
		Integer(3),
		Float(4),
		String(5),
		ZonesPathsGroup(6);

		private int number;

		MarketTariffParamType(int i) {
			number = i;
		}

		public int getNumber() {
			return number;
		}

		public static MarketTariffParamType value(int number) {
			for (MarketTariffParamType t : MarketTariffParamType.values()) {
				if (t.number == number) {
					return t;
				}
			}

			return Unknown;
		}

		public static MarketTariffParamType value(String s) {
			for (MarketTariffParamType t : MarketTariffParamType.values()) {
				if (t.toString().equalsIgnoreCase(s)) {
					return t;
				}
			}

			return Unknown;
		}
	}

}
