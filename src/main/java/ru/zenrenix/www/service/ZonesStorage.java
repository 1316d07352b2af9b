package ru.zenrenix.www.service;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class ZonesStorage 
{
	private Context context;
	
	private int zonesVersion = -1;
	private int zonePathsVersion = -1;
	private ArrayList<TMDriverClasses.Zone> zones = new ArrayList<TMDriverClasses.Zone>();
	private ArrayList<TMDriverClasses.ZonePath> zonePaths = new ArrayList<TMDriverClasses.ZonePath>();
	
	public int getZonesVersion(){
		return zonesVersion;
	}
	
	public int getZonePathsVersion(){
		return zonePathsVersion;
	}
	
	public ArrayList<TMDriverClasses.Zone> getZones(){
		return zones;
	}
	
	
	public void setZones(int newZonesVersion, ArrayList<TMDriverClasses.Zone> newZones){
//		TODO подумать
//		не надо ли проверять zonesVersion != newZonesVersion
		zones.clear();
		this.zonesVersion = newZonesVersion;
		
		zones.addAll(newZones);
		
		save();
	}
	
	public void clearZones(){
		zonesVersion = -1;
		zonePathsVersion = -1;
		
		zones.clear();
		zonePaths.clear();
	}
	
	
	public void setZonePaths(int newZonePathsVersion, ArrayList<TMDriverClasses.ZonePath> newZonePaths){
//		TODO подумать
//		не надо ли проверять zonesPathsVersion != newZonesPathsVersion
		zonePaths.clear();
		if(newZonePathsVersion > 0){
			this.zonePathsVersion = newZonePathsVersion;
		}
		
		zonePaths.addAll(newZonePaths);
		
		save();
	}
	
	
	public TMDriverClasses.Zone getZoneById(int zoneId){
		if(zones == null){
			return null;
		}
		for(int i = 0; i < zones.size(); i++){
			if(zones.get(i).id == zoneId){
				return zones.get(i);
			}
		}
		return null;
	}
	
	public float getZonePathCost(int fromZone, int toZone, int groupId){
		if(zonePaths == null){
			return 0;
		}
		for(TMDriverClasses.ZonePath path : zonePaths){
			if(path.fromZone == fromZone && path.toZone == toZone){
				// now check group ID if defined
				if(groupId > 0 && path.groupId > 0){
					if(groupId == path.groupId){
						return path.cost;
					}
				}
				else{
					return path.cost;
				}
			}
		}
		return 0;
	}
	
	//constructor
	ZonesStorage(Context context){
		this.context = context;
		
		load();
	}
	//end constructor
	
	
	//чтение данных из внутренней памяти
	public void load()
	{
		ObjectInputStream in = null;
		try 
		{	
			in = Utils.openObjectInput(context, "Zones.dat");
			try{
				TMDriverClasses.PreservingClassZones preservingClassZones = (TMDriverClasses.PreservingClassZones)in.readObject();
				zonesVersion = preservingClassZones.zonesVersion;
				zones = preservingClassZones.zones;
				zonePathsVersion = preservingClassZones.zonePathsVersion;
				zonePaths = preservingClassZones.zonePaths;
			}
			finally{
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			Logger.warning("Not found storage: Zones.dat");
		}
		catch(Exception e){
			Logger.error(e);
		}
	}
	//конец чтения данных из внутренней памяти

	//сохранение данных во внутреннюю память
	public void save()
	{
		ObjectOutputStream out = null;
		try{
			out = Utils.openObjectOutput(context, "Zones.dat");
			try{
				TMDriverClasses.PreservingClassZones preservingClassZones = new TMDriverClasses.PreservingClassZones(zonesVersion, zones, zonePathsVersion, zonePaths);
				out.writeObject(preservingClassZones);
				out.flush(); 
			}
			finally{
				out.close();
			}
		}
		catch(Exception e){
			Logger.error(e);
		}
	}
	//конец сохранения данных во внутреннюю память
}
