/*
 * Groups small data holders used by the driver app: the driver's release target and deadline,
 * alarm message details, free-order notification settings, account details, list items for menus
 * and crew lists, map zones with their paths and costs, tariff shifts, and Serializable wrappers
 * that pair these lists with version numbers.
 */
package ru.zenrenix.www.misc;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.CrewStates;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;

public class TMDriverClasses {
	
	public static class DriverRelease implements Serializable {
		
		public int parkId = 0; // id парка, в который необходимо уехать  => завершить работу
		public RoutePoint routePoint =  new RoutePoint(); //точка, в которую необходимо уехать  => завершить работу 
		/**
		 * A time of 0 means no deadline is set; getSecondsLeft then returns a negative value.
		 */
		public long time = 0; // серверное время в миллисекундах, до которого необходимо уехать  => завершить работу
		
		/**
		 * Оставшееся время в секундах
		 */
		public long getSecondsLeft() {

			// Integer division drops partial seconds; for example, a deadline 90,500 ms after the
			// current server time gives 90, and a deadline already passed gives a negative number.
			return (time - Core.getServerCurrentTimeMillis())/1000;
		}
		
		/**
		 * Устанавливает время по количеству оставшихся секунд
		 */
		public void setSecondsLeft(long secondsLeft) {

			// Zero or negative input clears the deadline to 0 instead of setting a time in the
			// past; for example, 120 gives the current server time plus 120,000 ms.
			time = secondsLeft > 0 ? Core.getServerCurrentTimeMillis() + secondsLeft*1000 : 0;
		}
		
		public void setRoutePoint(RoutePoint routePoint) {
			
			// A null argument is replaced with an empty point, so routePoint is not null after
			// this call.
			this.routePoint = routePoint == null ? new RoutePoint() : routePoint;
		}
		
		public void setCoords(double lat, double lon) {
			
			// Changes the point object held here, so any other holder of the same RoutePoint sees
			// the new coordinates.
			routePoint.lat = lat;
			routePoint.lon = lon;
		}
		
		public void setParkIdAndTime(int parkId, long time) {
			
			this.parkId = parkId;
			this.time = time;
		}
		
		public DriverRelease() { }
		
		public boolean isSetValue() {
			
			// Because && binds tighter than ||, this is true if any single part is set: a park id,
			// a non-empty route point, or a deadline still in the future.
			return parkId > 0 || routePoint != null && !routePoint.isEmpty() || getSecondsLeft() > 0;
		}
		
		public boolean isCanSendDriverRelease() {
			
			// Unlike isSetValue, sending needs both a destination (a park or a non-empty point)
			// and a deadline that has not yet passed.
			return (parkId > 0 || routePoint != null && !routePoint.isEmpty()) && getSecondsLeft() > 0; 
		}
	}
	
	/**
	 * параметры алармового сообщения
	 */
	public static class DriverAlarmInfo {
		
		public String driverName = "";		//имя водителя
		public String driverPhone = "";		//телефон водителя
		public String crewCode = "";		//позывной экипажа
		public float lat = 0;				//широта
		public float lon = 0;				//долгота
		
		public DriverAlarmInfo() { }
		
		/**
		 * The keys match those written by getBundle. A missing string key leaves that field null
		 * rather than "", and a missing coordinate reads as 0.
		 */
		public DriverAlarmInfo(Bundle b) { 
			
			if (b != null) {
				
				driverName = b.getString("driverName"); 
	        	crewCode = b.getString("crewCode");
	        	driverPhone = b.getString("driverPhone");
	        	lat = b.getFloat("lat", 0); 
	        	lon = b.getFloat("lon", 0);
			}
		}
		
		public Bundle getBundle() {
			
			Bundle b = new Bundle();
			
			b.putString("driverName",  driverName);
			b.putString("driverPhone",  driverPhone);
			b.putString("crewCode", crewCode);
			b.putFloat("lat", lat);
			b.putFloat("lon", lon);
			
			return b;
		}
		
		public String getText(Context context) {
			
			// The format string takes the crew code, driver name and phone, in that order.
			return String.format(context.getString(R.string.s_message_driver_alarm), crewCode, driverName, driverPhone);
		}
	}
	
	/**
	 * Параметры оповещения о свободных заказах
	 */
	public static class NotifyFreeOrdersOptions {
		
	    public boolean use = false;
	    
	    public boolean useFreeOrders = false;
        public boolean useFreePriorOrders = false;
	    
	    public int freeOrdersPeriod = 0;
	    public int freePriorOrdersPeriod = 0;
	    
	    public boolean notifyFreeOrdersIfOnOrder = false;
	    public boolean notifyFreePriorOrdersIfOnOrder = false;
	    
	    public boolean isNotifyFreeOrders() {
	    	
	    	// Each notification kind is active only when it is enabled and has a positive period;
	    	// a period of 0 switches it off even when its flag is set.
	    	return useFreeOrders && freeOrdersPeriod > 0;
	    }
	    public boolean isNotifyFreePriorOrders() {
	    	
	    	return useFreePriorOrders && freePriorOrdersPeriod > 0;
	    }
	}
	
	/**
	 * краткое описание реквизитов пользователя
	 */
	public static class TermAccount {
		
		public String paySystem; 		//система платежей
        public String account; 			//реквизиты счета
	}
	
	/**
	 * Элемент списка
	 */
	public static class ListItem implements Serializable {

		public int id = -1;
		public int icon = 0;
		public String name = "";
		public String description = "";
	    public boolean enabled = true; 
	    public boolean  checked = true;	
	    public boolean highlighted = false; //для выделение заднего фона цветом
	    public boolean longClicked = false;
		public String codeReturn = "";
		public Object tag = null;
 		
		public ListItem() { }
		
		public ListItem(int id, String name) {
			
			this.id = id;
			this.name  = name;
		}
		
		public ListItem(String name, int icon) {
			
			this.name  = name;
			this.icon  = icon;
		}
		
		public ListItem(int id, String name, boolean enable) {
			
			this(id, name);
			this.enabled = enable;
		}
		
		public ListItem(boolean longClicked, int id, String name) {
			
			this(id, name);
			this.longClicked = longClicked;
		}
		
		
		@Override
		public String toString() { return name + (description.equals("") ? "" : "\n[" + description + "]"); }
	}
	
	/**
	 * Экипаж из списка
	 */
	public static class CarListItem extends ListItem {

		public boolean online = false;
		int priority = 0;
 	    public int state = 0;

		public CarListItem(int id, String name, boolean online) { 
		
			this.id = id;
			this.name  = name;
			this.online = online;
		}
		
		/**
		 * This constructor leaves id at -1 and name at "", the defaults from ListItem.
		 */
		public CarListItem(int priority, int state) { 
			
			this.priority = priority;
			this.state = state;
		}
		
		@Override
		public String toString() { 
			
			// The online label follows the name after a space. Priority and state lines are added
			// only when the server settings allow them, and state also needs a known crew state.
			// When both are shown they are joined by ";\n".
			String add = name + " " + (online ?  Core.getString(R.string.s_online) : "");
			String s = "";
			
			if (ServerSettings.isShowOtherCrewsPriority())
				s += Core.getString(R.string.s_priority) + "  " + priority;
			
			if (ServerSettings.isShowOtherCrewsState() && CrewStates.getCrewState(state) != null)
				s += (s.equals("") ? "" : ";\n") + Core.getString(R.string.s_state) + "  " + CrewStates.getCrewState(state).name;
				
			add += (s.equals("") ? "" : "\n" + s);
						
			return add; 
		}
	}
	
	public static class Zone implements Serializable {
		
		public ArrayList<MapPoint> coords = new ArrayList<MapPoint>();
		public int id = 0;
		public String name = "";
		public float inCost = 0;
		public float outCost = 0;
		public float stopCost = 0;
		public int cityId = 0;
	}
	
	public static class MapPoint implements Serializable {
		
		public float lat = 0;
	    public float lon = 0;
	}
	
	public static class ZonePath implements Serializable {
		
		public int id = 0;
		public int groupId = 0;
		public int fromZone = 0;
		public int toZone = 0;
		public float cost = 0;
	}
	
	public static class TariffShift implements Serializable {
		
		public int id;
        public String name = "";
	    public byte[] exec;
	}
	
	/**
	 * Bundles the zones and zone paths together with their version numbers into a single
	 * Serializable object.
	 */
	public static class PreservingClassZones implements Serializable {

		public int zonesVersion = 0;
		public ArrayList<Zone> zones = null;
		public int zonePathsVersion = 0;
		public ArrayList<ZonePath> zonePaths = null;
		
		public PreservingClassZones(int zonesVersion, ArrayList<Zone> zones, int zonePathsVersion, ArrayList<ZonePath> zonePaths) {
			
			this.zonesVersion = zonesVersion;
			this.zones = zones;
			this.zonePathsVersion = zonePathsVersion;
			this.zonePaths = zonePaths;
		}
	}
	
	public static class PreservingClassCrewState implements Serializable {

		public ArrayList<CrewState> crewStates = null;
		
		public PreservingClassCrewState(ArrayList<CrewState> crewStates) {
			
			this.crewStates = crewStates;
		}
	}
	
	public static class PreservingClassTariffShifts implements Serializable {

		public ArrayList<TariffShift> list = null;
		
		public PreservingClassTariffShifts(ArrayList<TariffShift> list) {
			
			this.list = list;
		}
	}
}
