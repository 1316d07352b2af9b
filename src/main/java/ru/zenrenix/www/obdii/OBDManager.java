/*
 * Runs one background thread that connects over Bluetooth to an OBD-II adapter, initialises it,
 * and then polls eight engine parameters in rounds, pausing for the server's update period between
 * rounds. A process-wide singleton holds the current thread: startLiveData replaces any running
 * thread, and stopLiveData cancels it. Status codes and each reading go to the OBD listener on the
 * polling thread, while speed readings are posted to the static speed listener on the main thread.
 * When a thread ends, it reports the disconnection only if it is still the current thread, so a
 * replaced thread stays silent.
 */
package ru.zenrenix.www.obdii;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.control.ModuleVoltageCommand;
import com.github.pires.obd.commands.engine.LoadCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.commands.fuel.FuelLevelCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.temperature.AirIntakeTemperatureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.UnsupportedCommandException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.bluetooth.BluetoothManager;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.utils.Logger;

/**
 * Бортовой компьютер: адаптер ELM327 по Bluetooth, опрос параметров OBD-II.
 * Коды для слушателя OnBoardAct: состояние Bluetooth 0-4, состояние OBD 10-11, данные 20-21
 * (20 - прочитан параметр, data - ObdCommandJob; 21 - данные больше не действительны).
 * Скорость (км/ч, Integer) уходит слушателю скорости таксометра в главном потоке.
 */
public class OBDManager {
    public static final int BT_CONNECTED = 0;
    public static final int BT_ERROR = 1;
    public static final int BT_READY = 2;
    public static final int BT_CONNECTING = 3;
    public static final int BT_DISABLED = 4;
    public static final int OBD_DATA = 10;
    public static final int OBD_DISCONNECTED = 11;
    public static final int DATA_UPDATE = 20;
    public static final int DATA_CLEAR = 21;

    /**
     * Both fields are volatile so the unlocked first read in getInstance sees a fully built
     * instance. The speed listener is static, so it applies to whichever instance exists.
     */
    private static volatile OBDManager instance;
    private static volatile ResultListener speedListener;

    /**
     * Main-looper handler, used only to post speed values so the speed listener runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because callers set it while the polling thread reads it.
     */
    private volatile ResultListener obdListener;
    /**
     * The current polling thread, or null. It is written only inside synchronized methods and is
     * read under the same monitor in the thread's cleanup.
     */
    private LiveDataThread liveData;

    private OBDManager() {
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read, and the recheck under
     * the lock stops two threads from creating separate instances.
     */
    public static OBDManager getInstance() {
        OBDManager localInstance = instance;
        if (localInstance == null) {
            synchronized (OBDManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new OBDManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Разрывает связь с адаптером и забывает экземпляр; слушатель скорости остаётся.
     */
    public static void destroy() {
        // Holding the class lock keeps destroy exclusive with the creating branch of getInstance.
        // A later getInstance builds a fresh instance with no OBD listener.
        synchronized (OBDManager.class) {
            if (instance != null) {
                instance.stopLiveData();
                instance = null;
            }
        }
    }

    /**
     * Returns false without creating an instance. It is true only after a thread has connected and
     * before that thread enters its cleanup.
     */
    public static boolean isConnect() {
        OBDManager localInstance = instance;
        if (localInstance == null) {
            return false;
        }
        LiveDataThread thread = localInstance.liveData;
        return thread != null && thread.connected;
    }

    public static void setSpeedListener(ResultListener listener) {
        speedListener = listener;
    }

    public void setObdListener(ResultListener listener) {
        obdListener = listener;
    }

    /**
     * Подключается к адаптеру с данным адресом и начинает опрос.
     */
    public synchronized void startLiveData(Application application, String address) {
        // Any earlier thread is cancelled first, so at most one polling thread is current for this
        // instance.
        stopLiveData();
        android.bluetooth.BluetoothManager systemManager =
                (android.bluetooth.BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = systemManager != null ? systemManager.getAdapter() : null;
        // When Bluetooth is off or absent, only BT_DISABLED is reported and no thread starts;
        // liveData stays null after the stop above.
        if (adapter == null || !adapter.isEnabled()) {
            notifyObd(BT_DISABLED, null);
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception reaches the caller.
        liveData = new LiveDataThread(adapter.getRemoteDevice(address));
        liveData.start();
    }

    public synchronized void stopLiveData() {
        if (liveData != null) {
            // cancel only signals the thread and closes its socket without waiting for it to
            // finish, so the old thread may still run its cleanup after this returns.
            liveData.cancel();
            liveData = null;
        }
    }

    /**
     * Runs on the calling thread, which is mostly the polling thread, so any UI work in the
     * listener needs its own hop to the main thread.
     */
    private void notifyObd(int code, ObdCommandJob job) {
        ResultListener listener = obdListener;
        if (listener != null) {
            listener.onResult(code, job);
        }
    }

    /**
     * The listener is read when the posted runnable runs, so a listener set or cleared after
     * posting is the one used; the result code is always 0.
     */
    private void notifySpeed(final int speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultListener listener = speedListener;
                if (listener != null) {
                    listener.onResult(0, speed);
                }
            }
        });
    }

    /**
     * Preferences must hold the exact name of an ObdProtocols constant. An unknown name is logged
     * and replaced by AUTO.
     */
    private static ObdProtocols getProtocol() {
        try {
            return ObdProtocols.valueOf(Preferences.getOBDProtocol());
        } catch (IllegalArgumentException e) {
            Logger.warning("Unknown OBD protocol " + Preferences.getOBDProtocol());
            return ObdProtocols.AUTO;
        }
    }

    private class LiveDataThread extends Thread {
        private final BluetoothDevice device;
        /**
         * Cleared by cancel and checked between commands and before reporting errors, so a
         * deliberate stop is not reported as a failure.
         */
        private volatile boolean running = true;
        private volatile boolean connected;
        /**
         * Volatile so that cancel, called from another thread, can close the socket the polling
         * thread is blocked on.
         */
        private volatile BluetoothSocket socket;

        LiveDataThread(BluetoothDevice device) {
            super("OBDLiveData");
            this.device = device;
        }

        void cancel() {
            running = false;
            // The interrupt wakes the thread from its sleep between rounds, and closing the socket
            // makes a blocked read or write fail.
            interrupt();
            closeSocket();
        }

        @Override
        public void run() {
            notifyObd(BT_CONNECTING, null);
            // A blocking connect on this thread; a null socket or an unconnected one counts as a
            // failure.
            BluetoothSocket s = BluetoothManager.connect(device);
            if (s == null || !s.isConnected()) {
                // The socket is stored first so closeSocket can release a half-open one.
                socket = s;
                closeSocket();
                if (running) {
                    notifyObd(BT_ERROR, null);
                }
                return;
            }
            socket = s;
            // cancel may have run while connect was blocking, when there was no socket to close
            // yet; this check closes the socket now.
            if (!running) {
                closeSocket();
                return;
            }
            connected = true;
            notifyObd(BT_CONNECTED, null);
            try {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();

                // The setup order is: reset the adapter, turn off echo and line feeds, then select
                // the protocol. An I/O or runtime failure here ends the thread through the catch
                // below.
                ObdCommand[] setup = {new ObdResetCommand(), new EchoOffCommand(), new LineFeedOffCommand(),
                        new SelectProtocolCommand(getProtocol())};
                for (ObdCommand command : setup) {
                    command.run(in, out);
                }
                notifyObd(OBD_DATA, null);

                // The list must be mutable because parameters the vehicle does not provide are
                // removed as the loop runs. Once all are removed the loop ends and the link
                // closes.
                List<ObdCommand> commands = new ArrayList<>(Arrays.asList(new SpeedCommand(), new RPMCommand(),
                        new EngineCoolantTemperatureCommand(), new LoadCommand(), new ThrottlePositionCommand(),
                        new FuelLevelCommand(), new AirIntakeTemperatureCommand(), new ModuleVoltageCommand()));
                while (running && !commands.isEmpty()) {
                    Iterator<ObdCommand> iterator = commands.iterator();
                    while (running && iterator.hasNext()) {
                        ObdCommand command = iterator.next();
                        try {
                            command.run(in, out);
                        } catch (NoDataException | UnsupportedCommandException e) {
                            // машина этот параметр не отдаёт - больше не спрашиваем
                            Logger.info("OBD: " + command.getName() + " is not supported");
                            // Removing through the iterator keeps the round going without skipping
                            // the next parameter.
                            iterator.remove();
                            continue;
                        }
                        // A new job for each reading snapshots the formatted result before the
                        // same command object is run again.
                        notifyObd(DATA_UPDATE, new ObdCommandJob(command));
                        if (command instanceof SpeedCommand) {
                            notifySpeed(((SpeedCommand) command).getMetricSpeed());
                        }
                    }
                    // The pause between rounds, in seconds, comes from the server settings: a
                    // negative period counts as 0, and a period of 2 gives 2000 ms. An interrupt
                    // here means cancel was called.
                    Thread.sleep(Math.max(0, ServerSettings.getObdiiUpdatePeriod()) * 1000L);
                }
            } catch (InterruptedException e) {
                // остановлено через stopLiveData
            } catch (IOException | RuntimeException e) {
                // A lost link is logged only when the thread was not cancelled; after cancel, the
                // IOException from the closed socket is expected.
                if (running) {
                    Logger.error("OBD link lost: " + e);
                }
            } finally {
                connected = false;
                closeSocket();
                // current is true when liveData is null (stopped) or is still this thread. If
                // startLiveData has already installed a newer thread, this one stays silent so it
                // cannot overwrite the newer thread's statuses.
                boolean current;
                synchronized (OBDManager.this) {
                    current = liveData == null || liveData == this;
                }
                if (current) {
                    // The listener sees this order: OBD link gone, shown data no longer valid,
                    // Bluetooth ready for a new attempt.
                    notifyObd(OBD_DISCONNECTED, null);
                    notifyObd(DATA_CLEAR, null);
                    notifyObd(BT_READY, null);
                }
            }
        }

        /**
         * Called from both cancel and the polling thread; errors from close are only logged.
         */
        private void closeSocket() {
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }
}
