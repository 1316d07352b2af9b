package ru.zenrenix.www.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Location.GPSLocationManager;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Storage.Attributes.AttributesStorage;
import ru.zenrenix.www.script.ScriptManager;
import ru.zenrenix.www.ui.MainAct;
import ru.zenrenix.www.utils.Alarm;
import ru.zenrenix.www.utils.Logger;

public class TMService extends Service
{	
	public class sBinder extends Binder
	{
		public TMService getService()
		{			
			return TMService.this;
		}
	}
	//END sBinder
	
	
	private TaximeterData taximeterData;
	private CityRanges cityRanges;
	private ScriptManager scriptManager;
	private GPSLocationManager gpsLocationManager;
	private ZonesStorage zonesStorage;
	
	private sBinder binder = new sBinder();
	private Alarm alarm = new Alarm();
	
	
	public TaximeterData getTaximeterData(){
		return taximeterData;
	}
	
	
	public GPSLocationManager getGPSLocationManager(){
		return gpsLocationManager;
	}
	
	
	public ZonesStorage getZonesStorage(){
		return zonesStorage;
	}
	
	
	public AttributesStorage getAttributesStorage(){
		return taximeterData.getAttributesStorage();
	}
	
	
	public CityRanges getCityRanges(){
		return cityRanges;
	}
	
	
	//Жизненный цикл
	@Override
	public void onCreate()
	{
		Logger.info("TMService onCreate");
		
		if(binder == null)
			binder = new sBinder();
		
		super.onCreate();
		
		alarm.setAlarm(this);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.info("TMService onStartCommand flags = " + flags + "; startId = " + startId);
		
		if(flags == 3 || flags == 1)
		{
			try
			{
				if(Core.getTMService() == null)
				{
					init();
					
					// Если активити нет, соединение запускается из сервиса
					if(Core.getMainActivity() == null)
						startNetworkConnection();
				}				
			}
			catch (Exception e)
			{
				Logger.error(e);
				e.printStackTrace();
			}			
		}
		
		return START_REDELIVER_INTENT;
	}
	
	
	@Override
	public void onDestroy(){
		
		Logger.info("TMService onDestroy ");
		super.onDestroy();
	}
	
	
	@Override
	public void onRebind(Intent intent){
		
		Logger.info("TMService onRebind ");
		super.onRebind(intent);
	}
	
	
	@Override
	public boolean onUnbind(Intent intent){
		
		Logger.info("TMService onUnbind ");
		alarm.cancelAlarm(this);
		
		return super.onUnbind(intent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent){

		Logger.info("TMService onBind ");
		
		return binder;
	}
	//END Жизненный цикл

	
	public void init()
	{
		Logger.info("TMService init ");
		
		Core.loadData();
		
		if(cityRanges == null)
			cityRanges = new CityRanges(this);
		
		if(scriptManager == null)
		{
			scriptManager = new ScriptManager();
		}	
		
		if(zonesStorage == null)
		{
			zonesStorage = new ZonesStorage(this);
		}	
		
		if(taximeterData == null)
		{
			taximeterData = new TaximeterData(this, scriptManager, zonesStorage, cityRanges);
			taximeterData.load(); 
		}	
		
		if(gpsLocationManager == null && taximeterData != null){
			gpsLocationManager = new GPSLocationManager(this, taximeterData);
		}

		Core.setTMService(this);
	}
	
	
	public void startNetworkConnection()
	{
		Network.getInstance().start(this);
	}
	
	
	public void start()
	{		
	    Intent mActivityIntent = new Intent();
	    mActivityIntent.setAction(Intent.ACTION_MAIN);
	    mActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    mActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
	    mActivityIntent.setComponent( new ComponentName(this, MainAct.class) );
	    startActivity(mActivityIntent);
	}
}
