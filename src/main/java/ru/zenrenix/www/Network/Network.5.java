/*
 * Keeps a TCP session with a server by starting a ReadThread, a writer thread that drains the
 * outMessages queue onto outputStream, and two Android Handler loops. One loop sends a one-byte
 * ping every 3 s and drops the link when no data has arrived for longer than
 * socketDisconnectTimeout; the other reports ping statistics every minute. Each send method
 * encodes one action as a binary OutMessage and hands it to write, writeCache or writeOneByte.
 * Messages start with either a one-byte code, or a short type plus a payload size. start must run
 * first, because it stores the service used for resources and launches the loops. Some sends also
 * record state in fields, such as the current order or the last requested parking.
 */
package ru.zenrenix.www.Network;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaximeterState;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;

public class Network {

    /**
     * Socket whose input disconnect shuts down; disconnect ignores any failure, including a null
     * socket.
     */
    private Socket tcp;

    /**
     * Parking id of the last orders request; sendParkingOrdersReq records it only while the extra
     * protocol version is 99 or lower.
     */
    private int lastParkingReq;
    /**
     * Parking id of the last crews-info request, set by sendParkInfoReq.
     */
    private int lastCrewsParkId;
    /**
     * Order last acted on through sendGetOrder or sendConfirmIncomingOrder; it is assigned after
     * the message is queued.
     */
    private OrderListItem currentOrder;
    /**
     * Handler passed to sendClientAbsent, kept after the request is queued.
     */
    private Handler clientAbsentHandler;
    /**
     * Charset used by every writeString call here and by Utils.getStringLength in sendMessage.
     */
    private String charsetName;
    /**
     * Counter that sendMsgId sends as the payload of type 59.
     */
    private int countMsgId;
    /**
     * sendAuth writes this and passHash as two ints after the 0x4 code byte.
     */
    private int login;
    private int passHash;
    /**
     * Set by stop and cleared by start; none of the send methods here read it.
     */
    private boolean isStopConnected;
    private boolean ignoreNextOrderAnotherDriverMsg;
    /**
     * Turns on ping counting in sendPing and the per-minute report in DelayTimerHandler.
     */
    private boolean useDelayPingStatistics;
    /**
     * Counts pings between reports; DelayTimerHandler clears it after each report, so each report
     * covers one 60 s window.
     */
    private DelayCounter delayCounterPing;
    // буфер
    private byte[] inBuffer;
    // текущий номер автомобиля при подключении
    private int carId;
    /**
     * Service parking for orders without a parking; when the object exists, start gives it id -1,
     * a localized name and an empty order array.
     */
    private ParkingItem ordersWOParkParking;
    /**
     * Service parking for free preliminary orders; when the object exists, start gives it id -2, a
     * localized name and an empty order array.
     */
    private ParkingItem freePriorOrdersParking;

    /**
     * Static, so the service from the latest start call is shared by every instance; sendVersion
     * reads app_version from it, so start must run before sendVersion.
     */
    private static TMService tmService;

    /**
     * Self-rescheduling ping loop bound to the Looper of the thread that created it in start. Each
     * tick pings when connected, checks the incoming-data timeout, resets the timer and reposts
     * itself 3 s later.
     */
    private class SendPingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isConnectionServer()) {
                Network.getInstance().sendPing();

                // Time since the last incoming data, in uptime milliseconds. A
                // lastIncomingDataTime of zero means nothing has arrived yet, so no timeout
                // applies. Example: last data at 10000 ms and now 25000 ms gives 15000, which
                // disconnects only if socketDisconnectTimeout is below 15000.
                long timeoutHost = SystemClock.uptimeMillis() - lastIncomingDataTime;
                if (lastIncomingDataTime != 0 && timeoutHost > socketDisconnectTimeout) {
                    disconnect();
                    Logger.error(new TimeoutException("Disconnect: socket timeout " + timeoutHost));
                }
            }

            resetTimer();

            // Removing pending ticks before reposting keeps exactly one tick scheduled, so extra
            // messages sent to this handler cannot multiply the loop.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Minute loop that sends statistic 1 only when counting is on and at least one ping was
     * counted. It then clears the counters, so the next report starts from zero.
     */
    private class DelayTimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (useDelayPingStatistics && delayCounterPing.getTotalCount() > 0) {
                Network.getInstance().sendStatistic(1);
                delayCounterPing.clearCounters();
            }

            removeMessages(0);
            sendEmptyMessageDelayed(0, 60000);
        }
    }

    /**
     * Single consumer of outMessages: it writes messages in queue order, one at a time, straight
     * to outputStream.
     */
    private class OutThread extends Thread implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    // While there is no stream or no server connection, the queue is discarded
                    // every 500 ms. Messages queued while offline are therefore dropped rather
                    // than sent after reconnecting.
                    if (outputStream == null || !isConnectionServer()) {
                        outMessages.clear();
                        sleep(500);
                        continue;
                    } else if (outMessages.isEmpty()) {
                        sleep(100);
                        continue;
                    }

                    // The head is removed only after the write returns. If writing throws, the
                    // catch logs the error and clears the whole queue, including that message.
                    writeOutMessage(outMessages.getFirst());
                    outMessages.removeFirst();
                } catch (Exception e) {
                    Logger.error(e);
                    outMessages.clear();
                }
            }
        }

        /**
         * Interrupts are swallowed, so the loop keeps running after one.
         */
        private void sleep(int millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ignored) {

            }
        }

        private void writeOutMessage(OutMessage outMessage) throws IOException {
            outputStream.write(outMessage.getBuffer(), 0, outMessage.getSize());
        }
    }


    /**
     * Stores the service and clears the stop flag on every call. It creates the threads, handlers
     * and service parkings only when Core reports a second start, then clears that flag so later
     * calls start no duplicates. The handlers are built here, so they run on the calling thread's
     * Looper, which that thread must have.
     */
    public void start(TMService service) {
        tmService = service;
        Preferences.connect();
        isStopConnected = false;

        if (Core.getSecondStart()) {
            Core.setSecondStart(false);

            Thread thread = new ReadThread();
            thread.setName("networkInThread");
            thread.start();

            Thread thread2 = new OutThread();
            thread2.setName("networkOutThread");
            thread2.start();

            SendPingHandler handler = new SendPingHandler();
            // First ping after 5 s; SendPingHandler then repeats every 3 s.
            handler.sendEmptyMessageDelayed(0, 5000);

            DelayTimerHandler delayTimerHandler = new DelayTimerHandler();
            // First statistics report after 60 s, then every 60 s.
            delayTimerHandler.sendEmptyMessageDelayed(0, 60000);

            // служебные стоянки: заказы без стоянки и свободные предварительные
            if (ordersWOParkParking != null) {
                ordersWOParkParking.id = -1;
                ordersWOParkParking.name = Core.getString(R.string.s_no_parks);
                ordersWOParkParking.orders = new ParkingOrder[0];
            }
            if (freePriorOrdersParking != null) {
                freePriorOrdersParking.id = -2;
                freePriorOrdersParking.name = Core.getString(R.string.s_free_prior);
                freePriorOrdersParking.orders = new ParkingOrder[0];
            }
        }
    }

    public void stop() {
        isStopConnected = true;
    }

    /**
     * shutdownInput makes reads on the socket see end of stream. Any exception, such as a missing
     * socket, is ignored, and recvCacheListener still runs.
     */
    public void disconnect() {
        Logger.debug("disconnect");
        try {
            tcp.shutdownInput();
        } catch (Exception e) {

        }
        recvCacheListener();
    }

    /**
     * Grows inBuffer and keeps its existing bytes; it never shrinks. Example: a 1024-byte buffer
     * asked for 4096 becomes a new 4096-byte array with the first 1024 bytes copied, while a
     * request for 512 leaves it unchanged.
     */
    private void adjustInBuffer(int bufferSize) {
        if (inBuffer.length < bufferSize) {
            byte[] bufferCopy = new byte[bufferSize];
            System.arraycopy(inBuffer, 0, bufferCopy, 0, inBuffer.length);
            inBuffer = bufferCopy;
        }
    }

    /**
     * The ping is counted before writing, so a failed write still counts. All exceptions are
     * ignored, so the ping timer keeps running.
     */
    private void sendPing() {
        try {
            if (useDelayPingStatistics && delayCounterPing != null) {
                delayCounterPing.addMsg(1);
            }
            writeOneByte((byte) 1);
        } catch (Exception ignored) {
        }
    }


    /**
     * Replays stored order boxes whose message id OrderStorage does not already know. A border
     * order is sent as a start followed by its termination; any other order is sent as a
     * termination only. A null or empty list sends nothing.
     */
    private void sendSavedOrders() {
        ArrayList<OrderBox> borderOrderBoxes;

        borderOrderBoxes = OrderStorage.getInstance().loadOrderBoxes();
        if (borderOrderBoxes != null && borderOrderBoxes.size() > 0) {
            for (int cnt = 0; cnt < borderOrderBoxes.size(); cnt++) {

                if (!OrderStorage.getInstance().msgIdExists(borderOrderBoxes.get(cnt).getOrderMsgId())) {
                    if (borderOrderBoxes.get(cnt).isBorder()) {
                        getInstance().sendStartBorderOrder(borderOrderBoxes.get(cnt).getBorderTariffType(),
                                borderOrderBoxes.get(cnt).getTariffId(), borderOrderBoxes.get(cnt).getStartTime());
                        getInstance().sendTerminateBorder(borderOrderBoxes.get(cnt));
                    } else {
                        getInstance().sendTerminateOrder(borderOrderBoxes.get(cnt));
                    }
                }
            }
        }
    }

    private void sendMsgId() {
        OutMessage m = new OutMessage((short) 59, 4);
        m.writeInt(countMsgId);

        write(m);
    }

    /**
     * Seven bytes: code 0, bytes 3 and 0, then the app_version string converted to an int by
     * Utils.stringVersionToHex.
     */
    private void sendVersion() {
        String tmv = tmService.getString(R.string.app_version);
        OutMessage m = new OutMessage(7);
        m.writeByte((byte) 0);
        m.writeByte((byte) 3);
        m.writeByte((byte) 0);
        m.writeInt(Utils.stringVersionToHex(tmv));

        write(m);
    }

    /**
     * Three bytes: code 5 followed by the short 768.
     */
    private void sendProtoVersion() {
        OutMessage m = new OutMessage(3);
        m.writeByte((byte) 5);
        m.writeShort((short) 768);

        write(m);
    }

    /**
     * Type 1 whose 4-byte payload is the extra protocol number 173.
     */
    private void sendExtraProtoVersion() {
        OutMessage m = new OutMessage((short) 1, 4);

        m.writeInt(173);

        write(m);
    }

    /**
     * When carId is non-zero, a type 72 message carrying it is queued ahead of the credentials; a
     * zero carId sends the credentials only.
     */
    private void sendAuth() {
        if (carId != 0) {
            OutMessage m = new OutMessage((short) 72, 4);
            m.writeInt(carId);
            write(m);
        }

        // Nine bytes: code 0x4, login, passHash.
        OutMessage out = new OutMessage(9);
        out.writeByte((byte) 0x4);
        out.writeInt(login);
        out.writeInt(passHash);

        write(out);
    }

    /**
     * These dictionary requests carry only a type and an empty payload.
     */
    private void sendMarketsReq() {
        writeCache(new OutMessage((short) 106, 0));
    }

    private void sendMarketTariffsReq() {
        writeCache(new OutMessage((short) 89, 0));
    }

    private void sendZonesReq() {
        writeCache(new OutMessage((short) 91, 0));
    }

    private void sendZonePathsReq() {
        writeCache(new OutMessage((short) 92, 0));
    }

    private void sendOrderParamsReq() {
        writeCache(new OutMessage((short) 101, 0));
    }

    private void sendCrewStatesReq() {
        write(new OutMessage((short) 30, 0));
    }

    public void sendGetOrderInQueue(int orderID) {
        OutMessage m = new OutMessage((short) 86, 4);
        m.writeInt(orderID);
        writeCache(m);
    }

    public void sendBalanceReq() {
        writeOneByteCache((byte) 0x19);
    }

    public void sendParkingRegister(int parkID) {
        // The one-argument OutMessage size equals the bytes written: one code byte plus a 4-byte
        // int gives 5. The stored parking position is reset to -1 before the request is queued.
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0x9);
        m.writeInt(parkID);
        Core.getInstance().myParkingPosition = -1;
        writeCache(m);
    }

    public void sendParkInfoReq(int parkID) {
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0x8);
        m.writeInt(parkID);
        lastCrewsParkId = parkID;
        writeCache(m);
    }

    public void sendParkingOrdersReq(int parkID) {
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0xa);
        m.writeInt(parkID);
        // lastParkingReq is recorded only for extra protocol 99 or lower, and this request goes
        // through write rather than writeCache.
        if (ServerSettings.getExtraProtoVersion() <= 99) {
            lastParkingReq = parkID;
        }
        write(m);
    }

    public void sendSetCrewState(int stateId) {
        OutMessage m = new OutMessage((short) 31, 4);
        m.writeInt(stateId);
        writeCache(m);
    }

    public void sendGetOrder(OrderListItem order, byte action) {
        // Six bytes: code 0x0b, order id, action byte.
        OutMessage out = new OutMessage(6);
        out.writeByte((byte) 0x0b);
        out.writeInt(order.id);
        out.writeByte(action);

        writeCache(out);
        currentOrder = order;
    }

    public void sendGetPreOrder(int orderId) {
        OutMessage out = new OutMessage(5);
        out.writeByte((byte) 0x18);
        out.writeInt(orderId);
        writeCache(out);
        ignoreNextOrderAnotherDriverMsg = true;
    }

    public void sendConfirmIncomingOrder(OrderListItem order, byte action) {
        // Same six bytes as sendGetOrder, but the action byte comes before the order id.
        OutMessage out = new OutMessage(6);
        out.writeByte((byte) 0x15);
        out.writeByte(action);
        out.writeInt(order.id);
        writeCache(out);
        currentOrder = order;
    }

    // нажатие на кнопку "На месте"
    public void sendAtPlace() {
        writeOneByteCache((byte) 0x1c);
    }

    // отмена заказа водителем

    public void sendCancelOrder(boolean uniMsg, int reasonID, int resultReasonID, String resultReasonText) {
        // byteCount  - общее кол - во байт в сообщении
        // idDataSize - кол - во байт данных причины отмены
        int byteCount = 0, idDataSize = 0;
        // байты причины отмены
        if ((resultReasonID > 0)) {
            // размер хранения
            idDataSize = (!resultReasonText.equals("")) ? 4 + 4 + resultReasonText.length() : 4;
            // добав размер заголовка uniMsg
            byteCount = 7 + idDataSize;
        }

        // ID msg
        if (uniMsg) {
            byteCount += 11;
        } else {
            byteCount += 5;
        }

        // The size is summed before writing. The optional reason block costs a 7-byte head plus
        // its data: 4 for the id, plus 4 and the text length when text is present. The cancel part
        // costs 11 as a head plus int, or 5 as a code byte plus int. Example: resultReasonID 5,
        // text "abc" and uniMsg true give idDataSize 11 and byteCount 18 + 11 = 29. When
        // resultReasonID is above zero, resultReasonText must be non-null, because it is compared
        // with "".
        OutMessage out = new OutMessage(byteCount);

        // The reason block, type 235, comes before the cancellation itself in the same buffer.
        if ((resultReasonID > 0)) {

            out.prepareUniMsgHead((short) 235, idDataSize);
            out.writeInt(resultReasonID);
            if (!resultReasonText.equals("")) {
                out.writeInt(resultReasonText.length());
                out.writeString(resultReasonText, charsetName);
            }
        }

        // другой тип сообщения
        if (uniMsg) {
            out.prepareUniMsgHead((short) 43, 4);
        } else {
            out.writeByte((byte) 0xc);
        }
        out.writeInt(reasonID);
        writeCache(out);
    }

    // нажатие на кнопку "Клиент отсутствует"
    public void sendClientAbsent(Handler h) {
        // The handler is stored after the one-byte request is queued.
        writeOneByteCache((byte) 0x20);
        clientAbsentHandler = h;
    }

    // нажатие на кнопку "В салоне"
    public void sendInside() {
        writeOneByteCache((byte) 0x1d);
    }

    // отправка состояния счетчика
    public void sendTaximeterState(TaximeterState state) {
        // Type 9 with one byte: 1 while the taximeter is started, 0 otherwise.
        OutMessage out = new OutMessage((short) 9, 1);
        out.writeByte((state.isStarted()) ? (byte) 1 : (byte) 0);
        writeCache(out);
    }

    /**
     * The address is sent first when identification by coordinates is on. From extra protocol 91,
     * each payment goes as a separate message; otherwise sendCashlessPayment writes the payments
     * into out. out starts empty and is then sized and filled with several blocks in one buffer.
     */
    public void sendTerminateOrder(OrderBox orderBox) {

        if (ServerSettings.isIdentifyAddressOnCoords()) {
            sendOrderAddress(orderBox);
        }

        OutMessage out = new OutMessage(0);
        if (ServerSettings.getExtraProtoVersion() >= 91) {
            for (PaymentInfo paymentInfo : orderBox.getCashlessPayment()) {
                sendPaymentInfo(orderBox.getOrderId(), paymentInfo);
            }
        } else {
            sendCashlessPayment(out, orderBox.getOrderId(), orderBox.getCashlessPayment());
        }

        // для расширенной информации
        int tmpShort1 = 82, tmpShort2 = 55;

        // Capacity estimate: 82 fixed bytes, plus 15 and the log length when a log exists, plus
        // 55, 15 and the bill-extra length. Example: a 100-character log and a 20-character bill
        // extra give 197 + 90 = 287.
        if (orderBox.getTaximeterLog().length() > 0) {
            tmpShort1 += 15 + orderBox.getTaximeterLog().length();
        }

        tmpShort2 += 15 + orderBox.getOrderBillExtra().length();

        out.adjustOutBuffer(tmpShort1 + tmpShort2);

        out.prepareUniMsgHead((short) 109, 4 * 6);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getCashSum());
        out.writeFloat((float) orderBox.getCashlessSum());
        out.writeFloat((float) orderBox.getBonusSum());
        out.writeFloat((float) orderBox.getBankCardSum());
        out.writeFloat((float) orderBox.getSum());

        out.prepareUniMsgHead((short) 238, 4 * 2);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getCostForDriver());

        // тариф
        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(orderBox.getTariffId());

        // время окончания
        out.prepareUniMsgHead((short) 103, 4 * 2);
        // Start time 0, then the finish time in Unix seconds.
        out.writeInt(0);
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getFinishTime())));

        // завершение заказа
        out.writeByte((byte) 14);

        // Completion record after code 14: the total sum, or -1 when only the operator sum is
        // used, then a success byte and the order id.
        if (orderBox.getUseOnlyOperSum()) {
            out.writeFloat((float) -1);
        } else {
            out.writeFloat((float) orderBox.getTotalSum());
        }

        out.writeByte((byte) (orderBox.getOrderSuccess() ? 1 : 0));
        out.writeInt(orderBox.getOrderId());

        // The log block, type 216, is written only for a non-empty log, matching the size
        // estimate. The bill-extra block, type 65, is written even when empty.
        if (orderBox.getTaximeterLog().length() > 0) {
            // лог таксометра
            out.prepareUniMsgHead((short) 216, 4 * 2 + orderBox.getTaximeterLog().length());
            out.writeInt(orderBox.getOrderId());
            out.writeInt(orderBox.getTaximeterLog().length());
            out.writeString(orderBox.getTaximeterLog(), charsetName);
        }

        out.prepareUniMsgHead((short) 65, 4 * 2 + orderBox.getOrderBillExtra().length());
        out.writeInt(orderBox.getOrderId());
        out.writeInt(orderBox.getOrderBillExtra().length());
        out.writeString(orderBox.getOrderBillExtra(), charsetName);

        // данные о поездке
        out.prepareUniMsgHead((short) 6, (3 * 16));
        // Trip block of 48 bytes: order id, distance, five zero floats, trip time and four zero
        // ints (4+4+20+4+16).
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getOrderTripDistance()); // общая дистанция

        for (int cnt = 0; cnt < 5; cnt++) {
            out.writeFloat((float) 0);
        }

        out.writeInt((int) orderBox.getOrderTripTime()); // общее время

        for (int cnt = 0; cnt < 4; cnt++) {
            out.writeInt((int) 0);
        }
        writeCache(out, orderBox);
    }

    // -=При старте бордюрного заказа=-
    public void sendStartBorderOrder(final int borderTariffType, final int tariffLocalId,
                                     final long startTime) {

        // 36 bytes in all. The two typed blocks take 7+8 and 7+4, which is 26. Code 41, flag 0,
        // tariff type and a zero float take 10. The time block holds the start time and then 0;
        // sendTerminateBorder sends flag 1.
        OutMessage out = new OutMessage(36);

        out.prepareUniMsgHead((short) 103, 4 * 2);
        out.writeInt((int) Utils.date2UnixTime(new Date(startTime)));
        out.writeInt((int) 0);

        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(tariffLocalId);

        // настройки заказа
        out.writeByte((byte) 41);
        out.writeByte((byte) 0x00);
        out.writeInt(borderTariffType);

        out.writeFloat((float) 0.0000f);
        writeCache(out);
    }

    // -=При окончании работы бордюрного счётчика=-
    public void sendTerminateBorder(OrderBox orderBox) {
        // Mirrors sendTerminateOrder, but the payment, log, bill-extra and trip blocks use -1 in
        // place of an order id. It also adds a type 17 success block, so its base estimate is 90,
        // which is 8 more than 82 and matches that 7+1-byte block.
        if (ServerSettings.isIdentifyAddressOnCoordsForBorder()) {
            sendOrderAddress(orderBox);
        }

        OutMessage out = new OutMessage(0);
        if (ServerSettings.getExtraProtoVersion() >= 91) {
            for (PaymentInfo paymentInfo : orderBox.getCashlessPayment()) {
                sendPaymentInfo(-1, paymentInfo);
            }
        } else {
            sendCashlessPayment(out, -1, orderBox.getCashlessPayment());
        }

        // для расширенной информации
        int tmpShort1 = 90, tmpShort2 = 55;

        if (orderBox.getTaximeterLog().length() > 0) {
            tmpShort1 += 15 + orderBox.getTaximeterLog().length();
        }

        tmpShort2 += 15 + orderBox.getOrderBillExtra().length();
        out.adjustOutBuffer(tmpShort1 + tmpShort2);

        out.prepareUniMsgHead((short) 109, 4 * 6);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getCashSum());
        out.writeFloat((float) orderBox.getCashlessSum());
        out.writeFloat((float) orderBox.getBonusSum());
        out.writeFloat((float) orderBox.getBankCardSum());
        out.writeFloat((float) orderBox.getSum());

        out.prepareUniMsgHead((short) 238, 4 * 2);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getCostForDriver());

        // тариф
        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(orderBox.getTariffId());

        //общие данные
        out.prepareUniMsgHead((short) 17, 1);
        out.writeByte((byte) (orderBox.getOrderSuccess() ? 1 : 0));

        // время начала и окончания
        out.prepareUniMsgHead((short) 103, 4 * 2);
        // Both the start and the finish time are sent, as Unix seconds.
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getStartTime())));
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getFinishTime())));

        // настройки заказа
        out.writeByte((byte) 41);
        // Flag 1 ends the border counter and pairs with flag 0 in sendStartBorderOrder; the border
        // tariff type and total sum follow.
        out.writeByte((byte) 0x01);
        out.writeInt(orderBox.getBorderTariffType());
        out.writeFloat((float) orderBox.getTotalSum());

        if (orderBox.getTaximeterLog().length() > 0) {
            // лог таксометра
            out.prepareUniMsgHead((short) 216, 4 * 2 + orderBox.getTaximeterLog().length());
            out.writeInt(-1);
            out.writeInt(orderBox.getTaximeterLog().length());
            out.writeString(orderBox.getTaximeterLog(), charsetName);
        }

        out.prepareUniMsgHead((short) 65, 4 * 2 + orderBox.getOrderBillExtra().length());
        out.writeInt(-1);
        out.writeInt(orderBox.getOrderBillExtra().length());
        out.writeString(orderBox.getOrderBillExtra(), charsetName);

        // данные о поездке
        out.prepareUniMsgHead((short) 6, (3 * 16));
        out.writeInt(-1); // у бордюрного заказа нет ID
        out.writeFloat((float) orderBox.getOrderTripDistance());

        for (int cnt = 0; cnt < 5; cnt++) {
            out.writeFloat((float) 0);
        }

        out.writeInt((int) orderBox.getOrderTripTime());

        for (int cnt = 0; cnt < 4; cnt++) {
            out.writeInt((int) 0);
        }
        writeCache(out, orderBox);
    }

    // отправка на сервер адресов заказа

    private void sendOrderAddress(OrderBox orderBox) {
        // Payload: A and B each as name length, name, and lat and lon floats; then the stop count,
        // and for each stop its name length, name, lat, lon and time in Unix seconds. The size
        // grows with every name length, and all points and names must be non-null.
        RoutePoint tmpRP;

        int valueDataSize = 4;
        RoutePoint myptA = orderBox.getSource(), myptB = orderBox.getDestination();
        RoutePoints myPostRP = orderBox.getStops();

        for (int cnt = 0; cnt < myPostRP.size(); cnt++) {
            tmpRP = myPostRP.get(cnt);
            valueDataSize += 4 + tmpRP.name.length() + 4 * 4;
        }
        valueDataSize = 4 + myptA.name.length() + 4 + 4 + 4 + myptB.name.length() + 4 + 4 + valueDataSize;

        OutMessage out = new OutMessage((short) 170, valueDataSize);

        // точка А
        out.writeInt(myptA.name.length());
        out.writeString(myptA.name, charsetName);
        out.writeFloat((float) myptA.lat);
        out.writeFloat((float) myptA.lon);

        // точка Б
        out.writeInt(myptB.name.length());
        out.writeString(myptB.name, charsetName);
        out.writeFloat((float) myptB.lat);
        out.writeFloat((float) myptB.lon);

        // количество промежуточных точек
        out.writeInt(myPostRP.size());
        for (int cnt = 0; cnt < myPostRP.size(); cnt++) {
            tmpRP = myPostRP.get(cnt);
            // название промежуточной точки
            out.writeInt(tmpRP.name.length());
            out.writeString(tmpRP.name, charsetName);
            out.writeFloat((float) tmpRP.lat);
            // долгота промежуточной точки
            out.writeFloat((float) tmpRP.lon);
            out.writeInt(Utils.date2UnixTime(new Date(tmpRP.time)));
        }

        writeCache(out);
    }

    // чат.

    public void sendMessage(String author, String io) {
        // Joins author and text with a colon. The length is measured in charsetName bytes by
        // Utils.getStringLength, and the 3 extra bytes are the code 0xf and the short length.
        // Example: author "a" and text "b" give "a:b", which is a 6-byte message in a one-byte
        // charset.
        String msg = new StringBuilder(author).append(":").append(io).toString();
        OutMessage out = new OutMessage(Utils.getStringLength(msg, charsetName) + 3);
        out.writeByte((byte) 0xf);
        out.writeShort((short) Utils.getStringLength(msg, charsetName));
        out.writeString(msg, charsetName);
        writeCache(out);
    }

    private void sendNewsListReq() {
        write(new OutMessage((short) 52, 0));
    }

    public void sendNewsItemReq(int newsId) {
        OutMessage m = new OutMessage((short) 53, 4);
        m.writeInt(newsId);
        writeCache(m);
    }

    public void sendShiftPlanReq(int cityID) {
        OutMessage m = new OutMessage((short) 13, 4);
        m.writeInt(cityID);
        writeCache(m);
    }

    public void sendBuyShift(int shiftID) {
        OutMessage m = new OutMessage((short) 0x0e, 0x4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    public void sendShiftHistReq(int page) {
        // page is narrowed to a byte, so only its low 8 bits are sent.
        OutMessage m = new OutMessage((short) 0x0f, 1);
        m.writeByte((byte) page);
        writeCache(m);
    }

    public void sendSellShift(int shiftID) {
        OutMessage m = new OutMessage((short) 0x10, 0x4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    // выбор смены / начало смены

    public void startOrSelectShift() {
        // Fixed shifts take precedence and start shift 0. Otherwise, selectable shifts request the
        // list (type 192). Otherwise, the driver simply goes online with byte 0x10.
        if (ServerSettings.isUseFixedShifts()) {
            sendStartShift(0);
        } else if (ServerSettings.isUseShiftsForSelect()) {
            sendShiftForSelect();
        } else {
            sendOnLine();
        }
    }

    public void sendStartShift(int shiftID) {
        OutMessage m = new OutMessage((short) 191, 4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    private void sendShiftForSelect() {
        writeCache(new OutMessage((short) 192, 0));
    }

    private void sendOnLine() {
        // Going online and offline (0x11) use writeOneByte, not the cache variants used by most
        // requests.
        writeOneByte((byte) 0x10);
    }

    public void sendOffLine() {
        writeOneByte((byte) 0x11);
    }

    // история заказов

    public void sendOrdersHistoryReq(int page) {
        OutMessage m = new OutMessage((short) 0x29, 0x4);
        m.writeInt(page);
        writeCache(m);
    }

    private void sendMsgTemplateReq() {
        write(new OutMessage((short) 45, 0));
    }

    public void sendServerTimeReq() {
        write(new OutMessage((short) 66, 0));
    }

    // нажатие на тревожную кнопку
    public void sendAlarm() {
        writeOneByteCache((byte) 0x1a);
    }

    private void sendDriverReleasePlaceAndTime(TMDriverClasses.DriverRelease tmp) {
        try {
            // A failure while building or queuing is logged and ends the connection through
            // disconnect.
            OutMessage out = new OutMessage((short) 95, 8);

            out.writeInt(tmp.parkId);
            out.writeInt((int) Utils.date2UnixTime(new Date(tmp.time)));

            writeCache(out);
        } catch (Exception e) {
            Logger.error(e);
            disconnect();
        }
    }

    // запрос подключения клиента-водителя
    public void sendConnectClientAndDriver(int orderID) {
        // Goes through write directly instead of writeCache.
        OutMessage out = new OutMessage((short) 116, 4);
        out.writeInt(orderID);
        write(out);
    }

}
