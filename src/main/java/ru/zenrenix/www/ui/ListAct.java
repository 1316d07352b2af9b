/*
 * Pops up a translucent list of option buttons built from a static list, and returns the chosen
 * button's code. The code goes either to a registered IStringResultListener or into the activity
 * result under "codeReturn". All state is static and shared between the show methods and the
 * running instance. show clones the caller's list into listActivity. If an instance with the same
 * request code is already showing, show posts to that instance's handler to rebuild the buttons
 * instead of starting a new activity. onPause and returnResult clear all static state, so a later
 * show has to supply a fresh list.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.AnimLongClickView;
import ru.zenrenix.www.view.ImgButton;

public class ListAct extends CommonAct {
	/**
	 * Static fields let the static show methods hand data to, and signal, the instance they start.
	 */
	private static ArrayList<TMDriverClasses.ListItem> listActivity;
	/**
	 * Set true only in onCreate when extras are present, and false on pause or once a choice is
	 * made.
	 */
	private static boolean isShow = false;
	private static int requestCode = -1;
	private static Handler handler;
	private static IStringResultListener resultListener;

	public interface IStringResultListener {
		void onResult(String value);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Translucent);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		// A window feature has to be requested before setContentView is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_activity);
		findViewById(R.id.btn_check_uncheck_all).setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int headerIcon = extras.getInt("headerIcon", 0);
			String headerText = extras.getString("headerText");

			TextView tv = (TextView) findViewById(R.id.tv_caption);
			// The caption is hidden only when there is neither an icon nor header text. An icon is
			// drawn at its intrinsic size to the left of the text.
			if (headerIcon == 0 && headerText.equals(""))
				tv.setVisibility(View.GONE);
			else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(headerText);
				if (headerIcon != 0)
					tv.setCompoundDrawablesWithIntrinsicBounds(getDrawableImage(headerIcon), null, null, null);
				else
					tv.setCompoundDrawables(null, null, null, null);
			}

			// The handler is created only when extras are present; without it, updateList does
			// nothing.
			isShow = true;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					update();
				}
			};			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onPause() {
		// Pausing drops the shared list. A later onResume then finds listActivity null, and update
		// closes the screen.
		isShow = false;
		clearData();
		super.onPause();
	}

	private void update() {
		LinearLayout listInfo = (LinearLayout) this.findViewById(R.id.list_info);
		// With no list, or no container, there is nothing to build, so the screen closes.
		if (listActivity == null || listInfo == null) {
			finish();
			return;
		}
		listInfo.removeAllViews();
		listInfo.clearAnimation();
		for (int i = 0; i < listActivity.size(); i++)
			listInfo.addView(getLinearLayout(i, listActivity.get(i)));
	}

	private LinearLayout getLinearLayout(final int index, TMDriverClasses.ListItem listItem) {
		LinearLayout ll = new LinearLayout(this);
		ll.setPadding(2, 2, 2, 2);
		try {
			ImgButton btn = getNewImgButton();
			btn.setText(listItem.name);
			btn.setEnabled(listItem.enabled);
			btn.setClickable(listItem.enabled);

			// The tag carries the item's codeReturn, or its position as a string when no code is
			// set; the third item with no code returns "2".
			btn.setTag(Utils.isEmpty(listItem.codeReturn) ? "" + index : listItem.codeReturn);
			btn.setCompoundDrawables(getImage(listItem.icon), null, null, null);

			// Items marked long-clicked answer only to a long press. All other items answer to a
			// normal click.
			if (listItem.longClicked) {
				btn.setAnimView((AnimLongClickView) findViewById(R.id.topmostView));
				btn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						returnResult((String) v.getTag());
						return false;
					}
				});
			} else {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						returnResult((String) v.getTag());
					}
				});
			}

			ll.addView(btn);
		} catch (Exception e) {
			Logger.error(e);
		}

		return ll;
	}

	private Drawable getDrawableImage(int idIconResource) {
		return idIconResource > 0 ? getResources().getDrawable(idIconResource) : null;
	}

	private Drawable getImage(int idIconResource) {
		Drawable drawable = getDrawableImage(idIconResource);
		// setCompoundDrawables draws using the drawable's bounds, so every icon is fixed to 50 by
		// 50 here.
		if (drawable != null)
			drawable.setBounds(0, 0, 50, 50);
		return drawable;
	}

	private ImgButton getNewImgButton() {
		ImgButton btn = new ImgButton(this);
		btn.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		btn.setGravity(android.view.Gravity.CENTER_VERTICAL);
		btn.setTypeface(null, Typeface.BOLD);
		btn.setSingleLine(false);
		// Text is black in the day theme and near-white otherwise.
		int color = (Preferences.isDayTheme()) ? Color.BLACK : 0xFFF5F5F5;
		btn.setTextColor(color);

		Utils.setButtonColor(btn, Enums.ButtonColorEnum.simple);

		return btn;
	}

	private void returnResult(String code) {
		isShow = false;

		// A registered listener takes precedence. Without one, the code is returned as the
		// activity result.
		if (resultListener == null) {
			Intent intent = new Intent();
			intent.putExtra("codeReturn", code);
			setResult(RESULT_OK, intent);
		}
		else resultListener.onResult(code);

		// Shared state is cleared before the screen closes, so the next show starts empty.
		clearData();
		finish();
	}
	
	public static boolean show(String header, Activity context, ArrayList<TMDriverClasses.ListItem> list, IStringResultListener listener) {
		try {
			// The listener is stored before delegating. Request code -1 is negative, so
			// startActivityForResult delivers no activity result, and the listener is the only way
			// the choice is returned.
			resultListener = listener;
			return ListAct.show(header, 0, context, list, -1);
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	@SuppressWarnings({ "unchecked" })
	public static boolean show(String header, int iconResource, Activity context, ArrayList<TMDriverClasses.ListItem> list,
			int requestCode) {
		try {
			// A null context, or a null or empty list, returns false and shows nothing.
			if (context == null || list == null || list.size() <= 0)
				return false;
			// A shallow copy, so later additions or removals in the caller's list do not change
			// the rows shown.
			listActivity = (ArrayList<TMDriverClasses.ListItem>) list.clone();

			// Reuses the instance already showing with the same request code and rebuilds its
			// buttons from the new list.
			if (isShowed(requestCode))
				updateList();
			else {
				ListAct.requestCode = requestCode;
				Intent intent = new Intent(context, ListAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("headerText", header);
				intent.putExtra("headerIcon", iconResource);
				context.startActivityForResult(intent, requestCode);
			}

			return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	private static void updateList() {
		if (handler != null)
			handler.sendEmptyMessage(0);
	}

	public static boolean isShowed(int requestCode) {
		// True only while an instance is showing and it was opened with this same request code.
		return isShow && ListAct.requestCode == requestCode;
	}

	private void clearData() {
		listActivity = null;
		handler = null;
		requestCode = -1;
		resultListener = null;
	}
}
