/*
 * Registration form for a purse. The registration button reads phone and email, hands them to
 * PurseManager.create and closes the screen. The agreement link opens the purse agreement text.
 * Listeners and the optional hint are set in update(), which runs on every resume, so the hint
 * follows PurseManager's current state each time the screen returns.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Purse.PurseManager;

public class NewPurseActivity extends CommonAct implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_purse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_registration: {
                String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString();
                String email = ((EditText) findViewById(R.id.et_email)).getText().toString();
                // Fields are passed exactly as typed, empty strings included. No check is made
                // here before create.
                PurseManager.getInstance().create(phone, email);
                finish();
                break;
            }
            case R.id.tv_goto_agreement: {
                AgreementTextAct.showPurseAgreementText(this);
                break;
            }
        }
    }

    private void update(){
        findViewById(R.id.btn_registration).setOnClickListener(this);
        findViewById(R.id.tv_goto_agreement).setOnClickListener(this);

        // The hint's visibility and its text both follow isUseHint. Text is set only when the hint
        // is shown.
        setViewVisibility(R.id.tv_hint, PurseManager.getInstance().isUseHint());

        if (PurseManager.getInstance().isUseHint()) {
            setTextInTextView(R.id.tv_hint, PurseManager.getInstance().getHint());
        }
    }

    public static boolean show(Context c){
        try{
            c.startActivity(new Intent(c, NewPurseActivity.class));
            return true;
        } catch(ActivityNotFoundException ex){
            return false;
        }
    }
}
