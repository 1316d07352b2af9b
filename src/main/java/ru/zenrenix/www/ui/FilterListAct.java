/*
 * Shows the stored order-filter collections as a list through the CollectionListAct base, reading
 * the count and each row straight from OrderFilterStorage by position. The add, delete and
 * settings buttons change storage or open a collection's settings; delete and settings take the
 * target position from the clicked view's Integer tag. Tapping a row makes that collection current
 * and closes the screen. Every call to finish saves storage and then sends the current collection
 * before the activity ends.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;

public class FilterListAct extends CollectionListAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAddBtnOnClickListener(addOnClickListener);
		setDeleteBtnOnClickListener(deleteOnClickListener);
		setSettingBtnOnClickListener(settingsOnClickListener);
	}

	@Override
	protected int getListCount() {
		return OrderFilterStorage.getOrderFiltersCollectionsCount();
	}

	@Override
	protected TMDriverClasses.ListItem getListItem(int index) {
		FiltersCollection collection = OrderFilterStorage.getOrderFilterCollection(index);
		if (collection != null) {
			TMDriverClasses.ListItem listItem = new TMDriverClasses.ListItem();
			listItem.id = index;
			// Only the row whose position equals the storage's current index is enabled; with
			// current index 2, row 2 is enabled and all others are not.
			listItem.enabled = index == OrderFilterStorage.getCurrentIndex();
			listItem.name = collection.getName();
			// The collection's systemType is mapped to an Enums.CollectionType. Default types are
			// highlighted, the enum's text becomes the description, and the enum itself rides
			// along as the tag.
			Enums.CollectionType collectionType = Enums.CollectionType.value(collection.systemType);
			listItem.highlighted = collectionType.isDefault();
			listItem.description = collectionType.toString();
			listItem.tag = collectionType;
			return listItem;
		} else {
			// A position that storage cannot resolve yields no row.
			return null;
		}
	}

	private View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The new collection's index goes straight to its settings screen, so the user edits
			// it right after it is created.
			int collection = OrderFilterStorage.addOrderFiltersCollection();
			OrderFilterStorage.showOrderFilterSettings(collection);
		}
	};

	private View.OnClickListener settingsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The index stays -1 when the button carries no Integer tag.
			int index = -1;
			if (v.getTag() instanceof Integer) {
				index = (Integer) v.getTag();
			}
			OrderFilterStorage.showOrderFilterSettings(index);
		}
	};

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = -1;
			if (v.getTag() instanceof Integer) {
				index = (Integer) v.getTag();
			}

			OrderFilterStorage.removeOrderFiltersCollection(index);
			// The list is rebuilt after removal so that rows and positions match storage again.
			update();
		}
	};

	@Override
	protected void onClickItem(int index, View v) {
		OrderFilterStorage.setCurrentIndex(index);
		finish();
	}

	@Override
	public void finish() {
		// Saving comes before sending, so the collection that is sent matches what was persisted.
		OrderFilterStorage.save();
		OrderFilterStorage.sendCurrentOrderFiltersCollection();
		super.finish();
	}

	/**
	 * Returns false instead of throwing when the activity cannot be started.
	 */
	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, FilterListAct.class);
			context.startActivity(intent);
			return true;
		} catch(ActivityNotFoundException ex) {
			return false;
		}
	}

	@Override
	protected int getTextNotDataResource() {
		return R.string.filter_not;
	}

	@Override
	protected int getCaptionResource() {
		return R.string.btn_order_filters;
	}
}
