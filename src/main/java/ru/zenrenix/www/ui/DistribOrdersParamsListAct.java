/*
 * Lists the distribution collections from storage and lets the user pick, add, edit or delete
 * them. The rows come from listItems, which is refreshed on each resume and after a delete.
 * Storage calls use each row's id, while button tags carry the row's position. Picking a row makes
 * it the current collection and closes the screen, and closing always saves and sends the current
 * collection.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.misc.TMDriverClasses;

public class DistribOrdersParamsListAct extends CollectionListAct {
	/**
	 * Row data shown by the base list; it is replaced as a whole and never edited in place.
	 */
	ArrayList<TMDriverClasses.ListItem> listItems = new ArrayList<>();

	protected int getCaptionResource() {
		return R.string.distrib;
	}

	protected int getTextNotDataResource() {
		return R.string.distrib_not;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAddBtnOnClickListener(addOnClickListener);
		setDeleteBtnOnClickListener(deleteOnClickListener);
		setSettingBtnOnClickListener(settingsOnClickListener);
	}

	protected int getListCount() {
		return listItems.size();
	}

	protected TMDriverClasses.ListItem getListItem(int index) {
		return listItems.get(index);
	}

	/**
	 * The add button appears only when storage allows a non-system collection.
	 */
	protected boolean isAddBtnVisibility() {
		return DistribOrdersParamsStorage.isCanSetNotSystemDistrib();
	}

	@Override
	protected void onResume() {
		// Loaded before super.onResume so the base class sees fresh rows, e.g. after an edit on
		// the settings screen.
		listItems = DistribOrdersParamsStorage.getListItems();
		super.onResume();
	}

	protected void onClickItem(int index, View v) {
		DistribOrdersParamsStorage.setCurrentIndex(listItems.get(index).id);
		finish();
	}

	@Override
	public void finish() {
		DistribOrdersParamsStorage.save();
		DistribOrdersParamsStorage.sendCurrentDistribCollection();

		super.finish();
	}

	private View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The new collection's index goes straight to its settings screen.
			int index = DistribOrdersParamsStorage.addDistrib();
			DistribOrdersParamsStorage.showDistribSettings(DistribOrdersParamsListAct.this, index);
		}
	};

	private View.OnClickListener settingsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button tag holds the row's position, and the storage id is taken from that row.
			int index = -1;
			if (v.getTag() instanceof Integer)
				index = (int) v.getTag();

			DistribOrdersParamsStorage.showDistribSettings(DistribOrdersParamsListAct.this, listItems.get(index).id);
		}
	};

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = -1;
			if (v.getTag() instanceof Integer)
				index = (int) v.getTag();

			DistribOrdersParamsStorage.removeDistrib(listItems.get(index).id);
			// Reloaded after the removal so row positions match storage again before the list is
			// redrawn.
			listItems = DistribOrdersParamsStorage.getListItems();
			update();
		}
	};

	public static boolean show(Context context){
		try{
			Intent intent = new Intent(context, DistribOrdersParamsListAct.class);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ignored){
		}
		return false;
	}
}
