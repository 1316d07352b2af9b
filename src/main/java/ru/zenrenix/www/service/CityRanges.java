package ru.zenrenix.www.service;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class CityRanges
{
	/**
	 * 	Класс для сохранения данных о границах городов
	 */
	
	private Context context = null;
	private ArrayList<City> citiesList;
	private int version;
	
	//constructor
	public CityRanges(Context context)
	{
		citiesList = new ArrayList<City>();
		this.context = context;
		
		load();
	}
	//end constructor
	
	
	public ArrayList<City> getCityRanges()
	{
		//getter
		
		return citiesList;
		
		//end getter
	}
	
	
	public int getVersion()
	{
		//getter
		
		return version;
		
		//end getter
	}
	
	
	public void setCityRanges(ArrayList<City> citiesList, int version)
	{
		//setter
		
		this.version = version;
		
		this.citiesList.clear();
		
		for(int i = 0; i < citiesList.size(); i++)
		{
			this.citiesList.add(citiesList.get(i));
		}
		
		save();
		
		//end setter
	}
	
	
	//чтение данных из внутренней памяти
	public void load()
	{
		if(citiesList != null){
			citiesList.clear();
		}
		else{
			citiesList = new ArrayList<City>();
		}
		
		InputStream istream = null;
		try
		{
			istream = context.openFileInput("cities.dat");
		}
		catch (FileNotFoundException e)
		{
			Logger.warning("Not found storage: cities.dat");
		}
		
		if(istream == null)
			return;
		
		try
		{
			DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String xmlAttr = Utils.convertStreamToString(istream);
			xmlAttr = Utils.XorString(xmlAttr, "");
			
			InputStream is = new ByteArrayInputStream(xmlAttr.getBytes());
			Document document = dbuilder.parse(is);
			is.close();
			istream.close();
			
			if(document != null)
			{
				Element mainElement = document.getDocumentElement();
				version = Utils.str2Int(mainElement.getAttribute("version"), -1);
				NodeList cities = document.getElementsByTagName("city");
				
				for(int i = 0; i < cities.getLength(); i++)
				{
					Element city = (Element) cities.item(i);
					City c = new City();
					
					c.id = Utils.str2Int(city.getAttribute(""), -1);
					c.name = city.getAttribute("name");
					
					NodeList points = city.getElementsByTagName("");
					
					for(int j = 0; j < points.getLength(); j++)
					{
						Element point = (Element) points.item(j);
						TMDriverClasses.MapPoint mp = new TMDriverClasses.MapPoint();
						try
						{
							mp.lon = Float.parseFloat(point.getAttribute("lon"));
							mp.lat = Float.parseFloat(point.getAttribute("lat"));
						}
						catch(Exception e)
						{
							Logger.error(e);
						}
						
						c.points.add(mp);
					}
					
					citiesList.add(c);
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}
	//конец чтения данных из внутренней памяти
	
	
	//сохранение данных во внутреннюю память
	private void save()
	{
		try
		{
			if(citiesList == null)
				return;
			
			StringBuilder str = new StringBuilder();
			
			str.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			str.append("<citiesList version=\"");
			str.append(version);
			str.append("\">");
			
			for(int i = 0; i < citiesList.size(); i++)
			{
				City c = citiesList.get(i);
				
				str.append("<city id=\"");
				str.append(c.id);
				str.append("\" name=\"");
				str.append(escapeXml(c.name));
				str.append("\">");
				
				for(int j = 0; j < citiesList.get(i).points.size(); j++)
				{
					str.append("<p lon=\"");
					str.append(citiesList.get(i).points.get(j).lon);
					str.append("\" lat=\"");
					str.append(citiesList.get(i).points.get(j).lat);
					str.append("");
				}
				
				str.append("</city>");
			}
			
			str.append("</citiesList>");
			
			Utils.saveDatFile(context, "cities.dat", str);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}
	//конец сохранения данных во внутреннюю память
	
	
	// экранирование спецсимволов для значения атрибута XML
	private static String escapeXml(String s)
	{
		if(s == null)
			return null;
		
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
	public boolean hasCities()
	{		
		//returning
		
		return (citiesList.size() > 0);
		
		//end returning
	}
	
	
	public void clearCityRanges()
	{
		citiesList.clear();
	}
}
