/*
 * Keeps one shared connection to the server and turns the bytes it receives into work for the rest
 * of the app. Callers supply connection parameters and callback handlers through setters. The read
 * loop takes one code byte at a time and either hands the payload to a matching receive routine or
 * posts a message with a translated type to recvDataHandler. Each successful read stamps
 * lastIncomingDataTime. State changes are published to Core.networkStateUpdateHandler, and
 * entering the disconnected state can also schedule a delayed disconnect sound.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;

public class Network {
    /**
     * Volatile is what makes the double-checked locking in getInstance sound, so another thread
     * never sees a half-built object.
     */
    private static volatile Network instance;
    private static TMService tmService;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static Network getInstance() {
        if (instance == null) {
            synchronized (Network.class) {
                if (instance == null) {
                    instance = new Network();
                }
            }
        }
        return instance;
    }

    /**
     * Source of all incoming bytes; while it is null both read methods throw IOException instead
     * of returning data.
     */
    private InputStream inputStream;

    private Handler recvDataHandler;

    private Handler orderGetedHandler;

    private Handler priorOrderCancelDrvHandler;

    private Handler orderRefuseHandler;

    private Handler parkingCrewsHandler;

    private Handler handlerDisconnectSound;

    private String address;
    private int port;

    private int login;

    private int passHash;

    private int carId;

    private Enums.NetworkStateEnum networkState;

    private DelayCounter delayCounterPing;

    /**
     * Uptime in milliseconds of the last successful read; it is reset to 0 whenever the connection
     * state changes.
     */
    private long lastIncomingDataTime;

    private boolean longReconnectPause = false;

    private boolean useDelayPingStatistics;

    public Enums.NetworkStateEnum getConnectionServerState() {
        return networkState;
    }

    public boolean isConnectionServer() {
        return networkState == Enums.NetworkStateEnum.connected;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls with the same state neither
     * re-notify listeners nor schedule another sound.
     */
    private void setConnectionServerState(Enums.NetworkStateEnum newState) {
        if (networkState != newState) {
            lastIncomingDataTime = 0;

            networkState = newState;
            // The message code sent to the listener is the enum's number, not its ordinal name.
            Core.networkStateUpdateHandler.sendEmptyMessage(networkState.getNumber());


            // A negative delay setting turns the sound off, and zero posts it right away. A
            // setting of 5 seconds becomes 5000 ms before the message is queued.
            if (Preferences.getDisconnectSoundDelay() >= 0 && newState == Enums.NetworkStateEnum.disconected) {

                int delay = Preferences.getDisconnectSoundDelay() * 1000;

                handlerDisconnectSound.sendEmptyMessageDelayed(0, delay);

            }
        }
    }



    public void setLongReconnectPause(boolean useLongReconnectPause) {
        this.longReconnectPause = useLongReconnectPause;
    }

    public void setOrderGetedHandler(Handler orderGetedHandler) {
        this.orderGetedHandler = orderGetedHandler;
    }

    public void setPriorOrderCancelDrvHandler(Handler priorOrderCancelDrvHandler) {
        this.priorOrderCancelDrvHandler = priorOrderCancelDrvHandler;
    }

    public void setOrderRefuseHandler(Handler orderRefuseHandler) {
        this.orderRefuseHandler = orderRefuseHandler;
    }

    public void setParkingCrewsHandler(Handler parkingCrewsHandler) {
        this.parkingCrewsHandler = parkingCrewsHandler;
    }

    private void setDefautData() {
        ServerSettings.setUsePriority(false);
        Orders.clearRequestOrderParkId();
        Core.updateRefreshParkingHandler();
    }

    private TaximeterData getTaximeterData() {
        return tmService.getTaximeterData();
    }

    /**
     * Returns an unsigned value from 0 to 255. The end-of-stream value -1 is turned into an
     * IOException, which ends readThreadProc.
     */
    private int readOneByte() throws IOException {
        if (inputStream != null) {
            int b = inputStream.read();
            if (b == -1) {
                throw new IOException("readOneByte " + Core.getString(R.string.log_io_r1));
            }

            lastIncomingDataTime = SystemClock.uptimeMillis();

            return b;
        } else {
            throw new IOException("readOneByte " + tmService.getString(R.string.log_io_n));
        }
    }

    /**
     * Fills exactly length bytes, because a single InputStream.read may return fewer. The caller
     * must pass a buffer at least length bytes long. With length 0 the first read returns 0 and
     * the loop is skipped.
     */
    private void readBuffer(byte[] buffer, int length) throws IOException {
        if (inputStream != null) {
            int readed = inputStream.read(buffer, 0, length);
            if (readed == -1) {
                throw new IOException("readBuffer " + tmService.getString(R.string.log_io_r1));
            }
            lastIncomingDataTime = SystemClock.uptimeMillis();

            // keep reading until the whole buffer is filled
            readed = length - readed;
            while (readed > 0) {
                // The offset length - readed is the count already filled. For length 10 with a
                // first read of 4, readed is 6 and this call writes at offset 4 for up to 6 bytes.
                int addReaded = inputStream.read(buffer, length - readed, readed);
                if (addReaded == -1) {
                    throw new IOException(tmService.getString(R.string.log_io_r1));
                }
                lastIncomingDataTime = SystemClock.uptimeMillis();

                readed = readed - addReaded;
            }
        } else {
            throw new IOException("readBuffer " + tmService.getString(R.string.log_io_n));
        }
    }

    /**
     * Only stores the values; nothing here opens or changes a connection.
     */
    public void setConnectParams(String address, int port, int login, int passHash, int carid) {
        this.address = address;
        this.port = port;
        this.login = login;
        this.passHash = passHash;
        this.carId = carid;
    }

    // Reads message codes from the server and routes each one to its receive method
    // or to the data handler.
    private void readThreadProc() {
        // Each pass consumes one code byte, and the receive routines read their own payloads, so
        // the stream should be positioned at the next code when the switch finishes.
        try {
            do {
                int bufferByte = readOneByte();
                switch (bufferByte) {
                    // The type posted to recvDataHandler is not the wire code. Codes 0 and 5 both
                    // post 44, and wire code 18 posts 28, so a handler change must follow this
                    // mapping.
                    case 0:
                    case 5:
                        sendDataHandler(44);
                        break;

                    case 1:
                        // The reply is counted against the ping statistics only when they are
                        // enabled, and otherwise it is dropped.
                        if (useDelayPingStatistics) {
                            delayCounterPing.confirmMsg(1);
                        }
                        break;

                    // These codes are consumed with no action, so the loop goes on to the next
                    // byte.
                    case 4:
                    case 21:
                    case 41:
                        break;

                    case 6:
                        recvParksList();
                        break;

                    case 8:
                        recvParkCars();
                        break;

                    case 9:
                        recvParkingRegister();
                        break;

                    case 10:
                        recvParkingOrders();
                        break;

                    case 11:
                        recvGetOrder();
                        break;

                    case 12:
                        sendDataHandler(20);
                        break;

                    case 13:
                        recvOrderAccepted();
                        break;

                    case 14:
                        sendDataHandler(21);
                        break;

                    case 15:
                        recvMessage();
                        break;

                    case 16:
                        sendDataHandler(16);
                        break;

                    case 17:
                        sendDataHandler(17);
                        break;

                    case 18:
                        sendDataHandler(28);
                        break;

                    case 19:
                        recvOrderCancelDisp();
                        break;

                    case 20:
                        recvIncomingOrder();
                        break;

                    case 22:
                        recvParkPosition();
                        break;

                    case 24:
                        sendDataHandler(68);
                        break;

                    case 25:
                        recvBalance();
                        break;

                    case 26:
                        sendDataHandler(48);
                        break;

                    case 27:
                        recvProperties();
                        break;

                    case 28:
                        sendDataHandler(22);
                        break;

                    case 29:
                        sendDataHandler(23);
                        break;

                    case 30:
                        sendDataHandler(43);
                        break;

                    case 32:
                        sendDataHandler(24);
                        break;

                    case 33:
                        sendDataHandler(50);
                        break;

                    case 34:
                        recvOrderAnotherDriver();
                        break;

                    case 35:
                        recvOrderTariffs();
                        break;

                    case 36:
                        recvOldCityRanges();
                        break;

                    case 39:
                        recvOrderRoute();
                        break;

                    case 42:
                        recvRushHour();
                        break;

                    case 43:
                        recvUniMessage();
                        break;

                    case 44:
                        sendDataHandler(19);
                        break;

                    // An unknown code carries no length, so its payload cannot be skipped; it is
                    // logged and disconnect is called.
                    default:
                        Logger.error("readThreadProc unknown message: " + bufferByte);
                        disconnect();
                        break;
                }
            } while (true);
        } catch (IOException e) {
            Logger.error(e);
            e.printStackTrace();
            disconnect();
        }
    }


    /**
     * Shorthand for a message that carries only its type.
     */
    private void sendDataHandler(int type) {
        sendDataHandler(type, null);
    }

    private void sendDataHandler(int type, Bundle data) {
        // Message.obtain takes a pooled message aimed at recvDataHandler. The message is then
        // processed on that handler's own thread, not on the read thread.
        Message msg = Message.obtain(recvDataHandler, type);
        // A bundle is attached only when one is given, so a null data argument leaves the
        // message's data unset.
        if (data != null) {
            msg.setData(data);
        }
        recvDataHandler.sendMessage(msg);
    }

}
