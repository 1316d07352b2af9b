package ru.zenrenix.www.service;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.SoundStorage;
import ru.zenrenix.www.Storage.Attributes.AttributesStorage;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.TariffExtReadWriter;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.misc.Bill;
import ru.zenrenix.www.misc.BillRow;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.DistDetermination;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.MarketTariffParam;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.OrderData;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.TMDriverClasses.MapPoint;
import ru.zenrenix.www.misc.TMDriverClasses.Zone;
import ru.zenrenix.www.misc.TMDriverClasses.ZonePath;
import ru.zenrenix.www.misc.TariffButton;
import ru.zenrenix.www.misc.TaximeterState;
import ru.zenrenix.www.obdii.OBDManager;
import ru.zenrenix.www.printer.Check;
import ru.zenrenix.www.script.ScriptManager;
import ru.zenrenix.www.script.VMListRepository;
import ru.zenrenix.www.standout.StandOutWrapper;
import ru.zenrenix.www.utils.ApiWrapper;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * ***************************************************************************************************
 * Класс для хранения данных о текущем состоянии таксометра
 * <p>
 * ****************************************************************************************************
 */
public class TaximeterData {
    private static final double MAX_SPEED = 250.0;
    private static UpdateListener updateBillActTaximeterHandler;
    private EverySecTimer timer = new EverySecTimer() {
        @Override
        public void onTick() {
            switch (state) {
                case Waiting:
                    waitTimeSec++;
                    if (waitTimeSec <= 1) {
                        buttonClientAbsentEnabled = true;
                    }
                    if (!(orderData.blockAmount || orderData.handSum)) {
                        getScriptManager().runVM("WaitCalc");
                    }
                    if (waitTimeSec % 10 == 0) {
                        save();
                    }
                    break;
                case Started:
                    tripDistance += accumIncDistance;
                    tripTimeSec++;
                    if (!(orderData.blockAmount || orderData.handSum)) {
                        getScriptManager().runVM(!stoppingMode ? "StepCalc" : "StepCalcStop");
                    }
                    accumIncDistance = 0.0;
                    if (useCalcTMRoute && calcTMRoutePeriodSec > 0 && tripTimeSec % calcTMRoutePeriodSec == 0) {
                        calcRouteInTM(false);
                    }
                    if (tripTimeSec % 10 == 0) {
                        save();
                    }
                    break;
            }
            updateTaximeterAct();
        }
    };
    public static final int TIMER_BLOCK_TERM = 1;
    public static final int TIMER_AUTO_CLOSE = 2;
    private int finishTaximeterSoundPlayRule;
    private int startTaximeterSoundPlayRule;
    private boolean showStopingBtn;
    private boolean showPausingBtn;
    private boolean handSumLessRestrict;
    private Enums.OrderState orderState;
    private Enums.AmountModify amountModify;
    private boolean useTaximeter;

    private Bill bill;
    private ArrayList<MoreString> moreStrings;
    private ArrayList<PaymentInfo> paymentCashless;

    private String caption;

    private float sum;
    private float totalSum;
    private boolean useTotalSum;
    private String sumStr;
    private float bankCardSum;
    private float fastAutoPaymentBankCardSum;
    private float orderBankCardSum;
    private float yandexBankCardSum;
    private ArrayList<TempString> tempStrings;
    private ArrayList<TempInteger> tempIntegers;
    private ArrayList<TempFloat> tempFloats;
    private ArrayList<ExtConstString> extConstStrings;
    private ArrayList<ExtConstInteger> extConstIntegers;
    private ArrayList<ExtConstFloat> extConstFloats;
    private String taximeterExtraInfo;
    private Map<String, String> taximeterExtraStrings;

    private ArrayList<City> cities;
    private ArrayList<Zone> zones;
    private int cityId;
    private String cityName;
    private long lastCheckInCityTime;
    private boolean cityRangesExists;
    private boolean inCity;

    private Tariff tariff;
    private Zone currentZone;

    private TaximeterState state;
    private boolean stoppingMode;
    private double lon;
    private double lat;
    private double oldSpeed;
    private double speed;
    private long lastLocationTime;
    private long lastSpeedTime;

    private boolean autoStartTaximeter;
    private int autoStartTaximeterSpeed;
    private int autoStartTaximeterAfterInsideTimeMSec;
    private long overSpeedTimeAfterInside;

    private boolean autoStartTaximeterAfterAtPlace;
    private int autoStartTaximeterAfterAtPlaceSpeed;
    private int autoStartTaximeterAfterAtPlaceTimeMSec;
    private long overSpeedTimeAfterAtPlace;

    private boolean autoStartTaximeterOnStop;
    private int autoStartTaximeterOnStopSpeed;
    private int autoStartTaximeterOnStopTimeMSec;
    private long overSpeedTimeOnStop;

    private OrderData orderData;
    private float curHandSum;

    private DriverInfo drvInfo;

    private Check check;

    private int satellitesCount;
    private int indexLastSelectButton;
    private int indexLastClickButton;
    private ArrayList<TariffButton> tariffButtons;
    private boolean tariffButtonsChanged;
    private boolean buttonClientAbsentEnabled;

    private ArrayList<RoutePoint> coords;

    private static final int PAY_TYPE_DEFINED = 3;
    private boolean isPayTypeDefinedTPOrder;

    private int zonesPathGroupId;
    private boolean useFreeWaitingTime;
    private long freeWaitingEndTime;

    private String creatorTaxiPhone;
    private static final int TP_AUTO_CLOSE_TIME = 60;

    private boolean useAutoPayment;
    private byte autoPaymentStatus;
    private boolean fastAutoPaymentEnabled;

    private boolean useCalcTMRoute;
    private int calcTMRoutePeriodSec;
    private int calcTMRouteFinishTimeout;
    private static boolean isLastRouteCalculated;

    private long routeSendTime;
    private long routeReceiveTime;
    private RouteFromTM routeFromTM = new RouteFromTM();
    private boolean isLastRouteWaiting;

    private double tripDistance;
    private int tripTimeSec;
    private double accumIncDistance;
    private long waitTimeSec;

    private ScriptManager scriptManager;
    private VMListRepository listRep;
    private ZonesStorage zonesStorage;
    private CityRanges cityRanges;
    private Context context;

    public TaximeterData(Context context, ScriptManager scriptManager, ZonesStorage zonesStorage, CityRanges cityRanges) {
        this.inCity = true;
        this.cityId = 0;
        this.cityName = "";
        this.currentZone = null;
        this.state = TaximeterState.None;
        this.stoppingMode = false;
        this.lon = 0.0;
        this.lat = 0.0;
        this.oldSpeed = 0.0;
        this.speed = 0.0;
        this.autoStartTaximeter = false;
        this.autoStartTaximeterSpeed = 5;
        this.autoStartTaximeterAfterInsideTimeMSec = 0;
        this.overSpeedTimeAfterInside = 0;
        this.autoStartTaximeterAfterAtPlace = false;
        this.autoStartTaximeterAfterAtPlaceSpeed = 1;
        this.autoStartTaximeterAfterAtPlaceTimeMSec = 0;
        this.overSpeedTimeAfterAtPlace = 0;
        this.autoStartTaximeterOnStop = false;
        this.autoStartTaximeterOnStopSpeed = 1;
        this.autoStartTaximeterOnStopTimeMSec = 0;
        this.overSpeedTimeOnStop = 0;
        this.sum = 0.0f;
        this.totalSum = 0.0f;
        this.useTotalSum = false;
        this.sumStr = "0";
        this.bankCardSum = 0.0f;
        this.fastAutoPaymentBankCardSum = 0.0f;
        this.orderBankCardSum = 0.0f;
        this.yandexBankCardSum = 0.0f;
        this.tempStrings = new ArrayList<>();
        this.tempIntegers = new ArrayList<>();
        this.tempFloats = new ArrayList<>();
        this.extConstStrings = new ArrayList<>();
        this.extConstIntegers = new ArrayList<>();
        this.extConstFloats = new ArrayList<>();
        this.taximeterExtraInfo = "";
        this.taximeterExtraStrings = new HashMap<>();
        this.bill = new Bill();
        this.paymentCashless = new ArrayList<>();
        this.orderData = new OrderData();
        this.caption = "";
        this.moreStrings = new ArrayList<>();
        this.curHandSum = 0.0f;
        this.cities = null;
        this.zones = null;
        this.cityRangesExists = false;
        this.useTaximeter = true;
        this.amountModify = Enums.AmountModify.Never;
        this.orderState = Enums.OrderState.None;
        this.tariff = null;
        this.drvInfo = new DriverInfo();
        this.satellitesCount = 0;
        this.indexLastSelectButton = -1;
        this.indexLastClickButton = -1;
        this.tariffButtons = new ArrayList<>();
        this.tariffButtonsChanged = false;
        this.coords = new ArrayList<>();
        this.handSumLessRestrict = false;
        this.showPausingBtn = false;
        this.showStopingBtn = false;
        this.startTaximeterSoundPlayRule = 0;
        this.finishTaximeterSoundPlayRule = 0;
        this.buttonClientAbsentEnabled = false;
        this.zonesPathGroupId = 0;
        this.useFreeWaitingTime = false;
        this.freeWaitingEndTime = 0L;
        this.creatorTaxiPhone = "";
        this.useAutoPayment = false;
        this.autoPaymentStatus = -1;
        this.fastAutoPaymentEnabled = false;
        this.isPayTypeDefinedTPOrder = false;
        this.useCalcTMRoute = false;
        this.calcTMRoutePeriodSec = 0;
        this.calcTMRouteFinishTimeout = 15;
        this.routeSendTime = 0L;
        this.routeReceiveTime = 0L;
        this.routeFromTM = new RouteFromTM();
        this.isLastRouteWaiting = false;

        this.tripDistance = 0.0;
        this.tripTimeSec = 0;
        this.accumIncDistance = 0.0;
        this.waitTimeSec = 0L;

        this.context = context;
        this.scriptManager = scriptManager;
        this.zonesStorage = zonesStorage;
        this.cityRanges = cityRanges;

        long now = Core.getServerCurrentTimeMillis();
        lastDistTime = now;
        lastSpeedTime = now;
        lastLocationTime = now;

        updateLocation(null, null);
        OBDManager.setSpeedListener(new ResultListener() {
            @Override
            public void onResult(int result, Object param) {
                Integer speed = (Integer) param;
                updateSpeedAndCalcDist(speed);
            }
        });
    }

    public static void setUpdateBillActHandler(UpdateListener handler) {
        updateBillActTaximeterHandler = handler;
    }


    private Handler updateTaximeterHandler;

    private void updateTaximeterAct() {
        if (updateTaximeterHandler != null) {
            updateTaximeterHandler.sendEmptyMessage(0);
        }
        if (updateTarriffButton != null) {
            updateTarriffButton.sendEmptyMessage(0);
        }
    }

    private ResultListener updateTimerListener;

    private void execTimerAutoCloseIfNeed() {
        if (isNeedStartAutoCloseTimer()) {
            if (!timerAutoClose.isLaunched()) {
                timerAutoClose.startNow();
            }
        } else {
            if (updateTimerListener != null) {
                updateTimerListener.onResult(TIMER_AUTO_CLOSE, -1);
            }
            timerAutoClose.stop();
        }
    }

    private void execTimerBlockTermBtnIfNeed() {
        boolean needShowCloseDialog = ServerSettings.getTaxophoneOrderTimeBlock() > 0 && isExistOrder() && isNeedShowCloseDialog();
        if (needShowCloseDialog) {
            if (!timerBlockTerm.isLaunched()) {
                timerAutoClose.stop();
                timerBlockTerm.startNow();
            }
        } else {
            if (updateTimerListener != null) {
                updateTimerListener.onResult(TIMER_BLOCK_TERM, -1);
            }
            timerBlockTerm.stop();
        }
    }

    private boolean isCanUseFastAutoPayment() {
        boolean timerExpired = ServerSettings.getTaxophoneOrderTimeBlock() <= 0 || (ServerSettings.getTaxophoneOrderTimeBlock() > 0 && stopTimerBlockTermBtn);
        boolean canUseAutoPayment = fastAutoPaymentEnabled && timerExpired;
        return canUseAutoPayment;
    }

    private boolean isNeedStartAutoCloseTimer() {
        boolean needUse = isExistOrder() && (isUseAutoCloseForTPTime() || (ServerSettings.isAutoCloseBillTimerEnabled() && !isNeedShowCloseDialog()));
        needUse = needUse && isTerminated();
        return needUse;
    }

    public void setUpdateTimerListener(ResultListener listener) {
        updateTimerListener = listener;
        if (!timerBlockTerm.isLaunched()) {
            execTimerBlockTermBtnIfNeed();
            execTimerAutoCloseIfNeed();
        } else {
            if (updateTimerListener != null) {
                timerBlockTerm.onTick();
            }
        }
    }

    private EverySecTimer timerBlockTerm = new EverySecTimer(1000) {

        @Override
        public void onTick() {
            int sec = getSec();
            boolean toExpired = sec < 0 || !isNeedShowCloseDialog();
            if (toExpired) {
                execTimerAutoCloseIfNeed();
                stopTimerBlockTermBtn = true;
                orderRecalcSumParts();
                updateBillAct();
                stop();
            } else {
                stopTimerBlockTermBtn = false;
                if (updateTimerListener != null) {
                    updateTimerListener.onResult(TIMER_BLOCK_TERM, sec);
                }
            }
        }

        @Override
        public void onStop() {
            if (updateTimerListener != null) {
                updateTimerListener.onResult(TIMER_BLOCK_TERM, -1);
            }
        }

        private int getSec() {
            return (int) ((ServerSettings.getTaxophoneOrderTimeBlock()) - ((System.currentTimeMillis() - startTime) / 1000));
        }
    };
    private boolean stopTimerBlockTermBtn;

    private EverySecTimer timerAutoClose = new EverySecTimer(1000) {
        @Override
        public void onTick() {
            if (!isNeedStartAutoCloseTimer()) {
                if (updateTimerListener != null) {
                    updateTimerListener.onResult(TIMER_AUTO_CLOSE, -1);
                }
                timerAutoClose.stop();
                return;
            }

            int autoCloseBillTime = isUseAutoCloseForTPTime() ? TP_AUTO_CLOSE_TIME : ServerSettings.getAutoCloseBillTime();
            int sec = (int) (autoCloseBillTime - ((System.currentTimeMillis() - startTime) / 1000));
            if (sec < 0) {
                stop();
                terminateOrder(true);
                updateBillAct();
            } else {
                if (updateTimerListener != null) {
                    updateTimerListener.onResult(TIMER_AUTO_CLOSE, sec);
                }
            }
        }
    };

    private long lastDistTime;

    public AttributesStorage getAttributesStorage() {
        return AttributesStorage.getInstance();
    }

    private ScriptManager getScriptManager() {
        return scriptManager;
    }

    private ZonesStorage getZonesStorage() {
        return zonesStorage;
    }


    public float getDistDelta() {
        return (float) accumIncDistance;
    }


    public void setUpdateTaximeterHandler(Handler updateTaximeterHandler) {
        this.updateTaximeterHandler = updateTaximeterHandler;
        if (this.updateTaximeterHandler != null) {
            timer.start();
        } else {
            if (state.isStoped() || state.isTerminated()) {
                timer.stop();
            }
        }
    }

    private Handler updateTarriffButton;

    public void setUpdateTarriffButton(Handler updateTarriffButton) {
        this.updateTarriffButton = updateTarriffButton;
    }

    public boolean getInCity() {
        return inCity;
    }

    public int getCityId() {
        if (cityId == -1) {
            checkCity();
        }
        return cityId;
    }

    public int getCityByCoords(double longitude, double latitude) {
        if (cities == null) {
            prepareCitiesAndZones();
        }
        City city = findCityInList(latitude, longitude, cities);
        if (city != null) {
            return city.id;
        } else {
            return 0;
        }
    }

    public int getZoneByCoords(double longitude, double latitude) {
        if (zones == null) {
            prepareCitiesAndZones();
        }
        Zone zone = findZoneInList(latitude, longitude, zones);
        return zone != null ? zone.id : 0;
    }

    public String getCityName() {
        return cityName;
    }

    public int getZoneId() {
        return getCurrentZone() != null ? getCurrentZone().id : 0;
    }

    public String getZoneName() {
        return getCurrentZone() != null ? getCurrentZone().name : "";
    }

    private int getBorderTariffType() {
        return orderData.isHourly ? 2 : (orderData.isCountry ? 1 : 0);
    }

    public TaximeterState getState() {
        return state;
    }

    public boolean isTerminated() {
        return state.equals(TaximeterState.Terminated);
    }
    public boolean isFinish() {
        return state.equals(TaximeterState.Finish);
    }

    public void setState(TaximeterState state) {
        this.state = state;
        if (this.state == TaximeterState.Started ||
                this.state == TaximeterState.Stoped) {
            StandOutWrapper.showTaximeterAct();
        } else {
            StandOutWrapper.closeTaximeterAct();
        }
    }

    public void setIsPayTypeDefinedTPOrder(int payType) {
        isPayTypeDefinedTPOrder = payType == PAY_TYPE_DEFINED;
        if (isPayTypeDefinedTPOrder) {
            timerBlockTerm.stop();
            stopTimerBlockTermBtn = true;
            orderRecalcSumParts();
            if (updateTimerListener != null) {
                updateTimerListener.onResult(TIMER_BLOCK_TERM, -1);
            }
            if (getOrderData().cashSum > 0.0f) {
                Core.showToastLong(R.string.take_cash, 0);
            } else {
                Core.showToastLong(R.string.pay_type_defined, 0);
            }
            updateBillAct();
        }
    }

    public boolean getStoppingMode() {
        return stoppingMode;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public double getSpeed() {
        return speed;
    }

    public int getSpeedDataSource() {
        DistDetermination distDetermination = ServerSettings.getDistDetermination();
        if (distDetermination.isFirstGPS() && !isNoFreshCoords()) {
            return 2;
        } else if (distDetermination.isFirstOnBoard() && !isNoFreshOnBoardSpeed()) {
            return 3;
        } else {
            return 1;
        }
    }

    public void setAutoStartTaximeter(boolean autoStartTaximeter) {
        this.autoStartTaximeter = autoStartTaximeter;
    }

    public void setAutoStartTaximeterSpeed(int speed) {
        this.autoStartTaximeterSpeed = speed;
    }

    public void setAutoStartTaximeterTime(int sec) {
        this.autoStartTaximeterAfterInsideTimeMSec = sec * 1000;
    }

    public void setAutoStartTaximeterAfterAtPlace(boolean autoStartTaximeterAfterAtPlace) {
        this.autoStartTaximeterAfterAtPlace = autoStartTaximeterAfterAtPlace;
    }

    public void setAutoStartTaximeterAfterAtPlaceSpeed(int speed) {
        this.autoStartTaximeterAfterAtPlaceSpeed = speed;
    }

    public void setAutoStartTaximeterAfterAtPlaceTime(int sec) {
        this.autoStartTaximeterAfterAtPlaceTimeMSec = sec * 1000;
    }

    public void setAutoStartTaximeterOnStop(boolean autoStartTaximeterOnStop) {
        this.autoStartTaximeterOnStop = autoStartTaximeterOnStop;
    }

    public void setAutoStartTaximeterOnStopSpeed(int speed) {
        this.autoStartTaximeterOnStopSpeed = speed;
    }

    public void setAutoStartTaximeterOnStopTime(int sec) {
        this.autoStartTaximeterOnStopTimeMSec = sec * 1000;
    }

    public float getSum() {
        return sum;
    }

    public void setSum(float newSum) {
        sum = newSum;
    }

    public float getTotalSum() {
        return orderData.handSum ? getCurHandSum() : useTotalSum ? this.totalSum : this.sum;
    }

    public void setTotalSum(float newSum) {
        this.totalSum = newSum;
        this.useTotalSum = true;

        orderRecalcSumParts(this.totalSum);
    }

    public String getSumStr() {
        return sumStr;
    }

    public void setSumStr(String newSum) {
        sumStr = newSum;
    }

    public float getBankCardSum() {
        if (getOrderData().yandexCreditCardPayment) {
            return yandexBankCardSum;
        } else {
            return bankCardSum + orderBankCardSum + fastAutoPaymentBankCardSum;
        }

    }

    public boolean isVisibleCashRow() {
        return !(getOrderData().isUseCostForDriver());
    }

    public boolean isVisibleBankCardRow() {
        return (Preferences.useMPosReader() || getOrderData().yandexCreditCardPayment || (getBankCardSum() > 0)) && !(getOrderData().isUseCostForDriver());
    }

    public boolean isVisibleBonusRow() {
        return (getOrderData().clientUseBonus || (getOrderData().bonusSum > 0)) && !(getOrderData().isUseCostForDriver());
    }

    public boolean isEnableCashlessButton() {
        return !getOrderData().yandexCreditCardPayment && getOrderData().isCashSumNotNull();
    }

    private void addBankCardSum(float sum) {
        bankCardSum += sum;
        bill.addRow("CASH_LESS", context.getString(R.string.bill_info_card_payment), sum);
        save();
    }

    public void addPaymentInfo(PaymentInfo paymentInfo) {
        try {
            if (paymentInfo != null && !paymentCashless.contains(paymentInfo)) {
                addBankCardSum(paymentInfo.amount);
                paymentCashless.add(paymentInfo);
                orderRecalcSumParts();
                save();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private ArrayList<PaymentInfo> getPaymentInfo() {
        return paymentCashless;
    }

    public String getCaption() {
        return "".equals(caption) ? " " : caption;
    }

    public void setCaption(String newCaption) {
        caption = newCaption;
    }

    public String getTempString(String name) {
        int i = 0;
        while (i < tempStrings.size()) {
            if (tempStrings.get(i).name.equalsIgnoreCase(name)) {
                return tempStrings.get(i).value;
            }
            i++;
        }
        return "";
    }

    public void setTempString(String name, String value) {
        int i = 0;
        while (i < tempStrings.size()) {
            if (tempStrings.get(i).name.equalsIgnoreCase(name)) {
                tempStrings.get(i).value = value;
                return;
            }
            i++;
        }
        TempString s = new TempString();
        s.name = name;
        s.value = value;
        tempStrings.add(s);
    }

    public int getTempInteger(String name) {
        int i = 0;
        while (i < tempIntegers.size()) {
            if (tempIntegers.get(i).name.equalsIgnoreCase(name)) {
                return tempIntegers.get(i).value;
            }
            i++;
        }
        return 0;
    }

    public void setTempInteger(String name, int value) {
        int i = 0;
        while (i < tempIntegers.size()) {
            if (tempIntegers.get(i).name.equalsIgnoreCase(name)) {
                tempIntegers.get(i).value = value;
                return;
            }
            i++;
        }
        TempInteger integer = new TempInteger();
        integer.name = name;
        integer.value = value;
        tempIntegers.add(integer);
    }

    public float getTempFloat(String name) {
        int i = 0;
        while (i < tempFloats.size()) {
            if (tempFloats.get(i).name.equalsIgnoreCase(name)) {
                return tempFloats.get(i).value;
            }
            i++;
        }
        return 0.0f;
    }

    public void setTempFloat(String name, float value) {
        int i = 0;
        while (i < tempFloats.size()) {
            if (tempFloats.get(i).name.equalsIgnoreCase(name)) {
                tempFloats.get(i).value = value;
                return;
            }
            i++;
        }
        TempFloat float1 = new TempFloat();
        float1.name = name;
        float1.value = value;
        tempFloats.add(float1);
    }

    public String getExtConstString(String name) {
        int i = 0;
        while (i < extConstStrings.size()) {
            if (extConstStrings.get(i).name.equalsIgnoreCase(name)) {
                return extConstStrings.get(i).value;
            }
            i++;
        }
        return "";
    }

    public int getExtConstInteger(String name) {
        int i = 0;
        while (i < extConstIntegers.size()) {
            if (extConstIntegers.get(i).name.equalsIgnoreCase(name)) {
                return extConstIntegers.get(i).value;
            }
            i++;
        }
        return 0;
    }

    public float getExtConstFloat(String name) {
        int i = 0;
        while (i < extConstFloats.size()) {
            if (extConstFloats.get(i).name.equalsIgnoreCase(name)) {
                return extConstFloats.get(i).value;
            }
            i++;
        }
        return 0.0f;
    }

    /**
     * Функция возвращает значение дополнительной строковой переменной таксометра
     * @param key - имя параметра
     * @return - значение параметра или пустая строка
     */
    public String getTaxmExtraString(final String key) {
        if (taximeterExtraStrings.isEmpty() || TextUtils.isEmpty(taximeterExtraStrings.get(key))) {
            return "";
        } else {
            return taximeterExtraStrings.get(key);
        }
    }

    /**
     * Функция возвращает значение датополнительной вещественной переменной таксометра
     * @param key - имя параметра
     * @return - значение параметра или пустое значение
     */
    public float getTaxmExtraFloat(final String key) {
        if (taximeterExtraStrings.isEmpty() || TextUtils.isEmpty(taximeterExtraStrings.get(key))) {
            return 0;
        } else {
            return Utils.str2Float(taximeterExtraStrings.get(key), 0);
        }
    }

    /**
     *  Функция возвращает значение дополнительной целочисленной переменной таксометра
     * @param key - имя параметра
     * @return - значение параметра или пустое значение
     */
    public Integer getTaxmExtraInt(final String key) {
        if (taximeterExtraStrings.isEmpty() || TextUtils.isEmpty(taximeterExtraStrings.get(key))) {
            return 0;
        } else {
            return Utils.str2Int(taximeterExtraStrings.get(key), 0);
        }
    }

    public double getTripDistance() {
        return tripDistance;
    }

    public long getWaitTimeSec() {
        return waitTimeSec;
    }

    public int getTripTimeSec() {
        return tripTimeSec;
    }

    public String getTripTimeSecInStr() {
        return Utils.sec2String(getTripTimeSec());
    }

    public Bill getBill() {
        if (getOrderData().isUseCostForDriver()) {
            return configureCostForDriverBill(context);
        }
        return bill;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    public int getTariffId() {
        return orderData.tariffId;
    }

    public String getMoreString(int index) {
        for (int i = 0; i < moreStrings.size(); i++) {
            if (moreStrings.get(i).index == index) {
                return moreStrings.get(i).text;
            }
        }
        return " ";
    }

    public void setMoreString(int index, String value) {
        for (int i = 0; i < moreStrings.size(); i++) {
            if (moreStrings.get(i).index == index) {
                moreStrings.get(i).text = value;
                return;
            }
        }
        MoreString s = new MoreString();
        s.index = index;
        s.text = value;
        moreStrings.add(s);
    }

    public float getCurHandSum() {
        return (curHandSum == 0) ? orderData.minHandSum : curHandSum;
    }

    public void setCurHandSum(float value) {
        curHandSum = value;
    }

    public boolean getCityRangesExists() {
        return cityRangesExists;
    }

    public Check getCheck() {
        check = new Check(drvInfo);
        getScriptManager().runVM("PrintCheck");
        return check;
    }

    public void addDataForCheck(String data) {
        if (check != null) {
            check.addData(data);
        }
    }

    public void setCharsetName(String charsetName) {
        if (check != null) {
            check.setCharsetName(charsetName);
        }
    }

    public void setVATForCheck(String vat) {
        if (check != null) {
            check.setVAT(vat);
        }
    }

    public void setSumForCheck(float sum) {
        if (check != null) {
            check.setTotalSum(sum);
        }
    }

    public boolean isNotUseTaximeter() {
        return !useTaximeter;
    }

    public void setUseTaximeter(boolean value) {
        useTaximeter = value;
    }

    public Enums.AmountModify getAmountModify() {
        return amountModify;
    }

    public boolean canNotAmountModifyOrUseTaximeter(float operSum) {
        return (getAmountModify().isIfZero() && operSum != 0) || getAmountModify().isNever() || isNotUseTaximeter();
    }

    public void setAmountModify(Enums.AmountModify value) {
        amountModify = value;
    }

    public Enums.OrderState getOrderState() {
        if (orderState == null) orderState = Enums.OrderState.None;
        return orderState;
    }

    public boolean isExistOrder() {
        return getOrderState() != Enums.OrderState.None && getState() != TaximeterState.Finish;
    }

    private boolean isExistOrder(int orderId) {
        return getOrderState() != Enums.OrderState.None
                && getState() != TaximeterState.Finish
                && getOrderData() != null
                && orderId == getOrderData().getId();
    }

    public int getOrderId() {
        return getOrderData().getId();
    }

    public boolean isNeedShowStandOutTaximeter() {
        return (getOrderState().isInside() || getOrderState().isAtPlace() || getOrderState().isBorder())
                && (getState().isStarted() || getState().isStoped());
    }

    public void setOrderState(Enums.OrderState value) {
        Logger.info("setOrderState new " + value + " old " + orderState);
        if (orderState != value) {
            Orders.startTimerByOrderState(value);
        }
        if (orderState.isNone() && !value.isNone() && !value.isBorder() && orderState != value) {
            SoundWrapper.getInstance().playEvent(SoundEvents.IncomingOrder);
        }
        orderState = value;
        if (orderState.isNewOrder() && Core.isApplicationBroughtToBackground()) {
            StandOutWrapper.showNewOrder(false);
        } else {
            StandOutWrapper.closeNewOrder();
        }
        if (orderState != Enums.OrderState.Border && orderState != Enums.OrderState.Inside) {
            deleteSave();
        }
        if (orderState == Enums.OrderState.Border || orderState == Enums.OrderState.Inside
                || orderState == Enums.OrderState.AtPlace
                || orderState == Enums.OrderState.Accepted
                || orderState == Enums.OrderState.Confirmed) {
            save();
        }
    }

    public Tariff getTariff() {
        return tariff;
    }

    public DriverInfo getDrvInfo() {
        if (drvInfo == null) drvInfo = new DriverInfo();
        return drvInfo;
    }

    public void setDrvInfo(DriverInfo value) {
        drvInfo.drvCarMark = value.drvCarMark;
        drvInfo.drvCarModel = value.drvCarModel;
        drvInfo.drvCarColor = value.drvCarColor;
        drvInfo.drvCarGosnumber = value.drvCarGosnumber;
        drvInfo.drvGroupId = value.drvGroupId;
        drvInfo.drvGroupName = value.drvGroupName;
    }

    public void setClientEmail(String clientEmail) {
        if (orderData != null) {
            orderData.clientEmail = clientEmail;
        }
    }

    public int getSatellitesCount() {
        return satellitesCount;
    }

    public void setSatellitesCount(int value) {
        satellitesCount = value;
    }

    public void setLastSelectButton(String p_code) {
        indexLastSelectButton = 0;
        for (int i = 0; i < tariffButtons.size(); i++) {
            if (tariffButtons.get(i).getCode().equalsIgnoreCase(p_code)) {
                indexLastSelectButton = i;
                return;
            }
        }
    }

    public String getCodeLastClickButton() {
        if (indexLastClickButton >= 0 && indexLastClickButton < tariffButtons.size()) {
            return tariffButtons.get(indexLastClickButton).getCode();
        } else {
            return "";
        }
    }

    public ArrayList<TariffButton> getTariffButtons() {
        return tariffButtons;
    }

    public TariffButton getLastSelectButton() {
        if (tariffButtons != null && indexLastSelectButton >= 0 && indexLastSelectButton < tariffButtons.size()) {
            return tariffButtons.get(indexLastSelectButton);
        } else {
            return null;
        }
    }

    public void setTextLastSelectButton(String p_text) {
        if (tariffButtons != null && indexLastSelectButton >= 0 && indexLastSelectButton < tariffButtons.size()) {
            tariffButtons.get(indexLastSelectButton).setText(p_text);
            setTariffButtonsChanged(true);
        }
    }

    public void setEnableLastSelectButton(boolean p_enable) {
        if (tariffButtons != null && indexLastSelectButton >= 0 && indexLastSelectButton < tariffButtons.size()) {
            tariffButtons.get(indexLastSelectButton).setEnabled(p_enable);
            setTariffButtonsChanged(true);
        }
    }

    public void setVisibleLastSelectButton(boolean p_visible) {
        if (tariffButtons != null && indexLastSelectButton >= 0 && indexLastSelectButton < tariffButtons.size()) {
            tariffButtons.get(indexLastSelectButton).setVisible(p_visible);
            setTariffButtonsChanged(true);
        }
    }

    public void setLongClickLastSelectButton(boolean p_value) {
        if (tariffButtons != null && indexLastSelectButton >= 0 && indexLastSelectButton < tariffButtons.size()) {
            tariffButtons.get(indexLastSelectButton).setLongClick(p_value);
            setTariffButtonsChanged(true);
        }
    }

    public boolean getTariffButtonsChanged() {
        return tariffButtonsChanged;
    }

    public void setTariffButtonsChanged(boolean p_value) {
        tariffButtonsChanged = p_value;
    }

    public ArrayList<RoutePoint> getCoords() {
        return coords;
    }

    private void setCoords(ArrayList<RoutePoint> coords) {
        if (coords == null || coords.size() <= 0) return;
        clearCoords();
        this.coords.addAll(coords);
    }

    private void clearCoords() {
        if (coords == null)
            coords = new ArrayList<>();
        else
            coords.clear();
    }

    public void setHandSumLessRestrict(boolean value) {
        handSumLessRestrict = value;
    }

    public boolean getHandSumLessRestrict() {
        return handSumLessRestrict;
    }

    public boolean getVisibilityStopingBtn() {
        return showStopingBtn;
    }

    public void setVisibilityStopingBtn(boolean value) {
        showStopingBtn = value;
    }

    public boolean getVisibilityPausingBtn() {
        return showPausingBtn;
    }

    public void setVisibilityPausingBtn(boolean value) {
        showPausingBtn = value;
    }

    private int getStartTaximeterSoundPlayRule() {
        return startTaximeterSoundPlayRule;
    }

    public void setStartTaximeterSoundPlayRule(int value) {
        startTaximeterSoundPlayRule = value;
    }

    private int getFinishTaximeterSoundPlayRule() {
        return finishTaximeterSoundPlayRule;
    }

    public void setFinishTaximeterSoundPlayRule(int value) {
        finishTaximeterSoundPlayRule = value;
    }

    public boolean isButtonClientAbsentEnabled() {
        return buttonClientAbsentEnabled;
    }

    public void setButtonClientAbsentEnabled(boolean value) {
        buttonClientAbsentEnabled = value;
    }

    private int getZonesPathGroupId() {
        return zonesPathGroupId;
    }

    public void setZonesPathGroupId(int groupId) {
        zonesPathGroupId = groupId;
    }

    public void setFreeWaingTime(int timeSec) {
        freeWaitingEndTime = timeSec * 1000 + System.currentTimeMillis();
        useFreeWaitingTime = true;
    }

    public boolean isUseFreeWaitingTime() {
        return useFreeWaitingTime;
    }

    public long getFreeWaitingTime() {
        return freeWaitingEndTime;
    }


    public Zone getZoneById(int p_id) {
        if (getOrderData().creatorTaxiMarketId > 0 && orderData.marketTariffId > 0) {
            ArrayList<Zone> zones = MarketsStorage.getZonesByMarketId(getOrderData().creatorTaxiMarketId);
            if (zones != null) {
                for (Zone zone : zones) {
                    if (zone.id == p_id) return zone;
                }
            }
            return null;
        } else {
            return getZonesStorage().getZoneById(p_id);
        }
    }

    public String getCityNameById(int p_id) {
        for (City city : cities) {
            if (city.id == p_id) {
                return city.name;
            }
        }
        return "";
    }

    public float getZonePathCost(int p_from, int p_to) {
        if (getOrderData().creatorTaxiMarketId > 0 && getOrderData().marketTariffId > 0) {
            ArrayList<ZonePath> zonesPaths = MarketsStorage.getZonesPathsById(getOrderData().creatorTaxiMarketId, getZonesPathGroupId());
            if (zonesPaths != null) {
                for (ZonePath zonesPath : zonesPaths) {
                    if (zonesPath.fromZone == p_from && zonesPath.toZone == p_to) return zonesPath.cost;
                }
            }
            return 0.0f;
        } else {
            return getZonesStorage().getZonePathCost(p_from, p_to, getZonesPathGroupId());
        }
    }

    public void setCreatorTaxiPhone(String phone) {
        creatorTaxiPhone = phone;
    }

    public void setTaximeterExtraInfo(final String taxmExtraInfo) {
        taximeterExtraInfo = taxmExtraInfo;
        if (state.isTaximeterStarted()) {
            fillTaximeterExtraInfoMap();
        }
    }

    /**
     * Функция разбирает xml с дополнительными данными оператора, и заполняе таксометр данными
     */
    private void fillTaximeterExtraInfoMap() {
        taximeterExtraStrings.clear();
        String extraXml = taximeterExtraInfo;
        if (Utils.isEmpty(extraXml)) return;

        try {
            Document doc = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream in = new ByteArrayInputStream(extraXml.getBytes());
            try {
                doc = builder.parse(in);
            } catch (Exception e) {
                Logger.error(e);
            }
            in.close();
            if (doc == null) return;

            NodeList itemsNode  = doc.getDocumentElement().getElementsByTagName("item");
            if (itemsNode.getLength() > 0) {
                for (int i = 0; i < itemsNode.getLength(); i++) {
                    Element itemElement = (Element) itemsNode.item(i);
                    try {
                        if (itemElement.getNodeType() == Node.ELEMENT_NODE) {
                            String nameKey = itemElement.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
                            String nameValue = itemElement.getElementsByTagName("value").item(0).getChildNodes().item(0).getNodeValue();
                            taximeterExtraStrings.put(nameKey, nameValue);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }

                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public String getCreatorTaxiPhone() {
        return creatorTaxiPhone;
    }

    public boolean isCanCallCreatorTaxiPhone() {
        return !Utils.isEmpty(creatorTaxiPhone) && (orderState == Enums.OrderState.Accepted
                && (Orders.getCurrentOrder() != null && Orders.getCurrentOrder().isOECOrder())
                || (!Utils.isEmpty(creatorTaxiPhone) && getOrderData().isOECOrder()));
    }

    public boolean isShowPayTypeDefinedMessage() {
        return getOrderData().tpOrderAndUseBonusOrBankCard
                && (isPayTypeDefinedTPOrder || getTotalSum() == getBankCardSum());
    }

    public boolean isNeedShowCloseDialog() {
        OrderData order = getOrderData();
        Enums.AutoPayStatusEnum autoPayStatus = getAutoPaymentStatus();
        boolean needShowPayType = order.tpOrderAndUseBonusOrBankCard || useAutoPayment;
        boolean isNotPayDefTPOrder = !isPayTypeDefinedTPOrder && getTotalSum() != getBankCardSum();
        boolean isNotAutoPayCompleted = !autoPayStatus.isSuccess() && !autoPayStatus.isError();
        boolean isNotBonusOrderWithNoneAutoPay = !autoPayStatus.isNone() || order.bonusSum != getTotalSum();
        return needShowPayType && isNotPayDefTPOrder && isNotAutoPayCompleted && isNotBonusOrderWithNoneAutoPay;
    }

    public void setAutoPaymentStatus(boolean useAutoPayment, byte status, boolean fastAutoPaymentEnabled) {
        this.useAutoPayment = useAutoPayment;
        autoPaymentStatus = status;
        this.fastAutoPaymentEnabled = fastAutoPaymentEnabled;
        orderRecalcSumParts();
        updateBillAct();
    }

    public void setUseCalcTMRoute(boolean useCalcTMRoute) {
        this.useCalcTMRoute = useCalcTMRoute;
    }

    public boolean getUseCalcTMRoute() {
        return useCalcTMRoute;
    }

    public void setCalcTMRouteFinishTimeout(int calcTMRouteFinishTimeout) {
        this.calcTMRouteFinishTimeout = calcTMRouteFinishTimeout;
    }

    public int getCalcTMRouteFinishTimeout() {
        return calcTMRouteFinishTimeout;
    }

    public void setCalcTMRoutePeriodSec(int calcTMRoutePeriodSec) {
        this.calcTMRoutePeriodSec = calcTMRoutePeriodSec;
    }

    public boolean getIsLastRouteCalculated() {
        return isLastRouteCalculated;
    }

    public void setIsLastRouteCalculated(boolean isLastRouteCalculated) {
        TaximeterData.isLastRouteCalculated = isLastRouteCalculated;
    }

    public void setIsLastRouteWaiting(boolean isLastRouteWaiting) {
        this.isLastRouteWaiting = isLastRouteWaiting;
    }

    public boolean getIsLastRouteWaiting() {
        return isLastRouteWaiting;
    }

    public void setRouteReceiveTime(long timeSec) {
        routeReceiveTime = timeSec;
    }

    public long getRouteReceiveTime() {
        return routeReceiveTime;
    }

    public void setRouteSendTime(long timeSec) {
        routeSendTime = timeSec;
    }

    public long getRouteSendTime() {
        return routeSendTime;
    }

    public int getLastTMRouteReqId() {
        return routeFromTM.reqId;
    }

    public float getTMRouteDistance() {
        return routeFromTM.totalDist;
    }
    public float getTMRouteCityDistance() {
        return routeFromTM.cityDist;
    }
    public float getTMRouteCountryDistance() {
        return routeFromTM.countryDist;
    }

    public boolean isUseAutoPayment() {
        return useAutoPayment;
    }

    public Enums.AutoPayStatusEnum getAutoPaymentStatus() {
        return Enums.AutoPayStatusEnum.value(autoPaymentStatus);
    }

    private boolean isUseAutoCloseForTPTime() {
        boolean needHideTimerForPayTypeDefined = getOrderData().tpOrderAndUseBonusOrBankCard && getTotalSum() == getBankCardSum();
        return needHideTimerForPayTypeDefined;
    }


    private boolean isNoFreshCoords() {
        return Core.getServerCurrentTimeMillis() - lastLocationTime > 5 * 1000;
    }

    private boolean isNoFreshOnBoardSpeed() {
        return Core.getServerCurrentTimeMillis() - lastSpeedTime > 5 * 1000;
    }

    /**
     * Функция обновления данных о текущей локации.
     * @param lastLocation Предыдущая локация
     * @param currentLocation Новая (текущая) локация
     */
    public void updateLocation(Location lastLocation, Location currentLocation) {
        if (currentLocation != null) {
            lon = currentLocation.getLongitude();
            lat = currentLocation.getLatitude();

            DistDetermination distDetermination = ServerSettings.getDistDetermination();
            if (distDetermination.isFirstGPS() || (distDetermination.isFirstOnBoardLaterGPS() && isNoFreshOnBoardSpeed())) {
                speed = Core.getSpeedKmHOrMileH(currentLocation.getSpeed() * 3.6);
                if (lastLocation != null && state == TaximeterState.Started) {
                    accumIncDistance += calcDistanceByLocation(lastLocation, currentLocation);
                }
                oldSpeed = currentLocation.getSpeed() * 3.6;
            }

            checkInCityAndZone();
            lastLocationTime = Core.getServerCurrentTimeMillis();
        } else {
            lon = 0.0;
            lat = 0.0;
            speed = 0.0;
            lastCheckInCityTime = 0L;
        }
        checkAutoStartTaximeter();
    }

    private double calcDistanceByLocation(Location lastLocation, Location currentLocation) {
        double dist = 0.0;
        if (currentLocation.getSpeed() * 3.6 >= 5.0)
        {
            long diff = Core.getServerCurrentTimeMillis() - lastDistTime;
            lastDistTime = Core.getServerCurrentTimeMillis();
            double d = Utils.accurateCalcSegmentLength(currentLocation.getLongitude(), currentLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getLatitude());
            if (diff > 0 && ((d / diff) * 3.6) * 1000 < MAX_SPEED) {
                dist = d / 1000;
            }
            dist = Core.getDistKmOrMile(dist);
        }
        else
        {
            dist = calcDistanceBySpeed(lastLocation.getSpeed(), currentLocation.getSpeed());
        }

        return dist > 0 ? dist : 0.0;
    }

    private void updateSpeedAndCalcDist(double onBoardSpeed) {
        DistDetermination distDetermination = ServerSettings.getDistDetermination();
        if (distDetermination.isFirstOnBoard() || (distDetermination.isFirstGPSLaterOnBoard() && isNoFreshCoords())) {
            if (onBoardSpeed >= 0.0 && state == TaximeterState.Started) {
                accumIncDistance += calcDistanceBySpeed(oldSpeed / 3.6, onBoardSpeed / 3.6);
            }
            oldSpeed = onBoardSpeed;
            speed = Core.getSpeedKmHOrMileH(onBoardSpeed);
            lastSpeedTime = Core.getServerCurrentTimeMillis();
        }

    }

    private double calcDistanceBySpeed(double lastSpeed, double currentSpeed) {
        long diff = Core.getServerCurrentTimeMillis() - lastDistTime;

        lastDistTime = Core.getServerCurrentTimeMillis();
        double avgSpeed = (lastSpeed + currentSpeed) / 2; // м/с
        double dist = 0.0;
        if (avgSpeed > 0 && diff > 0) {
            dist = (avgSpeed * diff) / (1000 * 1000);
        }
        dist = dist > Core.getDistKmOrMile(0.01) ? 0.0 : dist;
        return dist > 0 ? Core.getDistKmOrMile(dist) : 0.0;
    }

    /**
     * Функция автоматического запуска таксометра.
     */
    private void checkAutoStartTaximeter() {
        if (isNeedAutoStartAfterInside()) {
            if (overSpeedTimeAfterInside == 0) {
                overSpeedTimeAfterInside = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - overSpeedTimeAfterInside > autoStartTaximeterAfterInsideTimeMSec) {
                startTaximeterByAutoStart();
            }
        } else if (isNeedAutoStartAfterAtPlace()) {
            if (overSpeedTimeAfterAtPlace == 0) {
                overSpeedTimeAfterAtPlace = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - overSpeedTimeAfterAtPlace > autoStartTaximeterAfterAtPlaceTimeMSec) {
                Core.insideOrder();
                startTaximeterByAutoStart();
            }
        } else if (isNeedAutoStartOnStop()) {
            if (overSpeedTimeOnStop == 0) {
                overSpeedTimeOnStop = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - overSpeedTimeOnStop > autoStartTaximeterOnStopTimeMSec) {
                Core.getTaximeterData().endStoppingMode();
                Core.getTaximeterData().save();
                startTaximeterByAutoStart();
            }

        } else {
            clearOverSpeedTimers();
        }
    }

    /**
     * Функция проверки включения таксометра автоматически после перехода реального статуса
     * <p>
     * после автоматического перехода реального статуса на "Внутри" таксометр будет автоматически включен по включённой настройке автоматического запуска таксометра
     * @return - возвращает true если реальный статус на "Внутри" или "Начало межгорода" и настройка автоматического запуска таксометра включена и скорость движения больше скорости заданной в настройке автоматического запуска
     */
    private boolean isNeedAutoStartAfterInside() {
        return autoStartTaximeter
                && (getOrderState().isBorder() || getOrderState().isInside())
                && (state.isStoped() || state.isInited())
                && speed > autoStartTaximeterSpeed;
    }

    /**
     * Функция проверки включения таксометра автоматически после перехода реального статуса
     * <p>
     * если в настройках таксометра включена опция то таксометр включится автоматически когда реальный статус станет "На месте"
     * @return - возвращает true если реальный статус на "На месте" и настройка автоматического запуска таксометра с определенной скоростью после перехода в статус "на месте" установлена и скорость движения больше скорости заданной в настройке автоматического запуска
     */
    private boolean isNeedAutoStartAfterAtPlace() {
        return autoStartTaximeterAfterAtPlace
                && getOrderState().isAtPlace()
                && speed > autoStartTaximeterAfterAtPlaceSpeed;
    }

    /**
     * Функция проверки включения таксометра автоматически после включения режима остановки таксометра
     * <p>
     * если в настройках таксометра включена опция то таксометр включится автоматически, если был включен режим остановки
     * @return - возвращает true если включен режим остановки таксометра и настройка автоматического запуска таксометра с определенной скоростью после включения режима остановки установлена и скорость движения больше скорости заданной в настройке автоматического запуска
     */
    private boolean isNeedAutoStartOnStop() {
        return autoStartTaximeterOnStop
                && Core.getTaximeterData().getStoppingMode()
                && speed > autoStartTaximeterOnStopSpeed;
    }

    private void startTaximeterByAutoStart() {
        start();
        if (updateTaximeterHandler != null) {
            updateTaximeterHandler.sendEmptyMessage(1);
        }
        clearOverSpeedTimers();
    }

    private void clearOverSpeedTimers() {
        overSpeedTimeAfterInside = 0;
        overSpeedTimeAfterAtPlace = 0;
        overSpeedTimeOnStop = 0;
    }

    private void checkCity() {
        if (cities == null) {
            prepareCitiesAndZones();
        }
        if (cityRangesExists == false) {
            inCity = !orderData.isCountry;
            cityId = 0;
            cityName = "";
        } else {
            City city = findCityInList(lat, lon, cities);
            if (city != null) {
                inCity = true;
                cityId = city.id;
                cityName = city.name;
            } else {
                inCity = false;
                cityId = 0;
                cityName = "";
            }
        }
    }

    private void checkZone() {
        if (zones == null) {
            prepareCitiesAndZones();
        }
        currentZone = findZoneInList(lat, lon, zones);
    }

    private void checkInCityAndZone() {
        long now = SystemClock.uptimeMillis();
        if (now - lastCheckInCityTime > 10 * 1000) {
            checkCity();
            checkZone();
            lastCheckInCityTime = now;
        }
    }

    private Zone getCurrentZone() {
        if (currentZone == null) {
            currentZone = findZoneInList(lat, lon, zones);
        }
        return currentZone;
    }

    private void updateBillAct() {
        if (!timerBlockTerm.isLaunched()) {
            execTimerAutoCloseIfNeed();
        }
        if (updateBillActTaximeterHandler != null) {
            updateBillActTaximeterHandler.update();
        }
    }

    private boolean defineFactAddresses() {
        return !getOrderState().isBorder() && ServerSettings.isIdentifyAddressOnCoords();
    }
    private boolean defineFactAddressesForBorder() {
        return getOrderState().isBorder() && ServerSettings.isIdentifyAddressOnCoordsForBorder();
    }

    public void init() {
        if (state == TaximeterState.Inited || state == TaximeterState.Started || state == TaximeterState.Stoped || state == TaximeterState.Terminated) {
            return;
        }

        if (state == TaximeterState.None) {
            reset();
        }

        try {
            if (!orderData.blockAmount && !orderData.handSum) {
                getScriptManager().runVM("InitCalc");
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        setState(TaximeterState.Inited);

        save();

        if (getStartTaximeterSoundPlayRule() > 0) {
            initSoundPlayRule(getStartTaximeterSoundPlayRule());
        } else if (orderData.isPrize && ServerSettings.isVisiblePrize(Enums.OrderState.Inside, false)) {
            SoundWrapper.getInstance().playEvent(SoundEvents.PrizeOrder);
        }

        if (getLat() != 0 || getLon() != 0) {
            getOrderData().factSourceAddress = new RoutePoint(getLat(), getLon(), Core.getServerCurrentTimeMillis());
            if (defineFactAddresses() || defineFactAddressesForBorder()) {
                findSourceAddressByGeoPoint(getOrderData().factSourceAddress);
            }
        }
    }

    private void initExtConsts(OrderListItem currentOrder) {
        extConstStrings.clear();
        extConstIntegers.clear();
        extConstFloats.clear();

        if (currentOrder.creatorTaxiMarketId <= 0 || currentOrder.marketTariffId <= 0 || currentOrder.marketTariffParams.length() == 0) {
            return;
        }

        MarketTariff marketTariff = MarketsStorage.parseMarketTariffParamsValues(currentOrder.creatorTaxiMarketId, currentOrder.marketTariffId, currentOrder.marketTariffParams);
        if (marketTariff == null) {
            NullPointerException ex = new NullPointerException("Not found Tariff");
            Logger.error(ex);
            return;
        }
        for (int i = 0; i < marketTariff.tariffParams.size(); i++) {
            MarketTariffParam param = marketTariff.tariffParams.get(i);
            switch (MarketsStorage.MarketTariffParamType.value(param.type)) {
                case Currency:
                case Float:
                    ExtConstFloat extConstFloat = new ExtConstFloat();
                    extConstFloat.name = param.сode;
                    try {
                        extConstFloat.value = Float.parseFloat(marketTariff.tariffParams.get(i).value);
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                        extConstFloat.value = 0.0f;
                    }
                    extConstFloats.add(extConstFloat);
                    break;
                case Integer:
                case ZonesPathsGroup:
                    ExtConstInteger extConstInteger = new ExtConstInteger();
                    extConstInteger.name = marketTariff.tariffParams.get(i).сode;
                    try {
                        extConstInteger.value = Integer.parseInt(marketTariff.tariffParams.get(i).value);
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                        extConstInteger.value = 0;
                    }
                    extConstIntegers.add(extConstInteger);
                    break;
                case Boolean:
                    extConstInteger = new ExtConstInteger();
                    extConstInteger.name = marketTariff.tariffParams.get(i).сode;
                    extConstInteger.value = marketTariff.tariffParams.get(i).value.equalsIgnoreCase("true") ? 1 : 0;
                    extConstIntegers.add(extConstInteger);
                    break;
                default:
                    ExtConstString extConstString = new ExtConstString();
                    extConstString.name = marketTariff.tariffParams.get(i).сode;
                    extConstString.value = marketTariff.tariffParams.get(i).value;
                    extConstStrings.add(extConstString);

                    break;
            }
        }

    }

    private void loadTariff(int id, String name, byte[] exec){
        getOrderData().tariffId = id;

        if (exec == null) return;

        try {
            this.tariff = new Tariff();
            this.tariff.id = id;
            this.tariff.name = name;
            this.tariff.exec = exec;
            Logger.info("loadTariff " + exec.length);
            scriptManager.clearInfo(true);
            scriptManager.loadScript(exec, ServerSettings.getCharsetName());
            scriptManager.setListRepository(listRep);
            TariffExtReadWriter rw = new TariffExtReadWriter(this);
            scriptManager.setExtReadWriter(rw);
            saveTariffFile();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static String FILE_NAME_TARIFF_SCRIPT = "CurrentTariff.script";

    private void saveTariffFile() {
        if (tariff != null && !tariff.name.equals("") && tariff.exec.length > 0) {
            Utils.saveFileBySerializable(FILE_NAME_TARIFF_SCRIPT, tariff);
        }
    }

    private void prepareCitiesAndZones() {
        cities = new ArrayList<>();
        zones = new ArrayList<>();
        cityRangesExists = false;

        if (getOrderData().creatorTaxiMarketId > 0 && getOrderData().marketTariffId > 0) {
            MarketTariff marketTariff = MarketsStorage.getMarketTariff(getOrderData().creatorTaxiMarketId, getOrderData().marketTariffId);
            if (marketTariff != null && marketTariff.cities != null && marketTariff.cities.size() > 0) {
                cities = new ArrayList<>(marketTariff.cities);
                cityRangesExists = true;
            } else if (orderData.marketCity != null && orderData.marketCity.id > 0) {
                cities.add(orderData.marketCity);
                cityRangesExists = true;
            }
        } else {
            cities = new ArrayList<>(cityRanges.getCityRanges());
            cityRangesExists = cityRanges.hasCities();
        }

        if (getOrderData().creatorTaxiMarketId > 0){
            zones = MarketsStorage.getZonesByMarketId(getOrderData().creatorTaxiMarketId);
        } else {
            if (zonesStorage.getZones() != null){
                zones = zonesStorage.getZones();
            }
        }
    }

    private void clearInfo() {
        sum = 0.0f;
        totalSum = 0.0f;
        useTotalSum = false;
        sumStr = "0";
        bankCardSum = 0.0f;
        orderBankCardSum = 0.0f;
        fastAutoPaymentBankCardSum = 0.0f;
        yandexBankCardSum = 0.0f;
        tempStrings.clear();
        tempIntegers.clear();
        tempFloats.clear();
        extConstStrings.clear();
        extConstIntegers.clear();
        extConstFloats.clear();
        moreStrings.clear();
        taximeterExtraStrings.clear();
        waitTimeSec = 0L;
        tripDistance = 0.0;
        tripTimeSec = 0;
        bill.clear();
        paymentCashless.clear();
        caption = "";
        currentZone = null;
        curHandSum = 0.0f;
        tariffButtons.clear();
        buttonClientAbsentEnabled = false;
        zonesPathGroupId = 0;
        useFreeWaitingTime = false;
        creatorTaxiPhone = "";
        useAutoPayment = false;
        autoPaymentStatus = -1;
        if (listRep != null){
            listRep.clearAllLists();
        }
    }

    public void reset() {
        Logger.info("reset " + state);
        if (state == TaximeterState.Reseted) return;
        setState(TaximeterState.Reseted);
        timer.stop();
        timerAutoClose.stop();
        timerBlockTerm.stop();
        stopTimerBlockTermBtn = false;
        sum = 0.0f;
        totalSum = 0.0f;
        useTotalSum = false;
        sumStr = "0";
        bankCardSum = 0.0f;
        yandexBankCardSum = 0.0f;
        tempStrings.clear();
        tempIntegers.clear();
        tempFloats.clear();
        extConstStrings.clear();
        extConstIntegers.clear();
        extConstFloats.clear();
        moreStrings.clear();
        waitTimeSec = 0L;
        tripDistance = 0.0;
        tripTimeSec = 0;
        bill.clear();
        paymentCashless.clear();
        caption = "";
        currentZone = null;
        cityId = -1;
        lastCheckInCityTime = 0L;
        isPayTypeDefinedTPOrder = false;
        isLastRouteCalculated = false;

        orderData = new OrderData();
        orderData.id = -1;
        orderData.tariffId = 0;
        orderData.blockAmount = false;
        orderData.creatorTaxiMarketId = -1;
        orderData.creatorTaxiMarketType = 0;
        orderData.marketTariffId = -1;
        orderData.marketCity = null;
        orderData.marketDiscountSum = 0.0f;
        orderData.marketDiscountPercent = 0.0f;
        orderData.handSum = !useTaximeter;
        orderData.minHandSum = 0.0f;
        orderData.operSum = 0.0f;
        curHandSum = 0.0f;
        orderData.clientGroupId = 0;
        orderData.clientGroupName = "";
        orderData.costForDriver = 0.0f;

        fillTaximeterExtraInfoMap();

        curHandSum = 0.0f;
        tariffButtons.clear();
        buttonClientAbsentEnabled = false;
        zonesPathGroupId = 0;
        useFreeWaitingTime = false;

        useCalcTMRoute = false;
        calcTMRoutePeriodSec = 0;
        calcTMRouteFinishTimeout = 15;

        listRep = new VMListRepository();
        if (Orders.getCurrentOrder() != null) {
            OrderListItem currentOrder = Orders.getCurrentOrder();

            orderData.operSum = currentOrder.amount;

            if (currentOrder.creatorTaxiMarketId > 0 && currentOrder.marketFixedSum > 0) {
                if (currentOrder.costForDriver > 0) {
                    orderData.costForDriver = currentOrder.costForDriver;
                }
                setSum(currentOrder.marketFixedSum);
                setTotalSum(getSum() - currentOrder.marketDiscountSum - ((getSum() * currentOrder.marketDiscountPercent) / 100));
                setSumStr(Utils.convertFloatToString(getTotalSum()));

                orderData.blockAmount = true;
                orderData.handSum = false;
            } else if (currentOrder.creatorTaxiMarketId > 0 && currentOrder.marketTariffId > 0) {
                orderData.blockAmount = false;
                orderData.handSum = false;
            } else if ((amountModify == Enums.AmountModify.IfZero && orderData.operSum != 0) || amountModify == Enums.AmountModify.Never) {
                sum = orderData.operSum;
                sumStr = Utils.convertFloatToString(sum);

                orderData.blockAmount = true;
                orderData.handSum = false;
            } else {
                orderData.minHandSum = orderData.operSum;
            }

            orderData.id = currentOrder.id;
            orderData.tariffId = currentOrder.tariffID;
            orderData.creatorTaxiMarketId = currentOrder.creatorTaxiMarketId;
            orderData.creatorTaxiMarketType = currentOrder.creatorTaxiMarketType;
            orderData.marketTariffId = currentOrder.marketTariffId;
            orderData.marketCity = currentOrder.marketCity;
            orderData.marketDiscountSum = currentOrder.marketDiscountSum;
            orderData.marketDiscountPercent = currentOrder.marketDiscountPercent;
            orderData.orderParamName = currentOrder.orderParamName;
            orderData.orderParamSum = currentOrder.orderParamSum;
            orderData.orderParamPercent = currentOrder.orderParamPercent;
            orderData.sourceDistCountry = currentOrder.sourceOutOfCity;
            orderData.taxmZonesSum = currentOrder.taximeterZonesSum;
            orderData.yandexCreditCardPayment = currentOrder.yandexCreditCardPayment;
            orderData.taxmTotalDiscSum = currentOrder.totalAbsDisc;
            orderData.taxmTotalDiscPercent = currentOrder.totalRelDisc;
            orderData.backFree = currentOrder.backWay;
            orderData.isHourly = currentOrder.isHourly;
            orderData.isCountry = currentOrder.isCountry;
            orderData.isPrize = currentOrder.isPrizeOrder;
            orderData.isBorder = getOrderState() == Enums.OrderState.Border ? true : false;
            orderData.isPrior = currentOrder.isPrior;
            orderData.isPersonal = currentOrder.isPersonalOrder;
            orderData.phone = currentOrder.clientPhone;
            orderData.clientId = currentOrder.clientId;
            orderData.clientGroupId = currentOrder.clientGroupId;
            orderData.clientGroupName = currentOrder.clientGroupName;
            orderData.creationWay = currentOrder.creationWay;
            orderData.customer = currentOrder.customer;
            orderData.clientName = currentOrder.clientName;
            orderData.clientNumber = currentOrder.clientNumber;
            orderData.cashless = currentOrder.cashless;
            orderData.passenger = currentOrder.passenger;
            orderData.udsId = currentOrder.udsId;
            orderData.udsName = currentOrder.udsName;
            orderData.discountCardName = currentOrder.discountCardName;
            orderData.cashlessSum = currentOrder.cashlessSum;
            orderData.bonusSum = currentOrder.bonusSum;
            orderData.clientUseBonus = currentOrder.clientUseBonus;
            orderData.clientBonusBalance = currentOrder.clientBonusBalance;
            orderData.clientBalance = currentOrder.clientBalance;
            orderData.clientMinBalance = currentOrder.clientMinBalance;
            orderData.clientUseMinBalance = currentOrder.clientUseMinBalance;
            orderData.useMaxBonusSum = currentOrder.useMaxBonusSum;
            orderData.maxBonusSum = currentOrder.maxBonusSum;
            orderData.marketChannel = currentOrder.marketChannel;
            orderData.marketBonusSum = currentOrder.marketBonusSum;
            orderData.tpOrderAndUseBonusOrBankCard = currentOrder.isTPOrderAndUseBonusOrBankCard();
            orderData.sourceAddress = currentOrder.sourceAddress;
            orderData.destAddress = currentOrder.destAddress;
            orderData.startTime = Core.getServerCurrentTimeMillis();
            orderData.attributes = currentOrder.attributes;
            orderData.stops = currentOrder.stops;
            orderData.sourceZoneId = currentOrder.sourceZoneId;
            orderData.destZoneId = currentOrder.destZoneId;
            orderData.discountId = currentOrder.discountId;
            orderData.discountName = currentOrder.discountName;
            orderData.stopZones = currentOrder.stopZones.clone();
            orderData.sourceTime = currentOrder.sourceTime;

            setCoords(currentOrder.route);

            initExtConsts(currentOrder);
        }

        if (!orderData.blockAmount) {
            Tariff t = TariffStorage.prepareTariff(orderData);
            getScriptManager().clearInfo(true);
            if (t != null) {
                loadTariff(t.id, t.name, t.exec);
            }
            prepareCitiesAndZones();
            getScriptManager().runVM("ResetCalc");
        } else if (orderData.creatorTaxiMarketId > 0) {
            bill = configureFixedSumBill(context);
        }
    }

    private void resetAsBorder(boolean isHourly, boolean isCountry) {
        setState(TaximeterState.Reseted);
        timer.stop();
        timerAutoClose.stop();
        timerBlockTerm.stop();
        stopTimerBlockTermBtn = false;
        sum = 0.0f;
        totalSum = 0.0f;
        useTotalSum = false;
        sumStr = "0";
        bankCardSum = 0.0f;
        orderBankCardSum = 0.0f;
        fastAutoPaymentBankCardSum = 0.0f;
        yandexBankCardSum = 0.0f;
        tempStrings.clear();
        tempIntegers.clear();
        tempFloats.clear();
        moreStrings.clear();
        waitTimeSec = 0L;
        tripDistance = 0.0;
        tripTimeSec = 0;
        bill.clear();
        paymentCashless.clear();
        caption = "";
        currentZone = null;
        cityId = -1;
        lastCheckInCityTime = 0L;
        isPayTypeDefinedTPOrder = false;

        orderData = new OrderData();
        orderData.id = -1;
        orderData.blockAmount = false;
        orderData.creatorTaxiMarketId = -1;
        orderData.creatorTaxiMarketType = 0;
        orderData.marketTariffId = -1;
        orderData.marketCity = null;
        orderData.marketDiscountSum = 0.0f;
        orderData.marketDiscountPercent = 0.0f;
        orderData.handSum = !useTaximeter;
        orderData.minHandSum = 0.0f;
        orderData.operSum = 0.0f;
        curHandSum = 0.0f;
        orderData.isHourly = isHourly;
        orderData.isCountry = isCountry;
        orderData.isBorder = true;
        orderData.phone = "";
        orderData.clientId = 0;
        orderData.clientGroupId = 0;
        orderData.clientGroupName = "";
        orderData.creationWay = Enums.OrderCreationWayEnum.Driver;
        orderData.customer = "";
        orderData.clientName = "";
        orderData.clientNumber = "";
        orderData.cashless = false;
        orderData.passenger = "";
        orderData.udsId = 0;
        orderData.udsName = "";
        orderData.discountCardName = "";
        orderData.cashlessSum = 0.0f;
        orderData.bonusSum = 0.0f;
        orderData.clientUseBonus = false;
        orderData.clientBonusBalance = 0.0f;
        orderData.clientBalance = 0.0f;
        orderData.clientMinBalance = 0.0f;
        orderData.clientUseMinBalance = false;
        orderData.useMaxBonusSum = false;
        orderData.maxBonusSum = 0.0f;
        orderData.marketChannel = 0;
        orderData.marketBonusSum = 0.0f;
        orderData.costForDriver = 0.0f;
        useAutoPayment = false;
        autoPaymentStatus = -1;
        taximeterExtraInfo = "";
        taximeterExtraStrings.clear();
        orderData.yandexCreditCardPayment = false;
        orderData.sourceAddress = "";
        orderData.destAddress = "";
        orderData.startTime = Core.getServerCurrentTimeMillis();
        orderData.attributes = new int[0];
        orderData.stops = new String[0];
        orderData.sourceZoneId = -1;
        orderData.destZoneId = -1;
        orderData.discountId = -1;
        orderData.discountName = "";
        orderData.stopZones = new int[0];
        orderData.sourceTime = 0;

        clearCoords();
        tariffButtons.clear();
        zonesPathGroupId = 0;
        useFreeWaitingTime = false;

        listRep = new VMListRepository();

        if (!orderData.blockAmount) {
            Tariff t = TariffStorage.prepareTariff(orderData);
            getScriptManager().clearInfo(true);
            if (t != null) {
                loadTariff(t.id, t.name, t.exec);
            }
            prepareCitiesAndZones();
            getScriptManager().runVM("ResetCalc");
        }
    }

    private Bill configureFixedSumBill(Context context) {
        Bill newBill = new Bill();
        newBill.addRow("FIXED_SUM", context.getString(R.string.order_str_fixed_sum), getSum());
        if (orderData.marketDiscountSum != 0.0f) {
            newBill.addRow("DISCOUNT_SUM", context.getString(orderData.marketDiscountSum > 0.0f ? R.string.order_str_discount : R.string.order_str_markup), Math.abs(orderData.marketDiscountSum));
        }
        if (orderData.marketDiscountPercent != 0.0f) {
            newBill.addRow("DISCOUNT_PERCENT", context.getString(orderData.marketDiscountPercent > 0.0f ? R.string.order_str_discount : R.string.order_str_markup), Math.abs(orderData.marketDiscountPercent) + "%", Math.abs(getSum() * orderData.marketDiscountPercent / 100));
        }
        if (getTotalSum() != getSum()) {
            newBill.addRow("TOTAL_SUM", context.getString(R.string.s_summ), getTotalSum());
        }
        return newBill;
    }

    private Bill configureHandSumBill(Context context) {
        Bill newBill = new Bill();
        newBill.addRow("TIME", context.getString(R.string.taximetr_way_time), Utils.sec2String(tripTimeSec));
        newBill.addRow("DISTANCE", context.getString(R.string.taximetr_way), Core.getStringDist(tripDistance));
        newBill.addRow("TOTAL_HAND_SUM", context.getString(R.string.s_summ), getCurHandSum());
        return newBill;
    }

    public Bill configureCostForDriverBill(Context context) {
        Bill newBill = new Bill();
        newBill.addRow("TIME", context.getString(R.string.taximetr_way_time), Utils.sec2String(tripTimeSec));
        newBill.addRow("DISTANCE", context.getString(R.string.taximetr_way), Core.getStringDist(tripDistance));
        newBill.addRow("TOTAL_DRIVER_SUM", context.getString(R.string.s_summ), getOrderData().costForDriver);
        return newBill;
    }

    public void updateOrderData(OrderListItem currentOrder) {
        if (currentOrder != null && getOrderState().isInsideOrAtPlace()) {
            orderData.operSum = currentOrder.amount;
            orderData.orderParamName = currentOrder.orderParamName;
            orderData.attributes = currentOrder.attributes;
            orderData.orderParamSum = currentOrder.orderParamSum;
            orderData.orderParamPercent = currentOrder.orderParamPercent;
            orderData.taxmTotalDiscSum = currentOrder.totalAbsDisc;
            orderData.taxmTotalDiscPercent = currentOrder.totalRelDisc;
            orderData.taxmZonesSum = currentOrder.taximeterZonesSum;
            orderData.yandexCreditCardPayment = currentOrder.yandexCreditCardPayment;
            orderData.clientGroupId = currentOrder.clientGroupId;
            orderData.clientGroupName = currentOrder.clientGroupName;
            orderData.creationWay = currentOrder.creationWay;
            orderData.phone = currentOrder.clientPhone;
            orderData.sourceZoneId = currentOrder.sourceZoneId;
            orderData.destZoneId = currentOrder.destZoneId;
            orderData.stopZones = currentOrder.stopZones;
            orderData.discountId = currentOrder.discountId;
            orderData.discountName = currentOrder.discountName;

            setCoords(currentOrder.route);

            orderRecalcSumParts();

            if (orderData.blockAmount) {
                if (currentOrder.creatorTaxiMarketId > 0 && currentOrder.marketFixedSum > 0) {
                    if (currentOrder.costForDriver > 0) {
                        orderData.costForDriver = currentOrder.costForDriver;
                    }
                    setSum(currentOrder.marketFixedSum);
                    setTotalSum(getSum() - currentOrder.marketDiscountSum - ((getSum() * currentOrder.marketDiscountPercent) / 100));
                    setSumStr(Utils.convertFloatToString(getTotalSum()));
                } else {
                    setSum(currentOrder.amount);
                    setSumStr(Utils.convertFloatToString(currentOrder.amount));
                }
            }

            save();
        }
        updateBillAct();
    }


    public void start() {
        if (state.isNone()) {
            reset();
        }

        setState(TaximeterState.Started);

        try {
            if (Network.getInstance() != null)
                Network.getInstance().sendTaximeterState(state);
        } catch (Exception e) {
            Logger.error(e);
        }

        timer.start();

        save();
    }

    public void startWaiting() {
        if (state.isCanNotStartWaiting()) {
            return;
        }

        if (state.isNone()) {
            reset();
        }
        setState(TaximeterState.Waiting);
        timer.start();
    }

    public void stopWaiting() {
        if (state.isNone()) {
            reset();
        }
        setState(TaximeterState.Reseted);
        if (updateTaximeterHandler == null) timer.stop();
    }

    public void stop() {
        if (state == TaximeterState.None) {
            reset();
        }

        setState(TaximeterState.Stoped);

        try {
            if (Network.getInstance() != null)
                Network.getInstance().sendTaximeterState(state);
        } catch (Exception e) {
            Logger.error(e);
        }

        if (updateTaximeterHandler == null) timer.stop();

        save();
    }

    public void startStoppingMode() {
        if (!stoppingMode && !orderData.blockAmount && !orderData.handSum) {
            stoppingMode = true;
            getScriptManager().runVM("StartStop");
        }

        if (getOrderData().factStops == null) {
            getOrderData().factStops = new RoutePoints();
        }
        RoutePoint routePoint = new RoutePoint(getLat(), getLon(), Core.getServerCurrentTimeMillis());
        if ((getLat() != 0 || getLon() != 0) && (defineFactAddresses() || defineFactAddressesForBorder())) {
            findStopsAddressByGeoPoint(getOrderData().getId(), routePoint);
        }
        getOrderData().factStops.add(routePoint);

        if (useCalcTMRoute && calcTMRoutePeriodSec == 0) {
            calcRouteInTM(true);
        }
    }

    public void endStoppingMode() {
        if (stoppingMode && !orderData.blockAmount && !orderData.handSum) {
            stoppingMode = false;
            getScriptManager().runVM("EndStop");
        }
    }

    public void terminate() {
        if (state == TaximeterState.None) {
            reset();
        } else if (state != TaximeterState.Stoped) {
            stop();
        }
        endStoppingMode();

        setState(TaximeterState.Terminated);
        timer.stop();
        timerAutoClose.stop();
        timerBlockTerm.stop();
    }

    public void finishTaximeterWorking() {
        if (!orderData.blockAmount && !orderData.handSum) {
            getScriptManager().runVM("TermCalc");
        } else
        if (orderData.handSum) {
            bill = configureHandSumBill(context);
            setSumStr(Utils.amnt2Str(getCurHandSum()));
        }

        orderRecalcSumParts();
        save();
        if (getFinishTaximeterSoundPlayRule() > 0) {
            initSoundPlayRule(getFinishTaximeterSoundPlayRule());
        } else {
            SoundWrapper.getInstance().playPrice(getTotalSum());
        }

        if (getOrderState() != Enums.OrderState.Border) {
            Network.getInstance().sendCalcCompleted(getOrderBox(true));
        }

        if (getLat() != 0 && getLon() != 0) {
            getOrderData().factDestAddress = new RoutePoint(getLat(), getLon(), Core.getServerCurrentTimeMillis());
            if (defineFactAddresses() || defineFactAddressesForBorder()) {
                findDestAddressByGeoPoint(getOrderData().getId(), getOrderData().factDestAddress);
            }
        }

        execTimerBlockTermBtnIfNeed();
    }

    public void off() {
        orderData = new OrderData();
        setState(TaximeterState.None);
        orderState = Enums.OrderState.None;
        deleteSave();
        getScriptManager().clearInfo(false);
        timer.stop();
        timerAutoClose.stop();
        timerBlockTerm.stop();
        clearCoords();
        clearInfo();
    }

    private void deleteSave() {
        if (context != null) {
            context.deleteFile(FILE_NAME_TAXM);
            context.deleteFile(FILE_NAME_TAXOM_LOG);
        }
    }

    private static final String FILE_NAME_TAXM = "taximeter.dat";

    public void save() {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sb.append("<taximeter>");
            // Информация о заказе
            sb.append("<order id=\"");
            sb.append(orderData.getId());
            sb.append("\" ");
            sb.append("tariffId=\"");
            sb.append(orderData.tariffId);
            sb.append("\" ");
            sb.append("creatorTaxiMarketId=\"");
            sb.append(orderData.creatorTaxiMarketId);
            sb.append("\" ");
            sb.append("creatorTaxiMarketType=\"");
            sb.append(orderData.creatorTaxiMarketType);
            sb.append("\" ");
            sb.append("marketTariffId=\"");
            sb.append(orderData.marketTariffId);
            sb.append("\" ");
            sb.append("marketDiscountSum=\"");
            sb.append(orderData.marketDiscountSum);
            sb.append("\" ");
            sb.append("marketDiscountPercent=\"");
            sb.append(orderData.marketDiscountPercent);
            sb.append("\" ");
            sb.append("serviceName=\"");
            sb.append(Utils.textToXml(orderData.orderParamName));
            sb.append("\" ");
            sb.append("serviceSum=\"");
            sb.append(orderData.orderParamSum);
            sb.append("\" ");
            sb.append("servicePercent=\"");
            sb.append(orderData.orderParamPercent);
            sb.append("\" ");
            sb.append("sourceDistCountry=\"");
            sb.append(orderData.sourceDistCountry);
            sb.append("\" ");
            sb.append("taxmZonesSum=\"");
            sb.append(orderData.taxmZonesSum);
            sb.append("\" ");
            sb.append("yandexCreditCardPayment=\"");
            sb.append(orderData.yandexCreditCardPayment);
            sb.append("\" ");
            sb.append("taxmTotalDiscSum=\"");
            sb.append(orderData.taxmTotalDiscSum);
            sb.append("\" ");
            sb.append("taxmTotalDiscPercent=\"");
            sb.append(orderData.taxmTotalDiscPercent);
            sb.append("\" ");
            sb.append("backFree=\"");
            sb.append(orderData.backFree);
            sb.append("\" ");
            sb.append("isHourly=\"");
            sb.append(orderData.isHourly);
            sb.append("\" ");
            sb.append("isCountry=\"");
            sb.append(orderData.isCountry);
            sb.append("\" ");
            sb.append("isPrize=\"");
            sb.append(orderData.isPrize);
            sb.append("\" ");
            sb.append("isBorder=\"");
            sb.append(orderData.isBorder);
            sb.append("\" ");
            sb.append("isPrior=\"");
            sb.append(orderData.isPrior);
            sb.append("\" ");
            sb.append("isPersonal=\"");
            sb.append(orderData.isPersonal);
            sb.append("\" ");
            sb.append("blockAmount=\"");
            sb.append(orderData.blockAmount);
            sb.append("\" ");
            sb.append("handSum=\"");
            sb.append(orderData.handSum);
            sb.append("\" ");
            sb.append("operSum=\"");
            sb.append(orderData.operSum);
            sb.append("\" ");
            sb.append("minHandSum=\"");
            sb.append(orderData.minHandSum);
            sb.append("\" ");
            sb.append("phone=\"");
            sb.append(Utils.textToXml(orderData.phone));
            sb.append("\" ");
            sb.append("clientId=\"");
            sb.append(orderData.clientId);
            sb.append("\" ");
            sb.append("customer=\"");
            sb.append(Utils.textToXml(orderData.customer));
            sb.append("\" ");
            sb.append("clientName=\"");
            sb.append(Utils.textToXml(orderData.clientName));
            sb.append("\" ");
            sb.append("clientGroupId=\"");
            sb.append(orderData.clientGroupId);
            sb.append("\" ");
            sb.append("clientGroupName=\"");
            sb.append(Utils.textToXml(orderData.clientGroupName));
            sb.append("\" ");
            sb.append("creationWay=\"");
            sb.append(orderData.creationWay);
            sb.append("\" ");
            sb.append("clientNumber=\"");
            sb.append(Utils.textToXml(orderData.clientNumber));
            sb.append("\" ");
            sb.append("cashless=\"");
            sb.append(orderData.cashless);
            sb.append("\" ");
            sb.append("passenger=\"");
            sb.append(Utils.textToXml(orderData.passenger));
            sb.append("\" ");
            sb.append("");
            sb.append(orderData.udsId);
            sb.append("\" ");
            sb.append("");
            sb.append(Utils.textToXml(orderData.udsName));
            sb.append("\" ");
            sb.append("discountCardName=\"");
            sb.append(Utils.textToXml(orderData.discountCardName));
            sb.append("\" ");
            sb.append("canUseBonus=\"");
            sb.append(orderData.canUseBonus);
            sb.append("\" ");
            sb.append("cashSum=\"");
            sb.append(orderData.cashSum);
            sb.append("\" ");
            sb.append("cashlessSum=\"");
            sb.append(orderData.cashlessSum);
            sb.append("\" ");
            sb.append("bonusSum=\"");
            sb.append(orderData.bonusSum);
            sb.append("\" ");
            sb.append("clientUseBonus=\"");
            sb.append(orderData.clientUseBonus);
            sb.append("\" ");
            sb.append("clientBonusBalance=\"");
            sb.append(orderData.clientBonusBalance);
            sb.append("\" ");
            sb.append("clientBalance=\"");
            sb.append(orderData.clientBalance);
            sb.append("\" ");
            sb.append("clientMinBalance=\"");
            sb.append(orderData.clientMinBalance);
            sb.append("\" ");
            sb.append("clientUseMinBalance=\"");
            sb.append(orderData.clientUseMinBalance);
            sb.append("\" ");
            sb.append("useMaxBonusSum=\"");
            sb.append(orderData.useMaxBonusSum);
            sb.append("\" ");
            sb.append("taxiCallerOrderAndUseBonus=\"");
            sb.append(orderData.tpOrderAndUseBonusOrBankCard);
            sb.append("\" ");
            sb.append("maxBonusSum=\"");
            sb.append(orderData.maxBonusSum);
            sb.append("\" ");
            sb.append("marketChannel=\"");
            sb.append(orderData.marketChannel);
            sb.append("\" ");
            sb.append("marketBonusSum=\"");
            sb.append(orderData.marketBonusSum);
            sb.append("\" ");
            sb.append("sourceAddress=\"");
            sb.append(Utils.textToXml(orderData.sourceAddress));
            sb.append("\" ");
            sb.append("destAddress=\"");
            sb.append(Utils.textToXml(orderData.destAddress));
            sb.append("\" ");
            sb.append("startTimeMinuteOfDay=\"");
            sb.append(orderData.startTime);
            sb.append("\" ");
            sb.append("zonesPathGroupId=\"");
            sb.append(zonesPathGroupId);
            sb.append("\" ");
            sb.append("sourceZoneId=\"");
            sb.append(orderData.sourceZoneId);
            sb.append("\" ");
            sb.append("destZoneId=\"");
            sb.append(orderData.destZoneId);
            sb.append("\" ");
            sb.append("discountId=\"");
            sb.append(orderData.discountId);
            sb.append("\" ");
            sb.append("discountName=\"");
            sb.append(Utils.textToXml(orderData.discountName));
            sb.append("\" ");
            sb.append("creatorTaxiPhone=\"");
            sb.append(Utils.textToXml(creatorTaxiPhone));
            sb.append("\" ");
            sb.append("useAutoPayment=\"");
            sb.append(useAutoPayment);
            sb.append("\" ");
            sb.append("autoPaymentStatus=\"");
            sb.append(autoPaymentStatus);
            sb.append("\" ");
            sb.append("useCalcTMRoute=\"");
            sb.append(useCalcTMRoute);
            sb.append("\" ");
            sb.append("calcTMRoutePeriodSec=\"");
            sb.append(calcTMRoutePeriodSec);
            sb.append("\" ");
            sb.append("calcTMRouteFinishTimeout=\"");
            sb.append(calcTMRouteFinishTimeout);
            sb.append("\" ");
            sb.append("costForDriver=\"");
            sb.append(orderData.costForDriver);
            sb.append("\" ");
            sb.append("curHandSum=\"");
            sb.append(curHandSum);
            sb.append("");

            sb.append("<taximeterExtraInfo>");
            sb.append(Utils.textToXml(taximeterExtraInfo));
            sb.append("</taximeterExtraInfo>");

            if (orderData.stopZones != null) {
                sb.append("<zoneStops>");
                for (int i : orderData.stopZones) {
                    sb.append("<zoneStop  id=\"");
                    sb.append(i);
                    sb.append("");
                }
                sb.append("</zoneStops>");
            }

            if (orderData.attributes != null) {
                sb.append("<services>");
                for (int i : orderData.attributes) {
                    sb.append("<service  id=\"");
                    sb.append(i);
                    sb.append("");
                }
                sb.append("</services>");
            }

            if (orderData.stops != null) {
                sb.append("<stops>");
                for (int i = 0; i < orderData.stops.length; i++) {
                    sb.append("<stop addr=\"");
                    sb.append(Utils.textToXml(orderData.stops[i]));
                    sb.append("");
                }
                sb.append("</stops>");
            }

            try {
                if (getCoords() != null) {
                    StringBuilder coordsBuffer = new StringBuilder();
                    coordsBuffer.append("<coords>");
                    for (RoutePoint point : getCoords()) {
                        coordsBuffer.append("<p name=\"");
                        coordsBuffer.append(Utils.textToXml(point.name));
                        coordsBuffer.append("\" ");
                        coordsBuffer.append(" lat=\"");
                        coordsBuffer.append(point.lat);
                        coordsBuffer.append("\" ");
                        coordsBuffer.append(" lon=\"");
                        coordsBuffer.append(point.lon);
                        coordsBuffer.append("");
                    }
                    sb.append(coordsBuffer.toString());
                    sb.append("</coords>");
                }
            } catch (NullPointerException e) {
                Logger.error(e);
            }

            try {
                if (getCoords() != null) {
                    StringBuilder fact_routeBuffer = new StringBuilder();
                    fact_routeBuffer.append("<fact_route>");
                    if (orderData.factSourceAddress != null) {
                        RoutePoint p = orderData.factSourceAddress;
                        fact_routeBuffer.append("<source name=\"");
                        fact_routeBuffer.append(Utils.textToXml(p.name));
                        fact_routeBuffer.append("\" ");
                        fact_routeBuffer.append(" lat=\"");
                        fact_routeBuffer.append(p.lat);
                        fact_routeBuffer.append("\" ");
                        fact_routeBuffer.append(" lon=\"");
                        fact_routeBuffer.append(p.lon);
                        fact_routeBuffer.append("");
                    }
                    if (orderData.factStops != null) {
                        for (int i = 0; i < getOrderData().factStops.size(); i++) {
                            RoutePoint p = getOrderData().factStops.get(i);
                            fact_routeBuffer.append("<p name=\"");
                            fact_routeBuffer.append(Utils.textToXml(p.name));
                            fact_routeBuffer.append("\" ");
                            fact_routeBuffer.append(" time=\"");
                            fact_routeBuffer.append(p.time);
                            fact_routeBuffer.append("\" ");
                            fact_routeBuffer.append(" lat=\"");
                            fact_routeBuffer.append(p.lat);
                            fact_routeBuffer.append("\" ");
                            fact_routeBuffer.append(" lon=\"");
                            fact_routeBuffer.append(p.lon);
                            fact_routeBuffer.append("");
                        }
                    }
                    sb.append(fact_routeBuffer.toString());
                    sb.append("</fact_route>");
                }
            } catch (NullPointerException e) {
                Logger.error(e);
            }

            if (orderData.marketCity != null) {
                sb.append("<marketCity id=\"");
                sb.append(orderData.marketCity.id);
                sb.append("\" ");
                sb.append("name=\"");
                sb.append(Utils.textToXml(orderData.marketCity.name));
                sb.append("");

                sb.append("<Points>");
                for (MapPoint point : orderData.marketCity.points) {
                    sb.append("<p lat=\"");
                    sb.append(String.valueOf(point.lat));
                    sb.append("\" ");
                    sb.append(" lon=\"");
                    sb.append(String.valueOf(point.lon));
                    sb.append("");
                }
                sb.append("</Points>");
            }

            sb.append("<taxm state=\"");
            sb.append(state);
            sb.append("\" ");
            sb.append("stoppingMode=\"");
            sb.append(stoppingMode);
            sb.append("\" ");
            sb.append("tripDistance=\"");
            sb.append(tripDistance);
            sb.append("\" ");
            sb.append("tripTimeSec=\"");
            sb.append(tripTimeSec);
            sb.append("\" ");
            sb.append("waitTimeSec=\"");
            sb.append(waitTimeSec);
            sb.append("\" ");
            sb.append("sumStr=\"");
            sb.append(Utils.textToXml(sumStr));
            sb.append("\" ");
            sb.append("bankCardSum=\"");
            sb.append(bankCardSum);
            sb.append("\" ");
            sb.append("orderBankCardSum=\"");
            sb.append(orderBankCardSum);
            sb.append("\" ");
            sb.append("fastAutoPaymentBankCardSum=\"");
            sb.append(fastAutoPaymentBankCardSum);
            sb.append("\" ");
            sb.append("caption=\"");
            sb.append(Utils.textToXml(caption));
            sb.append("\" ");
            sb.append("totalSum=\"");
            sb.append(totalSum);
            sb.append("\" ");
            sb.append("useTotalSum=\"");
            sb.append(useTotalSum);
            sb.append("\" ");
            sb.append("sum=\"");
            sb.append(sum);
            sb.append("");

            sb.append("<tempIntegers>");
            for (int i = 0; i < tempIntegers.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(tempIntegers.get(i).name));
                sb.append("");
                sb.append(tempIntegers.get(i).value);
                sb.append("");
            }
            sb.append("</tempIntegers>");
            sb.append("<tempFloats>");
            for (int i = 0; i < tempFloats.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(tempFloats.get(i).name));
                sb.append("");
                sb.append(tempFloats.get(i).value);
                sb.append("");
            }
            sb.append("</tempFloats>");
            sb.append("<tempStrings>");
            for (int i = 0; i < tempStrings.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(tempStrings.get(i).name));
                sb.append("");
                sb.append(Utils.textToXml(tempStrings.get(i).value));
                sb.append("");
            }
            sb.append("</tempStrings>");
            sb.append("<extConstIntegers>");
            for (int i = 0; i < extConstIntegers.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(extConstIntegers.get(i).name));
                sb.append("");
                sb.append(extConstIntegers.get(i).value);
                sb.append("");
            }
            sb.append("</extConstIntegers>");
            sb.append("<extConstFloats>");
            for (int i = 0; i < extConstFloats.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(extConstFloats.get(i).name));
                sb.append("");
                sb.append(extConstFloats.get(i).value);
                sb.append("");
            }
            sb.append("</extConstFloats>");
            sb.append("<extConstStrings>");
            for (int i = 0; i < extConstStrings.size(); i++) {
                sb.append("");
                sb.append(Utils.textToXml(extConstStrings.get(i).name));
                sb.append("");
                sb.append(Utils.textToXml(extConstStrings.get(i).value));
                sb.append("");
            }
            sb.append("</extConstStrings>");

            sb.append("<bill>");
            for (BillRow row : bill) {
                sb.append("");
                sb.append(Utils.textToXml(row.code));
                sb.append("");
                sb.append(Utils.textToXml(row.text));
                sb.append("");
                sb.append(Utils.textToXml(row.value));
                sb.append("");
                sb.append(Utils.textToXml(row.sum));
                sb.append("");
            }
            sb.append("</bill>");

            sb.append("<moreStrings>");
            for (MoreString item : moreStrings) {
                sb.append("");
                sb.append(item.index);
                sb.append("");
                sb.append(Utils.textToXml(item.text));
                sb.append("");
            }
            sb.append("</moreStrings>");

            if (paymentCashless != null && paymentCashless.size() > 0) {
                sb.append("<cashLessPay>");
                for (PaymentInfo paymentInfo : paymentCashless) {
                    sb.append("<PaymentInfo ");
                    sb.append("cashLessSum=\"");
                    sb.append(paymentInfo.amount);
                    sb.append("\" ");
                    sb.append("phoneClient=\"");
                    sb.append(Utils.textToXml(paymentInfo.phone));
                    sb.append("\" ");
                    sb.append("approval=\"");
                    sb.append(paymentInfo.approval);
                    sb.append("\" ");
                    sb.append("payment=\"");
                    sb.append(paymentInfo.payment);
                    sb.append("\" ");
                    sb.append("cardInfo=\"");
                    sb.append(paymentInfo.pan);
                    sb.append("\" ");
                    sb.append("date=\"");
                    sb.append(paymentInfo.date);
                    sb.append("\" ");
                    sb.append("cardType=\"");
                    sb.append(paymentInfo.cardType);
                    sb.append("");
                }
                sb.append("</cashLessPay>");
            }
            sb.append("<properties ");
            sb.append("useTaximeter=\"");
            sb.append(useTaximeter);
            sb.append("\" ");
            sb.append("amountModify=\"");
            sb.append(amountModify);
            sb.append("\" ");
            sb.append("currentOrderState=\"");
            sb.append(orderState);
            sb.append("\" ");
            sb.append("handSumLessRestrict=\"");
            sb.append(handSumLessRestrict);
            sb.append("\" ");
            sb.append("showPausingBtn=\"");
            sb.append(showPausingBtn);
            sb.append("\" ");
            sb.append("startTaximeterSoundPlayRules=\"");
            sb.append(startTaximeterSoundPlayRule);
            sb.append("\" ");
            sb.append("finishTaximeterSoundPlayRules=\"");
            sb.append(finishTaximeterSoundPlayRule);
            sb.append("\" ");
            sb.append("showStopingBtn=\"");
            sb.append(showStopingBtn);
            sb.append("");

            sb.append("<DriverInfo ");
            sb.append("drvName=\"");
            sb.append(Utils.textToXml(drvInfo.drvName));
            sb.append("\" ");
            sb.append("drvCrewCode=\"");
            sb.append(Utils.textToXml(drvInfo.drvCrewCode));
            sb.append("\" ");
            sb.append("");
            sb.append(Utils.textToXml(drvInfo.drvCarMark));
            sb.append("\" ");
            sb.append("");
            sb.append(Utils.textToXml(drvInfo.drvCarModel));
            sb.append("\" ");
            sb.append("");
            sb.append(Utils.textToXml(drvInfo.drvCarColor));
            sb.append("\" ");
            sb.append("drvCarGosnumber=\"");
            sb.append(Utils.textToXml(drvInfo.drvCarGosnumber));
            sb.append("\" ");
            sb.append("");
            sb.append(drvInfo.drvGroupId);
            sb.append("\" ");
            sb.append("drvGroupName=\"");
            sb.append(Utils.textToXml(drvInfo.drvGroupName));
            sb.append("");

            if (tariffButtons != null && tariffButtons.size() > 0) {
                sb.append("<tariffButtons>");
                for (TariffButton item : tariffButtons) {
                    sb.append("<tb code=\"");
                    sb.append(item.getCode());
                    sb.append("\" ");
                    sb.append("text=\"");
                    sb.append(Utils.textToXml(item.getText()));
                    sb.append("\" ");
                    sb.append("visible=\"");
                    sb.append(item.isVisible());
                    sb.append("\" ");
                    sb.append("enabled=\"");
                    sb.append(item.isEnabled());
                    sb.append("\" ");
                    sb.append("longClick=\"");
                    sb.append(item.isLongClick());
                    sb.append("");
                }
                sb.append("</tariffButtons>");
            }

            sb.append("</taximeter>");

            Utils.saveDatFile(context, FILE_NAME_TAXM, sb);

            if (listRep == null){
                listRep = new VMListRepository();
            }
            listRep.save();

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void addLog(String msg) {
        try {
            String s = context.getFilesDir().getPath() + "/";
            FileWriter out = new FileWriter(s + FILE_NAME_TAXOM_LOG, true);
            out.append(msg).append("\r\n");
            out.flush();
            out.close();
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    private static final String FILE_NAME_TAXOM_LOG = "taximeter.log";

    private String loadLog() {
        StringBuilder result = new StringBuilder();
        boolean _result = false;
        try {
            FileInputStream in = context.openFileInput(FILE_NAME_TAXOM_LOG);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
                _result = true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return _result ? result.toString() : "";
    }


    public void load() {
        try {
            if (orderData == null) {
                orderData = new OrderData();
            }
            InputStream in = null;
            try {
                in = context.openFileInput(FILE_NAME_TAXM);
            } catch (FileNotFoundException e) {
            }
            if (in == null) {
                return;
            }
            Document doc = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                String xml = Utils.XorString(Utils.convertStreamToString(in), "");
                InputStream in2 = new ByteArrayInputStream(xml.getBytes());
                try {
                    doc = builder.parse(in2);
                } catch (Exception e) {
                    Logger.error(e);
                }
                in2.close();
            } catch (Exception e) {
                Logger.error(e);
            }
            in.close();
            if (doc == null) {
                return;
            }

            // Information about order
            NodeList orderNodes = doc.getDocumentElement().getElementsByTagName("order");
            if (orderNodes.getLength() > 0) {
                Element orderElement = (Element) orderNodes.item(0);

                orderData = new OrderData();
                orderData.marketCity = null;

                orderData.attributes = new int[0];
                orderData.stops = new String[0];
                orderData.stopZones = new int[0];

                orderData.id = Utils.str2Int(orderElement.getAttribute(""), -1);
                orderData.tariffId = Utils.str2Int(orderElement.getAttribute("tariffId"), 0);
                orderData.blockAmount = Utils.str2Bool(orderElement.getAttribute("blockAmount"), false);
                orderData.handSum = Utils.str2Bool(orderElement.getAttribute("handSum"), false);
                orderData.minHandSum = Utils.str2Float(orderElement.getAttribute("minHandSum"), 0.0f);
                orderData.operSum = Utils.str2Float(orderElement.getAttribute("operSum"), 0.0f);
                orderData.orderParamName = orderElement.getAttribute("serviceName");
                orderData.customer = orderElement.getAttribute("customer");
                orderData.clientName = orderElement.getAttribute("clientName");
                orderData.phone = orderElement.getAttribute("phone");
                orderData.clientGroupName = orderElement.getAttribute("clientGroupName");
                orderData.clientNumber = orderElement.getAttribute("clientNumber");
                orderData.passenger = orderElement.getAttribute("passenger");
                orderData.udsName = orderElement.getAttribute("");
                orderData.discountCardName = orderElement.getAttribute("discountCardName");
                orderData.sourceAddress = orderElement.getAttribute("sourceAddress");
                orderData.destAddress = orderElement.getAttribute("destAddress");
                creatorTaxiPhone = orderElement.getAttribute("creatorTaxiPhone");
                orderData.sourceZoneId = Utils.str2Int(orderElement.getAttribute("sourceZoneId"), -1);
                orderData.destZoneId = Utils.str2Int(orderElement.getAttribute("destZoneId"), -1);
                orderData.discountId = Utils.str2Int(orderElement.getAttribute("discountId"), -1);
                orderData.discountName = orderElement.getAttribute("discountName");

                try {
                    orderData.creatorTaxiMarketId = Integer.parseInt(orderElement.getAttribute("creatorTaxiMarketId"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.creatorTaxiMarketType = Integer.parseInt(orderElement.getAttribute("creatorTaxiMarketType"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.marketTariffId = Integer.parseInt(orderElement.getAttribute("marketTariffId"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.marketDiscountSum = Float.parseFloat(orderElement.getAttribute("marketDiscountSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.marketDiscountPercent = Float.parseFloat(orderElement.getAttribute("marketDiscountPercent"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.orderParamSum = Float.parseFloat(orderElement.getAttribute("serviceSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.orderParamPercent = Float.parseFloat(orderElement.getAttribute("servicePercent"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.sourceDistCountry = Float.parseFloat(orderElement.getAttribute("sourceDistCountry"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.taxmZonesSum = Float.parseFloat(orderElement.getAttribute("taxmZonesSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.yandexCreditCardPayment = Boolean.parseBoolean(orderElement.getAttribute("yandexCreditCardPayment"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.taxmTotalDiscSum = Float.parseFloat(orderElement.getAttribute("taxmTotalDiscSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.taxmTotalDiscPercent = Float.parseFloat(orderElement.getAttribute("taxmTotalDiscPercent"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.backFree = Boolean.parseBoolean(orderElement.getAttribute("backFree"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isHourly = Boolean.parseBoolean(orderElement.getAttribute("isHourly"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isCountry = Boolean.parseBoolean(orderElement.getAttribute("isCountry"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isPrize = Boolean.parseBoolean(orderElement.getAttribute("isPrize"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isBorder = Boolean.parseBoolean(orderElement.getAttribute("isBorder"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isPrior = Boolean.parseBoolean(orderElement.getAttribute("isPrior"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.isPersonal = Boolean.parseBoolean(orderElement.getAttribute("isPersonal"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientId = Integer.parseInt(orderElement.getAttribute("clientId"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientGroupId = Utils.str2Int(orderElement.getAttribute("clientGroupId"), 0);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.creationWay = Enums.OrderCreationWayEnum.valueOf(orderElement.getAttribute("creationWay"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    orderData.cashless = Boolean.parseBoolean(orderElement.getAttribute("cashless"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.udsId = Integer.parseInt(orderElement.getAttribute(""));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.canUseBonus = Boolean.parseBoolean(orderElement.getAttribute("useCashBonusAndCashless"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.cashSum = Float.parseFloat(orderElement.getAttribute("cashSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.cashlessSum = Float.parseFloat(orderElement.getAttribute("cashlessSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.bonusSum = Float.parseFloat(orderElement.getAttribute("bonusSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientUseBonus = Boolean.parseBoolean(orderElement.getAttribute("clientUseBonus"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientBonusBalance = Float.parseFloat(orderElement.getAttribute("clientBonusBalance"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientBalance = Float.parseFloat(orderElement.getAttribute("clientBalance"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientMinBalance = Float.parseFloat(orderElement.getAttribute("clientMinBalance"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.clientUseMinBalance = Boolean.parseBoolean(orderElement.getAttribute("clientUseMinBalance"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.useMaxBonusSum = Boolean.parseBoolean(orderElement.getAttribute("useMaxBonusSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.tpOrderAndUseBonusOrBankCard = Boolean.parseBoolean(orderElement.getAttribute("taxiCallerOrderAndUseBonus"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.maxBonusSum = Float.parseFloat(orderElement.getAttribute("maxBonusSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.marketChannel = Integer.parseInt(orderElement.getAttribute("marketChannel"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.marketBonusSum = Float.parseFloat(orderElement.getAttribute("marketBonusSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.startTime = Long.parseLong(orderElement.getAttribute("startTimeMinuteOfDay"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    curHandSum = Float.parseFloat(orderElement.getAttribute("curHandSum"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    orderData.costForDriver = Float.parseFloat(orderElement.getAttribute("costForDriver"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    zonesPathGroupId = Integer.parseInt(orderElement.getAttribute("zonesPathGroupId"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
                try {
                    useAutoPayment = Boolean.parseBoolean(orderElement.getAttribute("useAutoPayment"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    autoPaymentStatus = Byte.parseByte(orderElement.getAttribute("autoPaymentStatus"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    useCalcTMRoute = Boolean.parseBoolean(orderElement.getAttribute("useCalcTMRoute"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    calcTMRoutePeriodSec = Integer.parseInt(orderElement.getAttribute("calcTMRoutePeriodSec"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    calcTMRouteFinishTimeout = Integer.parseInt(orderElement.getAttribute("calcTMRouteFinishTimeout"));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            //taximeterExtraInfo
            NodeList list = doc.getDocumentElement().getElementsByTagName("taximeterExtraInfo").item(0).getChildNodes();
            if (list.getLength() > 0){
                taximeterExtraInfo = list.item(0).getNodeValue();
                fillTaximeterExtraInfoMap();
            }

            //ZoneStops
            NodeList zonesStopsNodes = doc.getDocumentElement().getElementsByTagName("zoneStops");
            if (zonesStopsNodes.getLength() > 0) {
                Element zoneStops = (Element) zonesStopsNodes.item(0);
                NodeList zonesStops = zoneStops.getElementsByTagName("zoneStop");
                orderData.stopZones = new int[zonesStops.getLength()];
                for (int i = 0; i < zonesStops.getLength(); i++) {
                    Element stop = (Element) zonesStops.item(i);
                    orderData.stopZones[i] = Utils.str2Int(stop.getAttribute(""), -1);
                }
            }

            // Services
            NodeList servicesNodes = doc.getDocumentElement().getElementsByTagName("services");
            if (servicesNodes.getLength() > 0) {
                Element services = (Element) servicesNodes.item(0);
                NodeList servicesList = services.getElementsByTagName("service");
                orderData.attributes = new int[servicesList.getLength()];
                for (int i = 0; i < servicesList.getLength(); i++) {
                    Element service = (Element) servicesList.item(i);
                    orderData.attributes[i] =  Utils.str2Int(service.getAttribute(""), -1);
                }
            }

            // Stops
            NodeList stopsNodes = doc.getDocumentElement().getElementsByTagName("stops");
            if (stopsNodes.getLength() > 0) {
                Element stops = (Element) stopsNodes.item(0);
                NodeList stopsList = stops.getElementsByTagName("stop");
                orderData.stops = new String[stopsList.getLength()];
                for (int i = 0; i < stopsList.getLength(); i++) {
                    Element stop = (Element) stopsList.item(i);
                    try {
                        orderData.stops[i] = stop.getAttribute("addr");
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }

            // Coords
            NodeList coordsNodes = doc.getDocumentElement().getElementsByTagName("coords");
            if (coordsNodes.getLength() > 0) {
                Element coords = (Element) coordsNodes.item(0);
                NodeList coordsList = coords.getElementsByTagName("");
                ArrayList<RoutePoint> points = new ArrayList<>();
                for (int i = 0; i < coordsList.getLength(); i++) {
                    Element coord = (Element) coordsList.item(i);
                    RoutePoint p = new RoutePoint();
                    p.name = coord.getAttribute("name");
                    p.lat = Utils.str2Float(coord.getAttribute("lat"), 0.0f);
                    p.lon = Utils.str2Float(coord.getAttribute("lon"), 0.0f);
                    points.add(p);
                }
                setCoords(points);
            }

            // Starts / Stops coords by fact
            NodeList factCoordsNodes = doc.getDocumentElement().getElementsByTagName("fact_route");
            if (factCoordsNodes.getLength() > 0) {
                try {
                    Element factCoords = (Element) factCoordsNodes.item(0);
                    NodeList factSourceCoordsList = factCoords.getElementsByTagName("source");
                    if (factSourceCoordsList.getLength() > 0) {
                        Element coord = (Element) factSourceCoordsList.item(0);
                        RoutePoint p = new RoutePoint();
                        p.name = coord.getAttribute("name");
                        p.lat = Utils.str2Float(coord.getAttribute("lat"), 0.0f);
                        p.lon = Utils.str2Float(coord.getAttribute("lon"), 0.0f);
                        getOrderData().factSourceAddress = p;
                    }

                    NodeList factDestCoordsList = ((Element) factCoordsNodes.item(0)).getElementsByTagName("");
                    RoutePoints points = new RoutePoints();
                    for (int i = 0; i < factDestCoordsList.getLength(); i++) {
                        Element coord = (Element) factDestCoordsList.item(i);
                        RoutePoint p = new RoutePoint();
                        p.name = coord.getAttribute("name");
                        p.time = Long.parseLong(coord.getAttribute("time"));
                        p.lat = Utils.str2Float(coord.getAttribute("lat"), 0.0f);
                        p.lon = Utils.str2Float(coord.getAttribute("lon"), 0.0f);
                        points.add(p);
                    }
                    getOrderData().factStops = points;
                } catch (NullPointerException e) {
                    Logger.error(e);
                }
            }


            // marketCity
            NodeList marketCityNodes = doc.getDocumentElement().getElementsByTagName("marketCity");
            if (marketCityNodes.getLength() > 0) {
                Element marketCityElement = (Element) marketCityNodes.item(0);
                orderData.marketCity = new City();
                orderData.marketCity.id = Utils.str2Int(marketCityElement.getAttribute(""), -1);
                orderData.marketCity.name = marketCityElement.getAttribute("name");

                // Points
                orderData.marketCity.points.clear();
                NodeList pointsNodes = doc.getDocumentElement().getElementsByTagName("Points");
                if (pointsNodes.getLength() > 0) {
                    Element pointsElem = (Element) pointsNodes.item(0);
                    NodeList pointList = pointsElem.getElementsByTagName("");
                    for (int i = 0; i < pointList.getLength(); i++) {
                        Element pointElement = (Element) pointList.item(i);
                        MapPoint mapPoint = new MapPoint();

                        mapPoint.lat = Utils.str2Float(pointElement.getAttribute("lat"), 0.0f);
                        mapPoint.lon = Utils.str2Float(pointElement.getAttribute("lon"), 0.0f);

                        orderData.marketCity.points.add(mapPoint);
                    }
                }
            }

            // Taximeter
            NodeList taxmNodes = doc.getDocumentElement().getElementsByTagName("taxm");
            if (taxmNodes.getLength() > 0) {
                Element taxmElement = (Element) taxmNodes.item(0);

                setState(TaximeterState.parse(taxmElement.getAttribute("state")));
                stoppingMode = Utils.str2Bool(taxmElement.getAttribute("stoppingMode"), false);
                tripDistance = Utils.str2Double(taxmElement.getAttribute("tripDistance"), 0.0);
                tripTimeSec = Utils.str2Int(taxmElement.getAttribute("tripTimeSec"), 0);
                waitTimeSec = Utils.str2Int(taxmElement.getAttribute("waitTimeSec"), 0);
                sumStr = taxmElement.getAttribute("sumStr");
                bankCardSum = Utils.str2Float(taxmElement.getAttribute("bankCardSum"), 0.0f);
                orderBankCardSum = Utils.str2Float(taxmElement.getAttribute("orderBankCardSum"), 0.0f);
                fastAutoPaymentBankCardSum = Utils.str2Float(taxmElement.getAttribute("fastAutoPaymentBankCardSum"), 0.0f);
                caption = taxmElement.getAttribute("caption");
                sum = Utils.str2Float(taxmElement.getAttribute("sum"), 0.0f);
                totalSum = Utils.str2Float(taxmElement.getAttribute("totalSum"), 0.0f);
                useTotalSum = Utils.str2Bool(taxmElement.getAttribute("useTotalSum"), false);
            }

            // tempIntegers
            NodeList tempIntegersNodes = doc.getDocumentElement().getElementsByTagName("tempIntegers");
            if (tempIntegersNodes.getLength() > 0) {
                tempIntegers.clear();
                Element tempElement = (Element) tempIntegersNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    TempInteger tempInteger = new TempInteger();
                    tempInteger.name = tempElement2.getAttribute("");
                    tempInteger.value = Utils.str2Int(tempElement2.getAttribute(""), 0);
                    tempIntegers.add(tempInteger);
                }
            }

            // tempFloats
            NodeList tempFloatsNodes = doc.getDocumentElement().getElementsByTagName("tempFloats");
            if (tempFloatsNodes.getLength() > 0) {
                tempFloats.clear();
                Element tempElement = (Element) tempFloatsNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    TempFloat tempFloat = new TempFloat();
                    tempFloat.name = tempElement2.getAttribute("");
                    tempFloat.value = Utils.str2Float(tempElement2.getAttribute(""), 0.0f);
                    tempFloats.add(tempFloat);
                }
            }

            // tempStrings
            NodeList tempStringsNodes = doc.getDocumentElement().getElementsByTagName("tempStrings");
            if (tempStringsNodes.getLength() > 0) {
                tempStrings.clear();
                Element tempElement = (Element) tempStringsNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    TempString tempString = new TempString();
                    tempString.name = tempElement2.getAttribute("");
                    tempString.value = tempElement2.getAttribute("");
                    tempStrings.add(tempString);
                }
            }

            // extConstIntegers
            NodeList extConstIntegersNodes = doc.getDocumentElement().getElementsByTagName("extConstIntegers");
            if (extConstIntegersNodes.getLength() > 0) {
                extConstIntegers.clear();
                Element tempElement = (Element) extConstIntegersNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    ExtConstInteger extConstInteger = new ExtConstInteger();
                    extConstInteger.name = tempElement2.getAttribute("");
                    extConstInteger.value = Utils.str2Int(tempElement2.getAttribute(""), 0);
                    extConstIntegers.add(extConstInteger);
                }
            }

            // extConstFloats
            NodeList extConstFloatsNodes = doc.getDocumentElement().getElementsByTagName("extConstFloats");
            if (extConstFloatsNodes.getLength() > 0) {
                extConstFloats.clear();
                Element tempElement = (Element) extConstFloatsNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    ExtConstFloat extConstFloat = new ExtConstFloat();
                    extConstFloat.name = tempElement2.getAttribute("");
                    extConstFloat.value = Utils.str2Float(tempElement2.getAttribute(""), 0.0f);
                    extConstFloats.add(extConstFloat);
                }
            }

            // extConstStrings
            NodeList extConstStringsNodes = doc.getDocumentElement().getElementsByTagName("extConstStrings");
            if (extConstStringsNodes.getLength() > 0) {
                extConstStrings.clear();
                Element tempElement = (Element) extConstStringsNodes.item(0);
                NodeList tempList = tempElement.getElementsByTagName("");
                for (int i = 0; i < tempList.getLength(); i++) {
                    Element tempElement2 = (Element) tempList.item(i);
                    ExtConstString extConstString = new ExtConstString();
                    extConstString.name = tempElement2.getAttribute("");
                    extConstString.value = tempElement2.getAttribute("");
                    extConstStrings.add(extConstString);
                }
            }

            // Bill
            NodeList billNodes = doc.getDocumentElement().getElementsByTagName("bill");
            if (billNodes.getLength() > 0) {
                bill.clear();
                Element billElement = (Element) billNodes.item(0);
                NodeList billList = billElement.getElementsByTagName("");
                for (int i = 0; i < billList.getLength(); i++) {
                    Element rowElement = (Element) billList.item(i);
                    BillRow billRow = new BillRow();
                    billRow.code = rowElement.getAttribute("");
                    billRow.text = rowElement.getAttribute("");
                    billRow.value = rowElement.getAttribute("");
                    billRow.sum = rowElement.getAttribute("");
                    bill.add(billRow);
                }
            }

            // moreStrings
            NodeList moreStringsNodes = doc.getDocumentElement().getElementsByTagName("moreStrings");
            if (moreStringsNodes.getLength() > 0) {
                moreStrings.clear();
                Element moreElement = (Element) moreStringsNodes.item(0);
                NodeList moreList = moreElement.getElementsByTagName("");
                for (int i = 0; i < moreList.getLength(); i++) {
                    Element moreElement2 = (Element) moreList.item(i);
                    MoreString moreString = new MoreString();
                    moreString.index = Utils.str2Int(moreElement2.getAttribute(""), 0);
                    moreString.text = moreElement2.getAttribute("");
                    moreStrings.add(moreString);
                }
            }

            // cashLessPay
            NodeList cashLessPayNodes = doc.getDocumentElement().getElementsByTagName("cashLessPay");
            if (cashLessPayNodes.getLength() > 0) {
                paymentCashless.clear();
                Element cashLessPayElement = (Element) cashLessPayNodes.item(0);
                NodeList cashLessPayList = cashLessPayElement.getElementsByTagName("PaymentInfo");
                for (int i = 0; i < cashLessPayList.getLength(); i++) {
                    Element payElement = (Element) cashLessPayList.item(i);
                    PaymentInfo paymentInfo = new PaymentInfo();
                    try {
                        paymentInfo.amount = Integer.parseInt(payElement.getAttribute("cashLessSum"));
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                    }

                    paymentInfo.phone = payElement.getAttribute("phoneClient");
                    paymentInfo.approval = payElement.getAttribute("approval");
                    try {
                        paymentInfo.payment = payElement.getAttribute("payment");
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                    }
                    paymentInfo.pan = payElement.getAttribute("cardInfo");

                    try {
                        paymentInfo.cardType = Integer.parseInt(payElement.getAttribute("cardType"));
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                    }

                    try {
                        paymentInfo.date = Integer.parseInt(payElement.getAttribute("date"));
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                    }

                    paymentCashless.add(paymentInfo);
                }
            }

            // Properties
            NodeList propNodes = doc.getDocumentElement().getElementsByTagName("properties");
            if (propNodes.getLength() > 0) {
                useTaximeter = true;
                amountModify = Enums.AmountModify.Always;
                orderState = Enums.OrderState.None;

                Element propElement = (Element) propNodes.item(0);
                try {
                    useTaximeter = Boolean.parseBoolean(propElement.getAttribute("useTaximeter"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    amountModify = Enums.AmountModify.valueOf(propElement.getAttribute("amountModify"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    orderState = Enums.OrderState.valueOf(propElement.getAttribute("currentOrderState"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    handSumLessRestrict = Boolean.parseBoolean(propElement.getAttribute("handSumLessRestrict"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    showPausingBtn = Boolean.parseBoolean(propElement.getAttribute("showPausingBtn"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                try {
                    showStopingBtn = Boolean.parseBoolean(propElement.getAttribute("showStopingBtn"));
                } catch (Exception e) {
                    Logger.error(e);
                }
                startTaximeterSoundPlayRule = Utils.str2Int(propElement.getAttribute("startTaximeterSoundPlayRules"), -1);
                finishTaximeterSoundPlayRule = Utils.str2Int(propElement.getAttribute("finishTaximeterSoundPlayRules"), -1);
            }

            // DriverInfo
            NodeList drvInfoNodes = doc.getDocumentElement().getElementsByTagName("DriverInfo");
            if (drvInfoNodes.getLength() > 0) {
                drvInfo = new DriverInfo();
                Element drvInfoElement = (Element) drvInfoNodes.item(0);
                try {
                    drvInfo.drvName = drvInfoElement.getAttribute("");
                    drvInfo.drvCrewCode = drvInfoElement.getAttribute("drvCrewCode");
                    drvInfo.drvCarMark = drvInfoElement.getAttribute("");
                    drvInfo.drvCarModel = drvInfoElement.getAttribute("");
                    drvInfo.drvCarColor = drvInfoElement.getAttribute("");
                    drvInfo.drvCarGosnumber = drvInfoElement.getAttribute("drvCarGosnumber");
                    drvInfo.drvGroupId = Integer.parseInt(drvInfoElement.getAttribute(""));
                    drvInfo.drvGroupName = drvInfoElement.getAttribute("drvGroupName");
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            // TariffButtons
            NodeList tariffButtonsNodes = doc.getDocumentElement().getElementsByTagName("tariffButtons");
            if (tariffButtonsNodes.getLength() > 0) {
                tariffButtons.clear();
                Element tariffButtonsElement = (Element) tariffButtonsNodes.item(0);
                NodeList buttonNodes = tariffButtonsElement.getElementsByTagName("");
                for (int i = 0; i < buttonNodes.getLength(); i++) {
                    Element element = (Element) buttonNodes.item(i);
                    TariffButton item = new TariffButton(element.getAttribute("code"));

                    item.setText(element.getAttribute("text"));
                    try {
                        item.setEnabled(Boolean.parseBoolean(element.getAttribute("enabled")));
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    try {
                        item.setVisible(Boolean.parseBoolean(element.getAttribute("visible")));
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    try {
                        item.setLongClick(Boolean.parseBoolean(element.getAttribute("longClick")));
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    tariffButtons.add(item);
                }
                if (tariffButtons.size() > 0) {
                    indexLastSelectButton = 0;
                }
            }

            loadTariffFile();

            if (listRep == null){
                listRep = new VMListRepository();
            }
            listRep.load();

            prepareCitiesAndZones();
            restoreTaximeter();

            if (orderData.isBorder && Core.getMainActivity() != null) {
                Core.showTaximeter();
                Network.getInstance().sendStartBorderOrder(getBorderTariffType(), orderData.tariffId, orderData.startTime);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void loadTariffFile() {
        tariff = (Tariff) Utils.loadFileBySerializable(FILE_NAME_TARIFF_SCRIPT);
        if (tariff != null && tariff.id != orderData.tariffId) {
            tariff = null;
        }
    }

    public void restoreTaximeter() {
        try {
            if (orderData.isBorder) {
                if (orderData.getId() == -1) {
                    setOrderState(Enums.OrderState.Border);

                    if (tariff != null) {
                        loadTariff(orderData.tariffId, tariff.name, tariff.exec);
                    }

                    timer.start();
                } else {
                    off();
                }
            } else {
                if (getOrderState().isInsideOrAtPlace()) {
                    if (tariff != null) {
                        loadTariff(orderData.tariffId, tariff.name, tariff.exec);
                    }

                    timer.start();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void addBillCode(String code) {
        bill.add(new BillRow(code));
    }

    public void addBillText(String text) {
        bill.setText(text);
    }

    public void addBillValue(String value) {
        bill.setValue(value);
    }

    public void addBillSum(String sum) {
        bill.setSum(sum);
    }

    private class MoreString {
        int index;
        String text;
    }

    private class TempString {
        String name;
        String value;
    }

    private class TempInteger {
        String name;
        int value;
    }

    private class TempFloat {
        String name;
        float value;
    }

    private class ExtConstString {
        String name;
        String value;
    }

    private class ExtConstInteger {
        String name;
        int value;
    }

    private class ExtConstFloat {
        String name;
        float value;
    }

    private static Zone findZoneInList(Double lat, Double lon, ArrayList<Zone> zones) {
        if (zones == null) {
            return null;
        }
        for (Zone zone : zones) {
            if (Utils.isPointInPolygon(zone.coords, lat, lon)) {
                return zone;
            }
        }
        return null;
    }

    private static City findCityInList(double lat, double lon, ArrayList<City> cities) {
        if (cities == null) {
            return null;
        }
        for (City city : cities) {
            if(Utils.isPointInPolygon(city.points, lat, lon)) {
                return city;
            }
        }
        return null;
    }

    public void newButton(String p_code) {
        TariffButton item = new TariffButton(p_code);
        tariffButtons.add(item);
        indexLastSelectButton = tariffButtons.size() - 1;
        setTariffButtonsChanged(true);
    }

    public void onClickTariffButton(int p_index) {
        if (tariffButtons == null || p_index < 0 || p_index >= tariffButtons.size() || !tariffButtons.get(p_index).isEnabled() || !tariffButtons.get(p_index).isVisible()) {

            return;
        }
        indexLastClickButton = p_index;
        getScriptManager().runVM("ButtonClick");
    }

    public void orderRecalcSumParts(){
        orderRecalcSumParts(getTotalSum());
    }


    public void orderRecalcSumParts(float sumToDistribute) {
        float canUseCashbackAmount;
        OrderListItem currentOrder = Orders.getCurrentOrder();
        if (currentOrder != null && getOrderState().isInsideOrAtPlace()) {
            orderData.canUseBonus = currentOrder.canUseBonus;
            orderData.cashSum = currentOrder.cashSum;
            orderData.cashlessSum = currentOrder.cashlessSum;
            orderData.cashless = currentOrder.cashless;
            orderData.bonusSum = currentOrder.bonusSum;
            orderData.clientUseBonus = currentOrder.clientUseBonus;
            orderData.clientBonusBalance = currentOrder.clientBonusBalance;
            orderData.clientBalance = currentOrder.clientBalance;
            orderData.clientMinBalance = currentOrder.clientMinBalance;
            orderData.clientUseMinBalance = currentOrder.clientUseMinBalance;
            orderData.useMaxBonusSum = currentOrder.useMaxBonusSum;
            orderData.maxBonusSum = currentOrder.maxBonusSum;
            orderData.marketChannel = currentOrder.marketChannel;
            orderData.marketBonusSum = currentOrder.marketBonusSum;
            orderData.yandexCreditCardPayment = currentOrder.yandexCreditCardPayment;
            orderBankCardSum = currentOrder.bankCardSum;
        }
        if (orderData.yandexCreditCardPayment) {
            yandexBankCardSum = sumToDistribute;
            orderData.cashlessSum = 0;
            orderData.bonusSum = 0;
            orderData.cashSum = 0;
        } else {
            boolean clientUseBonus = orderData.clientUseBonus;
            boolean canUseBonus = orderData.isCanUseBonus();
            if (orderData.isMarketOrder() && orderData.marketBonusSum > 0) {
                clientUseBonus = true;
                canUseCashbackAmount = orderData.marketBonusSum;
            } else {
                canUseCashbackAmount = (orderData.useMaxBonusSum) ? Math.min(orderData.clientBonusBalance, orderData.maxBonusSum) : orderData.clientBonusBalance;
            }

            float toDistribute = sumToDistribute - bankCardSum - orderBankCardSum;
            if (clientUseBonus && !orderData.cashless && canUseBonus) {
                if (orderData.cashlessSum > toDistribute) {
                    orderData.cashlessSum = toDistribute;
                }

                float sumRemain = toDistribute - orderData.cashlessSum;
                orderData.bonusSum = Math.min(canUseCashbackAmount, sumRemain);
                orderData.bonusSum = (orderData.bonusSum < 0) ? 0 : orderData.bonusSum;
                sumRemain = sumRemain - orderData.bonusSum;
                toDistribute = sumRemain;
            } else {
                if (canUseBonus) {
                    if (clientUseBonus) {
                        orderData.bonusSum = Math.min(canUseCashbackAmount, toDistribute);
                        orderData.bonusSum = (orderData.bonusSum < 0) ? 0 : orderData.bonusSum;
                        toDistribute = toDistribute - orderData.bonusSum;
                    } else {
                        if (orderData.bonusSum > toDistribute) {
                            orderData.bonusSum = Math.max(toDistribute, 0);
                        }
                        toDistribute = toDistribute - orderData.bonusSum;
                    }
                } else {
                    orderData.bonusSum = 0;
                }

                if (orderData.cashless) {
                    if (orderData.clientUseMinBalance) {
                        float limit = orderData.clientBalance - orderData.clientMinBalance;
                        limit = Math.max(limit, 0);
                        orderData.cashlessSum = Math.min(limit, toDistribute);
                    } else {
                        orderData.cashlessSum = toDistribute;
                    }
                    toDistribute = toDistribute - orderData.cashlessSum;
                } else {
                    if (orderData.cashlessSum > toDistribute) {
                        orderData.cashlessSum = Math.max(toDistribute, 0);
                    }
                    toDistribute = toDistribute - orderData.cashlessSum;
                }
            }
            if (isCanUseFastAutoPayment()) {
                fastAutoPaymentBankCardSum = toDistribute;
                toDistribute = 0;
            } else {
                fastAutoPaymentBankCardSum = 0;
            }
            orderData.cashSum = toDistribute;
        }
    }

    private OrderBox getOrderBox(boolean isOrderSuccess) {
        OrderBox orderBox = new OrderBox();

        float sum;
        float totalSum;

        sum = getOrderData().handSum ? getCurHandSum() : getSum();
        totalSum = getTotalSum();

        if (getOrderState() == Enums.OrderState.Border) {
            orderBox.setBorderTariffType(getBorderTariffType());
        } else {
            sum = useOnlyOperSum() ? -1.0f : sum;
            orderBox.setOrderId(getOrderData().getId());
            orderBox.setCashSum(getOrderData().cashSum);
            orderBox.setCashlessSum(getOrderData().cashlessSum);
            orderBox.setBonusSum(getOrderData().bonusSum);
            orderBox.setBankCardSum(getBankCardSum());
        }
        orderBox.setBorderAspect(getOrderState() == Enums.OrderState.Border);
        orderBox.setSum(sum);
        orderBox.setTotalSum(totalSum);
        orderBox.setCostForDriver(getOrderData().costForDriver);
        orderBox.setOrderBillExtra(bill.getBillExtra());
        orderBox.setOrderTripDistance(getTripDistance());
        orderBox.setOrderTripTime(getTripTimeSec());
        orderBox.setStartTime(getOrderData().startTime);
        orderBox.setFinishTime(Core.getServerCurrentTimeMillis());
        orderBox.setTariffId(getOrderData().tariffId);
        orderBox.setCashlessPayment(getPaymentInfo());

        orderBox.setSource(getOrderData().factSourceAddress);
        orderBox.setStops(getOrderData().factStops);
        orderBox.setDestination(getOrderData().factDestAddress);

        orderBox.setOrderSuccess(isOrderSuccess);
        orderBox.setUseOnlyOperSum(useOnlyOperSum());
        orderBox.setTaximeterLog(loadLog());
        return orderBox;
    }

    private boolean useOnlyOperSum() {
        return  ((getAmountModify() == Enums.AmountModify.IfZero && getOrderData().operSum != 0) || getAmountModify() == Enums.AmountModify.Never) && getOrderData().creatorTaxiMarketType != 3;
    }

    public void terminateOrder(boolean isOrderSuccess) {
        if (!getOrderState().isNone()) {
            if (getOrderData().handSum && (getLat() != 0 || getLon() != 0)) {
                getOrderData().factDestAddress = new RoutePoint(getLat(), getLon(), Core.getServerCurrentTimeMillis());
                findDestAddressByGeoPoint(getOrderData().getId(), getOrderData().factDestAddress);
            }
            setState(TaximeterState.Finish);
            sendOrder(isOrderSuccess, getOrderState().equals(Enums.OrderState.Border));
        }
    }

    private void sendOrder(final boolean isOrderSuccess, final boolean isBorder) {
        long sendOrderDelayMs = isNeedWaitForDest(isBorder) ? 3000L : 0L;
        Handler sendOrderHandler = new Handler() {
            public void handleMessage(Message m) {
                if (isBorder) {
                    Network.getInstance().sendTerminateBorder(getOrderBox(isOrderSuccess));
                } else {
                    Network.getInstance().sendTerminateOrder(getOrderBox(isOrderSuccess));
                }
                off();
            }
        };
        sendOrderHandler.sendEmptyMessageDelayed(0, sendOrderDelayMs);
    }

    private boolean isNeedWaitForDest(boolean isBorder) {
        return  (!isBorder && ServerSettings.isIdentifyAddressOnCoords() || isBorder && ServerSettings.isIdentifyAddressOnCoordsForBorder())
                && Utils.isEmpty(getOrderData().destAddress) ||
                (!isBorder && ServerSettings.isIdentifyAddressOnCoords() && Utils.isEmpty(getOrderData().sourceAddress));
    }

    public void playSoundById(int soundID) {
        SoundWrapper.getInstance().playResFile(soundID + ".s");
    }

    private void initSoundPlayRule(int ruleId) {
        try {
            SoundStorage.SoundPlayRule rule = SoundStorage.getSoundPlayRuleById(ruleId);
            if (rule == null || rule.exec == null|| rule.exec.length <= 0) {
                throw new NullPointerException("not Sound Play Rule or exec");
            }
            ScriptManager sm = new ScriptManager();
            sm.loadScript(rule.exec, ServerSettings.getCharsetName());
            TariffExtReadWriter rw = new TariffExtReadWriter(this);
            sm.setExtReadWriter(rw);
            SoundWrapper.getInstance().stop();
            sm.runVM("Execute");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void findSourceAddressByGeoPoint(final RoutePoint p) {
        ApiWrapper.forwardGeoCode(context, new GeoPoint(p.lat, p.lon), new ApiWrapper.IAddressListener() {
            @Override
            public void onResult(String address) {
                if (isExistOrder() && getOrderState().isInsideOrBorder()) {
                    if (Utils.isEmpty(getOrderData().sourceAddress)) {
                        getOrderData().sourceAddress = address;
                    }
                    p.name = address;
                }
            }
        });
    }

    private void findStopsAddressByGeoPoint(final int orderId, final RoutePoint p) {
        ApiWrapper.forwardGeoCode(context, new GeoPoint(p.lat, p.lon), new ApiWrapper.IAddressListener() {
            @Override
            public void onResult(String address) {
                if ((getOrderData().factStops != null) && isExistOrder(orderId) && getOrderState().isInsideOrBorder()) {
                    p.name = address;
                }
            }
        });
    }

    private void findDestAddressByGeoPoint(final int orderId, final RoutePoint destPoint) {
        ApiWrapper.forwardGeoCode(context, new GeoPoint(destPoint.lat, destPoint.lon), new ApiWrapper.IAddressListener() {
            @Override
            public void onResult(String address) {
                if (isExistOrder(orderId) && getOrderState().isInsideOrBorder()) {
                    if (Utils.isEmpty(getOrderData().destAddress)) {
                        getOrderData().destAddress = address;
                    }
                    destPoint.name = address;
                }
            }
        });
    }

    public void startBorder(boolean isHourly, boolean isCountry) {
        setOrderState(Enums.OrderState.Border);
        resetAsBorder(isHourly, isCountry);
        init();
        Network.getInstance().sendStartBorderOrder(getBorderTariffType(), orderData.tariffId, orderData.startTime);
    }

    public boolean isVisibleTariffButton() {
        if (getTariffButtons() != null) {
            for (TariffButton item : getTariffButtons()) {
                if (item.isVisible()) return true;
            }
        }
        return false;
    }

    public boolean calcRouteInTM(boolean isCurrentPointStop) {
        ArrayList<RoutePoint> route = new ArrayList<>();

        RoutePoint currentPoint = new RoutePoint();
        currentPoint.lon = getLon();
        currentPoint.lat = getLat();
        boolean isCurrentPointFilled = isCurrentPointStop || !currentPoint.isEmptyCoords();

        boolean isStopPointsFilled = true;
        if (getOrderData().factStops != null) {
            for (int i = 0; i < getOrderData().factStops.size(); i++) {
                if (getOrderData().factStops.get(i).isEmptyCoords()) {
                    isStopPointsFilled = false;
                    break;
                }
            }
        }
        boolean isSourcePointsFilled = getOrderData().factSourceAddress != null && !(getOrderData().factSourceAddress.isEmptyCoords());

        if (isSourcePointsFilled && isStopPointsFilled && isCurrentPointFilled) {
            routeFromTM.reqId++;
            route.add(getOrderData().factSourceAddress);
            if (getOrderData().factStops != null) {
                route.addAll(getOrderData().factStops);
            }

            if (!isCurrentPointStop) {
                route.add(currentPoint);
            }
            Network.getInstance().sendCalcRoute(routeFromTM.reqId, route);
            return true;
        }
        return false;
    }

    public void updateRouteFromTM(boolean isSuccess, float totalDist, float cityDist, float countryDist) {
        routeFromTM.success = isSuccess;
        routeFromTM.totalDist = totalDist;
        routeFromTM.cityDist = cityDist;
        routeFromTM.countryDist = countryDist;
    }
}
