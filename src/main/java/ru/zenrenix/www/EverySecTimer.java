package ru.zenrenix.www;

import android.os.Handler;
import android.os.Message;

// класс для управления таймером, который вызывает onTick через заданный интервал
public abstract class EverySecTimer {

    protected long startTime;
    private Handler handler;
    private boolean stoped;
    private int interval; // интервал таймера (мсек), по умолчанию 1001

    public EverySecTimer() {
        this(1001);
    }

    public EverySecTimer(int milis) {
        interval = milis;
        stoped = true;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (stoped)
                    return;
                EverySecTimer.this.next();
                EverySecTimer.this.onTick();
            }
        };
    }

    // функция, которая выполняется на каждом срабатывании таймера
    public abstract void onTick();

    // функция при остановке таймера
    public void onStop() {

    }

    // запуск таймера (если не запущен!)
    public void start() {
        if (stoped) {
            startTime = System.currentTimeMillis();
            stoped = false;
            next();
        }
    }
    // запуск таймера и моментальный вызов onTick
    public void startNow() {
        startTime = System.currentTimeMillis();
        stoped = false;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    // остановка таймера (вызов onStop)
    public void stop() {
        onStop();
        startTime = 0;
        stoped = true;
        handler.removeMessages(0);
    }

    public boolean isLaunched() {
        return !stoped;
    }

    private void next() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, interval);
    }

}
