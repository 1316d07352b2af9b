/*
 * Edits one distribution collection, chosen by its position in the storage's collection list and
 * passed as the "index" extra. onCreate finds the collection and binds its name to the name field.
 * update() then builds one row for each allowed, enabled parameter type, and the three click
 * callbacks write the user's choices straight back into that same collection. An edit that changes
 * a value marks the collection with the User collection type. finish() saves the storage and sends
 * the current collection, so both happen on every close, including the early exit from onCreate.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Distrib.DistribCollection;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsEnum;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.Storage.Distrib.MarketOrderClassEnum;
import ru.zenrenix.www.misc.CityCountryOrderEnum;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class DistribOrdersParamsAct extends SettingsListAct {
	/**
	 * Parameter templates that decide which rows appear: a template whose use flag is false gets
	 * no row, and its values supply the spinner choices.
	 */
	private DistribOrdersParam[] allowedDistribOrdersParams = null;
	/**
	 * The collection being edited, shared by every callback that changes it; it stays null when
	 * onCreate closes early.
	 */
	private DistribCollection distribOrdersParamsCollection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 is the default when the extra is missing, and the range check below treats it as
		// invalid.
		int index = getIntent().getExtras().getInt("index", -1);
		allowedDistribOrdersParams = DistribOrdersParamsStorage.getDistribOrdersParamsAllowedList();
		ArrayList<DistribCollection> distribCollections = DistribOrdersParamsStorage.getDistribOrdersParamsCollections();
		// Closes when there is nothing to show or when index is outside 0..size-1, e.g. index 3
		// with three collections.
		if ((allowedDistribOrdersParams == null) || (allowedDistribOrdersParams.length == 0) ||
				(index <= -1) || (distribCollections == null) || (index >= distribCollections.size())) {
			finish();
		} else {
			distribOrdersParamsCollection = distribCollections.get(index);

			editName.setText(distribOrdersParamsCollection.getName());
			editName.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Each keystroke renames the collection and counts as a user edit.
					distribOrdersParamsCollection.setName(editable.toString());
					distribOrdersParamsCollection.systemType = Enums.CollectionType.User.getNumber();
                }
			});

			((TextView) findViewById(R.id.tv_caption)).setText(R.string.distrib_name);
		}
	}

	@Override
	public void finish() {
		// Runs on every exit path, so the save and send happen even when onCreate rejected its
		// input.
		DistribOrdersParamsStorage.save();
		DistribOrdersParamsStorage.sendCurrentDistribCollection();

		super.finish();
	}

	@Override
	public void update() {
		try {
			if ((allowedDistribOrdersParams == null) || (allowedDistribOrdersParams.length == 0)) {
				finish();
			} else {
				clearView();

				// Rows follow the order of the allowed list; templates that are null or have use
				// set to false get no row.
				for (DistribOrdersParam distribOrdersParam : allowedDistribOrdersParams) {
					if ((distribOrdersParam != null) && distribOrdersParam.use) {
						// The collection's own entry for this type holds the current choices,
						// while the template holds the allowed ones.
						DistribOrdersParam distribOrdersParams = distribOrdersParamsCollection.getDistribOrdersParams(distribOrdersParam.type);
						// The parameter type number is also the row index given to each widget;
						// callbacks get it back and use it to find the entry again.
						int index = distribOrdersParam.type;
						DistribOrdersParamsEnum distribOrdersParamsEnum = DistribOrdersParamsEnum.value(distribOrdersParam.type);

						switch (distribOrdersParamsEnum) {
							case CityCountryOrders:
								// Stored values are numbers held as strings. Each one is parsed
								// with -1 as the fallback and turned into its enum name, and every
								// name is followed by ';'. With no values, the row shows the
								// generic filter caption.
								StringBuilder cityCountryOrdersValues = new StringBuilder();
								if ((distribOrdersParams.values != null) && (distribOrdersParams.values.size() > 0)) {
									for (String str : distribOrdersParams.values) {
										cityCountryOrdersValues.append(CityCountryOrderEnum.value(Utils.str2Int(str, -1)).toString());
										cityCountryOrdersValues.append(cityCountryOrdersValues.length() > 0 ? ";" : "");
									}
								}
								if (cityCountryOrdersValues.length() == 0) {
									cityCountryOrdersValues.append(getString(R.string.filter_settings));
								}
								addTextViewAndButton(distribOrdersParamsEnum.toString(), index, cityCountryOrdersValues.toString(), iButtonClick);
								break;

                            case OECMarket:
                            case YandexMarket:
                                // Market sources are plain on/off switches bound to the entry's
                                // use flag.
                                addCheckBox(distribOrdersParamsEnum.toString(), index, distribOrdersParams.use, iCheckBoxClick);
                                break;

							case SourceAddressRadius:
                            case SourceTimeLimit:
								// Only the first stored value counts as the current pick; an empty
								// string means nothing is picked.
								String value = (distribOrdersParams.values != null) && (distribOrdersParams.values.size() > 0) ? distribOrdersParams.values.get(0) : "";
								addTextViewAndSpinner(distribOrdersParamsEnum.toString(), index, distribOrdersParam.values, value, iSpinnerClick);
								break;

							case SourceParks:
							case SourceZones:
							case DestParks:
							case DestZones:
								ArrayList<TMDriverClasses.ListItem> items = DistribOrdersParamsStorage.getValuesForSettings(distribOrdersParamsEnum, distribOrdersParams.values);
								// Summary label: if every item is enabled it shows s_all, if some
								// are it shows s_special, and if none are it shows
								// filter_settings. An empty item list leaves allSelected true and
								// so also shows s_all.
								boolean allSelected = true;
								boolean partialSelected = false;
								for (TMDriverClasses.ListItem item : items) {
									if (item.enabled) {
										partialSelected = true;
									} else {
										allSelected = false;
									}
								}
								String selectionText = allSelected ? getString(R.string.s_all) : (partialSelected ? getString(R.string.s_special) : getString(R.string.filter_settings));
								addTextViewAndButton(distribOrdersParamsEnum.toString(), index, selectionText, iButtonClick);
								break;

							case MarketOrderClass:
								// Built the same way as the city/country row, but from market
								// order class numbers.
								StringBuilder marketClassValues = new StringBuilder();
								if ((distribOrdersParams.values != null) && (distribOrdersParams.values.size() > 0)) {
									for (String str : distribOrdersParams.values) {
										marketClassValues.append(MarketOrderClassEnum.value(Utils.str2Int(str, -1)).toString());
										marketClassValues.append(marketClassValues.length() > 0 ? ";" : "");
									}
								}
								if (marketClassValues.length() == 0) {
									marketClassValues.append(getString(R.string.filter_settings));
								}
								addTextViewAndButton(distribOrdersParamsEnum.toString(), index, marketClassValues.toString(), iButtonClick);
								break;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure while building rows is only logged, so whatever rows were already added
			// stay on screen.
			Logger.error(e);
		}
	}

    private ICheckBoxClick iCheckBoxClick = new ICheckBoxClick() {
        @Override
        public void onResult(int index, boolean value) {
            // Index 0 is ignored. The user type is set only when the flag actually changes, but
            // the flag is written either way.
            if (index > 0) {
                if (distribOrdersParamsCollection.getDistribOrdersParams(index).use != value) {
					distribOrdersParamsCollection.systemType = Enums.CollectionType.User.getNumber();
                }
                distribOrdersParamsCollection.getDistribOrdersParams(index).use = value;
            }
        }
    };

	private ISpinnerClick iSpinnerClick = new ISpinnerClick() {
		@Override
		public void onResult(int index, String value) {
			// An empty selection changes nothing. Otherwise the value replaces all stored values
			// and turns the parameter on, and it counts as a user edit only if it was not already
			// stored.
			if (!value.equals("")) {
				if (index > 0) {
					DistribOrdersParam distribOrdersParamSettings = distribOrdersParamsCollection.getDistribOrdersParams(index);
					if (!distribOrdersParamSettings.values.contains(value)) {
						distribOrdersParamsCollection.systemType = Enums.CollectionType.User.getNumber();
					}

					distribOrdersParamSettings.values.clear();
					distribOrdersParamSettings.values.add(value);

					distribOrdersParamSettings.use = true;
				}
			}
		}
	};

	private IButtonClick iButtonClick = new IButtonClick() {
		@Override
		public void onResult(int index) {
			// The row index is the type number, so it maps back to the enum, and the entry's
			// current values seed the list.
			final DistribOrdersParamsEnum distribOrdersParamsEnum = DistribOrdersParamsEnum.value(index);
			ArrayList<TMDriverClasses.ListItem> items = DistribOrdersParamsStorage.getValuesForSettings(distribOrdersParamsEnum, distribOrdersParamsCollection.getDistribOrdersParams(distribOrdersParamsEnum.getNumber()).values);

			String title = "";
			// The title names the list being edited; a type not listed here opens the list with an
			// empty title.
			switch (distribOrdersParamsEnum) {
				case CityCountryOrders:
					title = getString(R.string.distrib_list_caption) + " " + getString(R.string.distrib_list_type_orders);
					break;

				case SourceParks:
					title = getString(R.string.distrib_list_caption) + " " + getString(R.string.filter_list_source_parks);
					break;

				case SourceZones:
					title = getString(R.string.distrib_list_caption) + " " + getString(R.string.filter_list_source_zones);
					break;

				case DestParks:
					title = getString(R.string.distrib_list_caption) + " " + getString(R.string.filter_list_dest_parks);
					break;

				case DestZones:
					title = getString(R.string.distrib_list_caption) + " " + getString(R.string.filter_list_dest_zones);
					break;

				case MarketOrderClass:
					title = getString(R.string.distrib_market_class_order_caption);
					break;
			}

			openList(index, items, true, title, new SettingsListAct.IOpenListValuesReturn() {
				@Override
				public void onResult(int index, ArrayList<String> values) {
					// The lists are compared by equality, so a change in order alone counts as a
					// user edit. An empty result turns the parameter off.
					if (!distribOrdersParamsCollection.getDistribOrdersParams(index).values.equals(values)) {
						distribOrdersParamsCollection.systemType = Enums.CollectionType.User.getNumber();
					}

					distribOrdersParamsCollection.getDistribOrdersParams(index).use = values.size() > 0;
					distribOrdersParamsCollection.getDistribOrdersParams(index).values = values;
				}
			});
		}
	};

	/**
	 * Returns false instead of throwing when the activity cannot be started.
	 */
	public static boolean show(Context context, int index) {
		try {
			Intent intent = new Intent(context, DistribOrdersParamsAct.class);
			intent.putExtra("index", index);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ignored) {
			return false;
		}
	}
}
