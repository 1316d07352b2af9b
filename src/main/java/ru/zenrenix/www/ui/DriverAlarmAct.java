/*
 * Shows a driver alarm built from intent extras, with optional buttons to call the driver and to
 * open a navigator at the reported position. onCreate and onNewIntent run the same three setup
 * steps on a fresh DriverAlarmInfo. A repeated alarm therefore reuses the open screen and shows
 * the new data.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.NavigatorManager;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class DriverAlarmAct extends CommonAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.driver_alarm);

		final TMDriverClasses.DriverAlarmInfo driverAlarmInfo = new TMDriverClasses.DriverAlarmInfo(getIntent().getExtras());

		// An alarm that names neither a driver nor a crew code is closed.
		if (Utils.isEmpty(driverAlarmInfo.driverName) && Utils.isEmpty(driverAlarmInfo.crewCode)) {
			finish();
		}

		setMessageText(driverAlarmInfo.getText(this));

		setCallDriverButton(driverAlarmInfo.driverPhone);

		setMapButton(driverAlarmInfo.lat, driverAlarmInfo.lon, driverAlarmInfo.crewCode);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest alarm.
		setIntent(intent);

		final TMDriverClasses.DriverAlarmInfo driverAlarmInfo = new TMDriverClasses.DriverAlarmInfo(intent.getExtras());

		setMessageText(driverAlarmInfo.getText(this));

		setCallDriverButton(driverAlarmInfo.driverPhone);

		setMapButton(driverAlarmInfo.lat, driverAlarmInfo.lon, driverAlarmInfo.crewCode);
	}

	private void setMessageText(String messageText){
		TextView message = findViewById(R.id.tv_message_text);
		message.setText(messageText);
	}

	private void setCallDriverButton(final String driverPhone){
		ImgButton callBtn = findViewById(R.id.btn_call_driver);
		// Hidden when the alarm came with no phone number; the listener keeps the number for this
		// alarm.
		callBtn.setVisibility(Utils.isEmpty(driverPhone) ? View.GONE : View.VISIBLE);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				call(driverPhone);
			}
		});
	}

	private void setMapButton(final double lat, final double lon, final String crewCode){
		ImgButton mapBtn = findViewById(R.id.btn_map);
		// Hidden when either coordinate is exactly 0 or the navigator preference is off, so a real
		// position on the equator or the prime meridian is hidden too.
		mapBtn.setVisibility((lat == 0) || (lon == 0) || !Preferences.isUseNavigator() ? View.GONE : View.VISIBLE);
		mapBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ArrayList<RoutePoint> routePoints = new ArrayList<>();
				// The route is a single point, labelled with the crew code.
				routePoints.add(new RoutePoint(lat, lon, crewCode));
				RoutePoints coords = new RoutePoints(routePoints);
				NavigatorManager.startNavigator(DriverAlarmAct.this, coords, true, Enums.OrderState.None);
			}
		});
	}

	public static boolean show(Context context, Bundle extras) {
		try {
			Intent intent = new Intent(context, DriverAlarmAct.class);
			intent.putExtras(extras);
			// Brings an existing instance to the front instead of stacking a new one, and in that
			// case onNewIntent receives the extras.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ignored) {
			return false;
		}
	}
}
