/*
 * Displays one news header and body passed as intent extras. Because show() uses REORDER_TO_FRONT,
 * a later launch can reach an existing instance through onNewIntent and replace the content. A
 * "special" extra switches to a mode where Back also closes the application and a start button
 * appears. That button finishes this screen and calls Core.startAppAndConnect.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

public class NewsAct extends CommonAct{

    /**
     * Set from the latest extras. show() never puts "special", so screens opened through it keep
     * this false.
     */
    private boolean isSpecialAct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        setControl(getIntent().getExtras());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default so that, in special mode,
        // Core.closeApplication runs after this screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if(isSpecialAct){
                Core.closeApplication();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // A relaunch without extras keeps the current header and body.
        if(i != null && i.getExtras() != null){
            setControl(i.getExtras());
        }
    }

    private void setControl(Bundle b){
        setTextInTextView(R.id.headTxt, b.getString("header"));
        setTextInTextView(R.id.bodyTxt, b.getString("body"));

        isSpecialAct = b.getBoolean("special", false);

        // Visibility is only ever set to VISIBLE here. A later non-special intent leaves the
        // button as it was.
        if(isSpecialAct){
            Button btnStartAppAndConnect = (Button) findViewById(R.id.btn_start_app);
            btnStartAppAndConnect.setVisibility(View.VISIBLE);
            btnStartAppAndConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    Core.startAppAndConnect();
                }
            });
        }
    }

    public static boolean show(Context c, String header, String body){
        try{
            Intent i = new Intent(c, NewsAct.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("header", header);
            i.putExtra("body", body);
            c.startActivity(i);
            return true;
        } catch(ActivityNotFoundException ex){
            return false;
        }
    }
}
