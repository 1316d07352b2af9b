/*
 * Collects the driver login, password and car id before connecting, according to two preference
 * flags. When neither flag is set, onResume skips the form and calls okClick at once, which
 * finishes the screen and starts the app and its connection. Otherwise the enabled fields are
 * shown pre-filled, and okClick validates them and saves them to Preferences. Close finishes the
 * screen and shuts down the whole application.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ui.Preferences.PreferencesAct;

public class AuthorizationAct extends CommonAct {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization);
    }

    /**
     * Back acts as close, which quits the application, and the menu key opens settings.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeClick();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showSetting();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flags are checked on every resume, so changes made in settings apply on return.
        if (Preferences.getEditCarIdBeforeStart() || Preferences.getEditDriverIdBeforeStart()) {
            initViews();
        }
        else {
            okClick();
        }
    }

    /**
     * Only the stored login and car id are pre-filled; the password field starts empty.
     */
    private void initViews() {

    	// driver's data
    	TextView driverIDLabel = (TextView)findViewById(R.id.textID);
        EditText driverIDEdit = (EditText)findViewById(R.id.editId);
        TextView driverPasswordLabel = (TextView)findViewById(R.id.textPassword);
        EditText driverPasswordEdit = (EditText)findViewById(R.id.editPassword);

        if(Preferences.getEditDriverIdBeforeStart()) {
            driverIDEdit.setText(Preferences.getLogin());
        }

        driverIDLabel.setVisibility(Preferences.getEditDriverIdBeforeStart() ? View.VISIBLE : View.GONE);
        driverIDEdit.setVisibility(Preferences.getEditDriverIdBeforeStart() ? View.VISIBLE : View.GONE);
        driverPasswordLabel.setVisibility(Preferences.getEditDriverIdBeforeStart() ? View.VISIBLE : View.GONE);
        driverPasswordEdit.setVisibility(Preferences.getEditDriverIdBeforeStart() ? View.VISIBLE : View.GONE);

        // car data
        TextView carIdLabel = (TextView)findViewById(R.id.textCarId);
        EditText carIdEdit = (EditText)findViewById(R.id.editCarId);

        if(Preferences.getEditCarIdBeforeStart()) {
        	carIdEdit.setText(Preferences.getCarId());
        }

        carIdEdit.setVisibility(Preferences.getEditCarIdBeforeStart() ? View.VISIBLE : View.GONE);
        carIdLabel.setVisibility(Preferences.getEditCarIdBeforeStart() ? View.VISIBLE : View.GONE);

        // buttons
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                okClick();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeClick();
            }
        });

        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSetting();
            }
        });
    }

    /**
     * Requires a non-empty login and password only when driver editing is on, and a non-empty car
     * id only when car editing is on. A missing value shows a warning toast and keeps the screen
     * open. When onResume calls this with both flags off, both checks are skipped and nothing is
     * saved.
     */
    public void okClick() {
        EditText driverIDEdit = (EditText)findViewById(R.id.editId);
        EditText driverPasswordEdit = (EditText)findViewById(R.id.editPassword);
        EditText carIdEdit = (EditText)findViewById(R.id.editCarId);

        if(Preferences.getEditDriverIdBeforeStart()
            && (driverIDEdit == null || driverPasswordEdit == null
                || driverIDEdit.getText().toString().equals("") || driverPasswordEdit.getText().toString().equals("")))
        {
            Core.showToast(R.string.warn_not_param);
            return ;
        }

        if(Preferences.getEditCarIdBeforeStart()
            && (carIdEdit == null || carIdEdit.getText().toString().equals("")))
        {
            Core.showToast(R.string.warn_not_param);
            return ;
        }

        // Values are stored only after every check passes, so a failed attempt leaves Preferences
        // unchanged.
        if(Preferences.getEditDriverIdBeforeStart()) {
            Preferences.setLogin(driverIDEdit.getText().toString());
            Preferences.setPassword(driverPasswordEdit.getText().toString());
        }

        if (Preferences.getEditCarIdBeforeStart()) {
        	Preferences.setCarId(carIdEdit.getText().toString());
        }

        // Closes this screen first and then starts the app and its connection.
        finish();

        Core.startAppAndConnect();
    }

    public void closeClick() {
    	finish();
        Core.closeApplication();
    }
    
    public void showSetting() {
    	PreferencesAct.show(this);
    }

    /**
     * Unlike the other screens, no reorder flag is set. Returns false when the activity cannot be
     * resolved.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, AuthorizationAct.class);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
