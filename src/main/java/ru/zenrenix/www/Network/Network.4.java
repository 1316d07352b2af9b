package ru.zenrenix.www.Network;

import android.os.Bundle;

import java.io.IOException;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Network {

    private static TMService tmService;

    private int lastParkingReq;

    private byte[] inBuffer;

    private int socketDisconnectTimeout;

    private int disconectIncomingDataTime;

    private boolean isStopConnected;

    private void recvUniMessage() throws IOException {
        // header: message type (2 bytes) and payload size (4 bytes)
        readBuffer(inBuffer, 6);
        short msgType = Utils.ByteaToShort(inBuffer, 0);
        int msgSize = Utils.ByteaToInt(inBuffer, 2);
        if (msgSize < 0) {
            throw new IOException("Invalid message size: " + msgSize);
        }
        adjustInBuffer(msgSize);
        readBuffer(inBuffer, msgSize);
        switch (msgType) {
            case 1: {
                short version = Utils.ByteaToShort(inBuffer, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("version", version);
                sendDataHandler(58, bundle);
                ServerSettings.setExtraProtoVersion(version);
                break;
            }
            case 2:
                recvTariffShiftsVersion();
                break;
            case 4:
                recvOrderExtraInfoList1();
                break;
            case 5: // ExtraDriverInfo
                recvExtraDriverInfo();
                break;
            case 9: // Taximeter state
                recvTaximeterState();
                break;
            case 11: {
                Bundle bundle = new Bundle();
                bundle.putInt("phoneAccess", inBuffer[0]);
                sendDataHandler(120, bundle);
                break;
            }
            case 12:
                recvResendChangedOrder();
                break;
            case 13: // ExtraShiftsPlan
                recvExtraShiftsPlan();
                break;
            case 14:
                recvExtraBuyShift();
                break;
            case 15: // ExtraShiftHistory
                recvExtraShiftHistory();
                break;
            case 16:
                recvExtraSellShift();
                break;
            case 19:
                recvAutoStartTaimeter();
                break;
            case 20:
                recvOrderExtraInfoList2();
                break;
            case 22: // TaximeterOptions
                recvTaximeterOptions();
                break;
            case 23: // UseShifts
                recvUseShifts();
                break;
            case 24:
                recvOrderExtraInfoList3();
                break;
            case 26: {
                Bundle bundle = new Bundle();
                bundle.putInt("code", inBuffer[0]);
                sendDataHandler(1, bundle);
                break;
            }
            case 27: // ExtraShiftsPlanExtraInfo
                recvExtraShiftsPlanExtraInfo();
                break;
            case 28:
                recvExtraShiftsHistoryExtraInfo();
                break;
            case 29: {
                Bundle bundle2 = new Bundle();
                bundle2.putInt("val1", inBuffer[0]);
                sendDataHandler(122, bundle2);
                break;
            }
            case 30: // ExtraCrewStates
                recvCrewStates();
                break;
            case 31: // ExtraCurCrewState
                recvCurCrewState();
                break;
            case 32:
                recvOrderExtraInfoList4();
                break;
            case 33:
                recvExtraBorderCrewState();
                break;
            case 36:
                recvTermAccounts();
                break;
            case 37:
                recvOrderExtraInfoList5();
                break;
            case 41:
                recvOrdersHistory();
                break;
            case 42:
                recvAllowCancelPriorOrder();
                break;
            case 43:
                recvPriorOrderCancelDrv();
                break;
            case 44:
                recvCantGetOrderCrewOnBreak();
                break;
            case 45: // MessageTemplate
                recvMessageTemplates();
                break;
            case 46:
                recvOrderExtraInfoList6();
                break;
            case 48:
                recvAllowOrdersHistory();
                break;
            case 50:
                recvAllCitiesInfo();
                break;
            case 51: // SetRepeatClientDataTimerDuration
                socketDisconnectTimeout = Utils.ByteaToInt(inBuffer, 0) * 1000;
                break;
            case 52://news list
                recvExtraNewsList();
                break;
            case 53:// news item
                recvExtraNewsItem();
                break;
            case 56:
                recvBlockTime();
                break;
            case 57:
                recvOrderFinishedByDisp();
                break;
            case 58:
                recvMinutesTemplates();
                break;
            case 59:
                removeCacheMessages(Utils.ByteaToInt(inBuffer, 0));
                break;
            case 60: {
                boolean val = inBuffer[0] == 0;
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", val);
                sendDataHandler(121, bundle);
                break;
            }
            case 61:
                recvOrderExtraInfoList7();
                break;
            case 62:
                sendDataHandler(57);
                break;
            case 63:
                recvOrderExtraInfoList8();
                break;
            case 66: // NewServerTimeStamp
                recvExtraServerTime();
                break;
            case 67: // NewDriverSourceTimeStamp
                recvExtraDriverSourceTime();
                break;
            case 68: // Tariffs
                recvTariffs();
                break;
            case 69:
                recvOrderExtraInfoList9();
                break;
            case 70:
                recvOrdersHistory2();
                break;
            case 71: {
                Bundle bundle = new Bundle();
                bundle.putInt("val1", inBuffer[0]);
                sendDataHandler(123, bundle);
                break;
            }
            case 73: {
                Enums.CommonAccessEnum paymentTypeAccess = Enums.CommonAccessEnum.parseOf(inBuffer[0]);
                ServerSettings.setPaymentTypeAccess(paymentTypeAccess);
                break;
            }
            case 80: {
                TaximeterData taximeterData = getTaximeterData();
                if (taximeterData != null) {
                    taximeterData.setUseTaximeter(inBuffer[0] == 1);
                    taximeterData.setHandSumLessRestrict(inBuffer[1] == 1);
                }
                break;
            }
            case 81:
                recvTariffShifts();
                break;
            case 82:
                if (getTaximeterData() != null) getTaximeterData().setVisibilityStopingBtn((inBuffer[0] == 1));
                break;
            case 83:
                recvOrderExtraInfoList10();
                break;
            case 84: {
                byte t = inBuffer[0];

                switch (t) {
                    case 0:
                        ServerSettings.setOrdersSortType(Enums.OrdersSortType.BySourceTime);
                        break;
                    case 1:
                        ServerSettings.setOrdersSortType(Enums.OrdersSortType.ByDistance);
                        break;
                }
                break;
            }
            case 85:
                ServerSettings.setQueueOrdersCount(Utils.ByteaToInt(inBuffer, 0));
                break;
            case 86:
                if (Core.ordersQueueHandler != null) {
                    int tstamp = Utils.ByteaToInt(inBuffer, 0);
                    Core.ordersQueueHandler.sendEmptyMessage(tstamp);
                }
                break;
            case 87:
                recvGetMarketOrderReqSent();
                break;
            case 88:
                recvOrderExtraInfoList11();
                break;
            case 89:
                recvMarketTariffs();
                break;
            case 90:
                recvOrderExtraInfoList12();
                break;
            case 91:
                recvZones();
                break;
            case 92:
                recvZonePaths();
                break;
            case 93:
                if (getTaximeterData() != null) getTaximeterData().setVisibilityPausingBtn((inBuffer[0] == 1));
                break;
            case 94:
                ServerSettings.setUseDriverRelease(inBuffer[0] == 1);
                break;
            case 95:
                recvDriverReleaseParkAndTime();
                break;
            case 96:
                recvMarketTariffsExtraInfo();
                break;
            case 97:
                recvOrderMarketCity();
                break;
            case 98:
                recvParksStates();
                break;
            case 99:
                recvFreeOrdersNotifyOptions();
                break;
            case 100:
                recvCrewInfo();
                break;
            case 101:
                recvAttributes(msgSize);
                break;
            case 102:
                recvOrderExtraInfoList13();
                break;
            case 104:
                recvOrderExtraInfoList14();
                break;
            case 106:// Markets
                recvMarkets();
                break;
            case 107:
                recvDriverAlarm();
                break;
            case 108:
                recvOrderExtraInfoList15();
                break;
            case 110:
                recvDontShowParks();
                break;
            case 111: //Fast get order button
                recvFastGetOrderButton();
                break;
            case 112:
                recvTemplateForFreeOrder();
                break;
            case 113:
                recvClientGroupsAccessSettings();
                break;
            case 114:
                recvOrderExtraInfoList16();
                break;
            case 115:
                recvMarketsExtraInfo();
                break;
            case 117:
                recvAtPlaceButtonSetting();
                break;
            case 118:
                recvTaximetrSoundPlayRules();
                break;
            case 119:
                recvSounds();
                break;
            case 120:
                recvSoundPlayRules();
                break;
            case 121:
                sendDataHandler(86);
                break;
            case 122: {
                int orderId = Utils.ByteaToInt(inBuffer, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("orderId", orderId);
                sendDataHandler(87, bundle);
                break;
            }
            case 123:
                recvStatisticsOptions();
                break;
            case 125:
                recvOrderFilters();
                break;
            case 126:
                recvZonePathsGroups();
                break;
            case 128:
                recvPriority(msgSize);
                break;
            case 129:   // ParkCarsExtraInfo
                recvParkCarsExtraInfo();
                break;
            case 130:
                recvShowOtherCrewsPriorityAndState();
                break;
            case 131:
                ServerSettings.setCommentAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                break;
            case 132:
                ServerSettings.setCanConnectClientAndDriver(inBuffer[0] == 1);
                break;
            case 133:
                recvConfirmPayment();
                break;
            case 134:
                ServerSettings.setCanReplenishBalanceMPos(inBuffer[0] == 1);
                break;
            case 135:
                recvOrderExtraInfoList17();
                break;
            case 137:
                ServerSettings.setUdsNameAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                ServerSettings.setPrizeAccess(Enums.CommonAccessEnum.parseOf(inBuffer[1]));
                break;
            case 138:
                ServerSettings.setCustomerAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                break;
            case 139:
                recvOrderTypeAccessAndAutoCloseBillTime();
                break;
            case 141:
                recvDriverReleaseAddressAndCoords();
                break;
            case 142://Driver release params
                recvDriverReleaseSettings();
                break;
            case 143:
                recvDistribOrdersParams(msgSize);
                break;
            case 144:
                lastParkingReq = Utils.ByteaToInt(inBuffer, 0);
                break;
            case 145:
                recvAllowCancelOrderInQueue();
                break;
            case 146:
                ServerSettings.setUseBorder(inBuffer[0] == 1);
                break;
            case 147:
                recvCharsetName();
                break;
            case 148:
                recvOrderExtraInfoList18();
                break;
            case 149:
                ServerSettings.setAllowOrderRefuseAfterConfirmSec(Utils.ByteaToInt(inBuffer, 0));
                break;
            case 150:
                ServerSettings.setAccessAlarmButton(inBuffer[0] == 1);
                ServerSettings.setUseWaitAlarmTimer(inBuffer[1] == 1);
                ServerSettings.setUseLongPressAlarm(inBuffer[2] == 1);
                break;
            case 151:
                recvCrewBlockedByBalanceLimit();
                break;
            case 155:
                recvOrderExtraInfoList19();
                break;
            case 156: {
                Bundle bundle = new Bundle();
                bundle.putInt("value", Utils.ByteaToInt(inBuffer, 0));
                sendDataHandler(100, bundle);
                break;
            }
            case 157:
                recvOrderExtraInfoList20();
                break;
            case 159:
                recvMarketZones();
                break;
            case 160:
                recvMarketZonesPathsGroups();
                break;
            case 161:
                recvOrderExtraInfoList21();
                break;
            case 162: {
                Bundle bundle = new Bundle();
                bundle.putByte("val1", inBuffer[0]);
                bundle.putByte("val2", inBuffer[1]);
                sendDataHandler(103, bundle);
                break;
            }
            case 163:
                recvDistribAndFilterCollection();
                break;
            case 165:
                recvCurrentCrewShift();
                break;
            case 166: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(108, bundle);
                break;
            }
            case 167:
                recvAutoStartTaximeter1(msgSize);
                break;
            case 168:
                recvOrderExtraInfoList22();
                break;
            case 169: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                bundle.putBoolean("val2", inBuffer[1] == 1);
                sendDataHandler(110, bundle);
                break;
            }
            case 171: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(111, bundle);
                break;
            }
            case 172:
                recvCreatorTaxiPhone();
                break;
            case 173: {
                Bundle bundle = new Bundle();
                bundle.putDouble("val1", Utils.ByteaToFloat(inBuffer, 0));
                sendDataHandler(113, bundle);
                break;
            }
            case 174:
                recvMarketCrewId();
                break;
            case 176:
                recvOrderExtraInfoList23();
                break;
            case 177:
                recvCanReplenishBalanceOnline();
                break;
            case 178:
                recvOrderExtraInfoList24();
                break;
            case 179: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(114, bundle);
                break;
            }
            case 180:
                recvCameraAngleStorage();
                break;
            case 181:
                recvPhotoInspTasks();
                break;
            case 183:
                recvBannedAppList();
                break;
            case 184: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(127, bundle);
                break;
            }
            case 185: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(128, bundle);
                break;
            }
            case 186:
                recvDriverSoundsParams();
                break;
            case 187:
                recvOrderExtraInfoList25();
                break;
            case 188:
                recvOrdersHistory3();
                break;
            case 189:
                recvCurrencyName();
                break;
            case 190: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(132, bundle);
                break;
            }
            case 192:
                recvShiftsForSelect();
                break;
            case 193:
                ServerSettings.setBonusAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                ServerSettings.setBankCardAccess(Enums.CommonAccessEnum.parseOf(inBuffer[1]));
                break;
            case 196:
                recvSubscribedOrdersChanges();
                break;
            case 197:
                recvOrderExtraInfoList26();
                break;
            case 198: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                bundle.putBoolean("val2", inBuffer[1] == 1);
                sendDataHandler(133, bundle);
                break;
            }
            case 199:
                recvCrewBlockedByNoCoords();
                break;
            case 200:
                recvTariffsVersions();
                break;
            case 201:
                recvGetTariffInfo();
                break;
            case 202:
                recvMarketsExtraInfo2();
                break;
            case 203:
                recvOrderExtraInfoList27();
                break;
            case 204: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(139, bundle);
                break;
            }
            case 205:
                recvTaxophoneOrderTimeBlock();
                break;
            case 207:
                recvShortSourceAddressBeforeAccept();
                break;
            case 208:
                recvOrderExtraInfoList28();
                break;
            case 209:
                recvForbidViewOrderDetailsBeforeAccept();
                break;
            case 210:
                recvOrderExtraInfoList29();
                break;
            case 211:
                recvDelayedOrderAcceptOptions();
                break;
            case 212:
                recvZelloOptions();
                break;
            case 213:
                recvAutoPaymentStatus(msgSize);
                break;
            case 214:
                ServerSettings.setShowOrderId(inBuffer[0] == 1);
                break;
            case 215:
                recvLastReceivedPhoto();
                break;
            case 217:
                recvSellPriorityRules();
                break;
            case 218:
                recvBuyPriority();
                break;
            case 219:
                recvRating();
                break;
            case 220:
                recvDistDetermination();
                break;
            case 221:
                recvTaximeterExtraInfo();
                break;
            case 222:
                ServerSettings.setTaxophoneOrderAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                break;
            case 223:
                recvCalculatedRouteFromTM();
                break;
            case 224:
                recvAvgSpeed();
                break;
            case 225:
                ServerSettings.setCanRecvOrderBankCardOnlinePayment(inBuffer[0] == 1);
                break;
            case 226:
                ServerSettings.setDriverMessages(inBuffer[0] == 1);
                ServerSettings.setAllDriversMessages(inBuffer[1] == 1);
                break;
            case 227:
                ServerSettings.setRegisterParkAndCanSeePriorOrders(inBuffer[0] == 1, inBuffer[1] == 1);
                break;
            case 228:
                ServerSettings.setCreatorTaxiNameAccess(Enums.CommonAccessEnum.parseOf(inBuffer[0]));
                break;
            case 229:
                ServerSettings.setUseFixedShifts(inBuffer[0] == 1);
                break;
            case 230:
                recvFixedShifts();
                break;
            case 231: {
                int serverTimeOffset = Utils.ByteaToInt(inBuffer, 0);
                ServerSettings.setServerTimeOffset(serverTimeOffset);
                Logger.info("serverTimeOffset " + serverTimeOffset);
                break;
            }
            case 232:
                recvOrderExtraInfoList30();
                break;
            case 233:
                recvOrdersHistory4();
                break;
            case 234:
                recvRefusalReasons();
                break;
            case 236:
                recvDecisionTimeForOrder();
                break;
            case 237:
                recvClientEmail();
                break;
            case 239:
                recvOrderExtraInfoList31();
                break;
            default:
                break;
        }
    }

    private void resetTimer() {
        if ((getConnectionServerState() == Enums.NetworkStateEnum.disconected)
                && tmService.getTaximeterData().getOrderState() == Enums.OrderState.None
                && Preferences.getIsResetDevice() && !isStopConnected) {
            disconectIncomingDataTime++;
            if (disconectIncomingDataTime > 10) {
                Core.resetDevice();
            }
        } else {
            disconectIncomingDataTime = 0;
        }
    }

}
