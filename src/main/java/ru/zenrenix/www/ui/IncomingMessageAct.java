/*
 * Lists the new driver messages held by DrvMessages and keeps the newest rows in view through
 * transcript mode. The screen lives only while it is in front and has something to show. It
 * registers as the incoming-update listener between onResume and onPause, and it finishes on
 * pause, on a row tap, and whenever update leaves zero messages. Tapping a message from any sender
 * other than "@" first opens the personal conversation with that sender.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;

public class IncomingMessageAct extends CommonListAct {
    @Override
    protected int getContentView() {
        return R.layout.simple_list;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranscriptMode();
	}

	@Override
	protected DrvMessages.NewMessage getListItem(int index) {
		ArrayList<DrvMessages.NewMessage> newMessages = DrvMessages.getNewMessages();
		if (newMessages != null) {
			if (index < newMessages.size())
				return newMessages.get(index);

            return null;
		}

		return null;
	}

	@Override
	protected int getListCount() {
		ArrayList<DrvMessages.NewMessage> newMessages = DrvMessages.getNewMessages();
		return newMessages != null ? newMessages.size() : 0;
	}

	@Override
	protected void onClickItem(int index, View v) {
        DrvMessages.NewMessage item = this.getListItem(index);

		// Messages whose sender is "@" close the screen without opening a conversation.
		if (item != null && !item.sender.equals("@"))
			DrvMessages.showPersonalMessages(this, item.sender);

		finish();
	}

	@Override
	protected void configureView(int index, View v) {
		DrvMessages.NewMessage item = this.getListItem(index);
		if (item != null) {
			// Each row shows the sender name, the separator string and the message text, capped at
			// 8 lines, with the info view hidden.
			String text = item.senderName + this.getString(R.string.spec_dd) + item.text;
            ((TextView) v.findViewById(R.id.tv_text)).setText(text);
            ((TextView) v.findViewById(R.id.tv_text)).setMaxLines(8);
            setViewVisibility(v.findViewById(R.id.tv_info), false);
		} else
            ((TextView) v.findViewById(R.id.tv_text)).setText(R.string.spec_def);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DrvMessages.setUpdateIncomingListener(this);
	}

	@Override
	protected void onPause() {
        super.onPause();
		DrvMessages.setUpdateIncomingListener(null);
		// Finishing on pause keeps the screen out of the back stack once the user leaves it.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A show() call that brings a running instance to the front arrives here, so the list is
		// refreshed with the latest messages.
		update();
	}

	@Override
	public void update() {
		super.update();

		// Closes the screen once every message is gone.
		if (getListCount() <= 0)
			finish();
	}

	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, IncomingMessageAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch(ActivityNotFoundException ex) {
			return false;
		}
	}

    @Override
    protected int getCaptionResource() {
        return R.string.s_new_message;
    }
}
