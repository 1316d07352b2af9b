package ru.zenrenix.www.standout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class StandOutMessage extends StandOutWindow
{
	
	private int delay = 0; //В секундах
	private String title ="";
	private int windowId;
	private Window window;
	
	private String getTitle()
	{
		return title + (delay > 0 ? " (" + delay + ")" : "");
	}
	
	// Автоматически закрывать окно, если задан параметр delay
	private EverySecTimer timer = new EverySecTimer()
	{
		@Override
		public void onTick()
		{
			delay--;
			setTextInView((TextView)window.findViewById(R.id.tv_title), getTitle());
			if(delay < 0)
			{
				close(windowId);
			}
		}
	};

	//constructor
	public StandOutMessage()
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
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.getContext().setTheme(Preferences.getTheme());
		inflater.inflate(R.layout.stand_out_message, frame, true);
	}
	

	@Override
	public StandOutLayoutParams getParams(int id, Window window)
	{

		return new StandOutLayoutParams(id, StandOutLayoutParams.WRAP_CONTENT, StandOutLayoutParams.WRAP_CONTENT);
	}
	

	@Override
	public int getFlags(int id)
	{

		return super.getFlags(id)
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_WINDOW_NOTIFICATION_DISABLE;
	}
	

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId)
	{
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
		
		window = getWindow(id);

		if(data != null && window != null)
		{
			String text = data.getString("text");
			title = data.containsKey("title") ? data.getString("title") : "";
			delay = data.getInt("delay", 0);
			if(delay > 0)
			{
				timer.start();
			}
			
			setMessage(window, getTitle(), text);
		}
	}
	

	@Override
	public boolean onShow(int id, Window window)
	{
		windowId = id;
		configureButtons(id, window);
		return false;
	}
	

	@Override
	public boolean onClose(int id, Window window)
	{
		timer.stop();
		return super.onClose(id, window);
	}
	

	protected void setMessage(Window window, final String title, final String summary)
	{		
		setTextInView((TextView)window.findViewById(R.id.tv_title), title);
		setTextInView((TextView)window.findViewById(R.id.tv_text), summary);
	}
	
	
	private void setTextInView(TextView textview, String text)
	{
		if(textview != null)
		{
			if(!textview.getText().equals(text) )
				textview.setText(text);
			textview.setVisibility(Utils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}
	

	protected void configureButtons(final int id, Window window)
	{	
		try
		{
			// "Be TM Driver"
			window.findViewById(R.id.btn_tmdriver).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Core.showTMDriver();
					StandOutMessage.this.close(id);
				}
			});

			// "Close"
			window.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StandOutMessage.this.close(id);
				}
			});
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		
	}

}
