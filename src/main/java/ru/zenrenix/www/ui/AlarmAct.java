/*
 * Runs a six-second countdown that ends by sending an alarm through Network. alarm starts the
 * screen and a shared EverySecTimer. Each tick decrements alarmCounter and refreshes the visible
 * screen; at zero the alarm is sent and the screen closes. Declare sends at once and cancel only
 * stops the countdown. The static alarmAct reference lets the timer reach the current screen and
 * is cleared when that screen finishes.
 */
package ru.zenrenix.www.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.R;
import ru.zenrenix.www.media.SoundWrapper;

public class AlarmAct extends CommonAct {
    /**
     * These fields are static, so the timer and counter are shared with the screen and outlive any
     * single instance.
     */
    private static int alarmCounter;
    private static AlarmAct alarmAct = null;
    private static EverySecTimer alarmTimer;

    public static void setAlarmAct(AlarmAct act) {
        alarmAct = act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);
        setAlarmAct(this);
        update();

        findViewById(R.id.declareBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopAlarmCounter();
                Network.getInstance().sendAlarm();
                finish();
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopAlarmCounter();
                finish();
            }
        });

        SoundWrapper.getInstance().playAlert();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(isFinishing()) {
            setAlarmAct(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the countdown ends only through the two buttons or by
        // running out.
        return (keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event));    
    }

    public void update() {
        String text = alarmCounter + " " + getString(R.string.s_sec);

        TextView name = (TextView) findViewById(R.id.timerText);
        name.setText(text);
    }

    @Override
    protected void onStop() {
        // Stops the alert sound whenever the screen leaves view, while the countdown keeps
        // running.
        SoundWrapper.getInstance().stop();

        super.onStop();
    }

    public static void stopAlarmCounter() {
        if (alarmTimer != null) {
            alarmTimer.stop();
        }
    }

    public static void alarm(Context context) {
        if(context != null) {
            Intent intent = new Intent(context, AlarmAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }

        // Example: the counter starts at 6 and the ticks show 5, 4, 3, 2, 1. The sixth tick
        // reaches 0 and sends the alarm. Each call resets the count, so a repeat call restarts it
        // in full, while the timer is created once and reused.
        alarmCounter = 6;
        if (alarmTimer == null) {
            alarmTimer = new EverySecTimer() {
                @Override
                public void onTick() {
                    alarmCounter--;
                    if (alarmCounter > 0) {
                        if (alarmAct != null) {
                            alarmAct.update();
                        }
                    }
                    else {
                        Network.getInstance().sendAlarm();
                        if (alarmAct != null) {
                            alarmAct.finish();
                        }
                        stop();
                    }
                }
            };
        }
        alarmTimer.start();
    }
}
