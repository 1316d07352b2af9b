/*
 * Edits one stored order filter set: its name and which filters are on, with what values. onCreate
 * loads the server-allowed filters and the set at the "index" extra from OrderFilterStorage, and
 * closes at once if either is missing. update() builds one row per allowed, enabled and visible
 * filter, choosing the row kind by filter type. The click handlers write changes straight into the
 * shared filtersCollection and call setUserType on it when a value actually changes; finish()
 * saves the storage.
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

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.Storage.OrderFilter.OrderFiltersEnum;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Utils;

public class FilterAct extends SettingsListAct {

    /**
     * Template of the allowed filters, giving each filter's type and choices; rows read their
     * current state from filtersCollection instead.
     */
    private OrderFilter[] allowedFilters = null;
    private FiltersCollection filtersCollection = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int index = -1;
        // -1 is passed on when no index is given; which set that selects is up to
        // OrderFilterStorage.
        if (getIntent().getExtras() != null) { index = getIntent().getExtras().getInt("index", -1); }

        allowedFilters = OrderFilterStorage.getFiltersAllowedList();           //набор разрешенных фильтров
        filtersCollection = OrderFilterStorage.getOrderFilterCollection(index); //данные для текущего фильтра

        // Closes immediately when no filters are allowed or no set exists for the index.
        if (allowedFilters == null || allowedFilters.length == 0 || filtersCollection == null)  { this.finish(); return; }

        editName.setText(filtersCollection.getName());
        editName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any rename also calls setUserType on the set.
                filtersCollection.setName(s.toString());
                filtersCollection.setUserType();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        TextView tv_caption = (TextView) findViewById(R.id.tv_caption);
        tv_caption.setText(R.string.s_filter_name);
    }

    @Override
    public void finish() {
        // Saves the filter storage on every close, including the early close from onCreate.
        OrderFilterStorage.save();
        super.finish();
    }

    @Override
    public void update() {
        if (allowedFilters == null) {
            this.finish();
            return;
        }

        clearView();

        for (OrderFilter filter: allowedFilters) {
            // Skips filters that are null, disabled in the allowed list or hidden by storage; each
            // row's state comes from the set's own copy of that type.
            if (filter == null || !filter.use || !OrderFilterStorage.isVisibleFilter(filter.type)) { continue; }
            OrderFilter filterByCollection = filtersCollection.getOrderFilter(filter.type);

            switch (OrderFiltersEnum.value(filter.type)) {
                case SourceParks:
                case SourceZones:
                case DestParks:
                case DestZones:
                    // Park and zone filters get a checkbox plus a button that opens a list of
                    // values.
                    addCheckBoxAndButton(filter, filterByCollection); break;
                case PriorOrders:
                case YandexOrders:
                case CountryOrders:
                case OECOrders:
                case HideOrdersWithoutCoords:
                case ShowOrdersWithoutCoords:
                    addCheckBox(filter, filterByCollection); break;
                case CityCountryOrdersEnabled:
                    // Uses the storage's spinner items, with the stored value parsed as a
                    // position.
                    addCheckViewAndSpinnerWithListItem(filter, filterByCollection); break;
                case OrderDistances:
                    addCheckBoxAndSpinner(filter, filterByCollection);
                default:
                    break;
            }
        }
    }

    private SettingsListAct.ICheckBoxClick iCheckBoxClick = new SettingsListAct.ICheckBoxClick() {
        @Override
        public void onResult(int filterIndex, boolean isCheck) {
            // Indices of 0 or less are ignored.
            if (filterIndex > 0) {
                OrderFilter filterByCollection = filtersCollection.getOrderFilter(filterIndex);
                // setUserType is called only when the checkbox state really changes.
                if (filterByCollection.use != isCheck) { filtersCollection.setUserType(); }
                filterByCollection.use = isCheck;
            }
        }
    };

    private SettingsListAct.ISpinnerClick iSpinnerClick = new SettingsListAct.ISpinnerClick() {
        @Override
        public void onResult(int filterIndex, String selectedValue) {
            // Empty selections are ignored; the filter keeps only the selected value, replacing
            // any earlier ones.
            if (!selectedValue.equals("") && filterIndex > 0) {
                OrderFilter filterByCollection = filtersCollection.getOrderFilter(filterIndex);
                if (!filterByCollection.values.contains(selectedValue)) { filtersCollection.setUserType(); }
                filterByCollection.values.clear();
                filterByCollection.values.add(selectedValue);
            }
        }
    };

    private SettingsListAct.IButtonClick iButtonClick = new SettingsListAct.IButtonClick() {
        @Override
        public void onResult(int filterIndex) {
            final OrderFilter filterByCollection = filtersCollection.getOrderFilter(filterIndex);
            OrderFiltersEnum filterEnum = OrderFiltersEnum.value(filterIndex);
            // The list is built from the storage choices for this type, with the current values
            // passed in.
            ArrayList<TMDriverClasses.ListItem> listItems = OrderFilterStorage.getValuesForSettings(filterEnum, filterByCollection.values);

            openList(filterIndex, listItems, filterEnum.getCaptionForSettings(), new SettingsListAct.IOpenListValuesReturn() {
                @Override
                public void onResult(int resultValue, ArrayList<String> listStrValue) {
                    // Old and new value lists are compared before replacing, so setUserType is
                    // called only on a real change.
                    if (!filterByCollection.values.equals(listStrValue)) { filtersCollection.setUserType(); }
                    filterByCollection.setValues(listStrValue);
                }
            });
        }
    };

    private void addCheckBoxAndSpinner(OrderFilter filter, OrderFilter filterByCollection) {
        addCheckBoxAndSpinner(OrderFiltersEnum.value(filter.type).toString(),
                filter.type, filterByCollection.use, filter.values, filterByCollection.getValue(), iCheckBoxClick, iSpinnerClick);
    }

    private void addCheckViewAndSpinnerWithListItem(OrderFilter filter, OrderFilter filterByCollection) {
        ArrayList<TMDriverClasses.ListItem> listItems = OrderFilterStorage.getValuesForSpinner(filter.type);
        // A stored value that is not a number gives position -1.
        int pos = Utils.str2Int(filterByCollection.getValue(), -1);

        addCheckBoxAndSpinner(OrderFiltersEnum.value(filter.type).toString(),
                filter.type, filterByCollection.use, listItems, pos, iCheckBoxClick, iSpinnerClick);
    }

    private void addCheckBoxAndButton(OrderFilter filter, OrderFilter filterByCollection) {
        addCheckBoxAndButton(OrderFiltersEnum.value(filter.type).toString(),
                filter.type, getString(R.string.filter_settings), filterByCollection.use, iCheckBoxClick, iButtonClick);
    }

    private void addCheckBox(OrderFilter filter, OrderFilter filterByCollection) {
        addCheckBox(OrderFiltersEnum.value(filter.type).toString(), filter.type, filterByCollection.use, iCheckBoxClick);
    }

    /**
     * Returns false instead of throwing when the activity cannot be started.
     */
    public static boolean show(Context context, int filterIndex) {
        try {
            Intent i = new Intent(context, FilterAct.class);
            i.putExtra("index", filterIndex);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

}
