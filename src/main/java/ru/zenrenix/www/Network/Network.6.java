/*
 * Builds the client's outgoing binary protocol messages and parses several incoming ones for a
 * taxi driver's connection to a dispatch server. Each send method first works out the exact
 * payload size, creates an OutMessage of that size with a short type code, writes fields in a
 * fixed order, and hands it to write, writeCache or writeListener. Receive methods decode the
 * payload held in inBuffer at fixed offsets, store results in fields or settings, and report to
 * the UI by a numeric code through sendDataHandler. recvProperties is the handshake step: it reads
 * the server's settings straight from the stream, answers, resends messages held in mMessageBox
 * and starts the follow-up requests. Sizes, field order and type codes must match the server byte
 * for byte.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.SoundStorage;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.fcm.FCMManager;
import ru.zenrenix.www.interfaces.NetworkResultListener;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.MessageBox;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;

public class Network {
    /**
     * Round-trip delay statistics; sendStatistic reads its total average and count.
     */
    private DelayCounter delayCounterPing;
    /**
     * Gate for sendGPS and sendSpeedAndTime: while false, both return without sending anything.
     */
    private boolean extraServerTimeReceived;
    /**
     * Filled in place by recvFreeOrdersNotifyOptions, so it must be created before that message
     * arrives.
     */
    private TMDriverClasses.NotifyFreeOrdersOptions notifyFreeOrdersOptions;
    /**
     * Payload of the message being parsed; recvProperties also reuses it as a scratch buffer for
     * stream reads.
     */
    private byte[] inBuffer;

    /**
     * Charset for every string written or decoded here; it must match the server.
     */
    private String charsetName;

    /**
     * Cleared by recvGetMarketOrderReqSent.
     */
    private OrderListItem currentOrder;


    /**
     * Replaced as a whole only after recvCrewStates has parsed every state, so a rejected message
     * leaves the old list in place.
     */
    private ArrayList<CrewState> crewStates;
    private City marketCity;
    /**
     * Static, shared by every Network instance; sendDeviceId and recvProperties use it.
     */
    private static TMService tmService;
    private MessageBox mMessageBox;
    /**
     * Static, so the saved-order upload in recvProperties runs once per process, not once per
     * instance.
     */
    private static boolean firstConnected = true;




    /*Шлет безналичные оплаты*/
    private void sendCashlessPayment(OutMessage outMessage, int orderId, ArrayList<PaymentInfo> paymentInfos) {
        // A null or empty list sends nothing.
        if (paymentInfos == null || paymentInfos.isEmpty())
            return;


        // Starts at 4 bytes for orderId; the next 4 bytes are for the item count.
        int size = 4;

        // -1 means no order; it goes on the wire as 0.
        if (orderId == -1) {
            orderId = 0;
        }

        try {
            size += 4;
            int itemsCount = paymentInfos.size();

            for (int i = 0; i < itemsCount; i++) {
                size += 4; // float amount
                size += 4; // paymentPan length
                size += paymentInfos.get(i).pan.length(); // paymentPan
                size += 4; // payment length
                // The extra 4 bytes are the int date written after each payment string.
                size += paymentInfos.get(i).payment.length() + 4; // payment + int date
            }
            // The buffer also holds the 7-byte header that prepareUniMsgHead writes, so it needs
            // size + 7 bytes; the header carries only the payload size.
            outMessage.adjustOutBuffer(size + 7); //добавляем размер хедера
            outMessage.prepareUniMsgHead((short) 105, size);
            outMessage.writeInt(orderId);
            outMessage.writeInt(itemsCount);
            for (int i = 0; i < itemsCount; i++) {
                outMessage.writeFloat(paymentInfos.get(i).amount);
                outMessage.writeInt(paymentInfos.get(i).pan.length());
                // String lengths come from String.length(), so they count bytes only when
                // charsetName encodes each character in one byte.
                outMessage.writeString(paymentInfos.get(i).pan, charsetName);
                outMessage.writeInt(paymentInfos.get(i).payment.length());
                outMessage.writeString(paymentInfos.get(i).payment, charsetName);
                Date date = new Date();
                // getTimezoneOffset() is in minutes, UTC minus local, so this adds the local
                // offset in seconds; with UTC+3 it is -180, so 10800 is added to the date.
                int logTime = paymentInfos.get(i).date - date.getTimezoneOffset() * 60;
                outMessage.writeInt(logTime);
            }
        } catch (Exception e) {
            // Any failure while filling the buffer ends the connection through disconnect().
            Logger.error(e);
            disconnect();
        }
    }


    public void sendPaymentInfo(int orderId, PaymentInfo paymentInfo) {
        if (paymentInfo == null)
            return;

        // -1 means no order; it goes on the wire as 0.
        if (orderId == -1)
            orderId = 0;


        // orderId int, kind byte and amount float; each later pair of lines adds a 4-byte length
        // prefix plus that string's length.
        int sz = 4 + 1 + 4;
        sz += 4;
        sz += paymentInfo.pan.length();

        sz += 4;
        sz += paymentInfo.payment.length();

        // This line covers the date int; the next one starts the phone's length prefix.
        sz += 4;
        sz += 4;
        sz += paymentInfo.phone.length();

        // This line covers currency; the next two cover an always-empty string and its prefix, and
        // the last one covers paySystemType.
        sz += 4;
        sz += 4;
        sz += "".length();
        sz += 4;
        OutMessage outMsg = new OutMessage((short) 133, sz);


        outMsg.writeInt(orderId);
        outMsg.writeByte(paymentInfo.kind);
        outMsg.writeFloat(paymentInfo.amount);
        outMsg.writeInt(paymentInfo.pan.length());
        outMsg.writeString(paymentInfo.pan, charsetName);

        outMsg.writeInt(paymentInfo.payment.length());
        outMsg.writeString(paymentInfo.payment, charsetName);
        Date date = new Date();

        // Same local-time shift as in sendCashlessPayment: getTimezoneOffset() minutes times 60,
        // subtracted.
        int logTime = paymentInfo.date - date.getTimezoneOffset() * 60;
        outMsg.writeInt(logTime);
        outMsg.writeInt(paymentInfo.phone.length());
        outMsg.writeString(paymentInfo.phone, charsetName);
        outMsg.writeInt(paymentInfo.currency);

        // An empty string field with a zero length prefix holds its slot in the layout.
        outMsg.writeInt("".length());
        outMsg.writeString("", charsetName);
        outMsg.writeInt(paymentInfo.paySystemType);

        write(outMsg);
    }



    //запросить новые звуки оповещения
    public void sendReqSounds(ArrayList<SoundStorage.Sound> newSounds) {
        // A null list throws inside the try and is only logged, so nothing is sent.
        try {
            int soundListSize = newSounds.size();
            // 4 bytes for the count plus 4 per sound id; 3 sounds give a 16-byte payload.
            OutMessage outMessage = new OutMessage((short) 119, 4 + soundListSize * 4);
            outMessage.writeInt(soundListSize);

            for (int i = 0; i < soundListSize; i++) {
                outMessage.writeInt(newSounds.get(i).id);
            }

            write(outMessage);
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    //получить правила проигрывания звуков
    private void sendSoundPlayRuleListReq() {
        // Request with an empty payload.
        write(new OutMessage((short) 120, 0));
    }

    private void sendStatistic(int statisticId) {
        // Only statistic id 1 is known; any other id sends nothing.
        if (statisticId == 1) {
            // Three ints: the id, then the total average delay and the total count from
            // delayCounterPing.
            OutMessage outMessage = new OutMessage((short) 124, 4 * 3);
            outMessage.writeInt(1);
            outMessage.writeInt(delayCounterPing.getTotalAVG());
            outMessage.writeInt(delayCounterPing.getTotalCount());
            write(outMessage);
        }
    }

    public void sendOrderFilters(ArrayList<OrderFilter> filters) {
        // A null list sends nothing; an empty list sends a count of 0.
        if (filters == null)
            return;

        int filterCount = 0;
        int sz = 4;
        // Only filters with use set are counted and sized, matching the write loop below that
        // skips the rest.
        for (OrderFilter inFilter : filters)
            if (inFilter.use) {
                ++filterCount;
                sz += 4 + 1; // int type, byte use.

                int valuesSize = 0;
                for (String val : inFilter.values)
                    valuesSize += (valuesSize > 0 ? 1 : 0) + val.length();
                // 4 more bytes for the length prefix of the joined string.
                valuesSize += 4;

                sz += valuesSize;
            }
        OutMessage outMsg = new OutMessage((short) 125, sz);
        outMsg.writeInt(filterCount);

        for (OrderFilter inFilter : filters) {
            if (!inFilter.use) {
                continue;
            }
            outMsg.writeInt(inFilter.type);
            // Always 1 here, because unused filters were skipped above.
            byte i = (byte) (inFilter.use ? 0x1 : 0x0);
            outMsg.writeByte(i);
            StringBuilder valuesBuffer = new StringBuilder();
            for (String val : inFilter.values) {
                valuesBuffer.append(valuesBuffer.length() > 0 ? "," : "");
                valuesBuffer.append(val);
            }
            outMsg.writeInt(valuesBuffer.toString().length());
            outMsg.writeString(valuesBuffer.toString(), charsetName);
        }
        write(outMsg);
    }

    public void sendDistribOrdersParams(ArrayList<DistribOrdersParam> distribOrdersParams) {
        // A null list sends nothing.
        if (distribOrdersParams == null)
            return;

        // Unlike sendOrderFilters, every parameter is counted and written, with its use flag.
        int sz =  4;
        for (DistribOrdersParam distribOrdersParam : distribOrdersParams) {
            sz += 4 + 1; // int type, byte use.

            int valuesSize = 0;
            for (String val : distribOrdersParam.values)
                valuesSize += (valuesSize > 0 ? 1 : 0) + val.length();
            valuesSize += 4;

            sz += valuesSize;
        }

        OutMessage outMessage = new OutMessage((short) 143, sz);

        outMessage.writeInt(distribOrdersParams.size());

        for (DistribOrdersParam param : distribOrdersParams) {
            outMessage.writeInt(param.type);
            outMessage.writeByte((byte) (param.use ? 1 : 0));

            StringBuilder valuesBuffer = new StringBuilder();
            for (String val : param.values) {
                valuesBuffer.append(valuesBuffer.length() > 0 ? "," : "");
                valuesBuffer.append(val);
            }
            outMessage.writeInt(valuesBuffer.toString().length());
            outMessage.writeString(valuesBuffer.toString(), charsetName);
        }

        write(outMessage);
    }


    public void sendUseDistribOrdersParams(boolean useDistribOrd, boolean useParkingWithDistrib) {
        int sz = 1 * 2; // two byte
        // Payload of two bytes, one per flag, 1 for true and 0 for false.
        OutMessage outMsg = new OutMessage((short) 153, sz);
        outMsg.writeByte((byte) (useDistribOrd ? 1 : 0));
        outMsg.writeByte((byte) (useParkingWithDistrib ? 1 : 0));
        write(outMsg);
    }

    /*отправить GPS*/
    public void sendGPS(float longitude, float latitude, float speed, byte pointValidity) {
        // Returns without sending until extraServerTimeReceived is set, because the paired speed
        // and time message needs server time.
        if (!extraServerTimeReceived) return;
        // The speed and time message is queued before the coordinates.
        sendSpeedAndTime(speed, pointValidity);

        // No short type code is given; the body starts with its own type byte 31, then two floats,
        // 9 bytes in all.
        OutMessage outMsg = new OutMessage(4 * 2 + 1); // тип сообщения, затем float и float
        byte reqType = (byte) 31;
        outMsg.writeByte(reqType);

        // Latitude goes first although the parameter list has longitude first.
        outMsg.writeFloat(latitude);
        outMsg.writeFloat(longitude);

        writeCache(outMsg);
    }


    public void sendSpeedAndTime(float speed, byte pointValidity) {
        if (!extraServerTimeReceived) return;
        // Uses the server's clock from Core, not the device clock, so the time stays consistent
        // with the server.
        Date curDate = new Date(Core.getServerCurrentTimeMillis());
        OutMessage outMsg = new OutMessage((short) 127, 4 + 4 + 1);
        outMsg.writeFloat(speed);

        long unixTime = Utils.date2UnixTime(curDate);
        // The unix time is cast to a 4-byte int.
        outMsg.writeInt(((int) unixTime));
        outMsg.writeByte(pointValidity);
        writeCache(outMsg);
    }


    public void sendDriverRelease(TMDriverClasses.DriverRelease driverRelease) {
        // Sends two separate messages, address and coordinates first, then place and time.
        sendDriverReleaseAddressCoordsAndTime(driverRelease);
        sendDriverReleasePlaceAndTime(driverRelease);
    }

    private void sendDriverReleaseAddressCoordsAndTime(TMDriverClasses.DriverRelease driverRelease) {
        int stringLenght = driverRelease.routePoint.name.length();
        // The name bytes are counted with String.length(), the same as the written length prefix.
        int fullLength = stringLenght + 4 + 4 + 4; //int длина строки + строка + float + float
        OutMessage outMsg = new OutMessage((short) 141, fullLength);

        outMsg.writeInt(driverRelease.routePoint.name.length());
        outMsg.writeString(driverRelease.routePoint.name, charsetName);
        // Coordinates are narrowed from double to float.
        outMsg.writeFloat((float) driverRelease.routePoint.lat);
        outMsg.writeFloat((float) driverRelease.routePoint.lon);

        writeCache(outMsg);
    }


    /*Вставляет инфу о стоимости заказа*/
    public void sendCalcCompleted(OrderBox orderCalcEndBox) {
        // Four blocks go in one buffer, each with its own 7-byte head, so 28 bytes of heads are
        // added to the payloads.
        int headLength = 7; // заголовок каждого блока
        // orderId plus five floats: cash, cashless, bonus, bank card and sum, 24 bytes.
        int orderCalcLength = 4 + 4 * 5;
        int extraCalcLength = 4 + 4;  //orderId + costForDriver
        int orderTariffIdLength = 4;
        // Total float, orderId, bill text length prefix, bill text, distance float and trip time
        // int.
        int orderBillExtraLength = 4 + 4 + 4 + orderCalcEndBox.getOrderBillExtra().length() + 4 + 4;

        int length = headLength * 4 + orderCalcLength + extraCalcLength + orderTariffIdLength + orderBillExtraLength;
        OutMessage outMessage = new OutMessage(length);

        // блок расчета
        outMessage.prepareUniMsgHead((short) 109, orderCalcLength);
        outMessage.writeInt(orderCalcEndBox.getOrderId());
        outMessage.writeFloat(orderCalcEndBox.getCashSum());
        outMessage.writeFloat(orderCalcEndBox.getCashlessSum());
        outMessage.writeFloat(orderCalcEndBox.getBonusSum());
        outMessage.writeFloat(orderCalcEndBox.getBankCardSum());
        outMessage.writeFloat(orderCalcEndBox.getSum());

        // стоимость для водителя
        outMessage.prepareUniMsgHead((short) 238, extraCalcLength);
        outMessage.writeInt(orderCalcEndBox.getOrderId());
        outMessage.writeFloat(orderCalcEndBox.getCostForDriver());

        // тариф
        outMessage.prepareUniMsgHead((short) 136, orderTariffIdLength);
        outMessage.writeInt(orderCalcEndBox.getTariffId());

        // чек заказа
        outMessage.prepareUniMsgHead((short) 154, orderBillExtraLength);
        // -1.0f takes the place of the total when only the operator's sum is to be used.
        outMessage.writeFloat(orderCalcEndBox.getUseOnlyOperSum() ? -1.0f : orderCalcEndBox.getTotalSum());
        outMessage.writeInt(orderCalcEndBox.getOrderId());
        outMessage.writeInt(orderCalcEndBox.getOrderBillExtra().length());
        outMessage.writeString(orderCalcEndBox.getOrderBillExtra(), charsetName);
        outMessage.writeFloat((float) orderCalcEndBox.getOrderTripDistance());
        outMessage.writeInt((int) orderCalcEndBox.getOrderTripTime());

        // The OrderBox is passed along with the message, unlike the other writeCache calls here.
        writeCache(outMessage, orderCalcEndBox);
    }

    public void sendConfirmOrderInQueue(int orderId) {
        OutMessage outMsg = new OutMessage((short) 158, 4);
        outMsg.writeInt(orderId);
        writeCache(outMsg);
    }


    private void sendMarketZonesReq() {
        OutMessage outMsg = new OutMessage((short) 159, 0);
        write(outMsg);
    }

    private void sendMarketZonesPathsGroupsReq() {
        OutMessage outMsg = new OutMessage((short) 160, 0);
        write(outMsg);
    }

    private void sendDistribAndFilterCollection() {
        OutMessage outMsg = new OutMessage((short) 163, 0);
        write(outMsg);
    }

    public void sendRequestOrderById(ArrayList<ParkingOrder> orders) {
        // Null or empty sends nothing.
        if (orders == null || orders.size() <= 0)
            return;
        // 4 bytes for the count plus 4 per order id.
        int sz = 4 + orders.size() * 4;

        OutMessage outMessage = new OutMessage((short) 175, sz);
        outMessage.writeInt(orders.size());
        for (ParkingOrder order : orders) {
            outMessage.writeInt(order.id);
        }

        writeCache(outMessage);
    }

    public void sendCurrentCrewShiftReq() {
        OutMessage outMsg = new OutMessage((short) 165, 0);
        writeCache(outMsg);
    }

    private void sendCameraAngleListReq() {
        OutMessage outMsg = new OutMessage((short) 180, 0);
        writeCache(outMsg);
    }

    /**
     * Отправляет запрос на загрузку новой фотографии на сервер.
     *
     * @param photoData Данные фотографии
     * @param photoTitle Заголовок фотографии
     * @param photoIndex Идентификатор фотографии
     * @param photoType Тип фотографии
     * @param imageId тип (доп/основная) фотографии машины
     * @param carId идентификатор машины
     * @param networkResultListener Результат операции загрузки фотографии
     */
    public void sendPhotoUploadReq(byte[] photoData, String photoTitle, int photoIndex, byte photoType, int imageId, int carId
            , NetworkResultListener networkResultListener) {
        // The title length is measured in bytes of charsetName, and the same value is written as
        // its prefix.
        int titleSize = Utils.getStringLength(photoTitle, charsetName);
        // photoType byte, photoIndex, title length and title, data length and data, then carId and
        // imageId; a 1000-byte photo with a 10-byte title gives 1037.
        int size = 1 + 4 + 4 + titleSize + 4 + photoData.length + 4 + 4;
        OutMessage outMessage = new OutMessage((short) 182, size);

        outMessage.writeByte(photoType);
        outMessage.writeInt(photoIndex);
        outMessage.writeInt(titleSize);
        outMessage.writeString(photoTitle, charsetName);
        outMessage.writeInt(photoData.length);
        // The raw photo bytes follow their 4-byte length.
        outMessage.writeByte(photoData);
        outMessage.writeInt(carId);
        outMessage.writeInt(imageId);

        // The listener goes with the message. In this class, queued messages with a listener are
        // answered true by removeCacheMessages and false by recvCacheListener.
        writeListener(outMessage, networkResultListener);
    }

    public void sendSubscribeOrdersReq(int orderId) {
        OutMessage outMessage = new OutMessage((short) 194, 4);
        outMessage.writeInt(orderId);
        writeCache(outMessage);
    }

    public void sendUnSubscribeOrdersReq(int orderId) {
        OutMessage outMessage = new OutMessage((short) 195, 4);
        outMessage.writeInt(orderId);
        writeCache(outMessage);
    }

    public void sendGetTariffInfoReq(int tariffId) {
        OutMessage outMessage = new OutMessage((short) 201, 4);
        outMessage.writeInt(tariffId);
        writeCache(outMessage);
    }


    private void sendDeviceId() {
        // The device id comes from FCMManager and uses the static tmService.
        String deviceId = FCMManager.getInstance().getDeviceId(tmService);

        // An empty or missing id sends nothing.
        if (!Utils.isEmpty(deviceId)) {
            OutMessage outMessage = new OutMessage((short) 206, 4 + deviceId.length());
            outMessage.writeInt(deviceId.length());
            outMessage.writeString(deviceId, charsetName);
            writeCache(outMessage);
        }
    }


    private void sendSellPriorityRulesReq() {
        OutMessage outMessage = new OutMessage((short) 217, 0);
        write(outMessage);
    }

    private void sendRefusalReasonsReq() {
        OutMessage outMsg = new OutMessage((short) 234, 0);
        write(outMsg);
    }

    public void sendBuyPriority(int ruleId) {
        OutMessage outMessage = new OutMessage((short) 218, 4);
        outMessage.writeInt(ruleId);
        writeCache(outMessage);
    }

    public void sendCalcRoute(int tariffId, ArrayList<RoutePoint> waypoints) {
        // 8 byte от tariffId и routePoints.size()
        int len = 8 + waypoints.size() * (4  + 4); //float * waypoints.size()
        OutMessage outMessage = new OutMessage((short) 223, len);

        outMessage.writeInt(tariffId);
        outMessage.writeInt(waypoints.size());
        for (RoutePoint point : waypoints) {
            // Point coordinates are narrowed from double to float.
            outMessage.writeFloat((float) point.lat);
            outMessage.writeFloat((float) point.lon);
        }

        writeCache(outMessage);
    }

    public void sendFixedShifts(Date dateFrom, Date dateTo) {
        int len = 8;
        OutMessage outMessage = new OutMessage((short) 230, len);
        long dateFromInt = Utils.date2UnixTime(dateFrom);
        // Both dates go as unix seconds cast to int.
        outMessage.writeInt((int) dateFromInt);
        long dateToInt = Utils.date2UnixTime(dateTo);
        outMessage.writeInt((int) dateToInt);
        writeCache(outMessage);
    }




    private void sendCacheMessages() {
        MessageBox.CacheMessage cacheMsg;
        OutMessage outMessage;

        // An empty box sends nothing.
        if (mMessageBox.isEmpty()) {
            return;
        }


        for (int i = 0; i < mMessageBox.getSize(); i++) {
            cacheMsg = mMessageBox.pull(i);

            // Messages with a listener are dropped here, not resent, so their listeners get no
            // answer from this path.
            if (cacheMsg.listener != null) { //все с листенером не надо посылать кешем
                mMessageBox.removeMsg(cacheMsg);
                continue;
            }

            // The stored body is sent again as it is.
            outMessage = new OutMessage(cacheMsg.body);
            write(outMessage);

            // подтверждение отправки кешированного сообщения
            outMessage = new OutMessage((short) 59, 4);
            outMessage.writeInt(cacheMsg.id);
            write(outMessage);
        }
    }

    private void recvCacheListener() {
        MessageBox.CacheMessage cacheMsg;

        // An empty box changes nothing.
        if (mMessageBox.isEmpty()) {
            return;
        }

        for (int i = 0; i < mMessageBox.getSize(); i++) {
            cacheMsg = mMessageBox.pull(i);

            // Every waiting listener is told false and its message is removed.
            if (cacheMsg.listener != null) {
                cacheMsg.listener.onResult(false);
                mMessageBox.removeMsg(cacheMsg);
            }
        }
    }

    private void removeCacheMessages(int id) {
        // Id 0 is ignored.
        if (id == 0) return;

        if (null != mMessageBox && !mMessageBox.isEmpty()) {
            // If an order box was saved under this message id, the order is removed from
            // OrderStorage as well; only the first match is removed.
            if (OrderStorage.getInstance().msgIdExists(id)) {
                ArrayList<OrderBox> orderBoxes = OrderStorage.getInstance().loadOrderBoxes();
                if (null != orderBoxes) {
                    for (OrderBox orderBox : orderBoxes) {
                        if (orderBox.getOrderMsgId() == id) {
                            OrderStorage.getInstance().removeOrder(id, orderBox.getOrderId(), orderBox.isBorder());
                            break;
                        }
                    }
                }
            }

            MessageBox.CacheMessage msg = mMessageBox.getByMsgId(id);

            // Only a message with a listener reports true; the message is removed from the box
            // either way.
            if (msg != null && msg.listener != null) {
                msg.listener.onResult(true);
            }
            mMessageBox.removeMsg(msg);
        }
    }

    private void recvGetMarketOrderReqSent() {
        // The current order is cleared before UI code 99 is sent.
        currentOrder = null;
        sendDataHandler(99);
    }

    private void recvExtraDriverInfo() {

        // Both lengths are 2-byte shorts, so reading starts after a 4-byte prefix.
        int stringSize = 2;
        int intCnt = 0;

        short nameLength = Utils.ByteaToShort(inBuffer, intCnt);
        intCnt += stringSize;

        short codeLength = Utils.ByteaToShort(inBuffer, intCnt);
        intCnt += stringSize;

        // Negative lengths, or name and code longer than the rest of the buffer, drop the message
        // with no UI update; lengths 3 and 2 need at least 9 bytes.
        if (nameLength < 0 || codeLength < 0 || nameLength + codeLength > inBuffer.length - intCnt) {
            return;
        }

        String name = Utils.ByteaToString(inBuffer, intCnt, nameLength, charsetName);
        intCnt += nameLength;

        // The code string follows the name directly.
        String code = Utils.ByteaToString(inBuffer, intCnt, codeLength, charsetName);

        Bundle b = new Bundle();

        b.putString("name", name);
        b.putString("code", code);

        // UI code 3 carries name and code.
        sendDataHandler(3, b);
    }

    private void recvCrewStates() {
        int version, statesCount, i, lengthCnt;

        lengthCnt = 0;
        version = Utils.ByteaToInt(inBuffer, lengthCnt);
        lengthCnt += 4;

        statesCount = Utils.ByteaToInt(inBuffer, lengthCnt);
        lengthCnt += 4;

        // каждое состояние занимает минимум 10 байт: int id, byte state, int длина имени, byte canSet
        if (statesCount < 0 || statesCount > (inBuffer.length - lengthCnt) / 10) {
            return;
        }

        // No states means only the version is reported, with code 11, and crewStates is kept.
        if (statesCount == 0) {
            Bundle b = new Bundle();
            b.putInt("version", version);
            sendDataHandler(11, b);
        } else {

            ArrayList<CrewState> states = new ArrayList<>(statesCount);

            for (i = 0; i < statesCount; i++) {
                CrewState crewState = new CrewState();

                crewState.id = Utils.ByteaToInt(inBuffer, lengthCnt);
                lengthCnt += 4;

                crewState.systemState = inBuffer[lengthCnt];
                lengthCnt += 1;

                int nameLen = Utils.ByteaToInt(inBuffer, lengthCnt);
                lengthCnt += 4;

                // Leaves one byte after the name for canSet; a bad length drops the whole message
                // and crewStates is not replaced.
                if (nameLen < 0 || nameLen > inBuffer.length - lengthCnt - 1) {
                    return;
                }

                crewState.name = Utils.ByteaToString(inBuffer, lengthCnt, nameLen, charsetName);
                lengthCnt += nameLen;

                // Any non-zero byte counts as true.
                crewState.canSet = inBuffer[lengthCnt] == 0x0 ? false : true;
                lengthCnt += 1;

                states.add(crewState);
            }

            crewStates = states;

            Bundle b = new Bundle();
            b.putInt("version", version);
            // Code 10 after crewStates is replaced.
            sendDataHandler(10, b);
        }
    }

    private void recvCurCrewState() {
        // A single int at offset 0, reported under "stateid" with code 9.
        int stateId = Utils.ByteaToInt(inBuffer, 0);

        Bundle b = new Bundle();
        b.putInt("stateid", stateId);
        sendDataHandler(9, b);

    }

    private void recvExtraBorderCrewState() {
        // Same layout as recvCurCrewState, reported with code 12.
        int stateId = Utils.ByteaToInt(inBuffer, 0);

        Bundle b = new Bundle();
        b.putInt("stateid", stateId);
        sendDataHandler(12, b);
    }

    private void recvOrderMarketCity() {
        int lengthCnt, strLen, cityPointCount;

        lengthCnt = 0;
        int orderId = Utils.ByteaToInt(inBuffer, lengthCnt);
        lengthCnt += 4;

        // marketCity is replaced before the checks below, so an early return leaves the new City
        // only partly filled.
        marketCity = new City();
        marketCity.id = Utils.ByteaToInt(inBuffer, lengthCnt);
        lengthCnt += 4;

        strLen = Utils.ByteaToInt(inBuffer, lengthCnt);

        lengthCnt += 4;
        // Keeps 4 bytes after the name for the point count.
        if (strLen < 0 || strLen > inBuffer.length - lengthCnt - 4) {
            return;
        }
        marketCity.name = Utils.ByteaToString(inBuffer, lengthCnt, strLen, charsetName);

        lengthCnt += strLen;
        cityPointCount = Utils.ByteaToInt(inBuffer, lengthCnt);

        lengthCnt += 4;

        // Each point takes 8 bytes, two floats; with 24 bytes left at most 3 points are accepted.
        if (cityPointCount < 0 || cityPointCount > (inBuffer.length - lengthCnt) / 8) {
            return;
        }

        marketCity.points = new ArrayList<>(cityPointCount);
        for (int i = 0; i < cityPointCount; i++) {

            TMDriverClasses.MapPoint pt = new TMDriverClasses.MapPoint();

            pt.lat = Utils.ByteaToFloat(inBuffer, lengthCnt);
            lengthCnt += 4;

            pt.lon = Utils.ByteaToFloat(inBuffer, lengthCnt);
            lengthCnt += 4;

            marketCity.points.add(pt);
        }

        Bundle b = new Bundle();
        b.putInt("orderId", orderId);
        // Code 64 is sent only after all points are read.
        sendDataHandler(64, b);
    }

    private void recvFreeOrdersNotifyOptions() {
        // Fixed layout: three flag bytes at 0 to 2, ints at 3 and 7, flag bytes at 11 and 12, 13
        // bytes in all; a flag is true only when its byte is exactly 1.
        notifyFreeOrdersOptions.use = inBuffer[0] == 0x1;
        notifyFreeOrdersOptions.useFreeOrders = inBuffer[0+1] == 0x1;
        notifyFreeOrdersOptions.useFreePriorOrders = inBuffer[0+1+1] == 0x1;
        notifyFreeOrdersOptions.freeOrdersPeriod = Utils.ByteaToInt(inBuffer, 0+1+1+1);
        notifyFreeOrdersOptions.freePriorOrdersPeriod = Utils.ByteaToInt(inBuffer, 0+1+1+1+4);
        notifyFreeOrdersOptions.notifyFreeOrdersIfOnOrder = inBuffer[0+1+1+1+4+4] == 0x1;
        notifyFreeOrdersOptions.notifyFreePriorOrdersIfOnOrder = inBuffer[0+1+1+1+4+4+1] == 0x1;
        // Code 67 has no bundle; readers use notifyFreeOrdersOptions.
        sendDataHandler(67);
    }

    /* выкидываем в UI поток полученную инфу */
    private void recvProperties() throws IOException {
        /*
         * если нет ссылки на getTaximeterData(), тогда нужна перезагрузка
         */
        if (getTaximeterData() == null) {
            // Stops before anything is read when getTaximeterData() returns null.
            throw new IOException("not TMServices, need reload");
        }

        int tariffId;
        int dispPhoneLength;

        // Fields are read one by one from the stream into the start of inBuffer, so each value
        // must be decoded before the next read overwrites it.
        readBuffer(inBuffer, 4);

        ServerSettings.setDriverStates(Enums.DriverStates.parseOf(Utils.ByteaToInt(inBuffer, 0)));

        // This byte is read and ignored, but it must be consumed to keep the later fields aligned.
        readOneByte();

        // A server address change clears all data through Core; otherwise a login change clears
        // only the news.
        if (Preferences.getServerAddressChanged()) {
            Core.clearData();
        } else if (Preferences.getLoginChanged()) {
            News.clearNews();
        }

        readBuffer(inBuffer, 4);
        int version = Utils.ByteaToInt(inBuffer, 0);

        // From server protocol version 141 the tariff list is not requested here even if the
        // version differs.
        if (version != TariffStorage.getVersion() && ServerSettings.getExtraProtoVersion() < 141) {
            // проверяем добавленные/удаленные тарифы
            write(new OutMessage((short) 68, 0));
        }

        readBuffer(inBuffer, 4);
        version = Utils.ByteaToInt(inBuffer, 0);

        // A city ranges version that differs from the local one is answered with the single byte
        // 36.
        if (version != tmService.getCityRanges().getVersion()) {
            writeOneByte((byte) 36);
        }

        int modifier;
        modifier = readOneByte();
        getTaximeterData().setAmountModify(Enums.AmountModify.parseOf(modifier));

        int EditDestAdrAccess;
        EditDestAdrAccess = readOneByte();
        ServerSettings.setDestAdrAccess(Enums.CommonAccessEnum.parseOf(EditDestAdrAccess));

        int EditModifyAccess;
        EditModifyAccess = readOneByte();
        ServerSettings.setAmountAccess(Enums.CommonAccessEnum.parseOf(EditModifyAccess));

        readBuffer(inBuffer, 4);
        tariffId = Utils.ByteaToInt(inBuffer, 0);

        // The dispatcher phone length is one byte and is checked against inBuffer before reading
        // into it.
        dispPhoneLength = readOneByte();
        if (dispPhoneLength < 0 || dispPhoneLength > inBuffer.length) {
            throw new IOException("invalid dispatcher phone length");
        }
        readBuffer(inBuffer, dispPhoneLength);
        Core.setDispPhone(Utils.ByteaToString(inBuffer, 0, dispPhoneLength, charsetName));

        // Byte 27 is sent only after every property has been read.
        writeOneByte((byte) 27);

        if (mMessageBox != null) {
            // Goes through getInstance() rather than this; messages in mMessageBox are resent only
            // after the properties are read.
            getInstance().sendCacheMessages();
        }

        Core.resetLastAuthErrorCode();

        Bundle bundle = new Bundle();
        bundle.putInt("tariffId", tariffId);

        sendDataHandler(4, bundle);

        // From here on Core treats the connection as confirmed.
        if (!Core.connectionConfirmed) {
            Core.connectionConfirmed = true;
        }

        //отправка данных после получения с сервера подтверждения
        if (firstConnected && getConnectionServerState() == Enums.NetworkStateEnum.connected) {
            getInstance().sendSavedOrders();
            firstConnected = false;
        }
        sendDataHandler(117);//без аргумента

        // Asks for parking orders with -3, and also with -4 when the protocol version is above 99.
        getInstance().sendParkingOrdersReq(-3);

        if (ServerSettings.getExtraProtoVersion() > 99)
            getInstance().sendParkingOrdersReq(-4);
    }

}
