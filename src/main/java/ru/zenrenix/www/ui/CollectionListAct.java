/*
 * Abstract list screen over ListItem rows whose tag is a CollectionType. The settings and delete
 * buttons keep the base class's rule and are also hidden for system collections. Each row shows a
 * name, a description and a green background when highlighted.
 */
package ru.zenrenix.www.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;

public abstract class CollectionListAct extends CommonListAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
    @Override
    protected boolean isSettingsBtnVisibility(int position) {
        // The tag must be a CollectionType or the cast throws; a missing item hides the button.
        TMDriverClasses.ListItem item = (TMDriverClasses.ListItem) getListItem(position);
        return super.isSettingsBtnVisibility(position) &&
                item != null &&
                !((Enums.CollectionType) item.tag).isSystem();
    }

    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
    @Override
    protected boolean isDeleteBtnVisibility(int position) {
        TMDriverClasses.ListItem item = (TMDriverClasses.ListItem) getListItem(position);
        return super.isDeleteBtnVisibility(position) &&
                item != null &&
                !((Enums.CollectionType) item.tag).isSystem();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void configureView(final int position, View view) {
        TMDriverClasses.ListItem listItem = (TMDriverClasses.ListItem) getListItem(position);
        // When there is no item at this position, update() is called instead of filling the row.
        if (listItem != null) {
            ((TextView) view.findViewById(R.id.tv_text)).setText(listItem.name);
            ((TextView) view.findViewById(R.id.tv_info)).setText(listItem.description);
            view.setBackgroundResource(listItem.highlighted ? R.drawable.sel_row_green : R.drawable.sel_row);
        } else
            update();
    }
}
