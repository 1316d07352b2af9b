/*
 * Compose screen for a new message: the user enters an opponent and a text, and send() passes both
 * to DrvMessages.send and closes the screen. Two shortcut rows jump straight to the "0" or "*"
 * conversation and finish this screen. The "*" row is visible only when all-drivers messaging is
 * enabled. A templates button opens TemplatesListAct, and a template string returned to
 * onActivityResult replaces the message text. The editor action on the opponent field moves focus
 * to the message field.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;

public class NewMessageAct extends CommonAct{

    /**
     * Reference to this instance for the templates listener in onCreate, equivalent to
     * NewMessageAct.this.
     */
    NewMessageAct activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message);
        activity = this;
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        findViewById(R.id.message_disp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrvMessages.showPersonalMessages(NewMessageAct.this, "0");
                finish();
            }
        });

        setViewVisibility(R.id.message_all, ServerSettings.isAllDriversMessages());
        findViewById(R.id.message_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrvMessages.showPersonalMessages(NewMessageAct.this, "*");
                finish();
            }
        });

        findViewById(R.id.templatesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplatesListAct.show(activity);
            }
        });

        createEditOpponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a "template" extra changes the text. Cancelled results or
        // a missing extra leave the draft as it is. The request code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null){
            String template = data.getStringExtra("template");
            if(template != null){
                ((EditText) findViewById(R.id.edit_text)).setText(template);
            }
        }
    }

    private void createEditOpponent() {
        EditText editOpponent = (EditText) findViewById(R.id.edit_opponent);
        editOpponent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning the requestFocus result marks the editor action as handled only when
                // focus actually moved. Otherwise the default action runs.
                return requestFocusOnEditText();
            }
        });
    }

    private boolean requestFocusOnEditText(){
        return findViewById(R.id.edit_text).requestFocus();
    }

    private void send(){
        // An empty opponent or empty text returns silently and keeps the screen open. Input is not
        // trimmed, so a single space counts as non-empty.
        if(getOpponent().equals("") || getText().equals(""))
            return;
        DrvMessages.send(this, getOpponent(), getText());
        finish();
    }

    private String getText(){
        return((EditText) findViewById(R.id.edit_text)).getText().toString();
    }

    private String getOpponent(){
        return ((EditText) findViewById(R.id.edit_opponent)).getText().toString();
    }

    /**
     * Returns false instead of throwing when no activity can handle the intent, and true once the
     * launch was issued.
     */
    public static boolean show(Context c){
        try{
            Intent intent = new Intent(c, NewMessageAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            c.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException ex){
            return false;
        }
    }
}
