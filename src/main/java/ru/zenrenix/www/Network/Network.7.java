package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.News.NewsItem;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;

public class Network {
    private static TMService tmService;

    private String charsetName;

    private byte[] inBuffer;

    private int lastParkingReq;

    private ArrayList<ParkingItem> parkingList;                            //массив из паркингов
    private OrderList parkingOrders;                                    //канкретные заказы для паркинга

    private ArrayList<TMDriverClasses.CarListItem> parkingCrews;    //экипажи из парка

    private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;

    private Handler orderGetedHandler;    //Используется в recvGetOrder для уведомления о том что заказ был получен

    private ShiftList shiftsPlanList;

    private byte curOrderState;
    private OrderListItem currentOrder;
    private int curOrderShowDelay;

    private ParkingItem ordersWOParkParking;
    private ParkingItem freePriorOrdersParking;
    private ArrayList<ParkingOrder> newOrderList;

    private boolean ignoreNextOrderCancelDispMsg;

    private TMDriverClasses.NotifyFreeOrdersOptions notifyFreeOrdersOptions;

	private void recvBalance() throws IOException {
        readBuffer(inBuffer, 4);
        Bundle bundle = new Bundle();
        bundle.putFloat("balance", Utils.ByteaToFloat(inBuffer, 0));
		sendDataHandler(92, bundle);
	}

    private void recvRushHour() throws IOException {
        readBuffer(inBuffer, 1);
        Bundle bundle = new Bundle();
        bundle.putBoolean("on", (inBuffer[0] == 1));
        sendDataHandler(49, bundle);
    }

	private void recvParkingRegister() throws IOException {
		readBuffer(inBuffer, 4);

		Bundle bundle = new Bundle();
		bundle.putInt("parking", Utils.ByteaToInt(inBuffer, 0));
		sendDataHandler(6, bundle);
	}

    private void recvParkPosition() throws IOException {
        readBuffer(inBuffer, 2);

        //после получения позиции обязательно отправляем подтверждение
		writeOneByte((byte) 22);

        Bundle bundle = new Bundle();
        bundle.putInt("position", Utils.ByteaToShort(inBuffer, 0));
        sendDataHandler(7, bundle);
    }

    /**
     * В ответ подготавливает список паркингов
     */
	private void recvParksList() throws IOException {
       	readBuffer(inBuffer, 2);
		int count = Utils.ByteaToShort(inBuffer, 0);

        readBuffer(inBuffer, 2);
		int len = Utils.ByteaToShort(inBuffer, 0);
		adjustInBuffer(count * 4);
		readBuffer(inBuffer, count * 4);

		int a = 0;
        ArrayList<ParkingItem> newParkingList = new ArrayList<ParkingItem>(count);
		for (int i = 0; i < count; i++) {
            ParkingItem pi = new ParkingItem();
            pi.id = Utils.ByteaToInt(inBuffer, a);
            pi.carsCount = 0;
            pi.orders = new ParkingOrder[0];
            for (int j = 0; j < parkingList.size(); j++)
                if (parkingList.get(j).id == pi.id) {
                    pi.carsCount = parkingList.get(j).carsCount;
                    pi.orders = parkingList.get(j).orders;
                }

            newParkingList.add(pi);
			a += 4;
		}

		adjustInBuffer(len);
		readBuffer(inBuffer, len);
		String str = Utils.ByteaToString(inBuffer, 0, len, charsetName);

		int a1 = 0;
		int a2 = 0;
		for (int i = 0; i < count; i++) {
			a2 = a1;
			while ((a2 < str.length()) && (str.charAt(a2) != '\4'))
				a2++;
            newParkingList.get(i).name = str.substring(a1, a2);
			a1 = a2 + 1;
		}

        parkingList = newParkingList;

		sendDataHandler(5);
	}

    private void recvParksStates() throws IOException {
        StringBuilder notifyText = new StringBuilder();

        int parkingCount = Utils.ByteaToInt(inBuffer, 0);
        int offset = 4;
        newOrderList = new ArrayList<ParkingOrder>(parkingCount);

        for (int i = 0; i < parkingCount; i++) {
            int parkingID = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;
            int carsCount = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;
            int ordersCount = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            ParkingOrder[] orders = new ParkingOrder[ordersCount];

            for (int n = 0; n < ordersCount; n++) {
                ParkingOrder parkingOrder = new ParkingOrder();
                parkingOrder.id = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;
                parkingOrder.canGet = inBuffer[offset] == 1;
                offset++;
                orders[n] = parkingOrder;
            }

            // -2 - свободные предварительные заказы, -1 - заказы без стоянки
            if (parkingID == -2) {
                if(notifyFreeOrdersOptions.use && notifyFreeOrdersOptions.useFreePriorOrders && (notifyFreeOrdersOptions.notifyFreePriorOrdersIfOnOrder || Core.isNotOnOrder())) {
                    freePriorOrdersParking.configureNewOrdersNotification(notifyText, orders, newOrderList);
                }
                freePriorOrdersParking.orders = orders;
            } else if (parkingID == -1) {
                if(notifyFreeOrdersOptions.use && notifyFreeOrdersOptions.useFreeOrders && (notifyFreeOrdersOptions.notifyFreeOrdersIfOnOrder || Core.isNotOnOrder())) {
                    ordersWOParkParking.configureNewOrdersNotification(notifyText, orders, newOrderList);
                }
                ordersWOParkParking.orders = orders;
            } else {
                for (int n = 0; n < parkingList.size(); n++)
                    if (parkingList.get(n).id == parkingID) {
                        ParkingItem parkingItem = parkingList.get(n);

                        if(notifyFreeOrdersOptions.use && notifyFreeOrdersOptions.useFreeOrders && (notifyFreeOrdersOptions.notifyFreeOrdersIfOnOrder || Core.isNotOnOrder())) {
                            parkingItem.configureNewOrdersNotification(notifyText, orders, newOrderList);
                        }

                        parkingItem.carsCount = carsCount;
                        parkingItem.orders = orders;
                        break;
                    }

            }
        }

        if (notifyText.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("val1", Core.getString(R.string.new_order) + notifyText.toString());
            sendDataHandler(66, bundle);
        }

        sendDataHandler(65);
    }

    private void recvSubscribedOrdersChanges() {
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS;

        int a = 0;
        lastParkingReq = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        boolean all = (inBuffer[a] == 1);
        a++;
            
        if (all)
        	parkingOrders = new OrderList(lastParkingReq);
        else
            parkingOrders = Orders.getParkingOrderList(lastParkingReq);

        int cnt = Utils.ByteaToInt(inBuffer, a);
        a += 4;

        int foundCnt = cnt;
        for (int i = 0; i < cnt; i++) {
            int id = Utils.ByteaToInt(inBuffer, a);
            a += 4;
            OrderListItem.ChangeType changeType = OrderListItem.ChangeType.value(inBuffer[a]);
            a++;

            switch (changeType) {
                case Add: {
                    OrderListItem orderListItem = new OrderListItem();
                    orderListItem.id = id;
                    orderListItem.changeType = changeType;
                    parkingOrders.add(orderListItem);
                    break;
                }
                case Delete: {
                    parkingOrders.remove(id);
                    foundCnt--;
                    break;
                }
                case Diff: {
                    OrderListItem orderListItem = parkingOrders.getByID(id);
                    if (orderListItem != null)
                        orderListItem.changeType = changeType;
                    break;
                }
                default:
                    break;
            }
        }

        if (foundCnt == 0) {
            Bundle b = new Bundle();
            b.putSerializable("orders", parkingOrders);
            sendDataHandler(8, b);
        }
    }

    private void recvParkingOrders() throws IOException {
        Logger.debug("recvParkingOrders");
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS;
        parkingOrders = new OrderList(lastParkingReq);

        readBuffer(inBuffer, 6);
        int cnt = Utils.ByteaToShort(inBuffer, 0);

        int textSize = Utils.ByteaToInt(inBuffer, 2);
        int a = 0;

        adjustInBuffer(textSize + cnt * 4);
        readBuffer(inBuffer, textSize + cnt * 4);

        for (int i = 0; i < cnt; i++) {
            OrderListItem orderListItem = new OrderListItem();
            orderListItem.id = Utils.ByteaToInt(inBuffer, a);
            parkingOrders.add(orderListItem);
            a += 4;
        }

        String text = Utils.ByteaToString(inBuffer, a, textSize, charsetName);

        a = 0;
        for (int i = 0; i < cnt; i++) {
            String resText = "";
            while ((a < text.length()) && (text.charAt(a) != '\4'))
                resText += text.charAt(a++);
            a++;

            OrderListItem orderListItem = parkingOrders.getList().get(i);

            parseOrder(resText, orderListItem);

            parkingOrders.getList().set(i, orderListItem);
        }

        if (cnt == 0) {
            Bundle b = new Bundle();
            b.putSerializable("orders", parkingOrders);
            sendDataHandler(8, b);
        }
    }

    private void parseOrder(String resText, OrderListItem orderListItem) {
        int a = 0;
        String source = "";
        String dest = "";
        String date = "";
        String amt = "";
        String phone = "";
        char orderType = 'O';

        String counterTariff = "";
        String comment = "";
        String customer = "";
        String counterName = "";
        //0 - ничего
        //1 - source
        //2 - customer
        //3 - destination
        //4 - date
        //5 - counterName
        //6 - counterTariff
        //7 - comment
        //8 - amt
        //9 - orderType
        //10- clientPhone
        int settingField = 0;
        
        while (a < resText.length()) {
        	char ch = resText.charAt(a);
        	if (ch < ' ') {
        		switch (ch){
        			case 13:
        				ch = 10;
        				a++;
        				break;
        			case 1:
        				settingField = 1;
        				a++;
        				continue;
        			case 3:
        				settingField = 3;
        				a++;
        				continue;
        			case 11:
        				settingField = 10;
        				a++;
        				continue;
        			case 5:
        				settingField = 4;
        				a++;
        				continue;
        			case 9:
        				settingField = 8;
        				a++;
        				continue;
        			case 8:
        				settingField = 7;
        				a++;
        				continue;
        			case 2:
        				settingField = 2;
        				a++;
        				continue;
                    case 6:
                        settingField = 5;
                        a++;
                        continue;
                    case 7:
                        settingField = 6;
                        a++;
                        continue;
        			case 10:
        				settingField = 9;
        				a++;
        				continue;
        			default:
        				a++;
        				continue;
        		}
        	}
        	
        	switch (settingField){
        		case 1: 
        			source += ch;
        			break;
        		case 3: 
        			dest += ch;
        			break;
        		case 10: 
        			phone += ch;
        			break;
        		case 4: 
        			date += ch;
        			break;
        		case 8: 
        			amt += ch;
        			break;
        		case 7:
        			comment += ch;
                    break;
                case 2:
                    customer += ch;
                    break;
                case 5:
                    counterName += ch;
                    break;
                case 6:
                    counterTariff += ch;
                    break;
                case 9:
                    orderType = ch;
                    break;
        	}
        	a++;
        }

        orderListItem.sourceAddress = source;
        orderListItem.source = source;
        orderListItem.destAddress = dest;
        orderListItem.preTimeMsec = 0;
        orderListItem.sourceTime = 0;

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        try {
	        Date d =  format.parse(date);
            orderListItem.preTimeMsec = d.getTime();
	        orderListItem.sourceTime = Utils.date2UnixTime(d);
            orderListItem.isShowSourceTime = true;
        } catch(Exception e ) {
        	// ignored
        }

        orderListItem.counterName = counterName;
        orderListItem.counterTariff = counterTariff;
        orderListItem.comments = comment;
        orderListItem.customer = customer;
        orderListItem.clientPhone = phone;

        amt = amt.replace(",", ".");
        try {
        	if (!amt.equals("")) {
        		orderListItem.amount = Float.parseFloat(amt);
        	} else {
        		orderListItem.amount = 0;
        	}
        } catch (Exception e) {
        	orderListItem.amount = 0;
        }
        
        orderListItem.isCountry = false;
        orderListItem.isHourly = false;

        if (orderType == 'O') {
        	orderListItem.isCountry = true;
        	orderListItem.isHourly = false;	
        } else if (orderType == 'H' ){
        	orderListItem.isCountry = false;
        	orderListItem.isHourly = true;	
        } else {
        	orderListItem.isCountry = false;
        	orderListItem.isHourly = false;	
        }
    }

    private void recvParkCars() throws IOException {
        readBuffer(inBuffer, 2);
		int len = Utils.ByteaToShort(inBuffer, 0);

		adjustInBuffer(len);
		readBuffer(inBuffer, len);
	
		String str = Utils.ByteaToString(inBuffer, 0, len, charsetName);
		
		int a1 = 0;
		int a2 = 0;

		if (parkingCrews == null)
			parkingCrews = new ArrayList<TMDriverClasses.CarListItem>();

		boolean first = parkingCrews.isEmpty();
	
		int i = 0;
		while (a1 < str.length()) {
			a2 = a1;
			while ((a2 < str.length()) && (str.charAt(a2) != '\4'))
				a2++;	

			boolean online =  ( str.charAt(a2 - 1) == 1);
			
			String cc;
			
			if (online)
				cc = str.substring(a1, a2 - 1);
			else
				cc = str.substring(a1, a2);
				
			if (first)
				parkingCrews.add(new TMDriverClasses.CarListItem(i, cc, online));
			else {
				parkingCrews.get(i).id = i;
				parkingCrews.get(i).name = cc;
				parkingCrews.get(i).online = online;
			}
			
			a1 = a2 + 1;
			i++;
		}

		sendDataHandler(45);		
    }

    private void recvIncomingOrder() throws IOException {
		Logger.debug("recvIncomingOrder");
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.INCOMING_ORDER;

        readBuffer(inBuffer, 10);

        int orderID = Utils.ByteaToInt(inBuffer, 0);
        int dataLen = Utils.ByteaToInt(inBuffer, 4);

        //Состояние заказа на момент получения сообщения
        curOrderState = inBuffer[8];
        //Показывать входящий заказ через N секунд, 0 - показать немедленно
        curOrderShowDelay = inBuffer[9] & 0xff;

        adjustInBuffer(dataLen);
        readBuffer(inBuffer, dataLen);

        String orderText = Utils.ByteaToString(inBuffer, 0, dataLen, charsetName);

        if (tmService.getTaximeterData().getOrderState() == Enums.OrderState.Border) {
            OutMessage msg = new OutMessage((short) 21, 0);
            writeCache(msg);
            return;
        }

        boolean editOrder = currentOrder != null && ((OrderListItem) currentOrder).id == orderID && tmService.getTaximeterData().getOrderState().isNone();


        if (editOrder) {
            String tmpSourceAddress = currentOrder.sourceAddress;
            String tmpDestAddress = currentOrder.destAddress;
            int tmpSourceTime = currentOrder.sourceTime;
            String tmpCounterName = currentOrder.counterName;
            String tmpCounterTariff = currentOrder.counterTariff;
            String tmpComments = currentOrder.comments;
            String tmpCustomer = currentOrder.customer;
            String tmpClientPhone = currentOrder.clientPhone;

            parseOrder(orderText, currentOrder);

            if (
                    tmpSourceAddress.equals(currentOrder.sourceAddress)
                    && tmpDestAddress.equals(currentOrder.destAddress)
                    && tmpSourceTime == currentOrder.sourceTime
                    && tmpCounterName.equals(currentOrder.counterName)
                    && tmpCounterTariff.equals(currentOrder.counterTariff)
                    && tmpComments.equals(currentOrder.comments)
                    && tmpCustomer.equals(currentOrder.customer)
                    && tmpClientPhone.equals(currentOrder.clientPhone)
                    ) {
                //ничего не меняем в интерфейсе
            } else
                sendDataHandler(51);
        }

        boolean receivedOrderIsNew = !editOrder && !OrderStorage.getInstance().orderExists(orderID);

        if (receivedOrderIsNew){
            currentOrder = new OrderListItem();
            ((OrderListItem) currentOrder).id = orderID;

            parseOrder(orderText, currentOrder);

            writeOneByte((byte) 20);
            return;
        }
	}

    private void recvOrderRoute() throws IOException {
		int cnt;	

        readBuffer(inBuffer, 8);

		cnt = Utils.ByteaToInt(inBuffer, 4);

        readBuffer(inBuffer, cnt * 4 * 2);
    }

    private void recvOrderCancelDisp() throws IOException {
        readBuffer(inBuffer, 4);
	
		writeOneByte((byte) 19);

        if (!ignoreNextOrderCancelDispMsg) {
            sendDataHandler(15);
        } else {
            ignoreNextOrderCancelDispMsg = false;
        }
    }

    private void recvGetOrder() {
        if (orderGetedHandler != null) {
            orderGetedHandler.sendEmptyMessage(0);
            orderGetedHandler = null;
        }
    }

    /**
     * Команда от диспетчера на принятие заказа
     */
    private void recvOrderAccepted() throws IOException {
        readBuffer(inBuffer, 4);

        sendDataHandler(25);

        writeOneByte((byte) 13);
    }

	private void recvMessage() throws IOException {
        readBuffer(inBuffer, 2);
		int len = Utils.ByteaToShort(inBuffer, 0);
		
		adjustInBuffer(len);
		readBuffer(inBuffer, len);
		
		String txt = Utils.ByteaToString(inBuffer, 0, len, charsetName);
		
		Bundle b = new Bundle();
		b.putString("message", txt);
		sendDataHandler(27, b);
		
		writeOneByte((byte) 18);
    }

    private void recvExtraNewsList() throws IOException {
        if (inBuffer[4] == 1) {
            int cnt = Utils.ByteaToInt(inBuffer, 5);

            int a = 9;

            ArrayList<NewsItem> newsList = new ArrayList<NewsItem>(cnt);
            for (int i = 0; i < cnt; i++) {
                NewsItem newsItem = new NewsItem();
                newsItem.id = Utils.ByteaToInt(inBuffer, a);
                a += 4;
                newsItem.version = Utils.ByteaToInt(inBuffer, a);
                a += 4;
                int len = Utils.ByteaToInt(inBuffer, a);
                a += 4;
                String text = Utils.ByteaToString(inBuffer, a, len, charsetName);

                newsItem.header = text;

                a += len;

                newsList.add(newsItem);
            }

            Bundle b = new Bundle();
            b.putParcelableArrayList("val1", newsList);
            sendDataHandler(29, b);
        } else {
            getInstance().sendNewsListReq();
        }
    }

    private void recvExtraNewsItem() {
        int a = 0;
        int id = Utils.ByteaToInt(inBuffer, a);

        a += 4;
        int version = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        int creationDate = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        int changeDate = Utils.ByteaToInt(inBuffer, a);
        a += 4;

        int len = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        String header = Utils.ByteaToString(inBuffer, a, len, charsetName);
        a += len;

        len = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        String text = Utils.ByteaToString(inBuffer, a, len, charsetName);

        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putInt("version", version);
        b.putInt("createDate", creationDate);
        b.putInt("changeDate", changeDate);
        b.putString("head", header);
        b.putString("body", text);

        sendDataHandler(30, b);
    }

    private void recvExtraShiftsPlan() {

        int a = 0;

        int id = Utils.ByteaToInt(inBuffer, a);
        a += 4;
        int cnt = Utils.ByteToInt(inBuffer[a]);
        a++;

        shiftsPlanList = new ShiftList(id, cnt);

        for (int j = 0; j < cnt; j++) {
            Shift shiftItem = new Shift();
            shiftItem.shiftID = Utils.ByteaToInt(inBuffer, a);
            a += 4;

            int len = inBuffer[a++] & 0xff;
            shiftItem.name = Utils.ByteaToString(inBuffer, a, len, charsetName);
            a += len;

            shiftItem.startTime = Utils.ByteaToInt(inBuffer, a);
            a += 4;
            shiftItem.finishTime = Utils.ByteaToInt(inBuffer, a);
            a += 4;
            shiftItem.cost = Utils.ByteaToFloat(inBuffer, a);
            a += 4;
            shiftItem.type = inBuffer[a++];

            shiftItem.status = -1;
            shiftsPlanList.add(shiftItem);
        }
    }

}
