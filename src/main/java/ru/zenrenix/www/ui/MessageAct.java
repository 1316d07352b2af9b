/*
 * Shows a text message that can close itself after a countdown. show passes the text, an optional
 * delay with the time it was sent, and whether taps should go to Core.onClickInMessage. The
 * activity is registered with Core while it is resumed. When it loses the foreground without
 * finishing, the message is shown as a toast instead and the activity closes. EverySecTimer drives
 * the countdown and is stopped in onDestroy.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.R;

public class MessageAct extends CommonAct {
    private String textMessage;
    /**
     * The countdown value, replaced from the extras in update.
     */
    private int timer = 5;
    /**
     * Each tick shows the current value and then decrements it, finishing once it drops below
     * zero. With a delay of 3, ticks show 3, 2, 1 and 0, and the fourth tick finishes the
     * activity.
     */
    private EverySecTimer everySecTimer = new EverySecTimer() {
        @Override
        public void onTick() {
            setTimerText(timer);
            timer--;
            if (timer < 0) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_act);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Core.setMessageAct(this);

        // Without extras there is no message, so the activity closes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            update(getIntent().getExtras());
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered first, so Core does not reach this activity once it is leaving the
        // foreground.
        Core.setMessageAct(null);
        super.onPause();
        // Leaving without finishing, so the text moves to a toast rather than being lost.
        if (!isFinishing()) {
            Core.showToast(textMessage);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        everySecTimer.stop();
        super.onDestroy();
    }

    private void update(Bundle bundle) {
        textMessage = bundle.getString("text");
        setMessageTextAndOnClick(textMessage, bundle.getBoolean("use_on_click", false));

        // A delay of 0, including a missing extra, means no countdown and no timer text.
        timer = bundle.getInt("delay", 0);
        if (timer > 0) {
            long time = bundle.getLong("time", 0);
            // A message sent more than 5000 ms ago closes at once; a time of 0 skips this check.
            if (time != 0 && System.currentTimeMillis() - time > 5000) {
                finish();
            } else {
                everySecTimer.start();
                setTimerText(timer);
            }
        }
    }

    private void setMessageTextAndOnClick(String text, boolean useOnClick){
        TextView tvMessageText = (TextView) findViewById(R.id.tv_message_text);
        if (tvMessageText != null) {
            tvMessageText.setText(text);
            if(useOnClick) {
                tvMessageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Core.onClickInMessage();
                    }
                });
            }
        }
    }

    private void setTimerText(int timer) {
        TextView tvCloseText = (TextView) findViewById(R.id.tv_close_text);
        if (tvCloseText != null) {
            // The countdown line is the number placed between two string resources.
            tvCloseText.setText(getString(R.string.msgf_so) + timer + getString(R.string.msgf_sc));
            tvCloseText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When delay is 0, neither the time nor the delay is added, so the message does not close by
     * itself.
     */
    public static boolean show(Context context, String text, int delay, boolean useOnClick) {
        try {
            Intent intent = new Intent(context, MessageAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("text", text);
            if (delay != 0) {
                intent.putExtra("time", System.currentTimeMillis());
                intent.putExtra("delay", delay);
            }
            intent.putExtra("use_on_click", useOnClick);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
