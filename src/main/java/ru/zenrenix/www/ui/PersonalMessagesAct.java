/*
 * Shows one chat chain of personal messages with a single opponent, taken from the "opponent"
 * extra, and lets the user send, mark, delete and mute. init binds the chain and wires the
 * controls, and the list adapter reads rows through getListItem and getListCount. While the screen
 * is resumed it is registered as the DrvMessages listener, so update refreshes the list, clears
 * the unread state and redraws the mute icon. Tapping rows toggles each message's del flag and
 * keeps mCountDel in step, and delete relies on that count to choose between removing the marked
 * messages and removing the whole chain.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.DriverMessage.MessageChain;
import ru.zenrenix.www.Storage.DriverMessage.PersonalMessage;
import ru.zenrenix.www.consts.IBroadcast;
import ru.zenrenix.www.utils.DialogMsg;

public class PersonalMessagesAct extends CommonListAct implements IBroadcast
{
	/**
	 * Number of messages currently marked by tapping; delete reads it to choose between the
	 * marked-messages and whole-chain cases, and resets it to zero after a confirmed delete.
	 */
	private int mCountDel = 0;
	private MessageChain messages;

	@Override
	protected int getContentView()
	{
		return R.layout.personal_messages;
	}

	@Override
	protected int getRowLayoutResource()
	{
		return R.layout.personal_message_row;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init(getIntent());
		initControl();
	}

	@Override
	protected PersonalMessage getListItem(int position)
	{
		return messages.get(position);
	}

	@Override
	protected int getListCount()
	{
		return messages != null ? messages.size() : 0;
	}


	/**
	 * Checks run in priority order, so marking overrides delivery state: marked outgoing is red,
	 * marked incoming is inverse red, undelivered outgoing is orange, delivered outgoing is white,
	 * and anything else (incoming) is blue, each with a day-theme variant.
	 */
	private int getRowDrawable(PersonalMessage msg){
		boolean day = Preferences.isDayTheme();
		if (msg.del && !msg.incoming)
			return day ? R.drawable.row_red_day : R.drawable.row_red;
		if (msg.del)
			return day ? R.drawable.row_red_inverse_day : R.drawable.row_red_inverse;
		if (!msg.incoming && !msg.delivered)
			return day ? R.drawable.row_orange_day : R.drawable.row_orange;
		if (!msg.incoming)
			return day ? R.drawable.row_white_day : R.drawable.row_white;
		return day ? R.drawable.row_blue_inverse_day : R.drawable.row_blue;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent, because the REORDER_TO_FRONT
		// flag in show can reuse this instance for a different opponent.
		setIntent(intent);
		init(intent);
		update();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		DrvMessages.setUpdatePersonalListener(null);
	}

	@Override protected void onResume()
	{
		super.onResume();
		DrvMessages.setUpdatePersonalListener(this);
	}

	@Override public void update()
	{
		super.update();

		// Each refresh marks the shown chain as read, so messages arriving while the screen is
		// open do not stay unread.
		DrvMessages.removeUnreadedMessages(messages);
		muteImage();
	}

	@Override
	protected void configureView(int position, View view)
	{
		PersonalMessage msg = getListItem(position);
		TextView text = (TextView) view.findViewById(R.id.text);
		TextView time = (TextView) view.findViewById(R.id.time);

		if (msg != null)
		{
            ((LinearLayout)view.findViewById(R.id.mainLayout)).setBackgroundResource(getRowDrawable(msg));
			((LinearLayout)view.findViewById(R.id.mainLayout)).setGravity(msg.incoming ? Gravity.RIGHT : Gravity.LEFT);
            ((RelativeLayout)view).setGravity(msg.incoming ? Gravity.RIGHT : Gravity.LEFT);
			// Twenty pixels are held back from the row width; before the first layout the width is
			// 0, which gives a negative value and falls back to plain setText.
			appendTextInTextView(msg.text, text, view.getWidth() - 20);
			time.setText(msg.timeStr);
		}
		else
		{
			text.setText("");
			time.setText("");
		}
	}

	@Override
	protected void onClickItem(int position, View v) {
		if(!messages.isEmpty()) {
			PersonalMessage msg = messages.get(position);
			if (!msg.del) {
				mCountDel++;
			} else if (mCountDel > 0) {
				mCountDel--;
			}
			msg.del = !msg.del;
			((LinearLayout) v.findViewById(R.id.mainLayout)).setBackgroundResource(getRowDrawable(msg));
		}
	}

	/**
	 * Greedy word wrap: words split on single spaces are added to a buffer until the measured
	 * width reaches the limit, and then the buffer is emitted with a newline. With a limit of 100
	 * and widths "aa"=30, "aa bb"=70, "aa bb cc"=110, the output is "aa bb\ncc". A single word
	 * wider than the limit still gets its own line, because the break needs a non-null buffer.
	 */
	private void appendTextInTextView(String text, TextView textView, int width)
	{
		if (width > 0)
		{
			Paint paintText = new Paint();
			paintText.setTextSize(textView.getTextSize());
			paintText.setTypeface(textView.getTypeface());
			Rect rect = new Rect();

			String buffer = null;
			// split по пробелу
			String[] words = text.split(" ");
			textView.setText("");
			for(String str: words)
			{
				String bufferPlus = (buffer == null ? "" : buffer +  " ") + str;
				paintText.getTextBounds(bufferPlus, 0  , bufferPlus.length(), rect);
				if (rect.width() >= width && buffer != null)
				{
					textView.append(buffer + "\n");
					buffer = str;
				}
				else
					buffer = bufferPlus;
			}
			textView.append(buffer);
		}
		else
			textView.setText(text);
	}

	private void init(Intent intent)
	{
		String opponent = intent.getExtras().getString("opponent");
		messages = DrvMessages.getMessageChainOrCreate(opponent);
		String name = messages.getOpponentName(this);

		TextView title = (TextView) this.findViewById(R.id.tv_caption);
		title.setText(name);

		// Rewires the buttons and visibility for the newly bound chain, because the reply and mute
		// rules depend on its type.
		initControl();
	}

	private void initControl()
	{
		this.findViewById(R.id.sendBtn).setOnClickListener( 
			new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					send();
				}
			});

		this.findViewById(R.id.iv_delete).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						delete();
					}
				});

		this.findViewById(R.id.iv_templates).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						TemplatesListAct.show(PersonalMessagesAct.this);
					}
				});

		this.findViewById(R.id.iv_mute).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						messages.mute = !messages.mute;
						muteImage();
					}
		});

		// Mute is offered only for chains that are neither dispatcher nor system.
		setViewVisibility(R.id.iv_mute, messages.isDisp() || messages.isSystem() ? false : true);


		ListView listView = (ListView)findViewById(R.id.linearLayout);
		// Always-scroll transcript mode and stacking from the bottom keep the newest message in
		// view as the list grows.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setStackFromBottom(true);

		boolean answer = true;
		// Replying is always allowed to the dispatcher. Otherwise it is blocked for system chains,
		// and for "all" chains or personal chains when the matching server setting is off.
		if ( !messages.isDisp() && (messages.isSystem() || (messages.isAll() ? !ServerSettings.isAllDriversMessages() : !ServerSettings.isDriverMessages())))
			answer = false;
		setViewVisibility(R.id.bottomPanel, answer);
		setViewVisibility(R.id.iv_templates, answer);
	}

	private void send()
	{
		EditText editText = (EditText)findViewById(R.id.editText);

		if (TextUtils.isEmpty(editText.getText()))
			return;

		DrvMessages.send(this, messages.opponent, editText.getText().toString());
		editText.setText("");
	}


	private void delete() {

		// With no marked messages, the prompt and the deleteMessageInChain flag both take the
		// whole-chain case.
		String mess = getString(mCountDel > 0 ? R.string.s_delete_chedked_msg : R.string.s_delete_all_msg);
		(new DialogMsg(this)).showMessageWithOkAndCancel(R.string.s_del_request, mess, R.string.btn_del, new DialogMsg.IDialogQuestionListener()
		{
			@Override public void onResult(boolean yes)
			{
				if (yes){
					DrvMessages.deleteMessageInChain(messages, mCountDel > 0 ? false : true);
					// The screen closes when the whole chain was cleared, or when the number
					// marked equals the chain size as read after the delete call.
					if (mCountDel <= 0 || mCountDel == messages.size()) {
						finish();
					}
					mCountDel = 0;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null)
		{
			// Picks up the template text returned by TemplatesListAct and puts it into the input
			// field.
			String template = data.getStringExtra("template");
			if (template != null)
			{	EditText editText = (EditText)findViewById(R.id.editText);
				editText.setText(template);
			}
		}
	}

	private void muteImage() {
		int res = messages.isMute() ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off;
		((ImageView) findViewById(R.id.iv_mute)).setImageResource(res);
	}

	public static boolean show(Context context, String opponent)
	{
		try
		{
			Intent intent = new Intent(context, PersonalMessagesAct.class);
			// If the activity is already running, it is brought to the front and receives
			// onNewIntent instead of a new instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("opponent", opponent);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
		return true;
	}
}
