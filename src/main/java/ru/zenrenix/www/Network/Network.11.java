package ru.zenrenix.www.Network;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Attributes.Attribute;
import ru.zenrenix.www.Storage.Attributes.Attributes;
import ru.zenrenix.www.Storage.Attributes.AttributesStorage;
import ru.zenrenix.www.Storage.DriverMessage.TemplateStorage;
import ru.zenrenix.www.Storage.Market.Market;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.MarketTariffParam;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Base64;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Network {

    private byte[] inBuffer;
    private String charsetName;
    private ArrayList<TaxiMarketTariffs> newFullMarketTariffsList;
    private ArrayList<TMDriverClasses.Zone> zones;
    private ArrayList<TMDriverClasses.ZonePath> zonePaths;
    private int[] zonePathsGroupsId;
    private ArrayList<Market> marketsList;
    private String lastMinutesTemplatesStr;
    private ArrayList<String> msgTemplatesList;

    private static TMService tmService;

    private void recvMarketTariffs() {
        boolean bFullReq;
        int len;
        int len2;
        int len3;

        TaxiMarketTariffs tariffs;
        MarketTariff mTariff;
        MarketTariffParam mTariffParam;
        int tariffsCount;
        int iTariffParamsCount;

        int iOffset = 0;
        bFullReq = inBuffer[iOffset] == 0x01;
        iOffset++;

        int iMarketsTariffsListLen = Utils.ByteaToInt(inBuffer, iOffset);
        iOffset += 4;

        newFullMarketTariffsList = new ArrayList<>();
        for(int iMarket = 0; iMarket < iMarketsTariffsListLen; iMarket++) {
            tariffs = new TaxiMarketTariffs();

            tariffs.taxiMarketId = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
            tariffs.marketTariffsVersion = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;

            if(bFullReq) {

                tariffsCount = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                tariffs.marketTariffs.clear();
                for(int iTariff = 0; iTariff < tariffsCount; iTariff++) {
                    mTariff = new MarketTariff();

                    mTariff.id = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;

                    len = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                    mTariff.name = Utils.ByteaToString(inBuffer, iOffset, len, charsetName); iOffset += len;
                    len2 = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                    String exec = Utils.ByteaToString(inBuffer, iOffset, len2, charsetName); iOffset += len2;
                    mTariff.exec = new byte[exec.length()/2];
                    try {
                        mTariff.exec = Base64.decode(exec);
                    } catch (IOException e) {
                        Logger.error(e);
                        mTariff.exec = null;
                    }

                    iTariffParamsCount = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                    mTariff.tariffParams.clear();
                    for(int iParam = 0; iParam < iTariffParamsCount; iParam++) {
                        mTariffParam = new MarketTariffParam();

                        len = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                        mTariffParam.сode = Utils.ByteaToString(inBuffer, iOffset, len, charsetName); iOffset += len;
                        len2 = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                        mTariffParam.descr = Utils.ByteaToString(inBuffer, iOffset, len2, charsetName); iOffset += len2;
                        mTariffParam.type = inBuffer[iOffset]; iOffset++;
                        len3 = Utils.ByteaToInt(inBuffer, iOffset); iOffset += 4;
                        mTariffParam.defaultValue = Utils.ByteaToString(inBuffer, iOffset, len3, charsetName); iOffset += len3;

                        mTariff.tariffParams.add(mTariffParam);
                    }
                    tariffs.marketTariffs.add(mTariff);
                }
            }

            newFullMarketTariffsList.add(tariffs);
        }

        if(!bFullReq) {
            boolean bRequestMarketTariffs = false;

            for (int iNewMarketTariffs = 0; iNewMarketTariffs < newFullMarketTariffsList.size(); iNewMarketTariffs++) {
                boolean bFindMarket = false;
                if(MarketsStorage.getMarketTariffs() != null) {
                    for(int iCurMarketTariffs = 0; iCurMarketTariffs < MarketsStorage.getMarketTariffs().size(); iCurMarketTariffs++) {
                        if(newFullMarketTariffsList.get(iNewMarketTariffs).taxiMarketId == ((TaxiMarketTariffs) MarketsStorage.getMarketTariffs().get(iCurMarketTariffs)).taxiMarketId) {
                            bRequestMarketTariffs = newFullMarketTariffsList.get(iNewMarketTariffs).marketTariffsVersion != ((TaxiMarketTariffs) MarketsStorage.getMarketTariffs().get(iCurMarketTariffs)).marketTariffsVersion;
                            bFindMarket = true;
                            break;
                        }
                    }
                }
                if(!bFindMarket) {
                    bRequestMarketTariffs = true;
                }
                if(bRequestMarketTariffs) {
                    break;
                }
            }

            if(bRequestMarketTariffs) {
                Network.getInstance().sendMarketTariffsReq();
            }
        }
    }

    private void recvMarketTariffsExtraInfo() {
        int offset = 0;
        int marketsCount = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        for(int i = 0; i < marketsCount; i++) {
            int marketId = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            int tariffsCount = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            for(int j = 0; j < tariffsCount; j++) {
                int tariffId = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                MarketTariff mt = null;
                for(int iNewMarketTariffs = 0; iNewMarketTariffs < newFullMarketTariffsList.size(); iNewMarketTariffs++) {
                    if (newFullMarketTariffsList.get(iNewMarketTariffs).taxiMarketId == marketId) {
                        for (int iTariff = 0; iTariff < newFullMarketTariffsList.get(iNewMarketTariffs).marketTariffs.size(); iTariff++) {
                            if (newFullMarketTariffsList.get(iNewMarketTariffs).marketTariffs.get(iTariff).id == tariffId) {
                                mt = newFullMarketTariffsList.get(iNewMarketTariffs).marketTariffs.get(iTariff);
                                break;
                            }
                        }
                        break;
                    }
                }

                int citiesCount = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                if(mt != null) {
                    mt.cities.clear();
                }
                for(int k = 0; k < citiesCount; k++) {
                    City c = new City();
                    c.id = Utils.ByteaToInt(inBuffer, offset);
                    offset += 4;

                    int len = Utils.ByteaToInt(inBuffer, offset);
                    offset += 4;

                    c.name = Utils.ByteaToString(inBuffer, offset, len, charsetName);
                    offset += len;

                    int pointsCount = Utils.ByteaToInt(inBuffer, offset);
                    offset += 4;

                    c.points.clear();
                    for(int p = 0; p < pointsCount; p++) {
                        TMDriverClasses.MapPoint point = new TMDriverClasses.MapPoint();

                        point.lat = Utils.ByteaToFloat(inBuffer, offset);
                        offset += 4;

                        point.lon = Utils.ByteaToFloat(inBuffer, offset);
                        offset += 4;

                        c.points.add(point);
                    }
                    if(mt != null) {
                        mt.cities.add(c);
                    }
                }
            }
        }
        sendDataHandler(63);
    }

    private void recvZones() {
        int offset = 0;
        int zonesVersion = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        boolean bFullReq = (inBuffer[offset] == 1);
        offset++;

        if(bFullReq) {
            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            zones = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TMDriverClasses.Zone newZone = new TMDriverClasses.Zone();
                newZone.id = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                int len = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                newZone.name = Utils.ByteaToString(inBuffer, offset, len, charsetName); offset += len;
                newZone.inCost = Utils.ByteaToFloat(inBuffer, offset); offset += 4;
                newZone.outCost = Utils.ByteaToFloat(inBuffer, offset); offset += 4;
                newZone.stopCost = Utils.ByteaToFloat(inBuffer, offset); offset += 4;

                len = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                newZone.coords.clear();
                for (int k = 0; k < len; k++) {
                    TMDriverClasses.MapPoint point = new TMDriverClasses.MapPoint();
                    point.lat = Utils.ByteaToFloat(inBuffer, offset); offset += 4;
                    point.lon = Utils.ByteaToFloat(inBuffer, offset); offset += 4;
                    newZone.coords.add(point);
                }

                zones.add(newZone);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("version", zonesVersion);
            sendDataHandler(69, bundle);
        }
        else {
            if((tmService == null) || (tmService.getZonesStorage() == null) || (zonesVersion != tmService.getZonesStorage().getZonesVersion())) {
                Network.getInstance().sendZonesReq();
            }
        }
    }

    private void recvZonePaths() {
        int offset = 0;
        int zonePathsVersion = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        boolean bFullReq = inBuffer[offset] == 1;
        offset++;
        if(bFullReq) {

            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            zonePaths = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                TMDriverClasses.ZonePath newZonePath = new TMDriverClasses.ZonePath();
                newZonePath.id = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                newZonePath.fromZone = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                newZonePath.toZone = Utils.ByteaToInt(inBuffer, offset); offset += 4;
                float fValue = Utils.ByteaToFloat(inBuffer, offset); offset += 4;

                newZonePath.cost = fValue;

                int[] groupIds = zonePathsGroupsId;
                if(groupIds != null && groupIds.length == count) {
                    newZonePath.groupId = groupIds[i];
                }

                zonePaths.add(newZonePath);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("version", zonePathsVersion);
            sendDataHandler(70, bundle);
        }
        else {
            if((tmService == null) || (tmService.getZonesStorage() == null) || (zonePathsVersion != tmService.getZonesStorage().getZonePathsVersion())) {
                Network.getInstance().sendZonePathsReq();
            }
        }

    }

    private void recvMarkets() {
        int offset = 0;
        int marketVersion = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        boolean bFullReq = (inBuffer[offset] == 1);
        offset ++;

        if(bFullReq) { //полный запрос рынков
            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            marketsList = new ArrayList<>(); //список доступных таксомоторных рынков

            for (int i = 0; i < count; i++) { //пробегаем по списку
                Market market = new Market(); //создаем рынок

                market.id = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                int len = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;
                market.name = Utils.ByteaToString(inBuffer, offset, len, charsetName);
                offset += len;

                market.type = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                market.showCreatorTaxiName = (inBuffer[offset] == 1);
                offset += 1;

                market.canPutOrdersInQueue = (inBuffer[offset] == 1);
                offset += 1;

                marketsList.add(market);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("version", marketVersion);
            sendDataHandler(75, bundle);
        }
        else {
            if (marketVersion != MarketsStorage.getMarketVersion()) {
                Network.getInstance().sendMarketsReq();
            }
        }
    }

    private void recvMarketsExtraInfo() {
        if(marketsList == null || marketsList.isEmpty()) {
            return; //список рынков пока пустой
        }

        int offset = 0;
        int count = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        for(int i = 0; i < count; i++) {
            int marketId = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            boolean canConnect = inBuffer[offset] == 1; offset += 1;

            for(int m = 0; m < marketsList.size(); m++) {
                if(marketId == marketsList.get(m).id) {
                    marketsList.get(m).canConnectClientAndDriver = canConnect;
                    break;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("version", -1);
        sendDataHandler(75, bundle);
    }

    private void recvMarketsExtraInfo2() {
        int offset = 0;
        int count = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        ArrayList<Market> marketsList = new ArrayList<>(); //список дополнительной информации по таксомоторным рынкам
        for(int i = 0; i < count; i++) {
            Market market = new Market();
            market.id = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            market.useMarketCallback = inBuffer[offset] == 1; offset += 1;

            marketsList.add(market);
        }

        if(count > 0) {
            Bundle bundleData = new Bundle();
            bundleData.putSerializable("val1", marketsList);
            sendDataHandler(137, bundleData);
        }
    }

    private void recvDriverAlarm() {
        TMDriverClasses.DriverAlarmInfo alarmToDrivers = new TMDriverClasses.DriverAlarmInfo(); //создаем информационный класс

        int offset = 0;
        int len = Utils.ByteaToInt(inBuffer, offset); offset += 4;
        alarmToDrivers.driverName = Utils.ByteaToString(inBuffer, offset, len, charsetName); offset += len;
        len = Utils.ByteaToInt(inBuffer, offset); offset += 4;
        alarmToDrivers.driverPhone = Utils.ByteaToString(inBuffer, offset, len, charsetName); offset += len;
        len = Utils.ByteaToInt(inBuffer, offset); offset += 4;
        alarmToDrivers.crewCode = Utils.ByteaToString(inBuffer, offset, len, charsetName); offset += len;
        alarmToDrivers.lat = Utils.ByteaToFloat(inBuffer, offset); offset += 4;
        alarmToDrivers.lon = Utils.ByteaToFloat(inBuffer, offset);

        sendDataHandler(76, alarmToDrivers.getBundle());
    }

    private void recvTaximeterOptions() {
        boolean bShowBill;
        int iOffset = 0;
        iOffset++;

        bShowBill = (inBuffer[iOffset] == 1);

        ServerSettings.setShowBill(bShowBill);
    }

    private void recvAttributes(int iPackgeLen) {
        int offset = 0;
        int version = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        boolean bFullReq = (inBuffer[offset] == 1);
        offset++;

        if(bFullReq) {
            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            Attributes attributes = new Attributes(count);
            attributes.setVersion(version);

            for(int i = 0; i < count; i++) {
                Attribute attribute = new Attribute();

                attribute.id = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                int len = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                attribute.name = Utils.ByteaToString(inBuffer, offset, len, charsetName);
                offset += len;

                attribute.sum = Utils.ByteaToFloat(inBuffer, offset);
                offset += 4;

                attribute.percent = Utils.ByteaToFloat(inBuffer, offset);
                offset += 4;
                attributes.add(attribute);
            }

            // короткие имена и цвета идут в пакете дополнительно, если он длиннее основной части
            if (offset < iPackgeLen) {
                for (int i = 0; i < count; i++) {
                    Attribute attr = attributes.get(i);

                    int laenge = Utils.ByteaToInt(inBuffer, offset);
                    offset += 4;
                    attr.shortName = Utils.ByteaToString(inBuffer, offset, laenge, charsetName);
                    offset += laenge;

                    attr.rgbColor = Utils.ByteaToInt(inBuffer, offset);
                    offset += 4;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("val1", attributes); //добавили атрибуты
            sendDataHandler(74, bundle);
        }
        else
        {
            if(AttributesStorage.getInstance().getVersion() != version) {
                Network.getInstance().sendOrderParamsReq();
            }
        }
    }

    private void recvCrewInfo() { //получаем информацию по себе самом
        DriverInfo drvInfo = new DriverInfo();

        int offset = 0;
        int len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;
        drvInfo.drvCarMark = Utils.ByteaToString(inBuffer, offset, len, charsetName);
        offset += len;

        len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;
        drvInfo.drvCarModel = Utils.ByteaToString(inBuffer, offset, len, charsetName);
        offset += len;

        len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;
        drvInfo.drvCarColor = Utils.ByteaToString(inBuffer, offset, len, charsetName);
        offset += len;

        len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;
        drvInfo.drvCarGosnumber = Utils.ByteaToString(inBuffer, offset, len, charsetName);
        offset += len;

        drvInfo.drvGroupId = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;
        drvInfo.drvGroupName = Utils.ByteaToString(inBuffer, offset, len, charsetName);

        Bundle bundle = new Bundle();
        bundle.putSerializable("driverInfo", drvInfo);
        sendDataHandler(73, bundle);
    }

    private void recvMinutesTemplates() {
        int offset = 0;
        int len = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        String templates = Utils.ByteaToString(inBuffer, offset, len, charsetName);

        if(!templates.equals(lastMinutesTemplatesStr)) {
            int values[] = null;

            if(len > 0) {
                // разбираем список минут, разделённых запятыми (не более 8 значений)
                String val = "";
                int[] vls = new int[8];
                int vlsCount = 0;
                int templatesLen = templates.length();
                for (int i = 0; i < templatesLen; i++) {
                    if (templates.charAt(i) >= '0' && templates.charAt(i) <= '9') {
                        val += templates.charAt(i);
                    }
                    if (templates.charAt(i) == ',' || i == (templatesLen - 1)) {
                        if (!val.equals("")) {
                            int intVal = 0;
                            try {
                                intVal = Integer.parseInt(val);
                            } catch (NumberFormatException ignored) {
                            }
                            if (intVal != 0) {
                                if (vlsCount < vls.length) {
                                    vls[vlsCount] = intVal;
                                    vlsCount++;
                                }
                            }
                        }
                        val = "";
                    }
                }

                values = new int[vlsCount];
                System.arraycopy(vls, 0, values, 0, vlsCount);
            }
            else {
                values = new int[0];
            }

            Bundle bundle = new Bundle();
            bundle.putIntArray("minutes", values);
            sendDataHandler(46, bundle);

            lastMinutesTemplatesStr = templates;
        }
    }

    private void recvMessageTemplates() {
        int offset = 0;
        int version = Utils.ByteaToInt(inBuffer, offset);
        offset += 4;

        boolean bFullReq = (inBuffer[offset] == 1);
        offset ++;

        if(bFullReq)
        {
            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += 4;

            msgTemplatesList = new ArrayList<>();

            for(int i = 0; i < count; i++) {
                int len = Utils.ByteaToInt(inBuffer, offset);
                offset += 4;

                String s = Utils.ByteaToString(inBuffer, offset, len, charsetName);
                offset += len;

                if(!s.equals("")) {
                    msgTemplatesList.add(s);
                }
            }

            Bundle bdl = new Bundle();
            bdl.putInt("version", version);
            sendDataHandler(47, bdl);
        }
        else {
            if (version != TemplateStorage.getVersionTemplates()) {
                Network.getInstance().sendMsgTemplateReq();
            }
        }
    }
}
