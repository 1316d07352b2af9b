/*
 * Push-to-talk screen driven by ZelloManager. While resumed it is registered as the manager's
 * listener and maps app state, selected contact and message updates onto views. Holding the talk
 * button reports press and release to the manager, and the contact and message controls open
 * selection and message chains. On stop it unregisters and writes back the last busy flag it
 * received; on resume it requests a fresh update and clears the busy status.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.zello.AppZelloContact;
import ru.zenrenix.www.zello.AppZelloMessage;
import ru.zenrenix.www.zello.AppZelloState;
import ru.zenrenix.www.zello.ZelloManager;

public class ZelloAct extends CommonAct implements ZelloManager.IZelloActListener {
	/**
	 * This holds the last busy flag received in updateAppState. It is written back to the manager
	 * on stop, after update() cleared the status on resume.
	 */
	private boolean isBusy;
	private View.OnClickListener selectContact = new View.OnClickListener() {
		public void onClick(View v) {
			ZelloManager.getInstance().selectContact(ZelloAct.this);
		}
	};
	private View.OnClickListener messageChains = new View.OnClickListener() {
		public void onClick(View v) {
			MessageChainsAct.show(ZelloAct.this);
		}
	};
	private View.OnTouchListener onTouchTalk = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Down starts talking. Both up and cancel end it, so a gesture taken over by a parent
			// view still reports release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ZelloManager.getInstance().onTouchTalk(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ZelloManager.getInstance().onTouchTalk(false);
			}

			// Returning false leaves the event to the button itself, so its normal pressed
			// handling still runs.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.zello_teleracia);
		findViewById(R.id.talk).setOnTouchListener(onTouchTalk);
		findViewById(R.id.change_contact).setOnClickListener(selectContact);
		findViewById(R.id.messagesBtn).setOnClickListener(messageChains);
		View v = findViewById(R.id.contact_info);
		Utils.setButtonColor(v, Enums.ButtonColorEnum.simple);
		v.setOnClickListener(selectContact);
		configureAlarmButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZelloManager.getInstance().setZelloActListener(this);
		update();
	}

	@Override
	protected void onStop() {
		// The listener is removed before the busy flag is restored, reversing the registration
		// made in onResume.
		ZelloManager.getInstance().setZelloActListener(null);
		ZelloManager.getInstance().setStatusBusy(isBusy);
		super.onStop();
	}

	private void update() {
		ZelloManager.getInstance().updateZelloAct();
		ZelloManager.getInstance().setStatusBusy(false);
	}

	private void cancelMessageOut() {
		findViewById(R.id.talk).setPressed(false);
		findViewById(R.id.talk).cancelLongPress();
	}

	@Override
	public void updateAppState(AppZelloState appState) {
		isBusy = appState.isBusy;
		setTextInTextView(R.id.app_state, appState.toString());
		// The state text and talk button swap places. The text shows only while the app is
		// unavailable, and the button only while it is available.
		setViewVisibility(R.id.app_state, !appState.available);
		setViewVisibility(R.id.talk, appState.available);
	}

	@Override
	public void updateSelectedContact(AppZelloContact contact) {
		if (contact.selected) {
			((ImageView) findViewById(R.id.contact_image)).setImageDrawable(getResources().getDrawable(contact.imgContactStatus));
			setTextInTextView(R.id.contact_name, contact.displayName);
			setTextInTextView(R.id.contact_status, contact.contactStatus);
		} else {
			setTextInTextView(R.id.contact_name, R.string.contact_not_selected);
			setTextInTextView(R.id.contact_status, R.string.status_standby);
		}
		// Whether talking is allowed comes from the contact, whichever branch above ran.
		findViewById(R.id.talk).setEnabled(contact.canTalk);
	}

	@Override
	public void updateMessageState(AppZelloMessage message) {
		if (message.outgoing || message.incoming) {
			((ImageView) findViewById(R.id.message_image)).setImageResource(message.imageID);
			setTextInTextView(R.id.message_name, message.displayName);
			setTextInTextView(R.id.message_status, message.status);
			// For a message that is incoming only, any held talk press is cleared from the button.
			if (!message.outgoing)
				cancelMessageOut();
		}
		// INVISIBLE rather than GONE keeps the message area's space in the layout when no message
		// is shown.
		findViewById(R.id.message_info).setVisibility((message.incoming || message.outgoing) ? View.VISIBLE : View.INVISIBLE);
	}

	public static boolean show(Context context) {
		try {
			context.startActivity(new Intent(context, ZelloAct.class));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
