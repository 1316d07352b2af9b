package ru.zenrenix.www.Network;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.Locale;
import ru.zenrenix.www.Storage.Distrib.DistribCollection;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsEnum;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.Photo.CameraAngle;
import ru.zenrenix.www.Storage.Photo.CameraAngleList;
import ru.zenrenix.www.Storage.Photo.PhotoExams;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Network {
    private byte[] inBuffer; // Входящий буфер сообщений

    private ArrayList<TMDriverClasses.Zone> zones;

    private String charsetName; // Используемая кодировка при обработке входящих строк

    private void recvDistribOrdersParams(int len) {
        try {

            int pos = 0;
            int size = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;

            DistribOrdersParam[] distribs = new DistribOrdersParam[size];

            DistribOrdersParam distrib;

            for (int i = 0; i < size; i++) {
                distrib = new DistribOrdersParam();
                distrib.type = Utils.ByteaToInt(inBuffer, pos); pos += 4;
                distrib.use = (inBuffer[pos++] == 1);

                int textSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                String text = Utils.ByteaToString(inBuffer, pos, textSize, charsetName);
                pos += textSize;

                switch (DistribOrdersParamsEnum.value(distrib.type)) {
                    case SourceAddressRadius: {
                        String[] val = text.split(";");

                        for (int j = 0; j < val.length; j++)
                            distrib.values.add(val[j].replaceAll(";", ""));

                        distrib.values = Utils.sortDistance(distrib.values);
                        break;
                    }
                    case SourceTimeLimit: {
                        String[] val = text.split(";");

                        for (int j = 0; j < val.length; j++)
                            distrib.values.add(val[j].replaceAll(";", ""));

                        distrib.values = Utils.sortDistance(distrib.values);
                        break;
                    }
                }

                distribs[i] = distrib;
            }

            boolean canTurnOffDistrib = (pos == len && distribs.length > 0) || inBuffer[pos] == 1;

            Bundle bundle = new Bundle();
            bundle.putSerializable("distribs", distribs);
            bundle.putBoolean("canTurnOffDistrib", canTurnOffDistrib);
            sendDataHandler(95, bundle);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void recvAllowCancelOrderInQueue() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(97, bundle);
    }

    private void recvCharsetName() {
        int codePage = Utils.ByteaToInt(inBuffer, 0);

        if (codePage == 8) charsetName = "UTF-8";
        else if (codePage == 16) charsetName = "UTF-16";
        else charsetName = String.format(Locale.ENGLISH, "Cp%d", codePage);

        Bundle bundle = new Bundle();
        bundle.putString("val1", charsetName);
        sendDataHandler(141, bundle);
    }

    private void recvCrewBlockedByBalanceLimit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("blocked", inBuffer[0] == 1);
        sendDataHandler(98, bundle);
    }

    private void recvCrewBlockedByNoCoords() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("blocked", inBuffer[0] == 1);
        sendDataHandler(136, bundle);
    }

    private void recvMarketZones() {
        boolean fullUpdate = inBuffer[0] == 1;
        int pos = 1;
        int size = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        ArrayList<MarketsStorage.MarketZones> marketZones = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            MarketsStorage.MarketZones mZones = new MarketsStorage.MarketZones();
            mZones.taxiMarketId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            mZones.version = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            if (fullUpdate) {
                int zSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                mZones.zones = new ArrayList<>(zSize);
                for (int j = 0; j < zSize; j++) {
                    TMDriverClasses.Zone z = new TMDriverClasses.Zone();
                    z.id = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    int tmpSize = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    z.name = Utils.ByteaToString(inBuffer, pos, tmpSize, charsetName);
                    pos += tmpSize;
                    z.cityId = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    tmpSize = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    z.coords.clear();
                    for (int k = 0; k < tmpSize; k++) {
                        TMDriverClasses.MapPoint pt = new TMDriverClasses.MapPoint();
                        pt.lat = Utils.ByteaToFloat(inBuffer, pos);
                        pos += 4;
                        pt.lon = Utils.ByteaToFloat(inBuffer, pos);
                        pos += 4;
                        z.coords.add(pt);
                    }
                    mZones.zones.add(z);
                }
            }

            marketZones.add(mZones);
        }
        if (!fullUpdate) {
            boolean found, error = false;
            for (int i = 0; i < marketZones.size(); i++) {
                found = false;
                if (MarketsStorage.getMarketZonesList() != null) {
                    for (int j = 0; j < MarketsStorage.getMarketZonesList().size(); j++) {
                        if (marketZones.get(i).taxiMarketId == ((MarketsStorage.MarketZones) MarketsStorage.getMarketZonesList().get(j)).taxiMarketId) {
                            found = true;
                            error = marketZones.get(i).version != ((MarketsStorage.MarketZones) MarketsStorage.getMarketZonesList().get(j)).version;
                            break;
                        }
                    }
                }
                if (!found) error = true;
                if (error) break;
            }
            if (error)
                Network.getInstance().sendMarketZonesReq();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("value", new MarketsStorage.MarketZonesCollection(marketZones));
            sendDataHandler(101, bundle);
        }
    }

    private void recvMarketZonesPathsGroups() {
        boolean fullUpdate = inBuffer[0] == 1;
        int pos = 1;
        int size = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        ArrayList<MarketsStorage.MarketZonesPathsGroups> mzpgList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            MarketsStorage.MarketZonesPathsGroups mzpg = new MarketsStorage.MarketZonesPathsGroups();
            mzpg.taxiMarketId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            mzpg.version = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            if (fullUpdate) {
                int gSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                mzpg.marketZonesPathsGroupList = new ArrayList<>(gSize);
                for (int j = 0; j < gSize; ++j) {
                    MarketsStorage.MarketZonesPathsGroup g = new MarketsStorage.MarketZonesPathsGroup();
                    g.id = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    int tmpSize = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    g.name = Utils.ByteaToString(inBuffer, pos, tmpSize, charsetName);
                    pos += tmpSize;
                    tmpSize = Utils.ByteaToInt(inBuffer, pos);
                    g.zonesPaths = new ArrayList<>(tmpSize);
                    pos += 4;
                    for (int k = 0; k < tmpSize; k++) {
                        TMDriverClasses.ZonePath path = new TMDriverClasses.ZonePath();
                        path.fromZone = Utils.ByteaToInt(inBuffer, pos);
                        pos += 4;
                        path.toZone = Utils.ByteaToInt(inBuffer, pos);
                        pos += 4;
                        path.cost = Utils.ByteaToFloat(inBuffer, pos);
                        pos += 4;
                        g.zonesPaths.add(path);
                    }
                    mzpg.marketZonesPathsGroupList.add(g);
                }
            }

            mzpgList.add(mzpg);
        }
        if (!fullUpdate) {
            boolean found, error = false;
            for (int i = 0; i < mzpgList.size(); i++) {
                found = false;
                if (MarketsStorage.getMarketZonesPathsGroupsList() != null) {
                    for (int j = 0; j < MarketsStorage.getMarketZonesPathsGroupsList().size(); j++) {
                        if (mzpgList.get(i).taxiMarketId == ((MarketsStorage.MarketZonesPathsGroups) MarketsStorage.getMarketZonesPathsGroupsList().get(j)).taxiMarketId) {
                            found = true;
                            error = mzpgList.get(i).version != ((MarketsStorage.MarketZonesPathsGroups) MarketsStorage.getMarketZonesPathsGroupsList().get(j)).version;
                            break;
                        }
                    }
                }
                if (!found) error = true;
                if (error) break;
            }
            if (error)
                Network.getInstance().sendMarketZonesPathsGroupsReq();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("value", new MarketsStorage.MarketZonesPathsGroupsCollection(mzpgList));
            sendDataHandler(102, bundle);
        }
    }

    private void recvDistribAndFilterCollection() {
        boolean fullUpdate = inBuffer[0] == 1;
        int checkDistribVer = Utils.ByteaToInt(inBuffer, 1);
        int checkFiltersVer = Utils.ByteaToInt(inBuffer, 5);
        if (fullUpdate) {
            int pos = 9;
            int countDistribs = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            ArrayList<DistribCollection> distribsList = new ArrayList<>(countDistribs);
            for (int i = 0; i < countDistribs; i++) {
                int nameSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                String collectionName = Utils.ByteaToString(inBuffer, pos, nameSize, charsetName);
                pos += nameSize;
                // 4 байта после имени пропускаются
                pos += 4;
                DistribCollection distribCollection = new DistribCollection(collectionName);
                distribCollection.systemType = Enums.CollectionType.Default.getNumber();
                int paramsCount = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                for (int j = 0; j < paramsCount; j++) {
                    int type = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    DistribOrdersParam distribOrder = distribCollection.getDistribOrdersParams(type);
                    distribOrder.use = inBuffer[pos++] == 1;
                    int valSize = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    String val = Utils.ByteaToString(inBuffer, pos, valSize, charsetName);
                    pos += valSize;
                    String[] values = val.split(";");
                    for (String value : values)
                        distribCollection.getDistribOrdersParams(type).values.add(value.replaceAll(";", ""));
                }
                distribsList.add(distribCollection);
            }
            int countFilters = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            ArrayList<FiltersCollection> filtersList = new ArrayList<>(countFilters);
            for (int i = 0; i < countFilters; i++) {
                int nameSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                String collectionName = Utils.ByteaToString(inBuffer, pos, nameSize, charsetName);
                pos += nameSize;
                FiltersCollection filtersCollection = new FiltersCollection(collectionName);
                filtersCollection.systemType = Enums.CollectionType.Default.getNumber();
                int paramsCount = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                for (int j = 0; j < paramsCount; j++) {
                    int type = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    OrderFilter orderFilter = filtersCollection.getOrderFilter(type);
                    orderFilter.use = inBuffer[pos++] == 1;
                    int valSize = Utils.ByteaToInt(inBuffer, pos);
                    pos += 4;
                    String val = Utils.ByteaToString(inBuffer, pos, valSize, charsetName);
                    pos += valSize;
                    String[] values = val.split(";");
                    for (String value : values)
                        filtersCollection.getOrderFilter(type).values.add(value.replaceAll(";", ""));
                }
                filtersList.add(filtersCollection);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("val1", checkDistribVer);
            bundle.putSerializable("val2", distribsList);
            bundle.putInt("val3", checkFiltersVer);
            bundle.putSerializable("val4", filtersList);
            sendDataHandler(105, bundle);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putInt("val1", checkDistribVer);
            bundle.putInt("val2", checkFiltersVer);
            sendDataHandler(104, bundle);
        }
    }

    private void recvCurrentCrewShift() {
        Shift s = new Shift();
        int pos = 0;
        int size = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        s.name = Utils.ByteaToString(inBuffer, pos, size, charsetName);
        pos += size;
        s.startTime = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        s.finishTime = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        s.cost = Utils.ByteaToFloat(inBuffer, pos);
        pos += 4;
        s.type = inBuffer[pos++];
        s.smenType = inBuffer[pos++];
        s.smenLength = Utils.ByteaToInt(inBuffer, pos);

        Bundle bundle = new Bundle();
        bundle.putSerializable("val1", s);
        sendDataHandler(107, bundle);
    }

    private void recvAutoStartTaimeter() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", inBuffer[0] != 0);
        sendDataHandler(119, bundle);
    }

    private void recvAutoStartTaximeter1(int len) {
        Bundle bundle = new Bundle();
        bundle.putInt("val1", Utils.ByteaToInt(inBuffer, 0));
        bundle.putInt("val2", Utils.ByteaToInt(inBuffer, 4));
        bundle.putBoolean("val3", inBuffer[8] == 1);
        bundle.putInt("val4", Utils.ByteaToInt(inBuffer, 9));
        bundle.putInt("val5", Utils.ByteaToInt(inBuffer, 13));
        if (17 < len) {
            bundle.putBoolean("val6", inBuffer[17] == 1);
            bundle.putInt("val7", Utils.ByteaToInt(inBuffer, 18));
            bundle.putInt("val8", Utils.ByteaToInt(inBuffer, 22));
        }

        sendDataHandler(109, bundle);
    }

    private void recvCreatorTaxiPhone() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String phone = Utils.ByteaToString(inBuffer, 4, size, charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", phone);
        sendDataHandler(112, bundle);
    }

    private void recvMarketCrewId() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String marketCrewId = Utils.ByteaToString(inBuffer, 4, size, charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", marketCrewId);
        sendDataHandler(115, bundle);
    }

    private void recvCanReplenishBalanceOnline() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", inBuffer[0] == 1);
        sendDataHandler(116, bundle);
    }

    private void recvCameraAngleStorage() {
        int version = Utils.ByteaToInt(inBuffer, 0);
        boolean isFullUpdate = inBuffer[4] == 1;
        if (isFullUpdate) {
            int pos = 5;
            int size = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            CameraAngleList cameraAngleList = new CameraAngleList(size);
            cameraAngleList.version = version;
            for (int i = 0; i < size; ++i) {
                int typeId = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                int tmpSize = Utils.ByteaToInt(inBuffer, pos);
                pos += 4;
                String name = Utils.ByteaToString(inBuffer, pos, tmpSize, charsetName);
                pos += tmpSize;
                cameraAngleList.add(new CameraAngle(typeId, name));
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("cameraAngleStorage", cameraAngleList);
            sendDataHandler(124, bundle);
        }
        else {
            if(version != PhotoStorage.getInstance().getVersion()) {
                sendCameraAngleListReq(); // есть обновление, поэтому запрашиваем список ракурсов фотографирования.
            }
        }
    }

    private void recvPhotoInspTasks() {
        boolean usePlan = inBuffer[0] == 1;
        int pos = 1;
        int nextPlanHours = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        float maxPhotoSize = Utils.ByteaToFloat(inBuffer, pos);
        pos += 4;
        int nextPlanTime = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        boolean needPlanPhoto = inBuffer[pos++] == 1;
        boolean needExpressPhoto = inBuffer[pos++] == 1;
        byte planPhotoState = inBuffer[pos++];
        int allPlanTasksSise = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        CameraAngleList allPlanTasks = new CameraAngleList(allPlanTasksSise);
        for (int i = 0; i < allPlanTasksSise; i++) {
            int typeId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            allPlanTasks.add(new CameraAngle(typeId));
        }
        int checkedPlanTasksSize = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        ArrayList<CameraAngle> checkedPlanTasks = new ArrayList<>(checkedPlanTasksSize);
        for (int i = 0; i < checkedPlanTasksSize; i++) {
            int typeId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            checkedPlanTasks.add(new CameraAngle(typeId));
        }
        pos++;
        int allExpressTasksSize = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        CameraAngleList allExpressTasks = new CameraAngleList(allExpressTasksSize);
        for (int i = 0; i < allExpressTasksSize; i++) {
            int typeId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            allExpressTasks.add(new CameraAngle(typeId));
        }
        int checkedExpressTasksSize = Utils.ByteaToInt(inBuffer, pos);
        pos += 4;
        ArrayList<CameraAngle> checkedExpressTasks = new ArrayList<>(checkedExpressTasksSize);
        for (int i = 0; i < checkedExpressTasksSize; i++) {
            int typeId = Utils.ByteaToInt(inBuffer, pos);
            pos += 4;
            checkedExpressTasks.add(new CameraAngle(typeId));
        }

        PhotoExams photoExams = new PhotoExams();
        photoExams.usePlan = usePlan;
        photoExams.maxPhotoSize = maxPhotoSize;
        photoExams.nextPlanTime = nextPlanTime + nextPlanHours * 3600;
        photoExams.needPlan = needPlanPhoto;
        photoExams.needExpress = needExpressPhoto;
        photoExams.planState = planPhotoState;
        photoExams.planTasks = allPlanTasks.removeCheckedTasks(checkedPlanTasks);
        photoExams.expressTasks = allExpressTasks.removeCheckedTasks(checkedExpressTasks);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", photoExams);
        sendDataHandler(125, bundle);
    }

    private void recvLastReceivedPhoto() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String photoId = Utils.ByteaToString(inBuffer, 4, size, charsetName);
        int photoIdx = Utils.ByteaToInt(inBuffer, 4 + size);
        int targetId = Utils.ByteaToInt(inBuffer, 8 + size);

        Bundle bundle = new Bundle();
        bundle.putString("val1", photoId);
        bundle.putInt("val2", photoIdx);
        bundle.putInt("val3", targetId);
        sendDataHandler(149, bundle);
    }
}
