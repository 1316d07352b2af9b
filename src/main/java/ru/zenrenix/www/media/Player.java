/*
 * Plays a queue of SoundTask sounds one after another, with an optional alarm that takes over the
 * queue. Each step runs in playHandler: a message releases the finished MediaPlayer, drops the
 * queue head, and starts a player for the new head. The completion listener schedules the next
 * message, so the chain runs until the queue is empty. While player is non-null the head of
 * soundTasks is the task it plays, and both stop and the handler rely on that when removing it.
 */
package ru.zenrenix.www.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;

public class Player {
    private Context           context;
    private ArrayList<SoundTask> soundTasks;

    private SoundTask alarmSoundTask;
    private MediaPlayer player;
    private long startPlayingTime = 0;
    private boolean alarm         = false;

    /*
     *   Задача этого handler - сигнал о том что можно начинать воспроизводить звук
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Nothing is removed on the first message, because player is still null then.
            if (player != null) {
                player.release();
                player = null;
                soundTasks.remove(0);
            }

            // With the flag set the queue is replaced by the alarm task after every completion, so
            // the alarm repeats until stop or a failed load clears the flag.
            if (alarm) {
                soundTasks.clear();
                soundTasks.add(alarmSoundTask);
            }

            if (!soundTasks.isEmpty()) {
                final SoundTask soundTask = soundTasks.get(0);
                player = soundTask.createMediaPlayer(context);
                if (player != null) {
                    startPlayerAndSetOnPlayerComplete();
                } else {
                    alarm = false;
                    clearPlayerAndDeleteCurrentSound();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener onPlayerComplete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            // Waits out what is left of the duration measured from the start: started at 1000 ms
            // with a 3000 ms sound and completed at 3950 ms, the next message comes after 50 ms; a
            // zero or negative delay delivers it at once.
            final long delay = startPlayingTime + player.getDuration() - SystemClock.uptimeMillis();
            playHandler.sendEmptyMessageDelayed(0, delay);
        }
    };

    public boolean isAlarm() {
        return alarm;
    }

    Player(final Context context) {
        this.context = context;
        this.soundTasks = new ArrayList<>();
    }

    public void playAlarm(final SoundTask file) {
        if (file.isFileOrResFileNotNull()) {
            alarmSoundTask = file;
            alarm = true;
            play();
        } else {
            alarm = false;
        }
    }

    /**
     * Also replaces a delayed message left by the completion listener with an immediate one, so
     * only one step is pending.
     */
    public void play() {
        if (player == null || !player.isPlaying()) {
            playHandler.removeMessages(0);
            playHandler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        alarm = false;
        if (player != null) {
            player.release();
            player = null;
            soundTasks.remove(0);
        }
    }

    public void add(final SoundTask soundTask) {
        soundTasks.add(soundTask);
    }

    public void add(final ArrayList<SoundTask> soundTaskList) {
        soundTasks.addAll(soundTaskList);
    }

    private void startPlayerAndSetOnPlayerComplete() {
        player.start();
        player.setVolume(100.0f, 100.0f);
        startPlayingTime = SystemClock.uptimeMillis();
        player.setOnCompletionListener(onPlayerComplete);
    }

    private void clearPlayerAndDeleteCurrentSound() {
        player = null;
        soundTasks.remove(0);
        playHandler.sendEmptyMessage(0);
    }
}
