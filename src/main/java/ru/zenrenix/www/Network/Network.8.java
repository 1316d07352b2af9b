package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;

public class Network {

    private ShiftList shiftsHistList;
    private ArrayList<City> citiesList;
    private int shiftsHistPageCount = 0;
    private int shiftsHistPage = 0;
    private OrdersHistoryList ordersHistoryList;
    private OrderListItem currentOrder;
    private byte curOrderState;
    private int curOrderShowDelay;
    private OrderList parkingOrders;
    private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;

    private boolean ignoreNextOrderAnotherDriverMsg;

    private String charsetName;
    private Handler priorOrderCancelDrvHandler;
    private ShiftList shiftsPlanList;

    private byte[] inBuffer;
    private static TMService tmService;

    // === ExtraRecvSendMsg ===========================================

    private void recvExtraShiftsPlanExtraInfo() {
        int cnt = Utils.ByteToInt(inBuffer[0]);
        int ofs = 1;

        for (int i = 0; i < cnt; ++i) {
            int shiftID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            Shift shift = shiftsPlanList.getById(shiftID);

            if (shift != null) {
                shift.smenType = inBuffer[ofs++];
                shift.smenLength = Utils.ByteaToInt(inBuffer, ofs);
                ofs += 4;
            }

        }

        Bundle b = new Bundle();
        b.putSerializable("val1", shiftsPlanList);
        sendDataHandler(31, b);
    }

    private void recvExtraBuyShift() {
        byte b_val = inBuffer[0];
        int ofs = 1;
        int selectedShiftID = -1;

        if (ServerSettings.isUseShiftsForSelect()) selectedShiftID = Utils.ByteaToInt(inBuffer, ofs);

        Bundle b = new Bundle();
        b.putInt("result", (int) b_val);                                // Result
        b.putInt("shiftId", selectedShiftID);                           // ShiftID
        sendDataHandler(33, b);
    }

    private void recvExtraShiftHistory() {
        int shiftCnt;
        shiftsHistPage = inBuffer[0];
        shiftsHistPageCount = inBuffer[1];
        int ofs = 2;

        shiftCnt = Utils.ByteToInt(inBuffer[ofs++]);

        if (shiftsHistPage == 0 || shiftsHistList == null) {
            shiftsHistList = new ShiftList(shiftCnt);
        }

        for (int i = 0; i < shiftCnt; ++i) {
            Shift parkingShift = new Shift();

            parkingShift.shiftID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            int sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            parkingShift.name = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            parkingShift.startTime = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            parkingShift.finishTime = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            parkingShift.cost = Utils.ByteaToFloat(inBuffer, ofs);
            ofs += 4;

            parkingShift.status = inBuffer[ofs];
            ofs++;

            shiftsHistList.addOrReplace(parkingShift);
        }

        // Пока все страницы не пройдем
        if (shiftsHistPage < shiftsHistPageCount - 1)
            getInstance().sendShiftHistReq(shiftsHistPage + 1);
    }

    private void recvExtraShiftsHistoryExtraInfo() {
        int cnt = Utils.ByteToInt(inBuffer[0]);
        int ofs = 1;

        for (int i = 0; i < cnt; ++i) {
            int shiftID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            Shift smena = shiftsHistList.getById(shiftID);

            if (smena != null) {
                smena.smenType = inBuffer[ofs++];
                smena.smenLength = Utils.ByteaToInt(inBuffer, ofs);
                ofs += 4;
            }

        }

        // Если последний пакет или страниц нет, то показываем список
        if (shiftsHistPage == shiftsHistPageCount - 1 || shiftsHistPageCount == 0) {
            Bundle b = new Bundle();
            b.putSerializable("val1", shiftsHistList);
            sendDataHandler(32, b);
        }
    }

    private void recvExtraSellShift() {
        Bundle b = new Bundle();
        int r = inBuffer[0];                                                    // Result
        b.putInt("result", r);
        sendDataHandler(34, b);
    }

    private void recvUseShifts() {
        Bundle b = new Bundle();
        b.putBoolean("val1", inBuffer[0] == 1);
        sendDataHandler(35, b);
    }

    private void recvAllowCancelPriorOrder() {
        Bundle b = new Bundle();
        b.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(36, b);
    }

    private void recvPriorOrderCancelDrv() {
        if (priorOrderCancelDrvHandler != null) {
            priorOrderCancelDrvHandler.sendEmptyMessage(0);
        }
    }

    private void recvOrderAnotherDriver() throws IOException {
        readBuffer(inBuffer, 4);
        if (!ignoreNextOrderAnotherDriverMsg) {
            sendDataHandler(13);
        } else {
            ignoreNextOrderAnotherDriverMsg = false;
        }
    }

    private void recvAllowOrdersHistory() {
        Bundle b = new Bundle();
        b.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(37, b);
    }

    private void recvOrdersHistory() {
        int totalOrdersListFromServer = Utils.ByteaToInt(inBuffer, 0);
        int totalOrdersWithData = Utils.ByteToInt(inBuffer[4]);
        ArrayList<OrderListItem> orderList = new ArrayList<>(totalOrdersWithData);
        float totalSum = 0;
        int ofs = 5;

        for (int i = 0; i < totalOrdersWithData; ++i) {
            OrderListItem item = new OrderListItem();

            item.id = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            item.systemState = inBuffer[ofs];
            ofs++;

            int sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.sourceAddress = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.destAddress = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            item.sourceTime = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            item.finishTime = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.customer = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.counterName = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.clientPhone = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            sLen = inBuffer[ofs] & 0xFF;
            ofs++;

            item.counterTariff = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            item.tariffID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            item.clientTariff = inBuffer[ofs++] == 1;
            ofs++; // skipped byte

            sLen = inBuffer[ofs] & 0xFF;              // Параметры
            ofs++;

            item.orderParamName = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            item.amount = Utils.ByteaToFloat(inBuffer, ofs);
            ofs += 4;
            item.isBorderOrder = inBuffer[ofs++] == 1;
            item.isPrizeOrder = inBuffer[ofs++] == 1;
            item.isPrior = inBuffer[ofs++] == 1;
            item.isPersonalOrder = inBuffer[ofs++] == 1;

            sLen = inBuffer[ofs] & 0xFF;              // Комментарии
            ofs++;

            item.comments = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            orderList.add(item);
            if (item.systemState == 2) {
                totalSum += item.amount;
            }
        }

        ordersHistoryList = new OrdersHistoryList(orderList, totalOrdersListFromServer, totalSum);
    }

    private void recvOrdersHistory2() {
        int curCount = Utils.ByteToInt(inBuffer[0]);
        int ofs = 1;

        for (int i = 0; i < curCount; ++i) {
            int orderID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            byte clientType = inBuffer[ofs++];
            boolean cashless = inBuffer[ofs++] == 0;

            ordersHistoryList.setClientTypeAndCashless(orderID, clientType, cashless);
        }

        Bundle b = new Bundle();
        b.putSerializable("val1", ordersHistoryList);
        sendDataHandler(38, b);
    }

    private void recvOrdersHistory3() {
        int curCount = Utils.ByteToInt(inBuffer[0]);
        int ofs = 1;

        for (int i = 0; i < curCount; ++i) {
            int orderID = Utils.ByteaToInt(inBuffer, ofs);

            ofs += 4;
            float balanceBefore = Utils.ByteaToFloat(inBuffer, ofs);

            ofs += 4;
            float balanceAfter = Utils.ByteaToFloat(inBuffer, ofs);

            ofs += 4;
            float paySum = Utils.ByteaToFloat(inBuffer, ofs);

            ofs += 4;
            float orderRawSum = Utils.ByteaToFloat(inBuffer, ofs);

            ofs += 4;
            float orderCalcSum = Utils.ByteaToFloat(inBuffer, ofs);

            ofs += 4;
            ordersHistoryList.setBalanceChangeAndPaymentSum(orderID, balanceBefore, balanceAfter, paySum, orderRawSum, orderCalcSum);
        }
    }

    private void recvOrdersHistory4() {
        int curCount = Utils.ByteToInt(inBuffer[0]);
        int ofs = 1;

        for (int i = 0; i < curCount; ++i) {
            int orderID = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            int timeOffset = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;
            ordersHistoryList.setServerTimeOffset(orderID, timeOffset);
        }
    }

    private void recvOldCityRanges() throws IOException {
        readBuffer(inBuffer, 8);

        long count = Utils.ByteaToInt(inBuffer, 4) * 4L;

        skipBuffer(2 * count);
    }

    private void skipBuffer(long len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid data length: " + len);
        }
        while (len > 0) {
            int chunk = (int) Math.min(len, inBuffer.length);
            readBuffer(inBuffer, chunk);
            len -= chunk;
        }
    }

    private void recvAllCitiesInfo() {
        int ofs = 0;
        int version = Utils.ByteaToInt(inBuffer, ofs);
        ofs += 4;

        int count = Utils.ByteaToInt(inBuffer, ofs);
        ofs += 4;

        citiesList = new ArrayList<>(Math.max(0, Math.min(count, inBuffer.length / 12)));

        for (int i = 0; i < count; ++i) {
            City city = new City();

            city.id = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            int len = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            city.name = Utils.ByteaToString(inBuffer, ofs, len, charsetName);
            ofs += len;

            int pointCount = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            for (int j = 0; j < pointCount; ++j) {
                TMDriverClasses.MapPoint p = new TMDriverClasses.MapPoint();

                p.lat = Utils.ByteaToFloat(inBuffer, ofs);
                ofs += 4;

                p.lon = Utils.ByteaToFloat(inBuffer, ofs);
                ofs += 4;

                city.points.add(p);
            }

            if (pointCount > 2) {
                citiesList.add(city);
            }
        }

        Bundle b = new Bundle();
        b.putInt("version", version);
        sendDataHandler(39, b);
    }

    private void recvOrderTariffs() throws IOException {
        readBuffer(inBuffer, 8);
        int count = Utils.ByteaToInt(inBuffer, 0);

        skipBuffer(count * (17L + 20 + 10));

        for (int i = 0; i < count; ++i) {
            readBuffer(inBuffer, 4);

            int len = Utils.ByteaToInt(inBuffer, 0);
            skipBuffer(len);
        }
    }

    private void recvOrderExtraInfoList1() {
        Logger.debug("recvOrderExtraInfoList1");
        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            boolean isPersonalOrder = inBuffer[ofs++] == 1;
            int tariffId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            ofs++; // not used

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);
                if (o != null) {
                    o.isPersonalOrder = isPersonalOrder;
                    o.tariffID = tariffId;
                }
            }
            else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.isPersonalOrder = isPersonalOrder;
                currentOrder.tariffID = tariffId;
            }
        }
    }

    private void recvOrderExtraInfoList2() {
        Logger.debug("recvOrderExtraInfoList2");
        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            boolean hasClientTariff = inBuffer[ofs++] == 1;
            boolean isBorder = inBuffer[ofs++] == 1;

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);
                if (o != null) {
                    o.clientTariff = hasClientTariff;
                    o.isPrizeOrder = isBorder;
                }
            }
            else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.clientTariff = hasClientTariff;
                currentOrder.isPrizeOrder = isBorder;
            }
        }
    }

    private void recvOrderExtraInfoList3() {
        Logger.debug("recvOrderExtraInfoList3");
        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            float taxiMeterZoneSum = Utils.ByteaToFloat(inBuffer, ofs); ofs += 4;

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);
                if (o != null) {
                    o.taximeterZonesSum = taxiMeterZoneSum;
                }
            }
            else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.taximeterZonesSum = taxiMeterZoneSum;
            }
        }

    }

    private void recvOrderExtraInfoList4() {
        Logger.debug("recvOrderExtraInfoList4");
        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            boolean isPrior = inBuffer[ofs++] == 1;
            float totalAbsDiscount = Utils.ByteaToFloat(inBuffer, ofs); ofs += 4;
            float totalRelDiscount = Utils.ByteaToFloat(inBuffer, ofs); ofs += 4;

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);
                if (o != null) {
                    o.isPrior = isPrior;
                    o.totalAbsDisc = totalAbsDiscount;
                    o.totalRelDisc = totalRelDiscount;
                    o.configurePreTime();
                }
            }
            else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.isPrior = isPrior;
                currentOrder.totalAbsDisc = totalAbsDiscount;
                currentOrder.totalRelDisc = totalRelDiscount;
                currentOrder.configurePreTime();
            }
        }

        Bundle b = new Bundle();
        switch (meetOrderExtraInfoFor) {
            case INCOMING_ORDER:
                if (((currentOrder != null && Orders.getCurrentOrder() != null
                        && currentOrder.id == Orders.getCurrentOrder().id
                        && tmService.getTaximeterData().getOrderState() != Enums.OrderState.Confirmed
                        && tmService.getTaximeterData().getOrderState() != Enums.OrderState.None)
                        ||
                        tmService.getTaximeterData().getOrderState() == Enums.OrderState.Border
                    ) || (Orders.getCurrentOrder() != null &&
                        OrderStorage.getInstance().orderExists(Orders.getCurrentOrder().id))) {
                    b.putByte("status", (byte) -1);
                } else {
                    b.putByte("status", curOrderState);
                }
                b.putInt("timeout", curOrderShowDelay);
                sendDataHandler(14, b);
                break;

            case CHANGED_ORDER:
                sendDataHandler(51);
                break;

            case PARKING_ORDERS:
                b.putSerializable("orders", parkingOrders);
                sendDataHandler(8, b);
                break;
        }
    }

    private void recvOrderExtraInfoList5() {
        Logger.debug("recvOrderExtraInfoList5");
        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs); ofs += 4;
            int sLen = Utils.ByteaToInt(inBuffer, ofs);    ofs += 4;
            String orderParamName = Utils.ByteaToString(inBuffer, ofs, sLen, charsetName);
            ofs += sLen;

            float orderParamSum = Utils.ByteaToFloat(inBuffer, ofs);   ofs += 4;
            float orderParamPercent = Utils.ByteaToFloat(inBuffer, ofs);   ofs += 4;

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);
                if (o != null) {
                    o.orderParamName = orderParamName;
                    o.orderParamSum = orderParamSum;
                    o.orderParamPercent = orderParamPercent;
                }
            }
            else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.orderParamName = orderParamName;
                currentOrder.orderParamSum = orderParamSum;
                currentOrder.orderParamPercent = orderParamPercent;
            }
        }
    }

    private void recvOrderExtraInfoList6() {
        Logger.debug("recvOrderExtraInfoList6");

        short count = Utils.ByteaToShort(inBuffer, 0);

        int ofs = 2;
        for (int i = 0; i < count; ++i) {
            int orderId = Utils.ByteaToInt(inBuffer, ofs);
            ofs += 4;

            boolean backWay = inBuffer[ofs++] == 1;

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem o = parkingOrders.getByID(orderId);

                if (o != null)
                    o.backWay = backWay;
            } else if (currentOrder != null && currentOrder.id == orderId) {
                currentOrder.backWay = backWay;
            }
        }
    }

}
