/*
 * Keeps the background service running by scheduling a wake-up broadcast about every two minutes.
 * setAlarm schedules the first broadcast. Each onReceive holds a partial wake lock, starts the
 * service through Core when none is running, and schedules the next broadcast, so the chain goes
 * on until cancelAlarm removes the pending one.
 */
package ru.zenrenix.www.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import ru.zenrenix.www.Core;

public class Alarm extends BroadcastReceiver
{
    /**
     * 121000 ms, two minutes plus one second. It is also the PendingIntent request code, so set
     * and cancel must build the same intent and code to match.
     */
    private final static int timeInterval = 2 * 60 * 1000 + 1000;


    @Override
    public void onReceive(Context context, Intent intent)
    {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            if (wl != null)
            {
                // Keeps the CPU awake while the service check and rescheduling run.
                wl.acquire();
                if (Core.getTMService() == null)
                {
                    Core.startService(null, null);
                }
                setUpAlarm(context, intent);
                wl.release();
            }
        }
    }

    public void setAlarm(Context context)
    {

        Logger.info("SetAlarm ");
        Intent alarmIntent = new Intent(context, Alarm.class);
        setUpAlarm(context, alarmIntent);
    }

    public void cancelAlarm(Context context)
    {
        Logger.info("CancelAlarm ");

        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
            {
                Intent alarmIntent = new Intent(context, Alarm.class);
                alarmManager.cancel(
                        PendingIntent.getBroadcast(
                                context,
                                timeInterval,
                                alarmIntent,
                                0));
            }
        } catch (Exception e)
        {
            Logger.error(e);
        }
    }

    private static void setUpAlarm(Context context, Intent alarmIntent)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast
                    (
                            context,
                            timeInterval,
                            alarmIntent,
                            0
                    );

            // Cancelling first replaces any pending broadcast, so repeated calls leave a single
            // alarm.
            alarmManager.cancel(pendingIntent);
            // RTC_WAKEUP fires on wall-clock time and wakes the device if it is asleep.
            alarmManager.set
                    (
                            AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + timeInterval,
                            pendingIntent
                    );
        }
    }
}
