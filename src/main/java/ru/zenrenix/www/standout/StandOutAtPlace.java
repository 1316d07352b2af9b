package ru.zenrenix.www.standout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.utils.Logger;

public class StandOutAtPlace extends StandOutWindow
{

	//constructor
	public StandOutAtPlace()
	{
		
	}
	//end constructor
    

	@Override
	public String getAppName()
	{       
		//getter
		
	    return getString(R.string.app_name);
	    
	    //end getter
	}
	

	@Override
	public int getAppIcon()
	{
		//getter
		
	    return R.drawable.icon;
	    
	    //end getter
	}
	

	@Override
	public void createView(int id, FrameLayout frame)
	{
		((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stand_out_in_place, frame, true);
	}
	

	@Override
	public StandOutLayoutParams getParams(int id, Window window)
	{

		return new StandOutLayoutParams(id, StandOutLayoutParams.WRAP_CONTENT, StandOutLayoutParams.WRAP_CONTENT,
				Preferences.getInt("StandOutAtPlace.x", Integer.MIN_VALUE), Preferences.getInt("StandOutAtPlace.y", 0));
	}
	

	@Override
	public int getFlags(int id)
	{

		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_WINDOW_NOTIFICATION_DISABLE;
	}
	

	@Override
	public boolean onShow(int id, Window window)
	{

		configureButtons(id, window);
		return false;
	}
	

	@Override
	public boolean onClose(int id, Window window)
	{

		try
		{
			Preferences.setValue("StandOutAtPlace.x", window.originalParams.x);
			Preferences.setValue("StandOutAtPlace.y", window.originalParams.y);			
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		return super.onClose(id, window);
	}
	

	protected void configureButtons(final int id, Window window)
	{	
		try
		{
			View.OnClickListener onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Orders.atPlace(Core.getApplication());
					close(id);
				}
			};
			

			window.findViewById(R.id.btn_tmdriver).setOnClickListener(onClickListener);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		
	}

}
