/*
 * Abstract activity that builds a settings screen at runtime from rows appended to one container.
 * Subclasses implement update() to clear the container with clearView() and re-add rows through
 * the add* methods. Each row is a horizontal LinearLayout holding a checkbox or label plus an
 * optional spinner or button. The row id is stored as each widget's tag and passed back through
 * the callback interfaces. openList launches ListWithCheckBoxAct with copied items, and
 * onActivityResult gathers the checked codes, hands them to the callback from the latest openList
 * call, then rebuilds the screen via update(), which also runs on every onResume.
 */
package ru.zenrenix.www.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.TwoTypesText;
import ru.zenrenix.www.misc.TMDriverClasses.ListItem;
import ru.zenrenix.www.utils.Logger;

public abstract class SettingsListAct extends CommonAct {

    /**
     * Looked up from the settings_list layout in onCreate and left for subclasses to fill; null
     * until onCreate has run.
     */
    protected EditText editName;
    protected TextView tvCaption;
    /**
     * Container that receives every generated row; the add* methods and clearView check it for
     * null so calls made before onCreate do nothing.
     */
    private LinearLayout mainLinearLayout;
    /**
     * Callback registered by the most recent openList call; each call overwrites it and nothing
     * clears it, so every later activity result goes to the last registered callback.
     */
    private IOpenListValuesReturn openListValuesReturn;

    /**
     * Runs on every onResume and after every activity result, so an implementation should clear
     * the rows before adding them again or rows will pile up.
     */
    public abstract void update();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens even though editName can take
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.settings_list);

        tvCaption = (TextView) findViewById(R.id.tv_caption);
        this.editName = (EditText) findViewById(R.id.edit_name);

        mainLinearLayout = ((LinearLayout) findViewById(R.id.linearLayout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception in this block is logged and swallowed, and update() is then skipped for
        // this result.
        try {
            if (openListValuesReturn != null) {
                ArrayList<String> selectedValues = new ArrayList<>();

                // Selection state is read from the static list kept by ListWithCheckBoxAct rather
                // than from the result Intent, and this runs whatever resultCode is.
                for (ListItem listItem : ListWithCheckBoxAct.listActivity) {
                    if (listItem.checked) {
                        // codeReturn holds the source item's id as text (set in openList), so an
                        // item with id 5 is reported as "5".
                        selectedValues.add(listItem.codeReturn);
                    }
                }

                openListValuesReturn.onResult(requestCode, selectedValues);
            }
            update();
        } catch (Exception ignored) {
            Logger.error(ignored);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        update();
    }

    /**
     * Removes every generated row; callers rebuilding the screen call this first so rows are not
     * duplicated.
     */
    protected void clearView() {
        if (mainLinearLayout != null) {
            mainLinearLayout.removeAllViews();
        }
    }

    /**
     * A row is silently not added when the container, title or callback is null.
     */
    protected void addCheckBox(String title, int id, boolean checked, ICheckBoxClick checkedClick) {
        if (mainLinearLayout != null && checkedClick != null && title != null) {
            mainLinearLayout.addView(getLayoutWithCheckBox(title, id, checked, checkedClick));
        }
    }

    /**
     * Unlike the text-view variant, selectedValue must be non-null or no row is added; an empty
     * string selects the first entry.
     */
    protected void addCheckBoxAndSpinner(String title, int id, boolean checked, ArrayList<String> values,
                                         String selectedValue, ICheckBoxClick checkedClick, ISpinnerClick spinnerClick) {
        if (mainLinearLayout != null && checkedClick != null && spinnerClick != null &&
                title != null && values != null && selectedValue != null) {
            mainLinearLayout.addView(getLayoutWithCheckBoxAndSpinner(title, id, checked, values,
                    selectedValue, checkedClick, spinnerClick));
        }
    }

    /**
     * Selects the spinner entry by ListItem id instead of by text, and the spinner callback
     * reports the chosen item's id as text.
     */
    protected void addCheckBoxAndSpinner(String title, int id, boolean checked, ArrayList<ListItem> values,
                                         int selectedId, ICheckBoxClick checkedClick, ISpinnerClick spinnerClick) {
        if (mainLinearLayout != null && checkedClick != null && spinnerClick != null &&
                title != null && values != null) {
            mainLinearLayout.addView(getLayoutWithCheckBoxAndSpinner(title, id, checked, values,
                    selectedId, checkedClick, spinnerClick));
        }
    }

    /**
     * Row with a checkbox and a button that both report the same id; skipped when any argument
     * object is null.
     */
    protected void addCheckBoxAndButton(String title, int id, String btnTitle, boolean checked,
                                        ICheckBoxClick checkedClick, IButtonClick buttonClick) {
        if (mainLinearLayout != null && checkedClick != null &&
                buttonClick != null && title != null && btnTitle != null) {
            mainLinearLayout.addView(getLayoutWithCheckBoxAndButton(title, id, btnTitle, checked,
                    checkedClick, buttonClick));
        }
    }

    /**
     * Label plus button row; the label is not clickable, only the button reports the id.
     */
    protected void addTextViewAndButton(String title, int id, String btnTitle, IButtonClick buttonClick) {
        if (mainLinearLayout != null && buttonClick != null && title != null && btnTitle != null) {
            mainLinearLayout.addView(getLayoutWithTextViewAndButton(title, id, btnTitle, buttonClick));
        }
    }

    /**
     * Label plus spinner row; selection handling is the same as the string checkbox-spinner
     * variant.
     */
    protected void addTextViewAndSpinner(String title, int id, ArrayList<String> values,
                                         String selectedValue, ISpinnerClick spinnerClick) {
        if (mainLinearLayout != null && spinnerClick != null &&
                title != null && values != null && selectedValue != null) {
            mainLinearLayout.addView(getLayoutWithTextViewAndSpinner(title, id, values, selectedValue,
                    spinnerClick));
        }
    }

    /**
     * The same params object sizes both the row and the checkbox, so the checkbox fills the row's
     * height.
     */
    private LinearLayout getLayoutWithCheckBox(String title, int id, boolean checked, ICheckBoxClick checkedClick) {
        TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        LinearLayout layoutCB = getLinearLayout(this, paramFill);

        CheckBox cb = getCheckBox(paramFill, title, id, checked, checkedClick);
        layoutCB.addView(cb);
        return layoutCB;
    }

    private LinearLayout getLayoutWithCheckBoxAndSpinner(String title, int id, boolean checked,
                                                         ArrayList<String> values, String selectedValue,
                                                         ICheckBoxClick checkedClick, ISpinnerClick spinnerClick) {

        // Copied so that appending a missing selected value never changes the caller's list.
        ArrayList<String> valuesAR = new ArrayList<>(values);

        int selectedPos = 0;
        // Example: values ["A","B"] with "B" selects position 1; with "C" the list becomes
        // ["A","B","C"] and position 2 is chosen; with "" position 0 stays selected.
        if (selectedValue != null && selectedValue.length() > 0) {
            selectedPos = valuesAR.indexOf(selectedValue);
            if (selectedPos == -1) {
                valuesAR.add(selectedValue);
                selectedPos = valuesAR.size() - 1;
            }
        }

        // Width 0 with weight 1, reused for every child, makes the checkbox and spinner split the
        // row width equally.
        TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        paramFill.gravity = Gravity.CENTER_VERTICAL;
        paramFill.weight = 1;
        LinearLayout layoutCBSpinner = getLinearLayout(this, paramFill);

        CheckBox cb = getCheckBox(paramFill, title, id, checked, checkedClick);
        layoutCBSpinner.addView(cb);

        Spinner spinner = getSpinner(paramFill, id, valuesAR, selectedPos, spinnerClick);
        layoutCBSpinner.addView(spinner);

        return layoutCBSpinner;
    }

    private LinearLayout getLayoutWithCheckBoxAndSpinner(String title, int id, boolean checked,
                                                         ArrayList<ListItem> values, int selectedId,
                                                         ICheckBoxClick checkedClick, ISpinnerClick spinnerClick) {

        // Stays -1 when no item has selectedId, and that -1 is passed on to the spinner unchanged.
        int selectedPos = -1;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).id == selectedId) {
                selectedPos = i;
                break;
            }
        }

        TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        paramFill.gravity = Gravity.CENTER_VERTICAL;
        paramFill.weight = 1;
        LinearLayout layoutCBSpinner = getLinearLayout(this, paramFill);

        CheckBox cb = getCheckBox(paramFill, title, id, checked, checkedClick);
        layoutCBSpinner.addView(cb);

        Spinner spinner = getSpinnerWithListItem(paramFill, title, id, values, selectedPos, spinnerClick);
        layoutCBSpinner.addView(spinner);

        return layoutCBSpinner;
    }

    private LinearLayout getLayoutWithTextViewAndSpinner(String title, int id, ArrayList<String> values,
                                                         String selectedValue, ISpinnerClick spinnerClick) {

        // Same copy-and-append rule as the checkbox-spinner variant, so a selected value missing
        // from the list still shows up as the last entry.
        ArrayList<String> valuesAR = new ArrayList<>(values);

        int selectedPos = 0;
        if (selectedValue != null && selectedValue.length() > 0) {
            selectedPos = valuesAR.indexOf(selectedValue);
            if (selectedPos == -1) {
                valuesAR.add(selectedValue);
                selectedPos = valuesAR.size() - 1;
            }
        }

        TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        paramFill.gravity = Gravity.CENTER_VERTICAL;
        paramFill.weight = 1;
        LinearLayout layoutCBSpinner = getLinearLayout(this, paramFill);

        TextView cb = getTextView(paramFill, title);
        layoutCBSpinner.addView(cb);

        Spinner spinner = getSpinner(paramFill, id, valuesAR, selectedPos, spinnerClick);
        layoutCBSpinner.addView(spinner);

        return layoutCBSpinner;
    }

    /**
     * Builds the row inline instead of via getLinearLayout; if building throws, the error is
     * logged and the row is returned with whatever children were already added.
     */
    private LinearLayout getLayoutWithTextViewAndButton(String title, int id, String btnTitle, IButtonClick buttonClick) {
        LinearLayout layoutCBSpinner = new LinearLayout(this);

        try {
            TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            paramFill.gravity = Gravity.CENTER_VERTICAL;
            paramFill.weight = 1;

            layoutCBSpinner.setPadding(1, 1, 1, 1);
            layoutCBSpinner.setLayoutParams(paramFill);
            layoutCBSpinner.setOrientation(LinearLayout.HORIZONTAL);
            layoutCBSpinner.setClickable(false);

            TextView cb = getTextView(paramFill, title);
            layoutCBSpinner.addView(cb);

            Button button = getButton(this, paramFill, id, btnTitle, buttonClick);
            layoutCBSpinner.addView(button);
        } catch (Exception ignored) {
            Logger.error(ignored);
        }

        return layoutCBSpinner;
    }

    /**
     * Same inline construction and error handling as the label-button row, with a checkbox in
     * place of the label.
     */
    private LinearLayout getLayoutWithCheckBoxAndButton(String title, int id, String btnTitle, boolean checked,
                                                        ICheckBoxClick checkedClick, IButtonClick buttonClick) {
        LinearLayout layoutCBSpinner = new LinearLayout(this);

        try {
            TableLayout.LayoutParams paramFill = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            paramFill.gravity = Gravity.CENTER_VERTICAL;
            paramFill.weight = 1;

            layoutCBSpinner.setPadding(1, 1, 1, 1);
            layoutCBSpinner.setLayoutParams(paramFill);
            layoutCBSpinner.setOrientation(LinearLayout.HORIZONTAL);
            layoutCBSpinner.setClickable(false);

            CheckBox cb = getCheckBox(paramFill, title, id, checked, checkedClick);
            layoutCBSpinner.addView(cb);

            Button button = getButton(this, paramFill, id, btnTitle, buttonClick);
            layoutCBSpinner.addView(button);
        } catch (Exception ignored) {
            Logger.error(ignored);
        }

        return layoutCBSpinner;
    }

    /**
     * Single-choice form of openList.
     */
    protected void openList(int requestCode, ArrayList<ListItem> listItems, String caption,
                            IOpenListValuesReturn openListValuesReturn) {
        openList(requestCode, listItems, false, caption, openListValuesReturn);
    }

    protected void openList(int requestCode, ArrayList<ListItem> listItems, boolean isMultiCheckBox,
                            String caption, IOpenListValuesReturn openListValuesReturn) {
        // Stored before launching so that onActivityResult can route the selection back to this
        // caller.
        this.openListValuesReturn = openListValuesReturn;

        ArrayList<ListItem> listItemsChecked = new ArrayList<>();

        // Builds fresh items so the caller's list is not modified: the source item's enabled flag
        // becomes the initial checked state and its id becomes codeReturn.
        for (int i = 0; i < listItems.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.name = listItems.get(i).name;
            listItem.enabled = true;
            listItem.longClicked = false;
            listItem.checked = listItems.get(i).enabled;
            listItem.codeReturn = "" + listItems.get(i).id;

            listItemsChecked.add(listItem);
        }

        // With an empty list nothing is launched, though the callback above has already replaced
        // the previous one.
        if (listItemsChecked.size() > 0) {
            ListWithCheckBoxAct.show(caption, R.drawable.ic_more, isMultiCheckBox, this,
                    listItemsChecked, requestCode);
        }
    }

    /**
     * Title goes through TwoTypesText as its second part; the fixed three lines match checkbox
     * height so rows line up.
     */
    private TextView getTextView(TableLayout.LayoutParams layoutParams, String title) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(3);
        TwoTypesText twoTypesText = new TwoTypesText(tv.getContext());
        twoTypesText.setSecondType(false);
        twoTypesText.addSecond(title);
        tv.setText(twoTypesText.getSpannable());

        return tv;
    }

    private CheckBox getCheckBox(TableLayout.LayoutParams layoutParams, String title, int id,
                                 boolean checked, final ICheckBoxClick checkedClick) {
        CheckBox cb = new CheckBox(this);
        cb.setLayoutParams(layoutParams);
        cb.setGravity(Gravity.CENTER_VERTICAL);
        cb.setLines(3);
        cb.setText(title);
        // State is set before the listener is attached, so the initial value never triggers
        // checkedClick.
        cb.setChecked(checked);
        // The id comes from the tag at click time; the tag is set further down, before any user
        // can toggle the box.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkedClick != null) {
                    checkedClick.onResult((int) compoundButton.getTag(), isChecked);
                }
            }
        });
        cb.setTag(id);

        return cb;
    }

    private Spinner getSpinnerWithListItem(TableLayout.LayoutParams paramFill, String title, int id,
                                           final ArrayList<ListItem> values, int selectedPos,
                                           final ISpinnerClick spinnerClick) {
        final Spinner spinner = new Spinner(SettingsListAct.this);
        spinner.setLayoutParams(paramFill);

        // Display names are kept in the same order as values, so a spinner position indexes
        // straight into values.
        ArrayList<String> valuesAR = new ArrayList<>(values.size());
        for (ListItem item : values) {
            valuesAR.add(item.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valuesAR);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setBackgroundResource(Preferences.isDayTheme() ? R.drawable.sel_btn_simple_day
                : R.drawable.sel_btn_simple_night);
        spinner.setTag(id);
        spinner.setPrompt(title);
        // Selection is applied before the listener is attached, but Android normally still reports
        // the initial selection once the spinner is laid out, so the callback can fire without
        // user action.
        spinner.setSelection(selectedPos);
        // With no matching item the spinner falls back to the first entry, and that initial report
        // is not passed on.
        final boolean[] skipFallback = {selectedPos < 0};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Preferences.isDayTheme() ? Color.BLACK
                        : 0xfff5f5f5);

                if (skipFallback[0]) {
                    skipFallback[0] = false;
                    if (i == 0) {
                        return;
                    }
                }

                // The selected text was recolored for the day or night theme above; the callback
                // receives the item id as text, so an item with id 7 reports "7".
                if (spinnerClick != null) {
                    ListItem value;
                    value = values.get(i);
                    spinnerClick.onResult((int) spinner.getTag(), "" + value.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return spinner;
    }


    /**
     * Plain-text spinner: the callback receives the selected string itself rather than an id.
     */
    private Spinner getSpinner(TableLayout.LayoutParams paramFill, int id, final ArrayList<String> values,
                               int selectedPos, final ISpinnerClick spinnerClick) {
        final Spinner spinner = new Spinner(SettingsListAct.this);
        spinner.setLayoutParams(paramFill);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setBackgroundResource(Preferences.isDayTheme() ? R.drawable.sel_btn_simple_day
                : R.drawable.sel_btn_simple_night);
        spinner.setTag(id);
        spinner.setSelection(selectedPos);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Preferences.isDayTheme() ? Color.BLACK : 0xfff5f5f5);

                if (spinnerClick != null) {
                    // The row id is read back from the spinner's tag and the value is the text at
                    // the current position.
                    spinnerClick.onResult((int) spinner.getTag(), spinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return spinner;
    }

    /**
     * Theme decides background and text color; a settings icon is always drawn to the left of the
     * title.
     */
    private Button getButton(Context context, TableLayout.LayoutParams layoutParams, int id, String title,
                             final IButtonClick buttonClick) {
        Button button = new Button(context);
        button.setLayoutParams(layoutParams);
        button.setLines(2);
        button.setText(title);
        if (Preferences.isDayTheme()) {
            button.setBackgroundResource(R.drawable.sel_btn_simple_day);
            button.setTextColor(Color.BLACK);
        } else {
            button.setBackgroundResource(R.drawable.sel_btn_simple_night);
            button.setTextColor(0xfff5f5f5);
        }
        button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                R.drawable.ic_settings), null, null, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClick != null) {
                    // The id is taken from the clicked view's tag, which is set just below when
                    // the button is built.
                    buttonClick.onResult((int) view.getTag());
                }
            }
        });
        button.setTag(id);
        return button;
    }

    /**
     * Common horizontal, non-clickable row container with one pixel of padding on every side.
     */
    private LinearLayout getLinearLayout(Context context, TableLayout.LayoutParams layoutParams) {
        LinearLayout layoutCBSpinner = new LinearLayout(context);
        layoutCBSpinner.setPadding(1, 1, 1, 1);
        layoutCBSpinner.setLayoutParams(layoutParams);
        layoutCBSpinner.setOrientation(LinearLayout.HORIZONTAL);
        layoutCBSpinner.setClickable(false);
        return layoutCBSpinner;
    }

    /**
     * Receives the row id and the chosen value: the entry text, or the ListItem id as text for the
     * id-based spinner.
     */
    protected interface ISpinnerClick {
        void onResult(int id, String selectedValue);
    }

    /**
     * Receives the row id and the checkbox's new state after a user toggle.
     */
    protected interface ICheckBoxClick {
        void onResult(int id, boolean checked);
    }

    /**
     * Receives the row id of the pressed button.
     */
    protected interface IButtonClick {
        void onResult(int id);
    }

    /**
     * Receives the openList request code and the codes of all items still checked when the list
     * screen returns.
     */
    protected interface IOpenListValuesReturn {
        void onResult(int requestCode, ArrayList<String> selectedValues);
    }
}
