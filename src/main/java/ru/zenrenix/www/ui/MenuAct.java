/*
 * Context menu over a translucent background. The first ListItem of the passed list becomes the
 * header and each remaining item becomes a button; picking one returns that item under the same
 * "cm_menu" key as the result and closes the menu. Items marked longClicked respond only to a long
 * press, with the topmost view handed to the button, while the others respond to a plain click.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.TMDriverClasses.ListItem;
import ru.zenrenix.www.view.AnimLongClickView;
import ru.zenrenix.www.view.ImgButton;

public class MenuAct extends CommonAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.context_menu);

        getWindow().setBackgroundDrawableResource(R.color.c_translucent_black);

        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        } else {
            // The same "cm_menu" key carries the input list here and the chosen item in the
            // result.
            ArrayList<ListItem> items = (ArrayList<ListItem>) getIntent().getExtras().get("cm_menu");
            if (items == null || items.size() == 0) {
                return;
            }
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);

            // Copied so that removing the header entry changes the copy, not the list taken from
            // the extras.
            items = new ArrayList<ListItem>(items);
            TextView tvHeader = (TextView) findViewById(R.id.tv_header);
            // Item 0 is the header only; a one-item list shows a header and no buttons.
            tvHeader.setText(String.valueOf(items.get(0).name));
            items.remove(0);

            for (final ListItem item : items) {
                View ll = inflater.inflate(R.layout.menu_item, rootLayout, false);
                ImgButton button = (ImgButton) ll.findViewById(R.id.ib);
                button.setText(item.name);
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                rootLayout.addView(ll);
                setMenuClickListener(button, item);
            }
        }
    }

    private void setMenuClickListener(ImgButton button, final ListItem item){
        // Long-press items get the topmost view through setAnimView and only a long-click
        // listener, so a short tap does nothing.
        if (item.longClicked) {
            button.setAnimView((AnimLongClickView) findViewById(R.id.topmostView));
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    returnResult(item);
                    return true;
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(item);
                }
            });
        }
    }

    /**
     * The caller gets the chosen item in onActivityResult under its request code; leaving with
     * Back sets no result here.
     */
    private void returnResult(ListItem item) {
        Intent intent = new Intent();
        intent.putExtra("cm_menu", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false only when no matching activity is found.
     */
    public static boolean show(Activity activity, ArrayList<ListItem> list, int requestCode) {
        try {
            Intent intent = new Intent(activity, MenuAct.class);
            intent.putExtra("cm_menu", list);

            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
