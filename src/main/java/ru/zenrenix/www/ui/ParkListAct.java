/*
 * Shows the driver's main screen: a grid of parking buttons, or, when the server setting says not
 * to show parkings, a list of free orders, plus buttons for prior orders, filters, distribution
 * and messages. onCreate wires the views once, and each onResume rebuilds the screen through
 * refreshParkings. It also registers handlers with Preferences and Core, so later changes redraw
 * the screen. The static activity field serves as the "in foreground" flag: refresh paths and
 * setStatusText do nothing while it is null. Tapping a parking opens MenuAct, and the chosen item
 * comes back through onActivityResult under CM_MENU.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.FlipList;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Distrib.DistribCollection;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.misc.Enums.ButtonColorEnum;
import ru.zenrenix.www.misc.OrderListAdapter;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TMDriverClasses.ListItem;
import ru.zenrenix.www.ui.Preferences.PreferencesAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;
import ru.zenrenix.www.view.MenuPanel;
import ru.zenrenix.www.view.ParkButton;

public class ParkListAct extends CommonAct
{	
	/**
	 * Extra key under which MenuAct returns the chosen ListItem; onActivityResult reads it for
	 * both request codes.
	 */
	public static final String		CM_MENU = "cm_menu";
	/**
	 * Request code passed to MenuAct.show by the parking click listener, so its result is routed
	 * to the CM_REQUEST_PARKS branch of onActivityResult.
	 */
	private static final int		CM_REQUEST_PARKS = 1;
	private MenuPanel				menuPanel;
	/**
	 * Kept so onPause can cancel a visible exit dialog; the "no" button sets it back to null.
	 */
	private AlertDialog				exitDialog = null;
	/**
	 * Replaced by setDisplayParams whenever rows or columns may have changed, so refreshParkings
	 * always fills the latest grid.
	 */
	private FlipList				flipList;
	private OrderListAdapter		orderListAdapter;	
	/**
	 * Created lazily by initDistribBtn, which checks it for null so listeners are attached only
	 * once.
	 */
	private ImgButton				mDistribBtn;
	private ImgButton				mOrderFiltersBtn;
	private Button					mFreeOrderBtn;
	private Button					mPriorOrderBtn;
	private Button					mMyPriorBtn;
	/**
	 * Set in onResume and cleared in onPause, so a non-null value means an instance is in the
	 * foreground; static so the static setStatusText can reach the views.
	 */
	private static Activity			activity;	
	
	//Этот Handler сработает, когда придет список заказов, тогда обновим UI, если это нужно
	private Handler updateFreeOrdersHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what == -1 triggers a redraw; the activity check drops replies to
			// Orders.startRequestOrder that arrive after onPause.
			if(msg.what == -1)
			{
				if(activity != null)
				{
					refreshParkings();
				}
			}
		}
	};	
	
	private OnClickListener parkOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Menu items are built in order: the parking's name, "orders", "cars" and an optional
			// register/leave entry. All carry the parking id, so the result handler knows which
			// parking was chosen.
			ArrayList<TMDriverClasses.ListItem> listItems = new ArrayList<TMDriverClasses.ListItem>();
			try
			{
				// The button's tag must hold a ParkingItem. A failed cast is caught and logged,
				// and the menu is still shown with whatever items were added before the failure.
				ParkingItem parkingItem = (ParkingItem)((Button)v).getTag();
				listItems.add(new ListItem(parkingItem.id,parkingItem.name));
				listItems.add(new ListItem(parkingItem.id,getString(R.string.btn_orders)));
				listItems.add(new ListItem(parkingItem.id,getString(R.string.btn_cars)));
				// Manual registration is offered only when the server does not register by
				// coordinates and allows parking registration. The label becomes "leave" when the
				// tapped parking is the driver's current one, as checked by checkButtonState.
				if(!ServerSettings.isUseAutoRegByCoords() && ServerSettings.isRegisterPark())
				{
					listItems.add(new ListItem(ServerSettings.isLongPressRegisterOnPark(), parkingItem.id,getString(!checkButtonState(v) ? R.string.btn_reg : R.string.btn_leavefrompark)));
				}
			}
			catch(Exception e)
			{
				Logger.error(e);
			}
			try
			{
				// The selection comes back later through onActivityResult with CM_REQUEST_PARKS; a
				// missing MenuAct is only logged.
				MenuAct.show(ParkListAct.this, listItems, CM_REQUEST_PARKS);
			}
			catch(ActivityNotFoundException e)
			{
				Logger.error(e);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parks);
		setDefaultDataControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A missing result intent, as with a cancelled menu, ends handling before any extras are
		// read.
		if(intent == null)
		{
			return;
		}	
		switch (requestCode)
		{
			case CM_REQUEST_PARKS:
				if(resultCode == Activity.RESULT_OK)
				{
					// The choice is recognised by comparing the item's text with resource strings,
					// not by position, so menu labels must match these strings exactly.
					Object obj = intent.getExtras().get(CM_MENU);
					ListItem listItem = (ListItem)obj;
					if(listItem.name.equals(getString(R.string.btn_orders)))
					{
						openOrdersListAct(listItem.id);
					}
					else if(listItem.name.equals(getString(R.string.btn_cars)))
					{
						// The park info request is sent first, then a handler is installed that
						// opens the crews list on any message Network delivers to it.
						Network.getInstance().sendParkInfoReq(listItem.id);
						Network.getInstance().setParkingCrewsHandler(new Handler(){
							@Override
							public void handleMessage(Message msg)
							{
								CrewsListAct.show(ParkListAct.this);
							}
						});
					}
					// This chain is separate from the orders/cars one. Registering sends the
					// parking id, and leaving sends -1 in place of an id.
					if(listItem.name.equals(getString(R.string.btn_reg)))
					{
						Network.getInstance().sendParkingRegister(listItem.id);
					}
					else if(listItem.name.equals(getString(R.string.btn_leavefrompark)))
					{
						Network.getInstance().sendParkingRegister(-1);
					}
				}
				break;
			// Second menu result, handled only when taximeter data exists. The chosen label maps
			// onto the two startBorder flags: city or city+region gives (false, false), region
			// gives (false, true), hourly gives (true, false).
			case 2:
				if(resultCode == Activity.RESULT_OK && Core.isTaximeterNotNull())
				{
					Object obj = intent.getExtras().get(CM_MENU);
					ListItem listItem = (ListItem)obj;
					if(listItem.name.equals(Core.getString(R.string.s_city_country)) || listItem.name.equals(Core.getString(R.string.s_city)))
					{
						Core.startBorder(false, false);		// отправляем заказ городу или городу+область
					}
					else if(listItem.name.equals(Core.getString(R.string.s_country)))
					{
						Core.startBorder(false, true);	// отправляем заказ на область
					}	
					else if(listItem.name.equals(Core.getString(R.string.s_hourly)))
					{
						Core.startBorder(true, false);			// отправляем заказ нпочасовой
					}										
				}
				break;			
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Must be set before refreshParkings, which returns at once while activity is null.
		activity = this;
		setStatusText();
		
		// A change to the parking layout preferences rebuilds flipList with the new row and column
		// counts.
		Preferences.setParkPrefWasChangedHandler(new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				setDisplayParams();
			}			
		});
		refreshParkings();		
		// A blocked driver sees the remaining lock time at once, without waiting for a refresh
		// message.
		if(Core.getDriverBlock())
		{
			updateBlockTimer();
		}
		Core.checkTaskOnShowActivity(this, false);

		// Core sends what == 1 to update only the lock countdown text; any other what rebuilds the
		// whole screen.
		Core.setRefreshParkingHandler(new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 1)
					updateBlockTimer();
				else
					refreshParkings();					
			}
		});
		// The current-order button blinks while taximeter data exists and is not terminated.
		if(Core.isTaximeterNotNull() && !Core.getTaximeterData().isTerminated())
		{
			setBlinkedInImgButton(findViewById(R.id.orderBtn));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) throws NullPointerException
	{	
		// Only id 1, the exit confirmation, is built here; any other id yields null.
		switch(id)
		{
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.s_exit_request));
				builder.setCancelable(true);
				
				builder.setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// "Yes" closes the dialog first, then asks Core to shut down the
						// application.
						dialog.cancel();
						Core.closeApplication();
					}
				});

				builder.setNegativeButton(R.string.s_no , new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						exitDialog = null;
						dialog.cancel();
					}
				});
			exitDialog = builder.create();
			return exitDialog;
		default:
	        return null;
		}
	}
	
	@Override
	protected void onPause()
	{
		// Cleared first, so refresh callbacks that arrive during or after the pause skip their UI
		// work.
		activity = null;
		// In no-parks mode this stops the order polling that refreshParkings started for park id
		// -1.
		if(ServerSettings.isDontShowParks())
		{
			Orders.stopRequestOrder(-1);			
		}
		// On a plain pause the Core handler stays registered; its refreshParkings calls do nothing
		// until the next resume, but what == 1 still updates the lock timer text.
		if(isFinishing())
		{
			Core.setRefreshParkingHandler(null);
		}
		
		// A visible exit dialog is cancelled so it does not stay attached to a window that is
		// leaving the foreground.
		if(exitDialog != null)
		{
			if(exitDialog.isShowing())
			{
				exitDialog.cancel();
			}
		}
		super.onPause();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open menu panel. Otherwise it returns to the current order when the
		// taximeter's order state is not "none", and in every other case asks to exit. Back and
		// Menu are consumed by returning true.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(menuPanel.isShow())
			{
				menuPanel.hide();
			}
			else
			{
				if(Core.getTaximeterData() != null)
				{
					if(!Core.getTaximeterData().getOrderState().isNone())
					{
						Core.showCurrentOrder();
					}
					else
					{
						showDialog(1);
					}
				}
				else
				{
					showDialog(1);
				}
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			menuPanel.showOrHide();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void setDisplayParams()
	{
		
		// Rotations 0 and 180 count as portrait and use the portrait rows and columns preferences;
		// 90 and 270 use the landscape ones.
		if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0 || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180 )
			flipList = new FlipList(this, (TableRow)findViewById(R.id.parksList), true, Preferences.getPortParkRows(), Preferences.getPortParkCols());
		else
			flipList = new FlipList(this, (TableRow)findViewById(R.id.parksList), false, Preferences.getLandParkRows(), Preferences.getLandParkCols());
	}
	
	private void setDefaultDataControl()
	{		
		// The menu panel and the buttons must be looked up before checkPrefOnEmpty, because
		// invisibleAllCommonView dereferences mFreeOrderBtn, mDistribBtn and the others.
		menuPanel = (MenuPanel)findViewById(R.id.menuPanel);
		initBtn();
		setDisplayParams();
		// Adapter for park id -1; its list is the one shown instead of the parking grid in
		// no-parks mode.
		orderListAdapter = new OrderListAdapter(-1, this);
		((ListView)findViewById(R.id.linearLayout)).setAdapter(orderListAdapter);
		checkPrefOnEmpty();
		Core.setIsShowParking(true);
		Utils.setButtonColor(findViewById(R.id.btn_photo),  ButtonColorEnum.yellow);
		Utils.setButtonColor(findViewById(R.id.btn_start_shift),  ButtonColorEnum.yellow);
		DistribOrdersParamsStorage.createDefault();
		OrderFilterStorage.reCreateDefaultFiltersCollections();
	}
	
	private void refreshParkings()
	{
		// Needs both taximeter data and a foreground instance; without either the screen is left
		// as it is.
		if(Core.isTaximeterNotNull() && activity !=null)
		{
			if(ServerSettings.isDontShowParks())
			{
				// In no-parks mode orders for park id -1 are requested, and replies arrive in
				// updateFreeOrdersHandler with what == -1.
				Orders.startRequestOrder(-1, updateFreeOrdersHandler);
			}
			
			// Visibility is settled first, so the content below fills only the views of the
			// current state.
			setVisibilityView();
			
			configureAlarmButton(); 	
			
			setCurrentCrewState(Core.getCurrentCrewStateText());
			
			findViewById(R.id.orderBtn).setEnabled(Core.getTaximeterData().isExistOrder());
			// Content is filled only in the "on shift, authenticated, not blocked" state, which
			// matches the last branch of setVisibilityView.
			if(ShiftManager.getOnShift() && Core.getSuccessAuth() &&  !Core.getDriverBlock())
			{
				// Re-run on every refresh so the distribution rules are re-applied whenever server
				// permissions change.
				initDistribBtn();
				if(ServerSettings.isDontShowParks() == false)
				{
					// The grid is rebuilt from scratch between startAdding and finishAdding, with
					// one ParkButton per parking from Core.
					flipList.startAdding();
					for(ParkingItem parkingItem : Core.getParkingList())
					{
						ParkButton parkingBtn = new ParkButton(this);
						parkingBtn.setColorButtonParking(parkingItem);
						parkingBtn.setOnClickListener(parkOnClickListener);
						flipList.addButton(parkingBtn);
					}
					flipList.finishAdding();
					
					ParkingItem parkWO = Core.ordersWOParkParking;
					if (parkWO != null && mFreeOrderBtn != null)
					{
						if (parkWO.orders != null)
						{
							// Label is the text plus the count on a new line; with 3 orders it
							// ends in "\n(3)" and the button turns green, while 0 gives the plain
							// colour.
							String str = getString(R.string.s_no_parks) + String.format("\n(%s)", parkWO.orders.length);
							mFreeOrderBtn.setText(str);
							Utils.setButtonColor(mFreeOrderBtn, parkWO.orders.length > 0 ? ButtonColorEnum.green : ButtonColorEnum.simple);
						}
					}
				}
				else
				{
					orderListAdapter.notifyDataSetChanged();
				}

				// Prior order counts are updated in both modes; whether the button is visible is
				// decided in setVisibilityView.
				if (Core.freePriorOrdersParking != null && mPriorOrderBtn != null)
				{
					if (Core.freePriorOrdersParking.orders != null)
					{
						String str = getString(R.string.s_free_prior) + String.format("\n(%s)", Core.freePriorOrdersParking.orders.length);
						mPriorOrderBtn.setText(str);
						Utils.setButtonColor(mPriorOrderBtn, Core.freePriorOrdersParking.orders.length > 0 ? ButtonColorEnum.green : ButtonColorEnum.simple);
					}
				}
				
				if (ServerSettings.isDontShowParks())
				{
					if (Orders.getMyPriorOrdersList() != null && mMyPriorBtn != null)
					{
						int size = Orders.getMyPriorOrdersList().size();
						String str = getString(R.string.menu_my_prior) + String.format("\n(%s)", size);
						mMyPriorBtn.setText(str);
						Utils.setButtonColor(mMyPriorBtn, size > 0 ? ButtonColorEnum.green : ButtonColorEnum.simple);
						// Shown when the server allows prior orders or when the driver already has
						// some; size 2 shows it even without permission.
						setViewVisibility(mMyPriorBtn, ServerSettings.isCanSeePriorOrders() || size > 0);
					}
				}
			}
		} 
	}
	
	private void setCurrentCrewState(String text)
	{
		// The crew state label is hidden when the text is empty.
		setViewVisibility(R.id.currentCrewStateLabel, !Utils.isEmpty(text));
		setTextInTextView(R.id.currentCrewStateLabel, text);
	}
	
	private void setVisibilityView()
	{
		// The Zello radio button and the messages button are never shown together.
		findViewById(R.id.radioBtn).setVisibility(Preferences.useZello() ? View.VISIBLE : View.GONE);
		findViewById(R.id.messagesBtn).setVisibility(!Preferences.useZello() ? View.VISIBLE : View.GONE);
		// Everything is hidden, then exactly one state is shown, in this priority: blocked, not
		// authenticated, photos needed, no shift, normal work.
		invisibleAllCommonView();
		if(Core.getDriverBlock())
		{
			findViewById(R.id.blockText).setVisibility(View.VISIBLE);
			updateBlockTimer();
		}
		else if(!Core.getSuccessAuth())
		{
			findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
		}

		else if(PhotoStorage.getInstance().isNeedPlanOrExpress())
		{
			findViewById(R.id.relativeLayout_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);
			findViewById(R.id.photoStateLabel).setVisibility(View.VISIBLE);		
			
			TextView textview = (TextView)findViewById(R.id.photoStateLabel);
			textview.setText(PhotoStorage.getInstance().getTextForWarning(this));
		}
		else if(!ShiftManager.getOnShift())
		{
			findViewById(R.id.noShiftText).setVisibility(View.VISIBLE);
			findViewById(R.id.relativeLayout_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_start_shift).setVisibility(View.VISIBLE);	
		}
		else
		{
			// Normal work state: the order list and the parking grid are exclusive, chosen by
			// isDontShowParks.
			setViewVisibility(R.id.currentCrewStateLabel, true);
			setViewVisibility(R.id.linearLayout, ServerSettings.isDontShowParks());
			setViewVisibility(R.id.parksList, !ServerSettings.isDontShowParks());
			setViewVisibility(R.id.my_queue, !ServerSettings.isDontShowParks());
			setViewVisibility(mPriorOrderBtn, ServerSettings.isCanSeePriorOrders());
			setViewVisibility(mFreeOrderBtn, !ServerSettings.isDontShowParks());
			setViewVisibility(mMyPriorBtn, ServerSettings.isDontShowParks());
			configureFilterBtn();
			configureDistribBtn();
		}
	}
	/**
	 * Dereferences the button fields, so it may run only after initBtn has assigned them.
	 */
	private void invisibleAllCommonView()
	{
		findViewById(R.id.currentCrewStateLabel).setVisibility(View.GONE);
		findViewById(R.id.loadingText).setVisibility(View.GONE);
		findViewById(R.id.noShiftText).setVisibility(View.GONE);
		findViewById(R.id.blockText).setVisibility(View.GONE);
		findViewById(R.id.parksList).setVisibility(View.GONE);
		findViewById(R.id.linearLayout).setVisibility(View.GONE);
		findViewById(R.id.photoStateLabel).setVisibility(View.GONE);
		findViewById(R.id.relativeLayout_btn).setVisibility(View.GONE);		
		findViewById(R.id.btn_photo).setVisibility(View.GONE);
		findViewById(R.id.btn_start_shift).setVisibility(View.GONE);
		mFreeOrderBtn.setVisibility(View.GONE);
		mMyPriorBtn.setVisibility(View.GONE);
		mPriorOrderBtn.setVisibility(View.GONE);
		mOrderFiltersBtn.setVisibility(View.GONE);
		mDistribBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Writes the connection state and the last auth error, on separate lines, into whichever
	 * instance is in the foreground, and does nothing otherwise.
	 */
	public static void setStatusText()
	{
		if(activity != null)
		{
			TextView loadingTextView = (TextView)(activity.findViewById(R.id.loadingText));
			loadingTextView.setText(activity.getString(Network.getInstance().isConnectionServer() ? R.string.connected : R.string.no_connecting) + "\n"+Core.getLastAuthErrorStr());
		}
	}
	
	private void checkPrefOnEmpty()
	{		
		invisibleAllCommonView();
		// With empty network settings the driver is told to fill them and is sent to
		// PreferencesAct.
		if(Preferences.isEmptyNetworkPreference())
		{
			Core.showToast(getString(R.string.fill_data_for_connection));
			PreferencesAct.show(this, true);
		}		
	} 
	
	private boolean checkButtonState(View v)
	{
		// True when the tapped parking's id equals Core's current parking for this driver.
		ParkingItem parkingItem = (ParkingItem)v.getTag();
		return parkingItem.id == Core.getInstance().getMyCurrentParking();
	}
		
	private void updateBlockTimer()
	{
		TextView textView = (TextView)findViewById(R.id.blockText);
		// Remaining lock seconds are formatted by sec2String and inserted into the s_until_lockout
		// template.
		textView.setText(String.format(Core.getString(R.string.s_until_lockout), Utils.sec2String(Core.getDriverBlockRemainderSec())));
	}
	
	private void initBtn()
	{
		initOrderFiltersBtn();
		initDistribBtn();
		mPriorOrderBtn = (Button)findViewById(R.id.free_prior_btn);
		mPriorOrderBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Pseudo park ids: -2 means free prior orders, -1 orders without a parking, -3 the
                // driver's own prior orders.
                openOrdersListAct(-2);

            }
        });
        mFreeOrderBtn = (Button)findViewById(R.id.no_parks_btn);
        mFreeOrderBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openOrdersListAct(-1);

            }
        });
		mMyPriorBtn = (Button)findViewById(R.id.my_prior_btn);
		mMyPriorBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openOrdersListAct(-3);
            }
        });
        // Initial state only; refreshParkings re-evaluates it on every redraw.
        findViewById(R.id.orderBtn).setEnabled(Core.isTaximeterNotNull() && Core.getTaximeterData().isExistOrder());
	    findViewById(R.id.orderBtn).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Core.showCurrentOrder();				
			}});
		
		findViewById(R.id.messagesBtn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MessageChainsAct.show(ParkListAct.this);				
			}
		});
	    findViewById(R.id.radioBtn).setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					ZelloAct.show(ParkListAct.this);				
				}
			});		
     	findViewById(R.id.moreBtn).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				menuPanel.showOrHide();
			}});
		findViewById(R.id.btn_photo).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				PhotoListAct.show(ParkListAct.this);
			}
		});
		
        findViewById(R.id.btn_start_shift).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ShiftManager.startOrSelectShift();
			}
		});

	}
	

	private void openOrdersListAct(int parkId) 
	{
		// Ids from -2 up, including real parking ids, clear the stored request park id first; -3
		// keeps it.
		if (parkId >= -2)
		{
			Orders.clearRequestOrderParkId();
		}
		
		Orders.openOrdersListAct(parkId, ParkListAct.this);
	}
	
	private void initOrderFiltersBtn()
	{
		mOrderFiltersBtn = findAndConfigureBtnById(R.id.btn_order_filters);
		mOrderFiltersBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				OrderFilterStorage.showOrderFiltersCollections();		
			}
		});
		// A long click toggles the filters on or off and repaints the button; returning true
		// suppresses the normal click.
		mOrderFiltersBtn.setOnLongClickListener(new OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				OrderFilterStorage.onOffOrderFilters();
				configureFilterBtn();
				return true;
			}
		});

	}
	/**
	 * true forces distribution index 1, false toggles through onOffDistribOrders; the button is
	 * repainted in both cases.
	 */
	private void switchDistribButton(boolean aSetDefault)
	{
		if(aSetDefault)
		{
			DistribOrdersParamsStorage.setCurrentIndex(1);
		}
		else
		{
			DistribOrdersParamsStorage.onOffDistribOrders();
		}		
		configureDistribBtn();
	}
	private void initDistribBtn()
	{		
		// Listeners are attached on the first call only; later calls just re-apply the rules
		// below.
		if(mDistribBtn == null)
		{
			mDistribBtn = findAndConfigureBtnById(R.id.btn_distribs);
			mDistribBtn.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					DistribOrdersParamsStorage.showDistribs(ParkListAct.this);
				}
			});
			
			mDistribBtn.setOnLongClickListener(new OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					switchDistribButton(false);
					return true;
				}
			});	
		}
		
		// When turning distribution off is allowed, long click is enabled, and an index above 1 is
		// reset to 1 unless non-system distributions are allowed. Otherwise long click is
		// disabled, and index 0 is toggled away through onOffDistribOrders.
		if(DistribOrdersParamsStorage.canTurnOffDistrib)
		{
			mDistribBtn.setLongClickable(true);
			if (!DistribOrdersParamsStorage.isCanSetNotSystemDistrib()
					&& DistribOrdersParamsStorage.getCurrentIndex() > 1)
			{	
				switchDistribButton(true);
			}
		}
		else
		{
			mDistribBtn.setLongClickable(false);
			if(DistribOrdersParamsStorage.getCurrentIndex() == 0)
				switchDistribButton(false);
		}

	}
	
	/**
	 * The button starts hidden with multi-line text and topmostView as its animation view;
	 * setVisibilityView later decides whether to show it.
	 */
	private ImgButton findAndConfigureBtnById(int anId)
	{
		ImgButton btn = (ImgButton)findViewById(anId);
		btn.setSingleLine(false);
		btn.setVisibility(View.GONE);
		btn.setAnimView(findViewById(R.id.topmostView));
		return btn;
	}
	private void configureFilterBtn()
	{
		// When a filter collection is checked, the button turns yellow and shows the collection's
		// name; otherwise it is plain with the default label.
		setViewVisibility(mOrderFiltersBtn, OrderFilterStorage.isShowOrderFiltersBtn());
		if (OrderFilterStorage.isShowOrderFiltersBtn())
		{
			Utils.setButtonColor(mOrderFiltersBtn, OrderFilterStorage.isOrderFiltersCollectionChecked() ? ButtonColorEnum.yellow : ButtonColorEnum.simple);
			if (OrderFilterStorage.isOrderFiltersCollectionChecked())
			{
				FiltersCollection collection = OrderFilterStorage.getCurrentOrderFilter();
				
				String name = getString(R.string.filter) + ":\n" + collection.getName(); 
				mOrderFiltersBtn.setText(name);
				
			} else
			{
				mOrderFiltersBtn.setText(R.string.btn_order_filters);
			}			
		}
	}
	
	private void configureDistribBtn()
	{
		// Colours: green for the default distribution, yellow for custom parameters, red when
		// distribution parameters are off.
		setViewVisibility(mDistribBtn, DistribOrdersParamsStorage.isCanSetDistrib());
		if(DistribOrdersParamsStorage.isCanSetDistrib())
		{
			if((DistribOrdersParamsStorage.isUseDefaultDistrib()))
				Utils.setButtonColor(mDistribBtn, ButtonColorEnum.green);
			else
				Utils.setButtonColor(mDistribBtn, DistribOrdersParamsStorage.isUseDistribOrdersParams() ? ButtonColorEnum.yellow : ButtonColorEnum.red);
			if(DistribOrdersParamsStorage.isUseDistribOrdersParams())
			{
				DistribCollection curDistribCollection = DistribOrdersParamsStorage.getCurrentDistribOrdersParams();
				// A null current collection leaves an empty name after the "distrib:" line.
				String name = getString(R.string.distrib) + ":\n" + (curDistribCollection != null ? curDistribCollection.getName():""); 
				mDistribBtn.setText(name);
			}
			else
			{
				String str = getString(R.string.distrib) + ":\n"+getString(R.string.s_off);
				mDistribBtn.setText(str);
			}
		}	
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing instance forward rather than starting a second one;
	 * returns false when the activity cannot be found.
	 */
	public static boolean show(Context parentContext)
	{
		try
		{
			Intent intent = new Intent(parentContext, ParkListAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			parentContext.startActivity(intent);
			return true;
		}
		catch(ActivityNotFoundException e)
		{
			return false;
		}		
	}	
 
}
