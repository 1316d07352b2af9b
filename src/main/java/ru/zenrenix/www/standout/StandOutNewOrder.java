package ru.zenrenix.www.standout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.consts.StandOutFlags;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.view.ImgButton;

public class StandOutNewOrder extends StandOutWindow
{
	
	private int orderId = 0;
	private boolean newOrderInQueue = false;

	//constructor
	public StandOutNewOrder()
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
	public void createView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.getContext().setTheme(Preferences.getTheme());
		inflater.inflate(R.layout.stand_out_new_order, frame, true);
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
		
		if (data == null)
			return;

		Window window = getWindow(id);
		if (window == null)
			return;

		TextView tv;

		tv = (TextView) window.findViewById(R.id.tv_caption);
		if (tv != null && data.containsKey("caption"))
			tv.setText(data.getString("caption"));

		tv = (TextView) window.findViewById(R.id.tv_text);
		if (tv != null && data.containsKey("text"))
			tv.setText(data.getString("text"));
		
		if (data.containsKey("newOrderInQueue"))
		{
			newOrderInQueue = data.getBoolean("newOrderInQueue");
		}
		
		ImgButton btnRefuse = (ImgButton)window.findViewById(R.id.btn_refuse);
		if (btnRefuse != null && data.containsKey("timeSec") && data.containsKey("orderId") )
		{
			orderId = data.getInt("orderId", 0);
			btnRefuse.setEnabled(Core.sDriverCancelOrderId != orderId || newOrderInQueue);
			btnRefuse.setText( Orders.timeSecToStrForRefuse(this, data.getInt("timeSec", 0)));
			
		}		
	}
	

	@Override
	public boolean onShow(final int id, Window window)
	{
		try
		{
			ImgButton btn = (ImgButton)window.findViewById(R.id.btn_refuse);
			if(btn != null)
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Core.cancelOrder(orderId, false, newOrderInQueue);
						close(id);						
					}
				});
			
			btn = (ImgButton)window.findViewById(R.id.btn_my_order);
			if(btn != null)
			{
				btn.setText(R.string.s_order);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!newOrderInQueue)
							Orders.showOrderViewAct(StandOutNewOrder.this, Enums.OrderViewActEnum.CurrentOrder);
						else
							Core.showNextInQueueOrder(StandOutNewOrder.this);
						close(id);							
					}
				});
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		
		return super.onShow(id, window);
	}

	@Override
	public int getAppIcon()
	{
		//getter
		
	    return R.drawable.border_men;
	    
	    //end getter
	}
}
