/*
 * Receives server events for the taxi driver app and applies them to its order, shift, parking,
 * tariff and settings stores. Each event reaches recvDataHandler as an Android message whose what
 * is one of the HANDLER_ codes below. Small values travel in the message Bundle. Larger lists are
 * placed in the staging fields of this class before the message is handled; the matching case
 * passes each list on to its store and clears the field. One-shot callback handlers set by the UI
 * are fired at most once and then dropped. The constructor sets the connection defaults and builds
 * both handlers.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.LinkedList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.CrewStates;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.PaymentInfoStorage;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.SoundStorage;
import ru.zenrenix.www.Storage.Attributes.Attributes;
import ru.zenrenix.www.Storage.BankCard.BankCardStorage;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.DriverMessage.TemplateStorage;
import ru.zenrenix.www.Storage.Market.Market;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.Storage.Photo.CameraAngleList;
import ru.zenrenix.www.Storage.Photo.PhotoExams;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Priority.Priorities;
import ru.zenrenix.www.Storage.Priority.PriorityManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasonManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasons;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.Storage.Tariff.PreservingClassTariffs;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.TariffShifts;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.media.SoundsParams;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.MessageBox;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.zello.ZelloManager;

/**
 * One object holds the connection defaults, the staging fields and the two handlers. Server events
 * are routed through its Handler instead of straight into the stores, so all store and UI updates
 * run on the thread that created the Handler.
 */
public class Network
{
    // Коды сообщений для обработчика recvDataHandler
    private final int HANDLER_AUTH_ERROR = 1;
    /**
     * These private final int fields have constant initializers, so they are constant expressions
     * and can be used directly as case labels in the switch of recvDataHandler.
     */
    private final int HANDLER_EXTRA_DRIVER_INFO = 3;
    private final int HANDLER_PROPERTIES = 4;
    private final int HANDLER_PARKING_LIST = 5;
    private final int HANDLER_PARKING_REGISTER = 6;
    private final int HANDLER_PARK_POSITION = 7;
    private final int HANDLER_PARKING_ORDERS = 8;
    private final int HANDLER_CUR_CREW_STATE = 9;
    private final int HANDLER_CREW_STATES = 10;
    private final int HANDLER_CHECK_CREW_STATES = 11;
    private final int HANDLER_BORDER_CREW_STATE = 12;
    private final int HANDLER_ORDER_ANOTHER_DRIVER = 13;
    private final int HANDLER_ORDER_INCOMING = 14;
    private final int HANDLER_CANCEL_ORDER_DISP = 15;
    private final int HANDLER_ONLINE = 16;
    private final int HANDLER_OFFLINE = 17;
    private final int HANDLER_NO_ORDER_AFTER_AUTH = 19;
    private final int HANDLER_ORDER_CANCEL_DRV = 20;
    private final int HANDLER_ORDER_TERMINATE = 21;
    private final int HANDLER_ATPLACE = 22;
    private final int HANDLER_INSIDE = 23;
    private final int HANDLER_CLIENT_ABSENT = 24;
    private final int HANDLER_ORDER_ACCEPTED = 25;
    private final int HANDLER_MESSAGE = 27;
    private final int HANDLER_MESSAGE_DELIV = 28;
    private final int HANDLER_NEWS_LIST = 29;
    private final int HANDLER_NEWS_ITEM = 30;
    private final int HANDLER_SHIFTS_PLAN_EXTRA_INFO = 31;
    private final int HANDLER_SHIFTS_HIST_EXTRA_INFO = 32;
    private final int HANDLER_BUY_SHIFT = 33;
    private final int HANDLER_SELL_SHIFT = 34;
    private final int HANDLER_USE_SHIFT = 35;
    private final int HANDLER_ALLOW_CANCEL_PRIOR_ORDER = 36;
    private final int HANDLER_ALLOW_ORDERS_HISTORY = 37;
    private final int HANDLER_ORDERS_HISTORY = 38;
    private final int HANDLER_CITY_RANGES = 39;
    private final int HANDLER_TARIFFS = 40;
    private final int HANDLER_AUTH_COLLISION = 43;
    private final int HANDLER_BAD_VERSION = 44;
    private final int HANDLER_PARKING_CREWS = 45;
    private final int HANDLER_MINUTES_TEMPLATES = 46;
    private final int HANDLER_MSG_TEMPLATES = 47;
    private final int HANDLER_ALARM = 48;
    private final int HANDLER_RUSH_HOUR = 49;
    private final int HANDLER_CONNECTIONS_OVERFLOW = 50;
    private final int HANDLER_CUR_ORDER_WAS_CHANGED = 51;
    private final int HANDLER_ORDER_FINISHED_BY_DISP = 52;
    private final int HANDLER_CANT_GET_ORDER_CREW_ON_BREAK = 55;
    private final int HANDLER_BLOCK_TIME = 56;
    private final int HANDLER_MY_PRIOR_ORDERS_UPDATED = 57;
    private final int HANDLER_PROTO_VERSION = 58;
    private final int HANDLER_TERM_ACCOUNTS = 59;
    private final int HANDLER_MY_TARIFF_SHIFT = 61;
    private final int HANDLER_TARIFF_SHIFTS = 62;
    private final int HANDLER_MARKET_TARIFFS_EXTRA_INFO = 63;
    private final int HANDLER_MARKET_CITY = 64;
    private final int HANDLER_PARK_STATES = 65;
    private final int HANDLER_SHOW_NEW_ORDER = 66;
    private final int HANDLER_FREE_ORDERS_NOTIFY = 67;
    private final int HANDLER_MSG_PRE_GET = 68;
    private final int HANDLER_NEW_ZONES = 69;
    /**
     * This is the last code with a compile-time initializer. Codes from 70 upward, apart from 73,
     * are assigned in the constructor, so they cannot be case labels. The switch uses the bare
     * numbers with a trailing name comment instead, and a change to one of those constructor
     * values must be made in the matching case label as well.
     */
    private final int HANDLER_DRIVER_INFO = 73;

    /**
     * Order object that HANDLER_ORDER_INCOMING and HANDLER_CUR_ORDER_WAS_CHANGED install with
     * Orders.setCurrentOrder. HANDLER_MARKET_CITY also checks it when the order held by Orders has
     * a different id. It is never cleared here, so it keeps the last order that was staged.
     */
    private OrderListItem currentOrder;

    /**
     * Staged tariff shift list. HANDLER_TARIFF_SHIFTS stores it with its version and then sets it
     * to null, even when the message carries no Bundle. A later message with no freshly staged
     * list therefore changes nothing.
     */
    private ArrayList<TMDriverClasses.TariffShift> tariffShiftsList;

    /**
     * Staged full tariff list, stored by HANDLER_TARIFFS together with the Bundle "version". It is
     * cleared only when a Bundle was present, so a message without one leaves the list waiting for
     * the next message.
     */
    private ArrayList<Tariff> tariffsList;

    /**
     * Staged complete market tariff list, handed to MarketsStorage by
     * HANDLER_MARKET_TARIFFS_EXTRA_INFO and then cleared.
     */
    private ArrayList<TaxiMarketTariffs> newFullMarketTariffsList;

    /**
     * Market list for case 75. Unlike the other staged lists, it is cleared only when the incoming
     * version is -1. With any other version the same list stays in the field after it is stored.
     */
    private ArrayList<Market> marketsList;

    /**
     * City sent for one market order. Case HANDLER_MARKET_CITY copies it onto the order whose id
     * matches and always clears it afterwards, whether or not an order matched.
     */
    private City marketCity;

    /**
     * Staged client group access settings. Case 80 passes the field to ServerSettings as it is,
     * with no null check, and then clears it.
     */
    private ArrayList<ClientGroupsAccess> clientNameAccess;

    /**
     * Service shared by every instance. The handler uses it for the city ranges, zones and
     * attributes stores, as the argument to Core.checkTaskOnShowActivity, DrvMessages and the
     * banned app list, and for the creator taxi phone.
     */
    static private TMService tmService;

    /**
     * Parking id that belongs to the staged parkingCrews list. HANDLER_PARKING_CREWS passes both
     * together to Core.setParkingCrews, so the two must be set as a pair.
     */
    private int lastCrewsParkId;

    /**
     * One-shot callback for an attempt to take an order. It is sent what 1 when another driver got
     * the order or the crew is on a break, and then dropped so it cannot fire twice.
     */
    private Handler orderGetedHandler;
    /**
     * One-shot callback for HANDLER_CLIENT_ABSENT. It receives an empty message 0 and is then
     * dropped.
     */
    private Handler clientAbsentHandler;
    /**
     * One-shot callback for parking registration. It fires on HANDLER_PARK_POSITION rather than on
     * HANDLER_PARKING_REGISTER, so the caller is notified only once the queue position is known.
     */
    private Handler regParkingHandler;
    /**
     * One-shot callback for a refusal by the driver. When it is set, HANDLER_ORDER_CANCEL_DRV
     * notifies it instead of closing the order view through Core.
     */
    private Handler orderRefuseHandler;
    /**
     * One-shot callback for a crew state change. It fires only when HANDLER_CUR_CREW_STATE carries
     * a Bundle; otherwise it stays registered for the next such message.
     */
    private Handler crewStateHandler;
    /**
     * One-shot callback fired after a staged parkingCrews list has been passed to Core.
     */
    private Handler parkingCrewsHandler;
    /**
     * One-shot callback for HANDLER_ALARM, which signals that an alarm was delivered.
     */
    private Handler alarmDelivHandler;

    /**
     * Staged zone paths and zones. Cases 70 and HANDLER_NEW_ZONES each store their list with the
     * Bundle version in the zones store of tmService and then clear it.
     */
    private ArrayList<TMDriverClasses.ZonePath> zonePaths;
    private ArrayList<TMDriverClasses.Zone> zones;

    /**
     * Staged sound play rules, stored by case 85. The version defaults to 0 when the Bundle lacks
     * that key.
     */
    private ArrayList<SoundStorage.SoundPlayRule> soundPlayRuleList;

    /**
     * Staged crew state list. HANDLER_CREW_STATES stores it with its version and clears it even
     * when no Bundle came with the message, so the list is then dropped without being stored.
     */
    private ArrayList<CrewState> crewStates;

    /**
     * Staged city list, stored as city ranges by HANDLER_CITY_RANGES and then cleared.
     */
    private ArrayList<City> citiesList;

    /**
     * Staged terminal accounts. HANDLER_TERM_ACCOUNTS puts them into the driver info held by the
     * taximeter data.
     */
    private ArrayList<TMDriverClasses.TermAccount> termAccounts;

    /**
     * Staged message templates, stored with their version by HANDLER_MSG_TEMPLATES.
     */
    private ArrayList<String> msgTemplatesList;

    /**
     * New orders staged for the announcement in HANDLER_SHOW_NEW_ORDER. They are passed to
     * Core.sayNewOrders together with the Bundle text and then cleared.
     */
    private ArrayList<ParkingOrder> newOrderList;

    /**
     * Staged sound list. Case 83 passes it to SoundStorage.checkSoundsList, which compares it with
     * the sounds already known, and then clears it.
     */
    private ArrayList<SoundStorage.Sound> soundList;

    /**
     * Staged list of crews on one parking, paired with lastCrewsParkId.
     */
    private ArrayList<TMDriverClasses.CarListItem> parkingCrews;

    /**
     * Конструктор: задаёт значения по умолчанию и создаёт обработчики получаемых сообщений
     */
    public Network() {
        // The codes 70 to 159 are set here instead of in their declarations, so none of them can
        // be a case label. The switch below repeats each number literally.
        HANDLER_NEW_ZONE_PATHS = 70;
        HANDLER_DRIVER_RELEASE_PARK_AND_TIME = 71;
        HANDLER_EXRTA_SERVER_TIME = 72;
        HANDLER_ATTRIBUTES = 74;
        HANDLER_MARKETS = 75;
        HANDLER_DRIVER_ALARM = 76;
        HANDLER_DONT_SHOW_PARKS = 77;
        HANDLER_FAST_GET_ORDER_BUTTON = 78;
        HANDLER_TEMPLATE_FOR_FREE_ORDER = 79;
        HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS = 80;
        HANDLER_AT_PLACE_BUTTON_SETTINGS = 81;
        HANDLER_TAXIMETER_SOUND_PLAY_RULES = 82;
        HANDLER_SOUNDS_ONLY_VERSION = 83;
        HANDLER_SOUND_PLAY_RULES = 85;
        HANDLER_USE_START_WAITING_ORDER_STATE = 86;
        HANDLER_START_WAITING = 87;
        HANDLER_ORDER_FILTERS = 88;
        HANDLER_PRIORITY = 89;
        HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE = 90;
        HANDLER_CONFIRM_PAYMENT = 91;
        HANDLER_BALANCE = 92;
        HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME = 93;
        HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS = 94;
        HANDLER_DISTRIBS = 95;
        HANDLER_DRIVER_RELEASE_SETTINGS = 96;
        HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE = 97;
        HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT = 98;
        HANDLER_GET_MARKET_ORDER_REQ_SENT = 99;
        HANDLER_REJECT_ORDER_IN_QUEUE_TIME = 100;
        HANDLER_MARKET_ZONES = 101;
        HANDLER_MARKET_ZONES_PATHS_GROUPS = 102;
        HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS = 103;
        HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION = 104;
        HANDLER_DISTRIB_AND_FILTER_COLLECTION = 105;
        HANDLER_CURRENT_CREW_SHIFT = 107;
        HANDLER_ALLOWED_SELECT_BORDER_TYPE = 108;
        HANDLER_AUTO_START_TAXIMETER_1 = 109;
        HANDLER_IDENTIFY_ADDRESS_ON_COORDS = 110;
        HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP = 111;
        HANDLER_CREATOR_TAXI_PHONE = 112;
        HANDLER_DRIVER_BALANCE = 113;
        HANDLER_AUTO_REG_BY_COORDS = 114;
        HANDLER_MARKET_CREW_ID = 115;
        HANDLER_CAN_REPLENISH_BALANCE_ONLINE = 116;
        HANDLER_SEND_ALL_PAYMENTS = 117;
        HANDLER_AUTO_START_TAXIMETER = 119;
        HANDLER_PHONE_ACCESS = 120;
        HANDLER_CANCEL_ORDER_REFUSE = 121;
        HANDLER_CLIENT_NAME_ACCESS = 122;
        HANDLER_TARIFF_ACCESS = 123;
        HANDLER_CAMERA_ANGLES = 124;
        HANDLER_INSPECTION_TASK = 125;
        HANDLER_BANNED_APP_LIST = 126;
        HANDLER_LONG_PRESS_REGISTER_ON_PARK = 127;
        HANDLER_USE_ACCEPT_BUTTON = 128;
        HANDLER_DRIVER_SOUNDS_PARAMS = 129;
        HANDLER_CURRENCY_NAME = 131;
        HANDLER_USE_RUSH_HOUR = 132;
        HANDLER_A_GPS_SETTINGS = 133;
        HANDLER_TARIFFS_VERSIONS = 134;
        HANDLER_GET_TARIFF_INFO = 135;
        HANDLER_CREW_BLOCKED_BY_NO_COORDS = 136;
        HANDLER_MARKETS_2 = 137;
        HANDLER_TAXIMETER_STATE = 138;
        HANDLER_USE_MILES_AND_FEET = 139;
        HANDLER_TAXOPHONE_ORDER_TIME_BLOCK = 140;
        HANDLER_CHARSET_NAME = 141;
        HANDLER_SHIFTS_FOR_SELECT = 142;
        HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT = 143;
        HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT = 144;
        HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS = 145;
        HANDLER_DRIVER_SOURCE_TIME = 146;
        HANDLER_ZELLO_OPTIONS = 147;
        HANDLER_AUTO_PAYMENT_STATUS = 148;
        HANDLER_LAST_RECEIVED_PHOTO = 149;
        HANDLER_SELL_PRIORITY_RULES = 150;
        HANDLER_BUY_PRIORITY = 151;
        HANDLER_DIST_DETERMINATION = 152;
        HANDLER_RATING = 153;
        HANDLER_TAXIMETER_EXTRA_INFO = 154;
        HANDLER_ORDER_ROUTE_CALC = 155;
        HANDLER_FIXED_SHIFTS = 156;
        HANDLER_REFUSAL_REASONS = 157;
        HANDLER_DECISION_TIME_FOR_ORDER = 158;
        HANDLER_CLIENT_EMAIL = 159;

        // Working byte buffers: 1024 bytes for outgoing data and 8192 for incoming data. Any
        // single packet that has to fit in one of them is limited by its size.
        outBuffer = new byte[1024];
        inBuffer = new byte[8192];
        // Queue of outgoing messages. A LinkedList keeps them in the order they were added.
        outMessages = new LinkedList<>();
        // Evaluates to 15000.
        socketDisconnectTimeout = 15 * 1000;
        mMessageBox = new MessageBox();
        // No server address is set at construction, so one has to be assigned before any
        // connection attempt.
        address = "";
        // "Cp1251" is the Java name of the Windows Cyrillic code page. It is the default text
        // encoding until another charset name is supplied; case 141 passes the server's charset
        // name to ServerSettings.
        charsetName = "Cp1251";
        // Message id counter and incoming data timestamps all start at zero, so a fresh instance
        // has no traffic history.
        countMsgId = 0;
        lastIncomingDataTime = 0;
        disconectIncomingDataTime = 0;
        // Starts disconnected. handlerDisconnectSound checks this state when its message arrives.
        networkState = Enums.NetworkStateEnum.disconected;
        // Ping delay statistics are collected in this counter, but they are not used until
        // useDelayPingStatistics is turned on.
        delayCounterPing = new DelayCounter();
        useDelayPingStatistics = false;
        extraServerTimeReceived = false;
        longReconnectPause = false;
        isStopConnected = false;
        // Arms the one-time automatic shift start in HANDLER_OFFLINE. Once that case clears the
        // flag, nothing in this class sets it back, so the automatic start runs at most once per
        // instance.
        firstAutoStartShift = true;
        // Staged order filters and zone path group ids start as null; a list is expected here only
        // just before its message is handled.
        orderFilters = null;
        zonePathsGroupsId = null;
        // The parking list starts empty instead of null, so HANDLER_PARKING_LIST and
        // HANDLER_PARK_STATES always pass a list to Core, even before the server has sent one.
        parkingList = new ArrayList<>();
        parkingOrders = null;
        // These three objects are created up front because HANDLER_PARK_STATES,
        // HANDLER_SHOW_NEW_ORDER and HANDLER_FREE_ORDERS_NOTIFY always pass them to
        // Core.setParkingInfo.
        notifyFreeOrdersOptions = new TMDriverClasses.NotifyFreeOrdersOptions();
        ordersWOParkParking = new ParkingItem();
        freePriorOrdersParking = new ParkingItem();
        // By default, extra order information is meant for parking orders.
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.PARKING_ORDERS;
        // Neither cancellation notice is suppressed at start; both flags have to be set on purpose
        // to skip the next such message.
        ignoreNextOrderCancelDispMsg = false;
        ignoreNextOrderAnotherDriverMsg = false;

        // Plays the disconnect sound only if the network state is still disconnected when the
        // message is handled. If a connection came back between sending and handling the message,
        // the message passes silently. The contents of the message are ignored.
        handlerDisconnectSound = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (networkState == Enums.NetworkStateEnum.disconected)
                    SoundWrapper.getInstance().playEvent(SoundEvents.Disconnect);
            }
        };

        // Central dispatcher for server events. The no-argument Handler binds to the Looper of the
        // thread that runs the constructor, so every case below runs on that thread in the order
        // the messages were posted.
        recvDataHandler = new Handler(){

            @Override
            public void handleMessage(android.os.Message msg){

                // Each case reads optional values from the message Bundle. For a missing key,
                // Bundle returns 0 or false unless the call supplies its own default, which many
                // cases do.
                switch (msg.what) {
                    // The error code defaults to 0 when no Bundle arrives. For example, code 5 is
                    // reported and the driver block is cleared with period 0, while code 3 is
                    // reported but leaves the current block untouched.
                    case HANDLER_AUTH_ERROR:
                        int errorCode = 0;

                        if (msg.getData() != null)
                            errorCode = msg.getData().getInt("code");

                        Core.sayAuthError(errorCode);

                        if (errorCode != 3)
                            Core.setDriverBlock(false, 0);
                        break;
                    // Writes the driver name and crew code straight into the driver info object
                    // held by the taximeter data, without replacing the object.
                    case HANDLER_EXTRA_DRIVER_INFO:
                        if (msg.getData() != null) {
                            getTaximeterData().getDrvInfo().drvName = msg.getData().getString("name");
                            getTaximeterData().getDrvInfo().drvCrewCode = msg.getData().getString("code");
                        }
                        break;
                    // Only the driver's own tariff id is taken from the properties; TariffStorage
                    // keeps it.
                    case HANDLER_PROPERTIES:
                        if (msg.getData() != null) {
                            TariffStorage.setMyTariffId(msg.getData().getInt("tariffId"));
                        }
                        break;
                    // The list comes from the parkingList field, not from the Bundle. The field
                    // starts as an empty list and is not cleared here, so repeated messages resend
                    // the same list object.
                    case HANDLER_PARKING_LIST:
                        if (parkingList != null)
                            Core.setParkingList(parkingList);
                        break;
                    case HANDLER_PARKING_REGISTER:
                        if (msg.getData() != null) {
                            Core.getInstance().setMyParking(msg.getData().getInt("parking"));
                        }
                        break;

                    // The position is stored first. The waiting registration callback then runs,
                    // so its handler can already read the new position.
                    case HANDLER_PARK_POSITION:

                        if (msg.getData() != null) {
                            Core.getInstance().setMyParkingPosition(msg.getData().getInt("position"));
                        }

                        if (regParkingHandler != null) {
                            regParkingHandler.sendEmptyMessage(0);
                            regParkingHandler = null;
                        }
                        break;

                    // The order list travels as a Serializable under "orders". A missing or null
                    // list leaves the current parking orders unchanged.
                    case HANDLER_PARKING_ORDERS:
                        if (msg.getData() != null) {
                            OrderList list = (OrderList) msg.getData().getSerializable("orders");
                            if (list != null)
                                Orders.setParkingOrderList(list);
                        }
                        break;

                    // Sets the current crew state by id, then releases the state change callback,
                    // if one was set, exactly once.
                    case HANDLER_CUR_CREW_STATE:
                        if (msg.getData() != null) {
                            CrewStates.setCurCrewState(msg.getData().getInt("stateid"));
                            if (crewStateHandler != null) {
                                crewStateHandler.sendEmptyMessage(0);
                                crewStateHandler = null;
                            }
                        }
                        break;

                    // The state list comes from the crewStates field and the version from the
                    // Bundle. Parking screens are refreshed only while the driver is on shift,
                    // because the states shown there apply only then.
                    case HANDLER_CREW_STATES:
                        if (crewStates != null) {
                            if (msg.getData() != null) {
                                int version = msg.getData().getInt("version");
                                CrewStates.setCrewStatesAndVersion(crewStates, version);

                                if (ShiftManager.getOnShift())
                                    Core.refreshParkingsAct();
                            }
                            crewStates = null;
                        }
                        break;
                    // Asks for the full list only when the versions differ. For example, a local
                    // version 4 and a server version 5 trigger sendCrewStatesReq, and the new list
                    // then arrives through HANDLER_CREW_STATES.
                    case HANDLER_CHECK_CREW_STATES:
                        if (msg.getData() != null)
                            if (CrewStates.getVersion() != msg.getData().getInt("version"))
                                getInstance().sendCrewStatesReq();
                        break;
                    // The pending attempt to take the order is answered with what 1, the same
                    // failure signal sent by HANDLER_CANT_GET_ORDER_CREW_ON_BREAK. The driver is
                    // then told that another driver took the order.
                    case HANDLER_ORDER_ANOTHER_DRIVER:

                        if (orderGetedHandler != null) {
                            orderGetedHandler.sendEmptyMessage(1);
                            orderGetedHandler = null;
                        }

                        Core.sayAnotherDriver();
                        break;

                    // The staged currentOrder becomes the app's current order before the status is
                    // read, so each status branch below works on the new order. The status is a
                    // byte in the Bundle; an unknown value changes no state.
                    case HANDLER_ORDER_INCOMING:

                        if (msg.getData() != null) {
                            Orders.setCurrentOrder(currentOrder);

                            switch (msg.getData().getByte("status")) {
                                // A new order does not replace an order in the border state. The
                                // decision timeout is taken from this message only when the extra
                                // protocol version is below 173; for newer servers it comes from
                                // case 158.
                                case 0://Новый
                                    if (!getTaximeterData().getOrderState().isBorder()) {
                                        if (ServerSettings.getExtraProtoVersion() < 173)
                                            Orders.setTimeoutNewOrder(msg.getData().getInt("timeout"));

                                        getTaximeterData().setOrderState(Enums.OrderState.NewOrder);
                                    }
                                    break;
                                case 1://Предзаказ
                                    getTaximeterData().setOrderState(Enums.OrderState.Confirmed);
                                    break;
                                // Moves to Accepted only from states before acceptance. A repeated
                                // status 2 for an order that is already at the place or inside
                                // therefore does not move the order back.
                                case 2://Принят
                                    if (Orders.getCurrentOrder() != null) {
                                        if (!getTaximeterData().getOrderState().isAccepted() &&
                                                !getTaximeterData().getOrderState().isAtPlace() &&
                                                !getTaximeterData().getOrderState().isInside()) {
                                            Orders.setAcceptState();
                                            getTaximeterData().setOrderState(Enums.OrderState.Accepted);
                                        }
                                    }
                                    break;
                                // The taximeter is reset only when it is idle, so a taximeter that
                                // is already running keeps its data.
                                case 3://На месте
                                    getTaximeterData().setOrderState(Enums.OrderState.AtPlace);

                                    if (getTaximeterData().getState().isNone()) {
                                        getTaximeterData().reset();
                                    }
                                    break;
                                // The Inside state is set only when OrderStorage holds no simple
                                // orders and the current order is not a border order. An idle
                                // taximeter is then reset and initialised so it can start
                                // counting.
                                case 4://В машине
                                    if (OrderStorage.getInstance().getSimpleOrderCount() == 0 && !getTaximeterData().getOrderState().isBorder()) {
                                        getTaximeterData().setOrderState(Enums.OrderState.Inside);

                                        if (getTaximeterData().getState().isNone()) {
                                            getTaximeterData().reset();
                                            getTaximeterData().init();
                                        }
                                    }
                                    break;
                            }
                            // Runs for every status, including unknown ones. The UI check and the
                            // taximeter restore happen after the state change above, so they see
                            // the new state.
                            Core.checkTaskOnShowActivity(tmService, true);

                            getTaximeterData().restoreTaximeter();
                        }
                        break;

                    // Cancellation by the dispatcher clears the current order and its state before
                    // the driver is told.
                    case HANDLER_CANCEL_ORDER_DISP:
                        Orders.setCurrentOrder(null);
                        getTaximeterData().setOrderState(Enums.OrderState.None);
                        Core.sayCancelOrderDisp();
                        break;

                    // HANDLER_ONLINE and HANDLER_OFFLINE only change the on-shift flag; staying on
                    // or off the line depends on the server repeating these messages.
                    case HANDLER_ONLINE:
                        ShiftManager.setOnShift(true);
                        break;
                    case HANDLER_OFFLINE:
                        ShiftManager.setOnShift(false);

                        // On the first off-shift notice after construction, with automatic shift
                        // start and end enabled in preferences, a shift is started or offered for
                        // selection. The flag is cleared first, so later off-shift notices never
                        // repeat the start.
                        if (firstAutoStartShift && Preferences.getAutoBeginEndShift()) {
                            firstAutoStartShift = false;
                            ShiftManager.startOrSelectShift();
                        }
                        break;
                    // After login the server reports no order. A locally active order that is not
                    // a border order is then dropped. The taximeter is switched off instead of
                    // only having its state changed.
                    case HANDLER_NO_ORDER_AFTER_AUTH:
                        if (!getTaximeterData().getOrderState().isNone() && !getTaximeterData().getOrderState().isBorder()) {
                            Orders.setCurrentOrder(null);
                            getTaximeterData().off();
                            Core.sayCancelOrderDisp();
                        }
                        break;
                    // A refusal by the driver is confirmed. The waiting refusal callback gets
                    // message 0 if one is registered; otherwise the order view is closed directly.
                    case HANDLER_ORDER_CANCEL_DRV:
                        getTaximeterData().setOrderState(Enums.OrderState.None);
                        Orders.setCurrentOrder(null);

                        if (orderRefuseHandler != null) {
                            orderRefuseHandler.sendEmptyMessage(0);
                            orderRefuseHandler = null;
                        } else
                            Core.closeOrderViewActivity();
                        break;
                    // A border order keeps its state and the current order, but Core.closeOrder
                    // runs in every case.
                    case HANDLER_ORDER_TERMINATE:
                        if (!getTaximeterData().getOrderState().isBorder()) {
                            getTaximeterData().setOrderState(Enums.OrderState.None);
                            Orders.setCurrentOrder(null);
                        }
                        Core.closeOrder();

                        break;
                    // Moves to At place only from Accepted, so a late message for an order already
                    // inside is ignored. The arrival time is recorded under the current order id.
                    case HANDLER_ATPLACE:
                        //Меняем статус на "На месте"
                        if (Orders.getCurrentOrder() != null)
                            if (getTaximeterData().getOrderState().isAccepted()) {
                                Core.showCurrentOrder();
                                getTaximeterData().setOrderState(Enums.OrderState.AtPlace);

                                Orders.setLastAtPlaceOrderTime(Orders.getCurrentOrder().id);
                            }
                        break;
                    // Notifies the server with sendInside before switching locally. An idle
                    // taximeter is reset and initialised. A running one stops waiting and is
                    // initialised without a reset. The taximeter screen is shown before the order
                    // view closes.
                    case HANDLER_INSIDE:
                        if (Orders.getCurrentOrder() != null)
                            if (getTaximeterData().getOrderState().isAccepted() || getTaximeterData().getOrderState().isAtPlace()) {
                                getInstance().sendInside();
                                getTaximeterData().setOrderState(Enums.OrderState.Inside);

                                if (getTaximeterData().getState().isNone()) {
                                    getTaximeterData().reset();
                                    getTaximeterData().init();
                                } else {
                                    getTaximeterData().stopWaiting();
                                    getTaximeterData().init();
                                }

                                Core.showTaximeter();
                                Core.closeOrderViewActivity();
                            }

                        break;
                    // Only notifies the callback registered for the client absent request; no
                    // order state changes here.
                    case HANDLER_CLIENT_ABSENT:
                        if (clientAbsentHandler != null) {
                            clientAbsentHandler.sendEmptyMessage(0);
                            clientAbsentHandler = null;
                        }
                        break;
                    // Accepts only when a current order exists, then opens the order view in
                    // current order mode.
                    case HANDLER_ORDER_ACCEPTED:

                        if (Orders.getCurrentOrder() != null) {
                            Orders.setAcceptState();
                            getTaximeterData().setOrderState(Enums.OrderState.Accepted);

                            Orders.showOrderViewAct(Enums.OrderViewActEnum.CurrentOrder);
                        }

                        break;
                    // The text is split at the first colon into sender and body. For example,
                    // "@:hello" gives sender "@" and body "hello". A message without a colon is
                    // not added. A message from "@" whose body contains the sign-up string closes
                    // the order list screen.
                    case HANDLER_MESSAGE:
                        if (msg.getData() != null) {
                            String fullText = msg.getData().getString("message");

                            int pos = fullText.indexOf(":");

                            if (pos != -1) {
                                String srcText = fullText.substring(0, pos), dstText = fullText.substring(pos + 1, fullText.length());
                                DrvMessages.addIncomingMessage(tmService, srcText, dstText);

                                if (srcText.equals("@") && dstText.contains(Core.getString(R.string.s_sign_up)))
                                    Core.closeOrdersListAct();
                            }
                        }
                        break;

                    // Marks the pending outgoing driver message as delivered.
                    case HANDLER_MESSAGE_DELIV:
                        DrvMessages.messageDelivered();

                        break;

                    // News arrives as a parcelable list under "val1" and replaces the stored news
                    // list.
                    case HANDLER_NEWS_LIST:

                        if (msg.getData() != null)
                            News.setNewsList(msg.getData().getParcelableArrayList("val1"));

                        break;

                    // One news item carries its id, version, change date, heading and body as
                    // separate Bundle values.
                    case HANDLER_NEWS_ITEM:

                        if (msg.getData() != null)
                            News.setNewsItem(msg.getData().getInt("id"), msg.getData().getInt("version"), msg.getData().getInt("changeDate"), msg.getData().getString("head"), msg.getData().getString("body"));

                        break;

                    // The planned shift list and the shift history arrive as Serializable
                    // ShiftList objects under "val1".
                    case HANDLER_SHIFTS_PLAN_EXTRA_INFO:

                        if (msg.getData() != null)
                            ShiftManager.setPlanShifts((ShiftList) msg.getData().getSerializable("val1"));
                        break;

                    case HANDLER_SHIFTS_HIST_EXTRA_INFO:

                        if (msg.getData() != null)
                            ShiftManager.setHistList((ShiftList) msg.getData().getSerializable("val1"));
                        break;

                    // Passes the buy result code and shift id to ShiftManager, which shows the
                    // outcome; the sell case below passes only a result code.
                    case HANDLER_BUY_SHIFT:

                        if (msg.getData() != null)
                            ShiftManager.showBuyResult(msg.getData().getInt("result"), msg.getData().getInt("shiftId"));

                        break;

                    case HANDLER_SELL_SHIFT:

                        if (msg.getData() != null)
                            ShiftManager.showSellResult(msg.getData().getInt("result"));
                        break;

                    // Each of these three cases copies a single flag from the Bundle into
                    // ServerSettings or Orders.
                    case HANDLER_USE_SHIFT:

                        if (msg.getData() != null)
                            ServerSettings.setUseShift(msg.getData().getBoolean("val1"));
                        break;

                    case HANDLER_ALLOW_CANCEL_PRIOR_ORDER:

                        if (msg.getData() != null)
                            ServerSettings.setAllowCancelPriorOrder(msg.getData().getBoolean("allow"));
                        break;

                    case HANDLER_ALLOW_ORDERS_HISTORY:

                        if (msg.getData() != null)
                            ServerSettings.setUseOrdersHistory(msg.getData().getBoolean("allow"));
                        break;

                    // The order history arrives as one Serializable object and replaces the stored
                    // history.
                    case HANDLER_ORDERS_HISTORY:

                        if (msg.getData() != null)
                            Orders.setOrdersHistoryList((OrdersHistoryList) msg.getData().getSerializable("val1"));
                        break;

                    // The cities come from the staged field and the version from the Bundle. Both
                    // are needed, otherwise the staged list is kept for a later message.
                    case HANDLER_CITY_RANGES:

                        if (citiesList != null && msg.getData() != null) {
                            tmService.getCityRanges().setCityRanges(citiesList, msg.getData().getInt("version"));
                            citiesList = null;
                        }
                        break;

                    case HANDLER_TARIFFS:

                        if (tariffsList != null && msg.getData() != null) {
                            TariffStorage.setTariffs(tariffsList, msg.getData().getInt("version"));
                            tariffsList = null;
                        }
                        break;

                    // A login collision and a rejected client version each raise their own alert;
                    // the bad version case reports it as auth error code 255.
                    case HANDLER_AUTH_COLLISION:

                        Core.sayAuthCollision();
                        break;

                    case HANDLER_BAD_VERSION:

                        Core.sayAuthError(255);
                        break;

                    // Crews and their parking id are passed on together. The crews callback fires
                    // only when a staged list exists, so a message with no list leaves the
                    // callback waiting.
                    case HANDLER_PARKING_CREWS:
                        if (parkingCrews != null) {
                            Core.setParkingCrews(parkingCrews, lastCrewsParkId);
                            if (parkingCrewsHandler != null) {
                                parkingCrewsHandler.sendEmptyMessage(0);
                                parkingCrewsHandler = null;
                            }
                            parkingCrews = null;
                        }
                        break;

                    // The minute templates are sorted with Utils.sortInt before they are stored,
                    // so they always reach Orders in sorted order.
                    case HANDLER_MINUTES_TEMPLATES:
                        if (msg.getData() != null)
                            Orders.setMinutesTemplates((Utils.sortInt(msg.getData().getIntArray("minutes"))));
                        break;
                    // Stores the staged message templates only when a Bundle supplies their
                    // version.
                    case HANDLER_MSG_TEMPLATES:

                        if (msgTemplatesList != null && msg.getData() != null) {
                            TemplateStorage.setTemplates(msgTemplatesList, msg.getData().getInt("version"));
                            msgTemplatesList = null;
                        }
                        break;
                    // Confirms the alarm to whoever is waiting for delivery; nothing else is
                    // stored.
                    case HANDLER_ALARM:

                        if (alarmDelivHandler != null) {
                            alarmDelivHandler.sendEmptyMessage(0);
                            alarmDelivHandler = null;
                        }
                        break;
                    // Passes the rush hour on or off flag to Core for announcement.
                    case HANDLER_RUSH_HOUR:
                        Core.sayRushHour(msg.getData().getBoolean("on"));
                        break;
                    // Too many connections is reported through the same auth error path, with code
                    // 10.
                    case HANDLER_CONNECTIONS_OVERFLOW:
                        Core.sayAuthError(10);
                        break;
                    // The activity check runs before the changed order is installed from the
                    // staged currentOrder field.
                    case HANDLER_CUR_ORDER_WAS_CHANGED:
                        Core.checkTaskOnShowActivity(tmService, true);
                        Orders.setCurrentOrder(currentOrder);
                        break;
                    // Closes the order view and clears the order before the outcome is announced.
                    // The Bundle "success" flag chooses which message Core gives.
                    case HANDLER_ORDER_FINISHED_BY_DISP:
                        Core.closeOrderViewActivity();
                        Orders.setCurrentOrder(null);
                        getTaximeterData().setOrderState(Enums.OrderState.None);
                        Core.sayCurOrderFinishedByDisp(msg.getData().getBoolean("success"));
                        break;
                    case HANDLER_CANT_GET_ORDER_CREW_ON_BREAK:
                        if (orderGetedHandler != null) {
                            orderGetedHandler.sendEmptyMessage(1);
                            orderGetedHandler = null;
                        }
                        Core.sayCantGetOrderOnBreak();
                        break;
                    // Blocks the driver for the number of seconds given in the Bundle;
                    // HANDLER_AUTH_ERROR lifts the block with period 0.
                    case HANDLER_BLOCK_TIME:
                        Core.setDriverBlock(true, msg.getData().getInt("blockPeriodSeconds"));
                        break;
                    // Only asks the shared instance for parking orders with the fixed argument -3;
                    // the answer is handled elsewhere.
                    case HANDLER_MY_PRIOR_ORDERS_UPDATED:
                        getInstance().sendParkingOrdersReq(-3);
                        break;
                    // The minimum supported server protocol version is 68. For example, 67 shows
                    // the alert and disconnects, while 68 or higher is accepted silently.
                    case HANDLER_PROTO_VERSION:
                        //Версия протокола сервера ниже поддерживаемой.
                        if (msg.getData() != null && msg.getData().getInt("version") < 68) {
                            Core.showToast(R.string.netw_alert_proto_msg);
                            disconnect();
                        }
                        break;
                    // The staged terminal accounts replace the list held in the driver info.
                    case HANDLER_TERM_ACCOUNTS:
                        if (termAccounts != null) {
                            getTaximeterData().getDrvInfo().termAccounts = termAccounts;
                            termAccounts = null;
                        }
                        break;
                    // Stores the id of the driver's current tariff shift.
                    case HANDLER_MY_TARIFF_SHIFT:
                        if (msg.getData() != null)
                            TariffStorage.setMyTariffShiftId(msg.getData().getInt("id"));
                        break;
                    // The staged shift list is dropped even without a Bundle, and is stored only
                    // when a version is present.
                    case HANDLER_TARIFF_SHIFTS:
                        if (tariffShiftsList != null) {
                            if (msg.getData() != null)
                                TariffShifts.setShifts(tariffShiftsList, msg.getData().getInt("version"));

                            tariffShiftsList = null;
                        }
                        break;
                    // Passes the staged market tariff list on once and clears it.
                    case HANDLER_MARKET_TARIFFS_EXTRA_INFO:
                        if (newFullMarketTariffsList != null) {
                            MarketsStorage.setFullMarketTariffsList(newFullMarketTariffsList);
                            newFullMarketTariffsList = null;
                        }
                        break;
                    // Compares the message order id first with the order held by Orders and then
                    // with the staged currentOrder. The city is cloned so that each order owns a
                    // separate copy. A clone failure is logged, and the staged city is cleared in
                    // every branch.
                    case HANDLER_MARKET_CITY:
                        if (marketCity != null && msg.getData() != null) {
                            try {
                                if (Orders.getCurrentOrder() != null && msg.getData().getInt("orderId") == Orders.getCurrentOrder().id)
                                    Orders.getCurrentOrder().marketCity = marketCity.clone();
                                else if (currentOrder != null && msg.getData().getInt("orderId") == currentOrder.id)
                                    currentOrder.marketCity = marketCity.clone();
                            } catch (CloneNotSupportedException e) {
                                Logger.error(e);
                            }
                        }
                        marketCity = null;
                        break;
                    // The parking info and list are pushed together so the parking screen receives
                    // both in one step.
                    case HANDLER_PARK_STATES:
                        if (parkingList != null) {
                            Core.setParkingInfo(notifyFreeOrdersOptions, ordersWOParkParking, freePriorOrdersParking);
                            Core.setParkingList(parkingList);
                        }
                        break;
                    // Parking info is refreshed first, then the new orders are announced with the
                    // Bundle text and the staged list, which is then cleared.
                    case HANDLER_SHOW_NEW_ORDER:
                        if (msg.getData() != null) {
                            Core.setParkingInfo(notifyFreeOrdersOptions, ordersWOParkParking, freePriorOrdersParking);
                            Core.sayNewOrders(msg.getData().getString("val1"), newOrderList);
                            newOrderList = null;
                        }
                        break;
                    // Only pushes the current parking info objects and tells Core that the notify
                    // options changed.
                    case HANDLER_FREE_ORDERS_NOTIFY:
                        Core.setParkingInfo(notifyFreeOrdersOptions, ordersWOParkParking, freePriorOrdersParking);
                        Core.updateFreeOrdersNotifyOptionsChanged();
                        break;
                   // Announces that an order is about to be offered before it is actually offered.
                   case HANDLER_MSG_PRE_GET:
                       Core.sayOrderPreGet();
                       break;
                    // The zones and their paths go to the zones store of tmService with the
                    // version from the Bundle, and each staged list is then cleared.
                    case HANDLER_NEW_ZONES:
                        if (zones != null && msg.getData() != null) {
                            tmService.getZonesStorage().setZones(msg.getData().getInt("version"), zones);
                            zones = null;
                        }
                        break;
                    case 70: // HANDLER_NEW_ZONE_PATHS
                        if (msg.getData() != null && zonePaths != null) {
                            tmService.getZonesStorage().setZonePaths(msg.getData().getInt("version"), zonePaths);
                            zonePaths = null;
                        }
                        break;
                    // Release park and time arrive as one Serializable object; a null object
                    // changes nothing.
                    case 71: // HANDLER_DRIVER_RELEASE_PARK_AND_TIME
                        if (msg.getData() != null) {
                            TMDriverClasses.DriverRelease driverRelease = (TMDriverClasses.DriverRelease) msg.getData().getSerializable("driverRelease");
                            if (driverRelease != null) {
                                Core.getDriverRelease().setParkIdAndTime(driverRelease.parkId, driverRelease.time);
                            }
                        }
                        break;
                    // Stores the offset between server time and local time, then the server time
                    // zone.
                    case 72: // HANDLER_EXRTA_SERVER_TIME
                        if (msg.getData() != null)
                            Core.setServerTimeDelta(msg.getData().getLong("serverTimeDelta"));
                        ServerSettings.setServerTimeZone(msg.getData().getInt("serverTimeZone"));
                        break;
                    // Replaces the whole driver info object held by the taximeter data with the
                    // one received.
                    case HANDLER_DRIVER_INFO:
                        if (msg.getData() != null) {
                            DriverInfo driverInfo = (DriverInfo) msg.getData().getSerializable("driverInfo");
                            getTaximeterData().setDrvInfo(driverInfo);
                        }
                        break;
                    // Stores the received attributes in the attributes store of tmService.
                    case 74: // HANDLER_ATTRIBUTES
                        if (msg.getData() != null) {
                            Attributes attributes = (Attributes) msg.getData().getSerializable("val1");
                            tmService.getAttributesStorage().setAttributes(attributes);
                        }
                        break;
                    // The staged market list is stored with its version. For example, version 3
                    // stores the list and keeps it in the field, while version -1 stores it and
                    // then clears the field.
                    case 75: // HANDLER_MARKETS
                        if (msg.getData() != null) {
                            MarketsStorage.setMarkets(marketsList, msg.getData().getInt("version"));
                            if (msg.getData().getInt("version") == -1)
                                marketsList = null;
                        }
                        break;
                    // A driver alarm is shown only when the main activity exists; otherwise the
                    // alarm is dropped and not queued.
                    case 76: // HANDLER_DRIVER_ALARM
                        if (msg.getData() != null && Core.getMainActivity() != null) {
                            Core.showDriverAlarm(msg.getData());
                        }
                        break;
                    // Defaults false for "dontShowParks" and false with -1 minutes for the fast
                    // order button when the keys are missing.
                    case 77: // HANDLER_DONT_SHOW_PARKS
                        if (msg.getData() != null) {
                            ServerSettings.setDontShowParks(msg.getData().getBoolean("dontShowParks", false));
                        }
                        break;
                    case 78: // HANDLER_FAST_GET_ORDER_BUTTON
                        if (msg.getData() != null) {
                            ServerSettings.setUseFastGetOrderButton(msg.getData().getBoolean("useFastGetOrderButton", false));
                            ServerSettings.setFastGetOrderButtonMinute(msg.getData().getByte("fastGetOrderButtonMinute", (byte) -1));
                        }
                        break;
                    // Both free order templates are passed as received, including null when a key
                    // is absent.
                    case 79: // HANDLER_TEMPLATE_FOR_FREE_ORDER
                        if (msg.getData() != null) {
                            ServerSettings.setTemplateNormalOrder(msg.getData().getString("templateNormalOrder"));
                            ServerSettings.setTemplatePriorOrder(msg.getData().getString("templatePriorOrder"));
                        }
                        break;
                    case 80: // HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS
                        ServerSettings.setClientGroupsAccess(clientNameAccess);
                        clientNameAccess = null;
                        break;
                    // Four settings for enabling the At place button: by time and by radius, each
                    // with a use flag. Missing keys give false and 0.
                    case 81: // HANDLER_AT_PLACE_BUTTON_SETTINGS
                        if (msg.getData() != null) {
                            ServerSettings.setUseEnableButtonAtPlaceInTime(msg.getData().getBoolean("useEnableButtonAtPlaceInTime", false));
                            ServerSettings.setEnableButtonAtPlaceInTime(msg.getData().getInt("enableButtonAtPlaceInTime", 0));
                            ServerSettings.setUseEnableButtonAtPlaceInRadius(msg.getData().getBoolean("useEnableButtonAtPlaceInRadius", false));
                            ServerSettings.setEnableButtonAtPlaceInRadius(msg.getData().getInt("enableButtonAtPlaceInRadius", 0));
                        }
                        break;
                    // Rules for the sounds at taximeter start and finish, with -1 when a key is
                    // missing.
                    case 82: // HANDLER_TAXIMETER_SOUND_PLAY_RULES
                        if (msg.getData() != null) {
                            getTaximeterData().setStartTaximeterSoundPlayRule(msg.getData().getInt("startSoundPlayRules", -1));
                            getTaximeterData().setFinishTaximeterSoundPlayRule(msg.getData().getInt("finishSoundPlayRules", -1));
                        }
                        break;
                    // Checks the staged sound list against stored sounds only when a Bundle is
                    // present.
                    case 83: // HANDLER_SOUNDS_ONLY_VERSION
                        if (msg.getData() != null && soundList != null) {
                            SoundStorage.checkSoundsList(soundList);
                            soundList = null;
                        }
                        break;
                    // Stores the staged play rules with the version, which defaults to 0.
                    case 85: // HANDLER_SOUND_PLAY_RULES
                        if (soundPlayRuleList != null && msg.getData() != null) {
                            SoundStorage.setSoundPlayRuleList(msg.getData().getInt("version", 0), soundPlayRuleList);
                            soundPlayRuleList = null;
                        }
                        break;
                    // Receipt of this message alone turns the start waiting state on; no Bundle
                    // value is read.
                    case 86: // HANDLER_USE_START_WAITING_ORDER_STATE
                        ServerSettings.setUseStartWaitingOrderState(true);
                        break;
                    // The order id, 0 when missing, must match either the current order or the
                    // order in the taximeter data. The current order then gets needStartWaiting
                    // set to the server setting.
                    case 87: // HANDLER_START_WAITING
                        if (msg.getData() != null) {
                            int orderId = msg.getData().getInt("orderId", 0);
                            OrderListItem order = Orders.getCurrentOrder();
                            TaximeterData taximeterData = getTaximeterData();
                            if ((order != null && orderId == order.id) || (taximeterData != null && taximeterData.getOrderData() != null && orderId == taximeterData.getOrderData().getId())) {
                                Orders.getCurrentOrder().needStartWaiting = ServerSettings.isUseStartWaitingOrderState();
                            }
                        }
                        break;
                    // Passes the staged order filters as the allowed filters and clears the field.
                    case 88: // HANDLER_ORDER_FILTERS

                        OrderFilterStorage.setAllowedOrderFilters(orderFilters);
                        orderFilters = null;
                        break;

                    // Receiving priority values turns priority use on. The static, dynamic, common
                    // and rating priorities each default to 0.
                    case 89: // HANDLER_PRIORITY
                        if (msg.getData() != null) {
                            ServerSettings.setUsePriority(true);
                            PriorityManager.getInstance().setDriverPriority(msg.getData().getInt("staticPriority", 0),
                                    msg.getData().getInt("dynPriority", 0), msg.getData().getInt("commonPriority", 0),
                                    msg.getData().getInt("ratingPriority", 0));
                        }
                        break;
                    // Two separate flags control whether the priority and the state of other crews
                    // are shown; both default to false.
                    case 90: // HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE
                        if (msg.getData() != null) {
                            ServerSettings.setShowOtherCrewsPriority(msg.getData().getBoolean("showOtherCrewsPriority", false));
                            ServerSettings.setShowOtherCrewsState(msg.getData().getBoolean("showOtherCrewsState", false));
                        }
                        break;
                    // The confirmed payment is removed from PaymentInfoStorage by its Bundle key.
                    case 91: // HANDLER_CONFIRM_PAYMENT
                        if (msg.getData() != null)
                            PaymentInfoStorage.removePaymentInfo(msg.getData().getString("payment"));
                        break;
                    // The balance arrives here as a float under "balance". Case 113 sets the same
                    // value from a double under "val1".
                    case 92: // HANDLER_BALANCE
                        if (msg.getData() != null)
                            Core.setDriverBalanceSum(msg.getData().getFloat("balance"));
                        break;
                    // The order type access byte defaults to 0 before parseOf. Automatic bill
                    // closing defaults to off with time -1.
                    case 93: // HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME
                        if (msg.getData() != null) {
                            ServerSettings.setOrderTypeAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("orderTypeAccess", (byte) 0)));
                            ServerSettings.setAutoCloseBill(msg.getData().getBoolean("autoCloseBillEnabled", false),
                                    msg.getData().getInt("autoCloseBillTime", -1));
                        }
                        break;
                    // Stores the release address and coordinates as one route point.
                    case 94: // HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS
                        if (msg.getData() != null) {
                            RoutePoint routePoint = (RoutePoint) msg.getData().getSerializable("routePoint");
                            Core.getDriverRelease().setRoutePoint(routePoint);
                        }
                        break;
                    // Stores the allowed distribution array and whether distribution may be turned
                    // off.
                    case 95: // HANDLER_DISTRIBS
                        if (msg.getData() != null) {
                            DistribOrdersParamsStorage.setAllowedArray((DistribOrdersParam[]) msg.getData().getSerializable("distribs"));
                            DistribOrdersParamsStorage.canTurnOffDistrib = msg.getData().getBoolean("canTurnOffDistrib");
                        }
                        break;
                    // The release park flag, plus release minute templates sorted with
                    // Utils.sortInt, as in HANDLER_MINUTES_TEMPLATES.
                    case 96: // HANDLER_DRIVER_RELEASE_SETTINGS
                        if (msg.getData() != null) {
                            ServerSettings.setUseDriverReleasePark(msg.getData().getBoolean("useDriverReleasePark", false));
                            ServerSettings.setDriverReleaseMinutesTemplates(Utils.sortInt(msg.getData().getIntArray("driverReleaseMinutesTemplates")));
                        }
                        break;
                    // These three cases store single values: permission to cancel an order in the
                    // queue, the balance limit block, and the queue rejection time in seconds.
                    case 97: // HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE
                        if (msg.getData() != null)
                            ServerSettings.setAllowCancelOrderInQueue(msg.getData().getBoolean("allow"));
                        break;
                    case 98: // HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT
                        if (msg.getData() != null)
                            Core.setCrewBlockedByBalanceLimit(msg.getData().getBoolean("blocked"));
                        break;
                    // A market order request was sent. A wait dialog is shown, and the local order
                    // state returns to None until the result arrives.
                    case 99: // HANDLER_GET_MARKET_ORDER_REQ_SENT
                        Core.showWaitDialog(true);
                        getTaximeterData().setOrderState(Enums.OrderState.None);
                        break;
                    case 100: // HANDLER_REJECT_ORDER_IN_QUEUE_TIME
                        if (msg.getData() != null)
                            ServerSettings.setRejectOrderInQueueTimeSec(msg.getData().getInt("value"));
                        break;
                    // A bad cast of the received collection is caught and logged, so one malformed
                    // market message does not stop the handler. Only its inner list is stored.
                    case 101: // HANDLER_MARKET_ZONES
                        if (msg.getData() != null) {
                            try {
                                MarketsStorage.MarketZonesCollection list = (MarketsStorage.MarketZonesCollection) msg.getData().getSerializable("value");
                                if (list != null) {
                                    MarketsStorage.setMarketZonesList(list.list);
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                        break;
                    // Same guarded pattern as the market zones, for the zone path groups.
                    case 102: // HANDLER_MARKET_ZONES_PATHS_GROUPS
                        if (msg.getData() != null) {
                            try {
                                MarketsStorage.MarketZonesPathsGroupsCollection list = (MarketsStorage.MarketZonesPathsGroupsCollection) msg.getData().getSerializable("value");
                                if (list != null) {
                                    MarketsStorage.setMarketZonesPathsGroupsList(list.list);
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                        break;
                    // SMS status and call back access default to byte 4 when a key is missing,
                    // before parseOf.
                    case 103: // HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS
                        if (msg.getData() != null) {
                            ServerSettings.setClientSmsStatusAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("val1", (byte) 4)));
                            ServerSettings.setClientCallBackStateAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("val2", (byte) 4)));
                        }
                        break;
                    // Requests the default collections again when either version differs. For
                    // example, a server distribution version 7 against a local 6 triggers the
                    // request. A missing key gives -1 and also triggers it unless the local
                    // version is -1 too.
                    case 104: // HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION
                        if (msg.getData() != null) {
                            int calcVersionDistribs = msg.getData().getInt("val1", -1);
                            int calcVersionOrderFilters = msg.getData().getInt("val2", -1);

                            int currentVersionDistribs = DistribOrdersParamsStorage.getDefaultDistribCollectionsVersion();
                            int currentVersionOrderFilters = OrderFilterStorage.getDefaultOrdersFiltersCollectionsVersion();

                            if (calcVersionDistribs != currentVersionDistribs || calcVersionOrderFilters != currentVersionOrderFilters)
                                getInstance().sendDistribAndFilterCollection();
                        }
                        break;
                    // Stores both default collections with their versions and then refreshes the
                    // parking handler so the screens pick them up.
                    case 105: // HANDLER_DISTRIB_AND_FILTER_COLLECTION
                        if (msg.getData() != null) {
                            int calcVersionDistribs = msg.getData().getInt("val1", -1);
                            DistribOrdersParamsStorage.setDefaultDistribCollections((ArrayList) msg.getData().getSerializable("val2"), calcVersionDistribs);
                            int calcVersionOrderFilters = msg.getData().getInt("val3", -1);
                            OrderFilterStorage.setDefaultOrdersFiltersCollections((ArrayList) msg.getData().getSerializable("val4"), calcVersionOrderFilters);
                            Core.updateRefreshParkingHandler();
                        }
                        break;
                    // The current crew shift is stored as the Serializable Shift that was
                    // received.
                    case 107: // HANDLER_CURRENT_CREW_SHIFT
                        if (msg.getData() != null)
                            ShiftManager.setCurrentShift((Shift) msg.getData().getSerializable("val1"));
                        break;
                    case 108: // HANDLER_ALLOWED_SELECT_BORDER_TYPE
                        if (msg.getData() != null)
                            ServerSettings.setAllowedSelectBorderType(msg.getData().getBoolean("val1", true));
                        break;
                    // Eight automatic taximeter start parameters for three triggers: general,
                    // after arrival, and after a stop. Each trigger has speed and time values.
                    // Missing keys fall back to 5 and 0 for the general trigger, and to false, 1
                    // and 0 for the other two.
                    case 109: // HANDLER_AUTO_START_TAXIMETER_1
                        if (msg.getData() != null) {
                            getTaximeterData().setAutoStartTaximeterSpeed(msg.getData().getInt("val1", 5));
                            getTaximeterData().setAutoStartTaximeterTime(msg.getData().getInt("val2", 0));
                            getTaximeterData().setAutoStartTaximeterAfterAtPlace(msg.getData().getBoolean("val3", false));
                            getTaximeterData().setAutoStartTaximeterAfterAtPlaceSpeed(msg.getData().getInt("val4", 1));
                            getTaximeterData().setAutoStartTaximeterAfterAtPlaceTime(msg.getData().getInt("val5", 0));
                            getTaximeterData().setAutoStartTaximeterOnStop(msg.getData().getBoolean("val6", false));
                            getTaximeterData().setAutoStartTaximeterOnStopSpeed(msg.getData().getInt("val7", 1));
                            getTaximeterData().setAutoStartTaximeterOnStopTime(msg.getData().getInt("val8", 0));
                        }
                        break;
                    // Address lookup by coordinates, set separately for normal and border orders.
                    case 110: // HANDLER_IDENTIFY_ADDRESS_ON_COORDS

                        if (msg.getData() != null) {
                            ServerSettings.setIdentifyAddressOnCoords(msg.getData().getBoolean("val1", false));
                            ServerSettings.setIdentifyAddressOnCoordsForBorder(msg.getData().getBoolean("val2", false));
                        }
                        break;
                    case 111: // HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP

                        if (msg.getData() != null)
                            ServerSettings.setReplaceNotPaidByCallDisp(msg.getData().getBoolean("val1", false));

                        break;
                    // Stores the creator taxi phone in the taximeter data of tmService.
                    case 112: // HANDLER_CREATOR_TAXI_PHONE

                        if (msg.getData() != null)
                            tmService.getTaximeterData().setCreatorTaxiPhone(msg.getData().getString("val1"));

                        break;
                    case 113: // HANDLER_DRIVER_BALANCE

                        if (msg.getData() != null)
                            Core.setDriverBalanceSum(msg.getData().getDouble("val1"));
                        break;

                    case 114: // HANDLER_AUTO_REG_BY_COORDS

                        if (msg.getData() != null)
                           ServerSettings.setUseAutoRegByCoords(msg.getData().getBoolean("val1", false));
                        break;

                    // Stores the market crew id as received, a string under "val1".
                    case 115: // HANDLER_MARKET_CREW_ID

                        if (msg.getData() != null) //ID_BIRJI
                            Core.setMarketCrewId(msg.getData().getString("val1"));
                        break;

                    // When online balance top-up is allowed, the bank card list is requested at
                    // once so the cards are ready.
                    case 116: // HANDLER_CAN_REPLENISH_BALANCE_ONLINE

                        if (msg.getData() != null) {
                            ServerSettings.setCanReplenishBalanceOnline(msg.getData().getBoolean("val1"));
                            if (ServerSettings.isCanReplenishBalanceOnline())
                                BankCardStorage.getInstance().requestBankCards();
                        }
                        break;

                    // Tells PaymentInfoStorage to send all stored payment info.
                    case 117: // HANDLER_SEND_ALL_PAYMENTS

                        PaymentInfoStorage.sendAllPaymentInfo();
                        break;

                    case 119: // HANDLER_AUTO_START_TAXIMETER

                        if (msg.getData() != null) {
                            getTaximeterData().setAutoStartTaximeter(msg.getData().getBoolean("val1"));
                        }
                        break;

                    // These access levels arrive as int values and are converted by
                    // Enums.CommonAccessEnum.parseOf.
                    case 120: // HANDLER_PHONE_ACCESS

                        if (msg.getData() != null) {
                            ServerSettings.setPhoneAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("phoneAccess")));
                        }
                        break;

                    // Whether an order may be refused after it was confirmed.
                    case 121: // HANDLER_CANCEL_ORDER_REFUSE

                        if (msg.getData() != null) {
                            Orders.setEnableRefuseAfterConfirm(msg.getData().getBoolean("val1"));
                        }

                        break;

                    case 122: // HANDLER_CLIENT_NAME_ACCESS

                        if (msg.getData() != null) {
                            ServerSettings.setClientNameAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("val1")));
                        }
                        break;

                    case 123: // HANDLER_TARIFF_ACCESS

                        if (msg.getData() != null) {
                            ServerSettings.setTariffAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("val1")));
                        }
                        break;

                    // The camera angle list and the inspection task are passed to PhotoStorage as
                    // the objects received.
                    case 124: // HANDLER_CAMERA_ANGLES

                        if (msg.getData() != null) {
                            PhotoStorage.getInstance().setCameraAngleList((CameraAngleList) msg.getData().getSerializable("cameraAngleStorage"));
                        }
                        break;

                    case 125: // HANDLER_INSPECTION_TASK
                        if (msg.getData() != null) {
                            PhotoExams data = (PhotoExams) msg.getData().getSerializable("data");
                            PhotoStorage.getInstance().setData(data);
                        }
                        break;

                    // The banned app list is stored together with tmService, which
                    // setBannedAppList takes as its first argument.
                    case 126: // HANDLER_BANNED_APP_LIST
                        if (msg.getData() != null) {
                            ServerSettings.setBannedAppList(tmService, msg.getData().getStringArrayList("val1"));
                        }
                        break;

                    case 127: // HANDLER_LONG_PRESS_REGISTER_ON_PARK
                        if (msg.getData() != null) {
                            ServerSettings.setLongPressRegisterOnPark(msg.getData().getBoolean("val1"));
                        }
                        break;

                    case 128: // HANDLER_USE_ACCEPT_BUTTON
                        if (msg.getData() != null) {
                            ServerSettings.setUseAcceptButton(msg.getData().getBoolean("val1"));
                        }
                        break;

                    // Sound parameters and the currency name are passed to the shared
                    // SoundWrapper.
                    case 129: // HANDLER_DRIVER_SOUNDS_PARAMS
                        if (msg.getData() != null) {
                            SoundWrapper.getInstance().setSoundsParams((SoundsParams) msg.getData().getSerializable("val1"));
                        }
                        break;

                    case 131: // HANDLER_CURRENCY_NAME
                        if (msg.getData() != null) {
                            SoundWrapper.getInstance().setCurrencyName(msg.getData().getString("val1"));
                        }
                        break;

                    case 132: // HANDLER_USE_RUSH_HOUR
                        if (msg.getData() != null) {
                            ServerSettings.setUseRushHour(msg.getData().getBoolean("val1"));
                        }
                        break;
                    // A-GPS use, for general location and for the taximeter, as two flags.
                    case 133: // HANDLER_A_GPS_SETTINGS
                        if (msg.getData() != null) {
                            ServerSettings.setUseAGPS(msg.getData().getBoolean("val1"));
                            ServerSettings.setUseAGPSInTaximeter(msg.getData().getBoolean("val2"));
                        }
                        break;

                    // Compares the received tariff versions with stored tariffs; a null wrapper is
                    // skipped.
                    case 134: // HANDLER_TARIFFS_VERSIONS
                        if (msg.getData() != null) {
                            PreservingClassTariffs data = (PreservingClassTariffs) msg.getData().getSerializable("val1");
                            if (data != null)
                                TariffStorage.checkTariffVersion(data.tariffsList);
                        }
                        break;
                    // Adds one received tariff to the stored list.
                    case 135: { // HANDLER_GET_TARIFF_INFO
                        if (msg.getData() != null)
                            TariffStorage.addTariffInList((Tariff) msg.getData().getSerializable("val1"));
                    }
                    break;
                    case 136: { // HANDLER_CREW_BLOCKED_BY_NO_COORDS
                        if (msg.getData() != null) {
                            Core.setCrewBlockedByNoCoords(msg.getData().getBoolean("blocked"));
                        }
                    }
                    break;
                    case 137: // HANDLER_MARKETS_2
                        if (msg.getData() != null) {
                            ArrayList data = (ArrayList) msg.getData().getSerializable("val1");
                            MarketsStorage.setMarketCallbacks(data);
                        }
                        break;


                    // Sets whether the pay type is defined only for the order in the taximeter
                    // data whose id matches the message id, which defaults to 0.
                    case 138: // HANDLER_TAXIMETER_STATE
                        if (msg.getData() != null) {
                            TaximeterData taximeterData = getTaximeterData();
                            int orderId = msg.getData().getInt("id", 0);

                            if (taximeterData != null && taximeterData.getOrderData().getId() == orderId)
                                taximeterData.setIsPayTypeDefinedTPOrder(msg.getData().getInt("status", 0));
                        }
                        break;
                    case 139: { // HANDLER_USE_MILES_AND_FEET
                        if (msg.getData() != null)
                            ServerSettings.setUseMilesAndFeet(msg.getData().getBoolean("val1"));
                    }
                    break;
                    case 140: { // HANDLER_TAXOPHONE_ORDER_TIME_BLOCK
                        if (msg.getData() != null)
                            ServerSettings.setTaxophoneOrderTimeBlock(msg.getData().getInt("time", 0));
                    }
                    break;
                    // Passes the server's charset name to ServerSettings.
                    case 141: // HANDLER_CHARSET_NAME
                        if (msg.getData() != null)
                            ServerSettings.setCharsetName(msg.getData().getString("val1"));
                        break;
                    // Offers the received shifts for the driver to pick.
                    case 142: // HANDLER_SHIFTS_FOR_SELECT
                        if (msg.getData() != null)
                            ShiftManager.selectShift((ShiftList) msg.getData().getSerializable("val1"));
                        break;

                    // Whether a short source address is shown and whether order details are hidden
                    // before the order is accepted.
                    case 143: // HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT
                        if (msg.getData() != null)
                            ServerSettings.setUseShortSourceAddressBeforeAccept(msg.getData().getBoolean("val1"));
                        break;

                    case 144: // HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT
                        if (msg.getData() != null)
                            ServerSettings.setForbidViewOrderDetailsBeforeAccept(msg.getData().getBoolean("val1"));
                        break;

                    // Delayed order accept options: a flag plus an int value.
                    case 145: // HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS
                        if (msg.getData() != null)
                            ServerSettings.setDelayedOrderAcceptOptions(msg.getData().getBoolean("val1"), msg.getData().getInt("val2"));
                        break;

                    // The long value under "val1" is stored as the last order confirmation time.
                    case 146: // HANDLER_DRIVER_SOURCE_TIME
                        if (msg.getData() != null) {
                            long val = msg.getData().getLong("val1");
                            Orders.setLastConfirmOrder(val);
                        }
                        break;

                    // The Zello host must be stored before sign-in, because sign-in follows
                    // immediately.
                    case 147: // HANDLER_ZELLO_OPTIONS
                        if (msg.getData() != null) {
                            ServerSettings.setZelloHost(msg.getData().getString("val1"));
                            ZelloManager.getInstance().signInZello();
                        }

                        break;

                    // The auto payment status is applied only when the order id matches the
                    // taximeter order; other orders are ignored.
                    case 148: // HANDLER_AUTO_PAYMENT_STATUS
                        if (msg.getData() != null) {
                            int orderId = msg.getData().getInt("val1");
                            boolean isEnabledAutoPayment = msg.getData().getBoolean("val2");
                            byte status = msg.getData().getByte("val3");
                            boolean isValidOperator = msg.getData().getBoolean("val4");

                            TaximeterData taximeterData = getTaximeterData();

                            if (taximeterData != null) {
                                if (orderId == taximeterData.getOrderId())
                                    taximeterData.setAutoPaymentStatus(isEnabledAutoPayment, status, isValidOperator);
                            }
                        }
                        break;

                    // Records the received photo part index and photo count under the part GUID.
                    case 149: // HANDLER_LAST_RECEIVED_PHOTO
                        if (msg.getData() != null) {
                            String partGUID = msg.getData().getString("val1");
                            int photoCount = msg.getData().getInt("val2");
                            int partIndex = msg.getData().getInt("val3");
                            PhotoStorage.getInstance().setParts(partGUID, partIndex, photoCount);
                        }
                        break;

                    // The priority sell rules are stored, and the buy result byte is shown by
                    // PriorityManager.
                    case 150: // HANDLER_SELL_PRIORITY_RULES
                        if (msg.getData() != null) {
                            Priorities prios = (Priorities) msg.getData().getSerializable("val1");
                            PriorityManager.getInstance().setSellPriorities(prios);
                        }
                        break;

                    case 151: // HANDLER_BUY_PRIORITY
                        if (msg.getData() != null) {
                            byte result = msg.getData().getByte("val1");
                            PriorityManager.getInstance().showBuyResult(result);
                        }
                        break;

                    // Both keys must be present. The distance method and the OBDII period are
                    // stored first, then the OBD connection is checked against them.
                    case 152: // HANDLER_DIST_DETERMINATION
                        if (msg.getData() != null && msg.getData().containsKey("val1") && msg.getData().containsKey("val2")) {
                            ServerSettings.setDistDetermination(msg.getData().getByte("val1"));
                            ServerSettings.setObdiiUpdatePeriod(msg.getData().getInt("val2"));
                            Core.checkConnectOBD();
                        }
                        break;

                    // Rating and taximeter extra info are applied only when "val1" is present.
                    case 153: // HANDLER_RATING
                        if (msg.getData() != null && msg.getData().containsKey("val1"))
                            PriorityManager.getInstance().setRating(msg.getData().getFloat("val1"));
                        break;

                    case 154: // HANDLER_TAXIMETER_EXTRA_INFO
                        if (msg.getData() != null && msg.getData().containsKey("val1"))
                            getTaximeterData().setTaximeterExtraInfo(msg.getData().getString("val1"));
                        break;

                    // The send time is recorded for every response, and the receive time only on
                    // success. The distances are applied only for the latest request id. For
                    // example, with last id 12, a response for 11 updates the times but not the
                    // route.
                    case 155: // HANDLER_ORDER_ROUTE_CALC
                        if (msg.getData() != null && msg.getData().containsKey("reqId")) {
                            Bundle data = msg.getData();
                            Core.getTaximeterData().setRouteSendTime(Core.getServerCurrentTimeForScript());
                            if (data.getBoolean("success"))
                                Core.getTaximeterData().setRouteReceiveTime(Core.getServerCurrentTimeForScript());
                            if (data.getInt("reqId") == getTaximeterData().getLastTMRouteReqId()) {
                                getTaximeterData().updateRouteFromTM(
                                        data.getBoolean("success"),
                                        data.getFloat("totalDist"),
                                        data.getFloat("cityDist"),
                                        data.getFloat("countryDist"));
                                // Marks the final route as calculated only if it was being waited
                                // for.
                                if (getTaximeterData().getIsLastRouteWaiting()) {
                                    getTaximeterData().setIsLastRouteCalculated(true);
                                }
                            }
                        }
                        break;

                    // Fixed shifts go through the same setter as planned shifts, so they replace
                    // that list.
                    case 156: // HANDLER_FIXED_SHIFTS
                        if (msg.getData() != null && msg.getData().containsKey("list"))
                            ShiftManager.setPlanShifts((ShiftList) msg.getData().getSerializable("list"));
                        break;

                    // Stores the received refusal reasons in RefusalReasonManager.
                    case 157: // HANDLER_REFUSAL_REASONS
                        if (msg.getData() != null) {
                            RefusalReasons list = (RefusalReasons) msg.getData().getSerializable("val1");
                            RefusalReasonManager.getInstance().setRefusalReasons(list);
                        }
                        break;

                    // The decision timeout for newer servers, as two int values; status 0 of
                    // HANDLER_ORDER_INCOMING skips its own timeout for them.
                    case 158: // HANDLER_DECISION_TIME_FOR_ORDER
                        if (msg.getData() != null)
                            Orders.setTimeoutNewOrder(msg.getData().getInt("val1"), msg.getData().getInt("val2"));
                        break;

                    // Stores the client email in the taximeter data as received.
                    case 159: // HANDLER_CLIENT_EMAIL
                        if (msg.getData() != null) {
                            String email = msg.getData().getString("val1");
                            getTaximeterData().setClientEmail(email);
                        }
                
                        break;
                }
            }
        };

    }
}
