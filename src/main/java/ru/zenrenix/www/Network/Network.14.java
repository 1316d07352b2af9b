/*
 * Keeps one TCP connection to a server and carries messages both ways. A reader thread connects,
 * runs a fixed handshake and then reads incoming messages. Each message's payload lands in
 * inBuffer, and the recv methods decode it into a Bundle that sendDataHandler passes on under a
 * numeric code. Outgoing messages may first be recorded in a MessageBox under a rising id, then
 * are appended to the outMessages queue, which a separate writer thread drains onto the socket.
 * Two Handlers run periodic work: one pings every three seconds and drops a silent connection, the
 * other reports ping delay statistics once a minute.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Priority.Priorities;
import ru.zenrenix.www.Storage.Priority.Priority;
import ru.zenrenix.www.Storage.Priority.PriorityManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReason;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasonManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasons;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Tariff.PreservingClassTariffs;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.interfaces.NetworkResultListener;
import ru.zenrenix.www.media.SoundsParams;
import ru.zenrenix.www.misc.AvgSpeedInterval;
import ru.zenrenix.www.misc.AvgSpeedSettings;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.MessageBox;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;

/**
 * Синглтон для работы с сетью.
 */
public class Network {
    /**
     * Payload of the message being decoded; every recv method reads it from offset zero, and
     * checkSize measures lengths against its full length.
     */
    private byte[] inBuffer;
    /**
     * Scratch buffer used by writeOneByteCache to hand a single byte to the MessageBox.
     */
    private byte[] outBuffer;
    /**
     * Created lazily by the first cached or listener write; it keeps sent buffers or listeners
     * keyed by countMsgId.
     */
    private MessageBox mMessageBox;
    /**
     * Uptime in milliseconds of the last received data, compared against
     * SystemClock.uptimeMillis() by the ping handler; zero means nothing has been received, and
     * the timeout check is skipped.
     */
    private long lastIncomingDataTime;
    
    private OutputStream outputStream;
    private int port;
    private int countMsgId;
    private String charsetName;
    /**
     * Queue of outgoing messages, shared between callers of write and OutThread; it is cleared
     * whenever the connection is down or a write fails, so queued messages are discarded rather
     * than kept for a later connection.
     */
    private volatile LinkedList<OutMessage> outMessages;
    private boolean useDelayPingStatistics;
    private DelayCounter delayCounterPing;
    /**
     * While set, ReadThread makes no connection attempts and only polls every 300 ms.
     */
    private boolean isStopConnected; // закрытие сокета извне (пропал интернет например)
    private Socket tcp;
    /**
     * Also used as the connect timeout in ReadThread.
     */
    private int socketDisconnectTimeout; // время ожидания активности в сокете, перед дисконнектом, мс
    private InputStream inputStream;
    /**
     * When set before a reconnect, adds up to twenty extra 500 ms waits (10 s) that end early once
     * the flag clears.
     */
    private boolean longReconnectPause;
    /**
     * Static, so it is shared by all instances; writeCache sets it back to true whenever a message
     * is saved together with an OrderBox.
     */
    private static boolean firstConnected = true;

    /**
     * While this equals the empty string, ReadThread idles instead of connecting.
     */
    private String address;

    /**
     * Payload is a 4-byte count followed by that many length-prefixed strings. Each string takes 4
     * bytes of length plus its bytes, so two strings of 3 and 5 bytes need 4 + 7 + 9 = 20 bytes.
     */
    private void recvBannedAppList() {
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        // Checking count against the bytes that remain rejects negative counts and keeps the
        // initial capacity no larger than the payload.
        ArrayList<String> list = new ArrayList<String>(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            int len = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            String str = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
            offset += len;
            list.add(str);
        }

        Bundle b = new Bundle();
        b.putStringArrayList("val1", list);
        sendDataHandler(126, b);
    }

    /**
     * Payload is a count followed by fixed 8-byte pairs of id and value, so three entries need 4 +
     * 24 = 28 bytes.
     */
    private void recvDriverSoundsParams() {
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        SoundsParams sp = new SoundsParams(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            int id = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            int value = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            sp.add(id, value);
        }

        Bundle b = new Bundle();
        b.putSerializable("val1", sp);
        sendDataHandler(129, b);
    }

    /**
     * A single string prefixed by its 4-byte length; checkSize throws before any bytes are read if
     * the length exceeds the payload.
     */
    private void recvCurrencyName() {
        int len = Utils.ByteaToInt(inBuffer, 0);
        String name = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(len, Integer.SIZE / 8), charsetName);

        Bundle b = new Bundle();
        b.putString("val1", name);
        sendDataHandler(131, b);
    }

    /**
     * Same layout as recvCurrencyName: a 4-byte length at offset 0 and the string bytes from
     * offset 4.
     */
    private void recvZelloOptions() {
        String src = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(Utils.ByteaToInt(inBuffer, 0), Integer.SIZE / 8), charsetName);

        Bundle b = new Bundle();
        b.putString("val1", src);
        sendDataHandler(147, b);
    }

    /**
     * sizeInput is the payload length; a 6-byte payload holds only the order id, the enabled flag
     * and the binding byte, so the cancel flag stays false. The seventh byte is read only when the
     * payload is longer.
     */
    private void recvAutoPaymentStatus(int sizeInput) {
        int idOrder =  Utils.ByteaToInt(inBuffer, 0);
        boolean enabled = inBuffer[4] == 1;
        byte paymentCardBinding = inBuffer[5];
        boolean needCancelPayment = false;
        if (6 < sizeInput) {
            needCancelPayment = inBuffer[6] == 1;
        }

        Bundle b = new Bundle();
        b.putInt("val1", idOrder);
        b.putBoolean("val2", enabled);
        b.putByte("val3", paymentCardBinding);
        b.putBoolean("val4", needCancelPayment);

        sendDataHandler(148, b);
    }

    /**
     * Each shift record takes 34 bytes plus its name: id, name length, name, start, finish, a
     * 4-byte float cost, two single bytes, then three more ints. A 5-byte name therefore advances
     * offset by 39.
     */
    private void recvShiftsForSelect(){
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        ShiftList list = new ShiftList(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
              Shift p = new Shift();
              p.shiftID = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              int len = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
              offset += len;
              p.startTime = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.finishTime = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.cost = Utils.ByteaToFloat(inBuffer, offset);
              offset += Float.SIZE / 8;
              p.type = inBuffer[offset];
              offset++;
              p.smenType = inBuffer[offset];
              offset++;
              p.smenLength = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.count = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.status = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              list.add(p);
        }

        Bundle b = new Bundle();
        b.putSerializable("val1", list);
        sendDataHandler(142, b);
    }
    
    /**
     * Each entry is 8 bytes (id then version), so count 2 reads offsets 4 through 11; the list is
     * wrapped with a leading 0 before being passed on.
     */
    private void recvTariffsVersions(){
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        ArrayList<Tariff> list = new ArrayList<Tariff>(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            Tariff p = new Tariff();
            p.id = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            p.version = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            list.add(p);
        }

        PreservingClassTariffs b = new PreservingClassTariffs(0, list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("val1", b);
        sendDataHandler(134, bundle);
    }
    
    /**
     * Layout: id, version, name length, name, then a length-prefixed byte block copied into exec.
     * Both lengths go through checkSize, so the arraycopy cannot run past the payload.
     */
    private void recvGetTariffInfo(){
        int offset = 0;
        Tariff p = new Tariff();
        p.id = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.version = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        int len = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
        offset += len;
        len = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.exec = new byte[checkSize(len, offset)];
        System.arraycopy(inBuffer, offset, p.exec, 0, len);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("val1", p);
        sendDataHandler(135, bundle);
    }
    
    /**
     * Two consecutive ints, status at offset 0 and id at offset 4.
     */
    private void recvTaximeterState(){
        int status = Utils.ByteaToInt(inBuffer, 0);
        int id = Utils.ByteaToInt(inBuffer, Integer.SIZE / 8);
        
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putInt("id", id);
        sendDataHandler(138, bundle);
    }
    
    private void recvTaxophoneOrderTimeBlock(){
        int time = Utils.ByteaToInt(inBuffer, 0);
        
        Bundle bundle = new Bundle();
        bundle.putInt("time", time);
        sendDataHandler(140, bundle);        
    }
    
    /**
     * Only the first byte matters; any value other than 1 is treated as false.
     */
    private void recvShortSourceAddressBeforeAccept(){
        boolean shortLine = inBuffer[0] == 1;
        
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", shortLine);
        sendDataHandler(143, bundle); 
    }
    
    private void recvForbidViewOrderDetailsBeforeAccept(){
        boolean disabled = inBuffer[0] == 1;
        
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", disabled);
        sendDataHandler(144, bundle); 
    }

    /**
     * One flag byte at offset 0 followed by an int at offset 1, so the payload is 5 bytes.
     */
    private void recvDelayedOrderAcceptOptions() {
        boolean showDelayedOrderAcceptButton = inBuffer[0] == 1;
        int maxCreationTimeInHours = Utils.ByteaToInt(inBuffer, Byte.SIZE / 8);

        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", showDelayedOrderAcceptButton);
        bundle.putInt("val2", maxCreationTimeInHours);
        sendDataHandler(145, bundle);
    }
    
    /**
     * Layout: version (4 bytes), presence flag (1 byte), then when present a count at offset 5 and
     * records of id, name length, name, value, duration and a float cost, each taking 20 bytes
     * plus the name.
     */
    private void recvSellPriorityRules(){
        int offset = 0;
        int ver = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        boolean exist = inBuffer[offset] == 1;
        offset += Byte.SIZE / 8;

        // если данные о продаже категорий вообще есть
        if(exist){

            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;

            Priorities p = new Priorities(checkSize(count, offset));

            for(int i = 0; i < count; i++){
                Priority priority = new Priority();
                priority.id = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                int len = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
                offset += len;
                priority.value = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.duration = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.cost = Utils.ByteaToFloat(inBuffer, offset);
                offset += Float.SIZE / 8;
                p.add(priority);
            }

            // The version travels with the decoded list, so the receiver gets the server's version
            // along with the rules.
            p.setVersion(ver);

            Bundle b = new Bundle();
            b.putSerializable("val1", p);
            sendDataHandler(150, b);
        } else if (ver != PriorityManager.getInstance().getVersion()){
             // данных нет, а версия отличается от сохранённой - запрашиваем правила заново
             Network.getInstance().sendSellPriorityRulesReq();
        }
    }
    
    private void recvBuyPriority(){
        // The signed byte is widened to int and narrowed back, so its value reaches the Bundle
        // unchanged.
        int result = inBuffer[0];
        
        Bundle b = new Bundle();
        b.putByte("val1", (byte) result);
        sendDataHandler(151, b);
    }
    
    private void recvDistDetermination(){
        int determination = inBuffer[0];
        
        Bundle b = new Bundle();
        b.putByte("val1", (byte) determination);
        // val2 is always 1 on this path.
        b.putInt("val2", 1);
        sendDataHandler(152, b);
    }

    private void recvRating() {
        // Reads 4 bytes at offset 0 as a float through Utils.ByteaToFloat.
        float rating = Utils.ByteaToFloat(inBuffer, 0);
        Bundle b = new Bundle();
        b.putFloat("val1", rating);
        sendDataHandler(153, b);
    }

    /**
     * Integer.SIZE / Byte.SIZE is 4, the same step as Integer.SIZE / 8 used elsewhere; the string
     * follows its length at offset 4.
     */
    private void recvTaximeterExtraInfo(){
        int readed = 0;
        int size = 0;
        String str;
        size = Utils.ByteaToInt(inBuffer, readed);
        readed += Integer.SIZE / Byte.SIZE;
        str = Utils.ByteaToString(inBuffer, readed, checkSize(size, readed), charsetName);
        Bundle bundle = new Bundle();
        bundle.putString("val1", str);
        sendDataHandler(154, bundle); 
    }
    
    /**
     * Unlike most recv methods, this one sends nothing through sendDataHandler; it stores the
     * result directly in ServerSettings.
     */
    private void recvAvgSpeed() {
        AvgSpeedSettings avgSpeedSettings = new AvgSpeedSettings();
        int offset = 0;

        // Layout: flag byte, default speed, rush hour speed, then a count at offset 9 and 9-byte
        // intervals made of a day byte and two ints; two intervals make 9 + 4 + 18 = 31 bytes.
        avgSpeedSettings.useAutoCalcDriverSourceTime = inBuffer[offset++] == 1;
        avgSpeedSettings.defaultAvgSpeed = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        avgSpeedSettings.rushHourAvgSpeed = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;

        int count = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;

        ArrayList<AvgSpeedInterval> avgSpeedIntervalsDays = new ArrayList<>(checkSize(count, offset));
        for (int i = 0; i < count; ++i) {
            AvgSpeedInterval avgSpeedInterval = new AvgSpeedInterval();
            avgSpeedInterval.dayOfWeek = inBuffer[offset++];
            avgSpeedInterval.startTimeMinuteOfDay = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            avgSpeedInterval.avgSpeed = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;

            avgSpeedIntervalsDays.add(avgSpeedInterval);
        }
        avgSpeedSettings.setAvgSpeedIntervalsDays(avgSpeedIntervalsDays);

        ServerSettings.setAvgSpeedSettings(avgSpeedSettings);
    }
    
    /**
     * Fixed 17-byte layout: request id at 0, success byte at 4, then three floats at 5, 9 and 13.
     * The request id is passed back so the receiver can match the answer to its request.
     */
    private void recvCalculatedRouteFromTM(){
        int offset = 0;
        final int currentRequestId = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        boolean success = inBuffer[offset++] == 1;
        float totalDist = Utils.ByteaToFloat(inBuffer, offset);
        offset += Float.SIZE / Byte.SIZE;
        float distCity = Utils.ByteaToFloat(inBuffer, offset);
        offset += Float.SIZE / Byte.SIZE;
        float distCountry = Utils.ByteaToFloat(inBuffer, offset);
        
        Bundle bundle = new Bundle();
        bundle.putInt("reqId", currentRequestId);
        bundle.putBoolean("success", success);
        bundle.putFloat("totalDist", totalDist);
        bundle.putFloat("cityDist", distCity);
        bundle.putFloat("countryDist", distCountry);
        sendDataHandler(155, bundle);
    }

    /**
     * Each entry carries only start and finish times (8 bytes); other Shift fields keep their
     * defaults.
     */
    private void recvFixedShifts(){
        int offset = 0;
        final int count = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / Byte.SIZE;

        ShiftList shiftList = new ShiftList(checkSize(count, offset));
        for(int i = 0; i < count; ++i){
            Shift s = new Shift();

            s.startTime = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;
            s.finishTime = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;

            shiftList.add(s);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("list", shiftList);
        sendDataHandler(156, bundle);
    }

    /**
     * Same versioned layout as recvSellPriorityRules. Each reason takes 9 bytes plus its name: id,
     * name length, name, and a needComment byte that must be exactly 1 to count as true.
     */
    private void recvRefusalReasons(){
        int offset = 0;
        final int ver = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        boolean exist = inBuffer[offset] == 1;
        offset += Byte.SIZE / 8;

        if(exist) { // Если причины отказа от заказов вообще есть.
            final int count = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;

            RefusalReasons refusalReasons = new RefusalReasons(checkSize(count, offset));

            for(int i = 0; i < count; ++i){
                RefusalReason refusalReason = new RefusalReason();

                refusalReason.id = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / Byte.SIZE;
                int nameSize = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / Byte.SIZE;
                refusalReason.name = Utils.ByteaToString(inBuffer, offset, checkSize(nameSize, offset), charsetName);
                offset += nameSize;
                refusalReason.needComment = inBuffer[offset++] == 1;

                refusalReasons.add(refusalReason);
            }

            refusalReasons.setVersion(ver);

            Bundle b = new Bundle();
            b.putSerializable("val1", refusalReasons);
            sendDataHandler(157, b);
        } else if (ver != RefusalReasonManager.getInstance().getVersion()){
             // данных нет, а версия отличается от сохранённой - запрашиваем причины заново
             Network.getInstance().sendRefusalReasonsReq();
        }
    }

    /**
     * Two ints, the offer phase time at offset 0 and the execution phase time at offset 4.
     */
    private void recvDecisionTimeForOrder(){
        int offset = 0;
        int timeToDecideInOfferPhase = Utils.ByteaToInt(inBuffer, offset);

        offset += Integer.SIZE / 8;
        int timeToDecideInExecutionPhase = Utils.ByteaToInt(inBuffer, offset);

        Bundle bundle = new Bundle();
        bundle.putInt("val1", timeToDecideInOfferPhase);
        bundle.putInt("val2", timeToDecideInExecutionPhase);
        sendDataHandler(158, bundle);
    }

    private void recvClientEmail() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String email = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(size, Integer.SIZE / 8), charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", email);
        sendDataHandler(159, bundle);
    }

    /**
     * Throws IndexOutOfBoundsException unless size bytes fit in inBuffer from offset. With a
     * 100-byte buffer and offset 4, size 96 passes and 97 throws, so a corrupt length stops
     * parsing before any read or allocation.
     */
    private int checkSize(int size, int offset) {
        if (size < 0 || offset < 0 || size > inBuffer.length - offset) {
            throw new IndexOutOfBoundsException("Invalid size " + size + " at offset " + offset);
        }
        return size;
    }

    /**
     * The byte is copied into outBuffer so the MessageBox entry and the queued one-byte message
     * carry the same value under the new id.
     */
    private void writeOneByteCache(byte b) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        outBuffer[0] = b;
        // The pre-increment gives this message the next id, which sendMsgId then follows.
        mMessageBox.push(outBuffer, ++countMsgId, 1);
        writeOneByte(b);
        Network.getInstance().sendMsgId();
    }

    private void writeOneByte(byte b) {
        write(new OutMessage(b));
    }

    private void writeCache(OutMessage msg) {
        writeCache(msg, null);
    }

    /**
     * The id is incremented before the push so that the MessageBox entry, any OrderBox saved with
     * it and the following sendMsgId all refer to the same id.
     */
    private void writeCache(OutMessage msg, OrderBox box) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        countMsgId++;
        mMessageBox.push(msg.getBuffer(), countMsgId, msg.getSize());
        if (box != null) {
            OrderStorage.getInstance().saveOrderBox(countMsgId, box);
            firstConnected = true;
        }
        write(msg);
        Network.getInstance().sendMsgId();
    }

    /**
     * Registers a result listener under the next message id instead of keeping the message bytes,
     * so the message itself is only queued.
     */
    private void writeListener(OutMessage msg, NetworkResultListener listener) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        mMessageBox.push(++countMsgId, listener);
        write(msg);
        Network.getInstance().sendMsgId();
    }

    // сообщение уходит в очередь, отправляет его OutThread
    private void write(OutMessage msg) {
        // Returns at once; the bytes reach the socket only when OutThread takes the message from
        // the queue while connected.
        outMessages.add(msg);
    }

    /**
     * Runs once a minute: when delay statistics are enabled and samples exist, it sends them and
     * resets the counters.
     */
    private class DelayTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (useDelayPingStatistics) {
                if (delayCounterPing.getTotalCount() > 0) {
                    Network.getInstance().sendStatistic(1);
                    delayCounterPing.clearCounters();
                }
            }

            // Removing pending ticks before rescheduling keeps a single pending message, so extra
            // calls do not multiply the timer.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 60000);
        }
    }

    /**
     * Every 3 s, while connected, sends a ping and checks for silence. With a timeout of 30000 ms,
     * data last seen at 100000 and now at 131000, elapsed is 31000, so the connection is dropped
     * and a TimeoutException is logged.
     */
    private class SendPingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isConnectionServer()) {
                Network.getInstance().sendPing();

                long now = SystemClock.uptimeMillis();
                long elapsedTime = now - lastIncomingDataTime;
                if (lastIncomingDataTime != 0 && elapsedTime > socketDisconnectTimeout) {
                    disconnect();
                    Logger.error(new TimeoutException("Disconnect: socket timeout " + elapsedTime));
                }
            }

            resetTimer();

            removeMessages(0);
            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Writer loop over the shared queue: it polls every 100 ms while the queue is empty and every
     * 500 ms while disconnected.
     */
    private class OutThread extends Thread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (outputStream == null || !isConnectionServer()) {
                        outMessages.clear();
                        sleep(500);
                        continue;
                    }
            
                    if (outMessages.isEmpty()) {
                        sleep(100);
                    } else {
                        // The head is written first and removed only after write returns, so a
                        // message stays at the front of the queue until the write completes; on an
                        // exception the whole queue is cleared instead.
                        writeOutMessage(outMessages.getFirst());
                        outMessages.removeFirst();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    outMessages.clear();
                }
            }
        }

        /**
         * Swallows interruption, so interrupting the thread cannot stop the loop.
         */
        private void sleep(int timeoutMillisec) {
            try {
                Thread.sleep(timeoutMillisec);
            } catch (InterruptedException e) {}
        }

        private void writeOutMessage(OutMessage msg) throws IOException {
            outputStream.write(msg.getBuffer(), 0, msg.getSize());
        }
    }

    private class ReadThread extends Thread implements Runnable {
        @SuppressWarnings("InfiniteLoopStatement")
        @Override
        public void run() {
            // Connection loop: each pass connects, runs the session until reading ends or fails,
            // then resets the state and waits 4 s. Together with the 500 ms pre-connect wait,
            // attempts are at least 4.5 s apart.
            while (true) {
                InetSocketAddress addr = null;
                if ("".equals(address) || isStopConnected) {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                try {
                    // An invalid address or port throws here; addr stays null, so the pass skips
                    // connecting and goes straight to the disconnected state and the 4 s wait.
                    addr = new InetSocketAddress(address, port);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                }

                if (addr != null) {
                    try {
                        sleep(500);
                        if (longReconnectPause) {
                            int pauseCount = 20;
                            for (int i = 0; longReconnectPause && i < pauseCount; i++) {
                                sleep(500);
                            }
                        }
                        
                        tcp = new Socket();
                        // socketDisconnectTimeout bounds the connect; a timeout or refusal is
                        // caught by the outer catch without logging.
                        tcp.connect(addr, socketDisconnectTimeout);

                        // The state is set to connected before the streams are assigned; OutThread
                        // also checks that outputStream is not null, so it does not write in
                        // between.
                        setConnectionServerState(Enums.NetworkStateEnum.connected);
                        inputStream = tcp.getInputStream();
                        outputStream = tcp.getOutputStream();
                        
                        try {
                            // The handshake calls run in this fixed order before setDefautData and
                            // readThreadProc, which reads incoming data until the session ends.
                            Network.getInstance().sendVersion();
                            Network.getInstance().sendProtoVersion();
                            Network.getInstance().sendExtraProtoVersion();
                            Network.getInstance().sendDeviceId();
                            Network.getInstance().sendAuth();
                            setDefautData();
                            readThreadProc();
                        } catch (Exception e) {
                            disconnect();
                            Logger.error(e);
                        }
                        tcp.close();
                    } catch (Exception e) {
                    } 
                }

                // Reached after every pass, whether it succeeded or failed; the streams are set to
                // null so OutThread stops writing and discards its queue.
                setConnectionServerState(Enums.NetworkStateEnum.disconected);
                inputStream = null;
                outputStream = null;
                tcp = null;
                delayCounterPing.clearList();
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
