/*
 * Shows the about screen and wires its two buttons. One button opens a fixed document address
 * through Core.openUri. The other starts an update check through UpdateApplication. Other screens
 * launch this one through the static show method.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.UpdateApplication;

public class AboutApplicationAct extends CommonAct {
    private final static String CONF_POLICE = "http://www.company.example/confpolicy.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);

        setControl();
    }

    private void setControl() {
        findViewById(R.id.btn_confpolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Core.openUri(AboutApplicationAct.this, CONF_POLICE);
            }
        });

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateApplication.checkUpdate(AboutApplicationAct.this);
            }
        });
    }

    /**
     * Returns false instead of throwing when the activity cannot be resolved, so callers can
     * react. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward rather than
     * stacking a second one.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, AboutApplicationAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
