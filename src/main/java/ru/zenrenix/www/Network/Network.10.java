/*
 * Decodes binary lists of extra per-order information from the shared inBuffer and copies the
 * decoded values onto order objects. Every recvOrderExtraInfoList method reads a two-byte record
 * count at offset 0, then walks the records from offset 2, moving a local pos cursor forward by
 * the exact width of each field it reads. The meetOrderExtraInfoFor mode decides where each record
 * lands. Outside PARKING_ORDERS only a currentOrder with a matching id is touched; in
 * PARKING_ORDERS each id is looked up in parkingOrders. inBuffer, the mode, currentOrder,
 * parkingOrders and charsetName must all be set before a decoder runs, because each decoder reads
 * them directly.
 */
package ru.zenrenix.www.Network;
import java.util.Arrays;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Network {

    /** Buffer which contains received data */
    private byte[] inBuffer;

    /**
     * Checked once per record: PARKING_ORDERS sends updates to parkingOrders, and any other value
     * sends them to currentOrder.
     */
    private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor; // Режим приема расширенной информации о заказах
    /**
     * May be null; outside PARKING_ORDERS the decoders then read past every record without storing
     * anything.
     */
    private OrderListItem currentOrder; // Активный заказ
    /**
     * Consulted only in PARKING_ORDERS mode; ids for which it returns no item are skipped.
     */
    private OrderList parkingOrders; // Список заказов в очереди на стоянке

    /**
     * Charset name passed to Utils.ByteaToString for every length-prefixed string field.
     */
    private String charsetName;

    /**
     * Tells whether count items of itemSize bytes each fit between pos and the end of inBuffer.
     * Dividing the remaining length, rather than multiplying count by itemSize, keeps a huge count
     * from overflowing int. Example: a length of 100, pos 20 and itemSize 4 leave room for (100 -
     * 20) / 4 = 20 items, so count 20 passes and 21 fails. A negative count or pos, or a pos past
     * the end, fails at once. itemSize must be positive, otherwise the integer division throws.
     */
    private boolean fitsInBuffer(int count, int pos, int itemSize) {
        return count >= 0 && pos >= 0 && pos <= inBuffer.length && count <= (inBuffer.length - pos) / itemSize;
    }

    /**
     * Each record holds orderID, source zone, destination zone, a stop-zone count followed by that
     * many ints, a discount id and a length-prefixed discount name, so it takes 24 + 4 * stops +
     * name length bytes. Example: 2 stops and a 6-byte name make a 38-byte record.
     */
    private void recvOrderExtraInfoList17() { // Список разрешенных зон выезда по заказам. Список маршрута по заказам.
        Logger.debug("recvOrderExtraInfoList17");

        // The count is a short; a zero or negative value makes the loop run no times, and the
        // method then changes nothing.
        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        // Records start right after the two-byte count.
        int pos = 2;
        // i is an int compared against a short, so at most 32767 records are processed.
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int sourceZoneID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int destZoneID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int stopZonesCount = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            // Rejects a stop count that is negative or larger than the rest of the buffer can
            // hold. The method then returns: records already applied stay applied and the
            // remaining ones are ignored.
            if (!fitsInBuffer(stopZonesCount, pos, 4)) {
                return;
            }

            // Allocated only after the guard, so a corrupt count cannot ask for a negative or
            // oversized array.
            int[] stopZones = new int[stopZonesCount];
            for (int j = 0; j < stopZonesCount; j++) {
                stopZones[j] = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
            }

            int discountID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            // Same guard for the discount name; a length that runs past the buffer ends decoding
            // of the whole list.
            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String discountName = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            // Each record is fully parsed before this branch, so pos stays correct even for
            // records that match no order.
            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // stopZones are compared by content with Arrays.equals. When nothing
                        // differs, the order keeps its existing array instead of the freshly
                        // decoded one.
                        if (currentOrder.sourceZoneId != sourceZoneID || currentOrder.destZoneId != destZoneID ||
                                currentOrder.discountId != discountID || !currentOrder.discountName.equals(discountName) ||
                                !Arrays.equals(currentOrder.stopZones, stopZones)) {
                            currentOrder.sourceZoneId = sourceZoneID;
                            currentOrder.destZoneId = destZoneID;
                            currentOrder.stopZones = stopZones;
                            currentOrder.discountId = discountID;
                            currentOrder.discountName = discountName;
                        }
                    }
                }
            } else {
                // Parking orders are overwritten without comparison; ids missing from the list are
                // skipped.
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.sourceZoneId = sourceZoneID;
                    orderForUpdate.destZoneId = destZoneID;
                    orderForUpdate.stopZones = stopZones;
                    orderForUpdate.discountId = discountID;
                    orderForUpdate.discountName = discountName;
                }
            }
        }
    }

    /**
     * Each record is 9 bytes: orderID, a flag byte and four bytes that are read past. Example: n =
     * 2 needs 2 + 2 * 9 = 20 bytes, and the second orderID starts at offset 11.
     */
    private void recvOrderExtraInfoList18() { // Список признаков разрешения оплаты заказа кредитной картой через Яндекс.Деньги
        Logger.debug("recvOrderExtraInfoList18");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            // Only the exact byte value 1 counts as true; any other value gives false. The other
            // flag bytes in this class are read the same way.
            boolean yandexCreditCardPayment = inBuffer[pos] == 1;
            pos += 5; // байт признака и 4 пропускаемых байта

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.yandexCreditCardPayment != yandexCreditCardPayment) {
                            currentOrder.yandexCreditCardPayment = yandexCreditCardPayment;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.yandexCreditCardPayment = yandexCreditCardPayment;
                }
            }
        }
    }

    /**
     * Records are 5 bytes: orderID plus one flag byte.
     */
    private void recvOrderExtraInfoList19() { // Список признаков работы по координатам выезда
        Logger.debug("recvOrderExtraInfoList19");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            boolean isDistanceFromReleaseCoord = inBuffer[pos] == 1; // Расстояние/время по координатам выезда
            pos++;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.isDistanceFromReleaseCoord != isDistanceFromReleaseCoord) {
                            currentOrder.isDistanceFromReleaseCoord = isDistanceFromReleaseCoord;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.isDistanceFromReleaseCoord = isDistanceFromReleaseCoord;
                }
            }
        }
    }

    /**
     * Records are 12 bytes: orderID, a state int and a Unix timestamp int.
     */
    private void recvOrderExtraInfoList20() { // Список GPRS статусов заказа
        Logger.debug("recvOrderExtraInfoList20");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            // The raw int is mapped through GPRSOrderStateEnum.value, so the change check compares
            // enum constants.
            Enums.GPRSOrderStateEnum gprsState = Enums.GPRSOrderStateEnum.value(Utils.ByteaToInt(inBuffer, pos));
            pos += 4;

            int timestamp = Utils.ByteaToInt(inBuffer, pos);
            // The four-byte Unix time is converted to a Date and stored as the millisecond value
            // from getTime. gprsStateTime is compared and saved in that form.
            long gprsStateTime = ru.zenrenix.www.utils.Utils.unixTime2Date(timestamp).getTime();

            pos += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // State and time are written together whenever either one differs, so they
                        // always stay a matched pair.
                        if (currentOrder.gprsState != gprsState || currentOrder.gprsStateTime != gprsStateTime) {
                            currentOrder.gprsState = gprsState;
                            currentOrder.gprsStateTime = gprsStateTime;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.gprsState = gprsState;
                    orderForUpdate.gprsStateTime = gprsStateTime;
                }
            }
        }
    }

    /**
     * Records are 12 bytes: orderID, the SMS status int, then the call-back state int. Both are
     * plain ints, so swapping the reads would pass unnoticed.
     */
    private void recvOrderExtraInfoList21() { // Список статусов отправки CallBack на телефон клиента
        // Список статусов отправки SMS клиенту
        Logger.debug("recvOrderExtraInfoList21");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int clientSMSStatus = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int callBackToClientState = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.clientSmsStatus != clientSMSStatus || currentOrder.callBackToClientState != callBackToClientState) {
                            currentOrder.clientSmsStatus = clientSMSStatus;
                            currentOrder.callBackToClientState = callBackToClientState;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.clientSmsStatus = clientSMSStatus;
                    orderForUpdate.callBackToClientState = callBackToClientState;
                }
            }
        }
    }

    /**
     * Records are 8 bytes: orderID and a start-time int. The start time is stored as read, with no
     * conversion, unlike the timestamps in lists 20 and 29.
     */
    private void recvOrderExtraInfoList22() { // Список времени начала работы
        Logger.debug("recvOrderExtraInfoList22");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int sourceTime = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.sourceTime != sourceTime) {
                            currentOrder.sourceTime = sourceTime;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.sourceTime = sourceTime;
                }
            }
        }
    }

    /**
     * Records are 5 bytes: orderID and a priority flag byte.
     */
    private void recvOrderExtraInfoList23() { // Список признаков работы по приоритету
        Logger.debug("recvOrderExtraInfoList23");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            boolean isRealPrior = inBuffer[pos] == 1;
            pos += 1;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.isRealPrior != isRealPrior) {
                            currentOrder.isRealPrior = isRealPrior;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.isRealPrior = isRealPrior;
                }
            }
        }
    }

    /**
     * Records are 9 bytes: orderID, a flag byte and a float bonus sum.
     */
    private void recvOrderExtraInfoList24() { // Список признаков использования бонусов
        Logger.debug("recvOrderExtraInfoList24");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            boolean useMaxBonusSum = inBuffer[pos] == 1;
            pos += 1;

            float maxBonusSum = Utils.ByteaToFloat(inBuffer, pos);
            pos += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // Float sums are compared with exact inequality, so any difference in the
                        // received value triggers the update.
                        if (currentOrder.useMaxBonusSum != useMaxBonusSum || currentOrder.maxBonusSum != maxBonusSum) {
                            currentOrder.useMaxBonusSum = useMaxBonusSum;
                            currentOrder.maxBonusSum = maxBonusSum;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.useMaxBonusSum = useMaxBonusSum;
                    orderForUpdate.maxBonusSum = maxBonusSum;
                }
            }
        }
    }

    /**
     * Records are 5 bytes: orderID and a bank-card flag byte.
     */
    private void recvOrderExtraInfoList25() { // Список признаков оплаты заказа банковской картой
        Logger.debug("recvOrderExtraInfoList25");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            boolean clientUseBankCard = inBuffer[pos] == 1;
            pos += 1;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.clientUseBankCard != clientUseBankCard) {
                            currentOrder.clientUseBankCard = clientUseBankCard;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.clientUseBankCard = clientUseBankCard;
                }
            }
        }
    }

    /**
     * Each record carries six length-prefixed strings, a float amount after the counter name, and
     * two flag bytes at the end. Every string length is checked before it is read, and any failed
     * check abandons the rest of the list. Example: with all six strings empty, a record is 4 + 6
     * * 4 + 4 + 2 = 34 bytes.
     */
    private void recvOrderExtraInfoList26() { // Быстрое обновление данных заказа
        Logger.debug("recvOrderExtraInfoList26");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String sourceAddress = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String destAddress = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String counterName = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            float amount = Utils.ByteaToFloat(inBuffer, pos);
            pos += 4;

            length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String clientPhone = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String comments = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String customer = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            // The two flags follow the customer string in this order: crewCanGetOrder, then
            // isShowSourceTime.
            boolean crewCanGetOrder = inBuffer[pos] == 1;
            pos += 1;

            boolean isShowSourceTime = inBuffer[pos] == 1;
            pos += 1;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // The one received pickup address is compared against both sourceAddress
                        // and source, so a mismatch in either field rewrites all ten fields.
                        if (!currentOrder.sourceAddress.equals(sourceAddress) || !currentOrder.source.equals(sourceAddress) ||
                                !currentOrder.destAddress.equals(destAddress) || !currentOrder.counterName.equals(counterName) ||
                                !currentOrder.clientPhone.equals(clientPhone) || !currentOrder.comments.equals(comments) ||
                                !currentOrder.customer.equals(customer) || currentOrder.isShowSourceTime != isShowSourceTime ||
                                currentOrder.crewCanGetOrder != crewCanGetOrder || currentOrder.amount != amount) {
                            currentOrder.sourceAddress = sourceAddress;
                            // source is kept equal to sourceAddress.
                            currentOrder.source = sourceAddress;
                            currentOrder.destAddress = destAddress;
                            currentOrder.counterName = counterName;
                            currentOrder.clientPhone = clientPhone;
                            currentOrder.comments = comments;
                            currentOrder.customer = customer;
                            currentOrder.isShowSourceTime = isShowSourceTime;
                            currentOrder.crewCanGetOrder = crewCanGetOrder;
                            currentOrder.amount = amount;
                            // configureRoute runs only after every field has been assigned, so it
                            // sees the new addresses. For the current order it runs only when
                            // something changed.
                            currentOrder.configureRoute();
                        }
                    }
                }
            } else {
                // Parking orders take all the values and rebuild their route on every record,
                // whether anything changed or not.
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.sourceAddress = sourceAddress;
                    orderForUpdate.source = sourceAddress;
                    orderForUpdate.destAddress = destAddress;
                    orderForUpdate.counterName = counterName;
                    orderForUpdate.clientPhone = clientPhone;
                    orderForUpdate.comments = comments;
                    orderForUpdate.customer = customer;
                    orderForUpdate.isShowSourceTime = isShowSourceTime;
                    orderForUpdate.crewCanGetOrder = crewCanGetOrder;
                    orderForUpdate.amount = amount;
                    orderForUpdate.configureRoute();
                }
            }
        }
    }

    /**
     * Records are 12 bytes: orderID, a channel int and a float bonus sum.
     */
    private void recvOrderExtraInfoList27() { // Список маркетинговых каналов и бонусных сумм заказов
        Logger.debug("recvOrderExtraInfoList27");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int marketChannel = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            float marketBonusSum = Utils.ByteaToFloat(inBuffer, pos);
            pos += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        if (currentOrder.marketChannel != marketChannel || currentOrder.marketBonusSum != marketBonusSum) {
                            currentOrder.marketChannel = marketChannel;
                            currentOrder.marketBonusSum = marketBonusSum;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.marketChannel = marketChannel;
                    orderForUpdate.marketBonusSum = marketBonusSum;
                }
            }
        }
    }

    /**
     * Each record is orderID followed by a length-prefixed short pickup address, so it takes 8
     * bytes plus the string length.
     */
    private void recvOrderExtraInfoList28() { // Список кратких адресов подачи
        Logger.debug("recvOrderExtraInfoList28");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int length = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            if (!fitsInBuffer(length, pos, 1)) {
                return;
            }

            String shortSourceAddress = Utils.ByteaToString(inBuffer, pos, length, charsetName);
            pos += length;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // The comparison ignores case. A value that differs only in letter case
                        // leaves the current order's text as it was, while parking orders always
                        // take the received text exactly.
                        if (!currentOrder.shortSourceAddress.equalsIgnoreCase(shortSourceAddress)) {
                            currentOrder.shortSourceAddress = shortSourceAddress;
                        }
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.shortSourceAddress = shortSourceAddress;
                }
            }
        }
    }

    /**
     * Records are 9 bytes: orderID, a Unix timestamp and a flag byte.
     */
    private void recvOrderExtraInfoList29() { // Список времени первого принятия заказа
        Logger.debug("recvOrderExtraInfoList29");

        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            // The timestamp goes through the same Unix-time-to-Date conversion as in list 20 and
            // is kept as milliseconds from getTime.
            int firstAcceptTimestamp = Utils.ByteaToInt(inBuffer, pos);
            long firstAcceptTime = ru.zenrenix.www.utils.Utils.unixTime2Date(firstAcceptTimestamp).getTime(); // Время первого принятия заказа
            pos += 4;

            boolean driverSentOrderAcceptRequest = inBuffer[pos] == 1;
            pos += 1;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // Unlike most lists here, the current order is assigned without first
                        // comparing old and new values.
                        currentOrder.firstAcceptTime = firstAcceptTime;
                        currentOrder.driverSentOrderAcceptRequest = driverSentOrderAcceptRequest;
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.firstAcceptTime = firstAcceptTime;
                    orderForUpdate.driverSentOrderAcceptRequest = driverSentOrderAcceptRequest;
                }
            }
        }
    }

    /**
     * Records are 8 bytes: orderID and a timeOffset int. Every record is logged at info level,
     * including records that match no order.
     */
    private void recvOrderExtraInfoList30() {
        Logger.debug("recvOrderExtraInfoList30");

        short n = Utils.ByteaToShort(inBuffer, 0);

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            int timeOffset = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            Logger.info("recvOrderExtraInfoList30 " + orderID + " " + timeOffset);

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // Assigned unconditionally, with no change check.
                        currentOrder.timeOffset = timeOffset;
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.timeOffset = timeOffset;
                }
            }
        }
    }

    /**
     * Records are 8 bytes: orderID and a float driver amount. Unlike the other decoders, this one
     * writes no debug entry when it starts, but it logs every record at info level.
     */
    private void recvOrderExtraInfoList31() { // Список сумм для водителя
        short n = Utils.ByteaToShort(inBuffer, 0); // Количество заказов в списке

        int pos = 2;
        for (int i = 0; i < n; i++) {
            int orderID = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            float costForDriver = Utils.ByteaToFloat(inBuffer, pos);
            pos += 4;

            Logger.info("recvOrderExtraInfoList31 " + orderID + " " + costForDriver);

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null) {
                    if (currentOrder.id == orderID) {
                        // Assigned unconditionally; the current order's previous amount is not
                        // compared.
                        currentOrder.costForDriver = costForDriver;
                    }
                }
            } else {
                OrderListItem orderForUpdate = parkingOrders.getByID(orderID);
                if (orderForUpdate != null) {
                    orderForUpdate.costForDriver = costForDriver;
                }
            }
        }
    }
}
