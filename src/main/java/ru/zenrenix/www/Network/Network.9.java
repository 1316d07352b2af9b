package ru.zenrenix.www.Network;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Network {
    private OrderListItem currentOrder;
    private String charsetName;
    private OrderList parkingOrders;
    private byte[] inBuffer;
    private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;

    private void recvOrderExtraInfoList7(){
        Logger.debug("recvOrderExtraInfoList7");
        int recordsCount, recordLen, recordId;
        String sourcePointDesc, destPointDesc;
        recordsCount = Utils.ByteaToShort(inBuffer, 0);
        recordLen = 2;
        for(int i = 0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            recordLen += 4;
            sourcePointDesc = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            recordLen += 4;
            destPointDesc = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            if(meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS){
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if(parkingOrder != null){
                    parkingOrder.sourcePointDescription = sourcePointDesc;
                    parkingOrder.destPointDescription = destPointDesc;
                }
            }
            else if(currentOrder != null && currentOrder.id == recordId){
                currentOrder.sourcePointDescription = sourcePointDesc;
                currentOrder.destPointDescription = destPointDesc;
            }
        }
    }

    private void recvOrderExtraInfoList8(){
        Logger.debug("recvOrderExtraInfoList8");
        int recordsCount, recordLen, recordId;
        float sourceOutOfCity;
        recordsCount = Utils.ByteaToShort(inBuffer, 0);
        recordLen = 2;
        for(int i = 0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            sourceOutOfCity = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;

            if(meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS){
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if(parkingOrder != null)
                    parkingOrder.sourceOutOfCity = sourceOutOfCity;
            }
            else if(currentOrder != null && currentOrder.id == recordId)
                currentOrder.sourceOutOfCity = sourceOutOfCity;
        }
    }

    private void recvOrderExtraInfoList9(){
        Logger.debug("recvOrderExtraInfoList9");
        int recordsCount, recordLen, recordId;
        byte clientType;
        boolean cashless;
        recordsCount = Utils.ByteaToShort(inBuffer, 0);
        recordLen = 2;
        for (int i = 0; i < recordsCount; i++) {
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            clientType = inBuffer[recordLen++];
            cashless = (inBuffer[recordLen++] == 0);

            if (meetOrderExtraInfoFor == Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null){
                    parkingOrder.clientType = clientType;
                    parkingOrder.cashless = cashless;
                }
            }
            else if (currentOrder != null && currentOrder.id == recordId){
                currentOrder.clientType = clientType;
                currentOrder.cashless = cashless;
            }
        }

    }

    private void recvOrderExtraInfoList10(){
        Logger.debug("recvOrderExtraInfoList10");
        int recordsCount, recordId, recordLen = 0;
        boolean isCountry;
        boolean isHourly;
        float distFromCrew;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen); recordLen += 2;
        for (int i=0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            isCountry = (inBuffer[recordLen++] == 1);
            isHourly = (inBuffer[recordLen++] == 1);
            distFromCrew = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    currentOrder.isCountry = isCountry;
                    currentOrder.isHourly = isHourly;
                    currentOrder.setDistFromCrew(distFromCrew);
                }
            }
            else {
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.isCountry = isCountry;
                    parkingOrder.isHourly = isHourly;
                    parkingOrder.setDistFromCrew(distFromCrew);
                }
            }
        }
    }

    private void recvOrderExtraInfoList11(){
        Logger.debug("recvOrderExtraInfoList11");
        int recordsCount, recordId, recordLen;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen);
        recordLen += 2;

        for (int i = 0; i < recordsCount; i++) {
            // use auction
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            boolean useAuction;
            useAuction = (inBuffer[recordLen++] == 1);

            // auction market
            int marketId, marketNameLen, marketType;
            String marketName;
            marketId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            marketNameLen = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            marketName = Utils.ByteaToString(inBuffer, recordLen, marketNameLen, charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            marketType = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            // creator taxi
            int creatorTaxiId, creatorTaxiNameLen;
            String creatorTaxiName;
            creatorTaxiId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            creatorTaxiNameLen = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            creatorTaxiName = Utils.ByteaToString(inBuffer, recordLen, creatorTaxiNameLen, charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);


            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    if (currentOrder.virtualMarketOrder != useAuction
                            || currentOrder.creatorTaxiMarketId != marketId
                            || !currentOrder.creatorTaxiMarketName.equals(marketName)
                            || currentOrder.creatorTaxiMarketType != marketType
                            || currentOrder.creatorTaxiId != creatorTaxiId
                            || !currentOrder.creatorTaxiName.equals(creatorTaxiName)
                            ) {
                        currentOrder.virtualMarketOrder = useAuction;
                        currentOrder.creatorTaxiMarketId = marketId;
                        currentOrder.creatorTaxiMarketName = marketName;
                        currentOrder.creatorTaxiMarketType = marketType;
                        currentOrder.creatorTaxiId = creatorTaxiId;
                        currentOrder.creatorTaxiName = creatorTaxiName;
                    }
                }
            }
            else{
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.virtualMarketOrder = useAuction;
                    parkingOrder.creatorTaxiMarketId = marketId;
                    parkingOrder.creatorTaxiMarketName = marketName;
                    parkingOrder.creatorTaxiMarketType = marketType;
                    parkingOrder.creatorTaxiId = creatorTaxiId;
                    parkingOrder.creatorTaxiName = creatorTaxiName;
                }
            }
        }
    }

    private void recvOrderExtraInfoList12(){
        Logger.debug("recvOrderExtraInfoList12");
        int recordsCount, recordLen, recordId;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen); recordLen += 2;
        for(int i=0; i<recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //orderId
            String marketOrderId;
            recordLen += 4;
            marketOrderId = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            float marketFixedSum = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            int marketTariffId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //tariffValue
            String marketTariffParams;
            recordLen += 4;
            marketTariffParams = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    if (!currentOrder.marketOrderId.equals(marketOrderId)
                            || currentOrder.marketFixedSum != marketFixedSum
                            || currentOrder.marketTariffId != marketTariffId
                            || !currentOrder.marketTariffParams.equals(marketTariffParams)
                            ) {
                        currentOrder.marketOrderId = marketOrderId;
                        currentOrder.marketFixedSum = marketFixedSum;
                        currentOrder.marketTariffId = marketTariffId;
                        currentOrder.marketTariffParams = marketTariffParams;
                    }
                }
            }
            else{
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.marketOrderId = marketOrderId;
                    parkingOrder.marketFixedSum = marketFixedSum;
                    parkingOrder.marketTariffId = marketTariffId;
                    parkingOrder.marketTariffParams = marketTariffParams;
                }
            }
        }
    }

    private void recvOrderExtraInfoList13(){
        Logger.debug("recvOrderExtraInfoList13");
        int recordsCount, recordLen, recordId;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen); recordLen += 2;
        for(int i=0; i<recordsCount; i++){
            //recordId
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //clientId
            int clientId;
            clientId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //clientName
            String clientName;
            recordLen += 4;
            clientName = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            //clientNumber
            String clientNumber;
            recordLen += 4;
            clientNumber = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            //passenger
            String passenger;
            recordLen += 4;
            passenger = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            //udsId
            int udsId;
            udsId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //udsName
            String udsName;
            recordLen += 4;
            udsName = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            //discountCardName
            String discountCardName;
            recordLen += 4;
            discountCardName = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            //attributes
            int[] attributes;
            int attrCount;
            recordLen += 4;
            attrCount = Utils.ByteaToInt(inBuffer, recordLen - 4);
            attributes = new int[attrCount];

            for(int j = 0; j<attrCount; j++) {
                attributes[j] = Utils.ByteaToInt(inBuffer, recordLen);
                recordLen += 4;
            }

            //stops
            String[] stops;
            int stopsCount;
            stopsCount = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;
            stops = new String[stopsCount];
            for(int j = 0; j<stopsCount; j++){
                recordLen += 4;
                stops[j] = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
                recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);
            }

            //coords
            int coordsCount;
            TMDriverClasses.MapPoint[] coords;

            coordsCount = Utils.ByteaToInt(inBuffer, recordLen);
            recordLen += 4;
            coords = new TMDriverClasses.MapPoint[coordsCount];
            TMDriverClasses.MapPoint mapPoint;
            for(int j = 0; j<coordsCount; j++){
                mapPoint = new TMDriverClasses.MapPoint();
                mapPoint.lat = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
                mapPoint.lon = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
                coords[j] = mapPoint;
            }

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {

                    boolean attributesChanged;
                    attributesChanged = (currentOrder.attributes.length != attributes.length);
                    if(!attributesChanged) {
                        for (int j = 0; j<attributes.length; j++) {
                            if (currentOrder.attributes[j] != attributes[j]) {
                                attributesChanged = true;
                                break;
                            }
                        }
                    }

                    boolean stopsChanged;
                    stopsChanged = (currentOrder.stops.length != stops.length);
                    if(!stopsChanged) {
                        for (int j = 0; j<stops.length; j++){
                            if(!currentOrder.stops[j].equals(stops[j])){
                                stopsChanged = true;
                                break;
                            }
                        }
                    }

                    boolean coordsChanged;
                    coordsChanged = (currentOrder.coords.length != coords.length);
                    if(!coordsChanged) {
                        for(int j = 0; j<coords.length; j++){
                            if(currentOrder.coords[j].lat != coords[j].lat || currentOrder.coords[j].lon != coords[j].lon){
                                coordsChanged = true;
                                break;
                            }
                        }
                    }

                    if (currentOrder.clientId != clientId
                            || !currentOrder.clientName.equals(clientName)
                            || !currentOrder.clientNumber.equals(clientNumber)
                            || !currentOrder.passenger.equals(passenger)
                            || currentOrder.udsId != udsId
                            || !currentOrder.udsName.equals(udsName)
                            || !currentOrder.discountCardName.equals(discountCardName)
                            || attributesChanged
                            || stopsChanged
                            || coordsChanged){

                        currentOrder.clientId = clientId;
                        currentOrder.clientName = clientName;
                        currentOrder.clientNumber = clientNumber;
                        currentOrder.passenger = passenger;
                        currentOrder.udsId = udsId;
                        currentOrder.udsName = udsName;
                        currentOrder.discountCardName = discountCardName;
                        currentOrder.attributes = attributes;
                        currentOrder.coords = coords;
                        currentOrder.stops = stops;

                        // перестраиваем маршрут
                        if(currentOrder.sourceAddress != null)
                            currentOrder.configureRoute();
                    }
                }
            }
            else{
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.clientId = clientId;
                    parkingOrder.clientName = clientName;
                    parkingOrder.clientNumber = clientNumber;
                    parkingOrder.passenger = passenger;
                    parkingOrder.udsId = udsId;
                    parkingOrder.udsName = udsName;
                    parkingOrder.discountCardName = discountCardName;
                    parkingOrder.attributes = attributes;
                    parkingOrder.coords = coords;
                    parkingOrder.stops = stops;

                    // перестраиваем маршрут
                    if(parkingOrder.sourceAddress != null)
                        parkingOrder.configureRoute();
                }
            }
        }
    }
    private void recvOrderExtraInfoList14(){
        Logger.debug("recvOrderExtraInfoList14");
        int recordsCount, recordLen, recordId;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen);
        recordLen += 2;

        for(int i = 0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            //marketSum
            float marketSum;
            marketSum = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;

            //marketPercent
            float marketPercent;
            marketPercent = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    if (currentOrder.marketDiscountSum != marketSum
                            || currentOrder.marketDiscountPercent != marketPercent
                            ) {
                        currentOrder.marketDiscountSum = marketSum;
                        currentOrder.marketDiscountPercent = marketPercent;
                    }
                }
            }
            else {
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.marketDiscountSum = marketSum;
                    parkingOrder.marketDiscountPercent = marketPercent;
                }
            }
        }
    }

    private void recvOrderExtraInfoList15(){
        Logger.debug("recvOrderExtraInfoList15");
        int recordsCount, recordLen, recordId;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen);
        recordLen += 2;

        for(int i = 0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            boolean canUseBonuses = (inBuffer[recordLen++] == 1);
            float sumBankCard = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            float sumCash = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            float sumCashless = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            float sumBonuses = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            boolean clientBalanceUseBonuses = (inBuffer[recordLen++] == 1);
            float clientBonusBalance = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            float clientBalance = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            float clientMinBalance = Utils.ByteaToFloat(inBuffer, recordLen); recordLen += 4;
            boolean clientBalanceUseMinBalance = (inBuffer[recordLen++] == 1);

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    if (currentOrder.canUseBonus != canUseBonuses
                            || currentOrder.bankCardSum != sumBankCard
                            || currentOrder.cashSum != sumCash
                            || currentOrder.cashlessSum != sumCashless
                            || currentOrder.bonusSum != sumBonuses
                            || currentOrder.clientUseBonus != clientBalanceUseBonuses
                            || currentOrder.clientBonusBalance != clientBonusBalance
                            || currentOrder.clientBalance != clientBalance
                            || currentOrder.clientMinBalance != clientMinBalance
                            || currentOrder.clientUseMinBalance != clientBalanceUseMinBalance
                            ) {
                        currentOrder.canUseBonus = canUseBonuses;
                        currentOrder.cashSum = sumCash;
                        currentOrder.bankCardSum = sumBankCard;
                        currentOrder.cashlessSum = sumCashless;
                        currentOrder.bonusSum = sumBonuses;
                        currentOrder.clientUseBonus = clientBalanceUseBonuses;
                        currentOrder.clientBonusBalance = clientBonusBalance;
                        currentOrder.clientBalance = clientBalance;
                        currentOrder.clientMinBalance = clientMinBalance;
                        currentOrder.clientUseMinBalance = clientBalanceUseMinBalance;
                    }
                }
            }
            else {
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.canUseBonus = canUseBonuses;
                    parkingOrder.cashSum = sumCash;
                    parkingOrder.bankCardSum = sumBankCard;
                    parkingOrder.cashlessSum = sumCashless;
                    parkingOrder.bonusSum = sumBonuses;
                    parkingOrder.clientUseBonus = clientBalanceUseBonuses;
                    parkingOrder.clientBonusBalance = clientBonusBalance;
                    parkingOrder.clientBalance = clientBalance;
                    parkingOrder.clientMinBalance = clientMinBalance;
                    parkingOrder.clientUseMinBalance = clientBalanceUseMinBalance;
                }
            }
        }
    }

    private void recvOrderExtraInfoList16(){
        Logger.debug("recvOrderExtraInfoList16");
        int recordsCount, recordLen, recordId;
        recordLen = 0;
        recordsCount = Utils.ByteaToShort(inBuffer, recordLen); recordLen += 2;

        for(int i = 0; i < recordsCount; i++){
            recordId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            int clientGroupId;
            clientGroupId = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            String clientGroupName;
            recordLen += 4;
            clientGroupName = Utils.ByteaToString(inBuffer, recordLen, Utils.ByteaToInt(inBuffer, recordLen - 4), charsetName);
            recordLen += Utils.ByteaToInt(inBuffer, recordLen - 4);

            int creationWay;
            creationWay = Utils.ByteaToInt(inBuffer, recordLen); recordLen += 4;

            Enums.OrderCreationWayEnum orderCreationWay = Enums.OrderCreationWayEnum.parseOf(creationWay);

            if (meetOrderExtraInfoFor != Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS) {
                if (currentOrder != null && currentOrder.id == recordId) {
                    if (currentOrder.clientGroupId != clientGroupId
                            || !currentOrder.clientGroupName.equals(clientGroupName)
                            || currentOrder.creationWay != orderCreationWay) {
                        currentOrder.clientGroupId = clientGroupId;
                        currentOrder.clientGroupName = clientGroupName;
                        currentOrder.creationWay = orderCreationWay;
                    }
                }
            }
            else {
                OrderListItem parkingOrder = parkingOrders.getByID(recordId);
                if (parkingOrder != null) {
                    parkingOrder.clientGroupId = clientGroupId;
                    parkingOrder.clientGroupName = clientGroupName;
                    parkingOrder.creationWay = orderCreationWay;
                }
            }
        }
    }

}
