/*
 * Holds the state of one TCP client session with a server: the endpoint, the socket with its two
 * streams, byte buffers for incoming and outgoing data, a queue of outgoing messages, and the data
 * the server sends about orders, parkings, tariffs, shifts, zones, markets, sounds and access
 * settings. Three fields are static (instance, tmService, firstConnected), so they are shared by
 * all code in the process and outlive any one Network object. The rest is per-object state whose
 * default is 0, false or null until something assigns it.
 *
 * Receives server events for the taxi driver app and applies them to its order, shift, parking,
 * tariff and settings stores. Each event reaches recvDataHandler as an Android message whose what
 * is one of the HANDLER_ codes below. Small values travel in the message Bundle. Larger lists are
 * placed in the staging fields of this class before the message is handled; the matching case
 * passes each list on to its store and clears the field. One-shot callback handlers set by the UI
 * are fired at most once and then dropped. The constructor sets the connection defaults and builds
 * both handlers.
 *
 * Keeps one shared connection to the server and turns the bytes it receives into work for the rest
 * of the app. Callers supply connection parameters and callback handlers through setters. The read
 * loop takes one code byte at a time and either hands the payload to a matching receive routine or
 * posts a message with a translated type to recvDataHandler. Each successful read stamps
 * lastIncomingDataTime. State changes are published to Core.networkStateUpdateHandler, and
 * entering the disconnected state can also schedule a delayed disconnect sound.
 *
 * Keeps a TCP session with a server by starting a ReadThread, a writer thread that drains the
 * outMessages queue onto outputStream, and two Android Handler loops. One loop sends a one-byte
 * ping every 3 s and drops the link when no data has arrived for longer than
 * socketDisconnectTimeout; the other reports ping statistics every minute. Each send method
 * encodes one action as a binary OutMessage and hands it to write, writeCache or writeOneByte.
 * Messages start with either a one-byte code, or a short type plus a payload size. start must run
 * first, because it stores the service used for resources and launches the loops. Some sends also
 * record state in fields, such as the current order or the last requested parking.
 *
 * Builds the client's outgoing binary protocol messages and parses several incoming ones for a
 * taxi driver's connection to a dispatch server. Each send method first works out the exact
 * payload size, creates an OutMessage of that size with a short type code, writes fields in a
 * fixed order, and hands it to write, writeCache or writeListener. Receive methods decode the
 * payload held in inBuffer at fixed offsets, store results in fields or settings, and report to
 * the UI by a numeric code through sendDataHandler. recvProperties is the handshake step: it reads
 * the server's settings straight from the stream, answers, resends messages held in mMessageBox
 * and starts the follow-up requests. Sizes, field order and type codes must match the server byte
 * for byte.
 *
 * Decodes binary lists of extra per-order information from the shared inBuffer and copies the
 * decoded values onto order objects. Every recvOrderExtraInfoList method reads a two-byte record
 * count at offset 0, then walks the records from offset 2, moving a local pos cursor forward by
 * the exact width of each field it reads. The meetOrderExtraInfoFor mode decides where each record
 * lands. Outside PARKING_ORDERS only a currentOrder with a matching id is touched; in
 * PARKING_ORDERS each id is looked up in parkingOrders. inBuffer, the mode, currentOrder,
 * parkingOrders and charsetName must all be set before a decoder runs, because each decoder reads
 * them directly.
 *
 * Decodes binary server messages held in inBuffer into lists, fields and Bundles, and passes the
 * results on through sendDataHandler under numeric codes, sometimes queuing a reply with
 * writeCache. Each receive handler walks inBuffer with a running offset i, reading 4-byte ints,
 * single-byte flags and length-prefixed strings decoded with charsetName. Handlers that carry rows
 * read a count first and check it with checkedLength before allocating, then loop. Parsed lists
 * are kept in fields, while the handler signal carries only a version or flags. Most handlers
 * catch and log any exception, so a malformed message is dropped instead of propagating. The
 * others let it reach their caller.
 *
 * Keeps one TCP connection to a server and carries messages both ways. A reader thread connects,
 * runs a fixed handshake and then reads incoming messages. Each message's payload lands in
 * inBuffer, and the recv methods decode it into a Bundle that sendDataHandler passes on under a
 * numeric code. Outgoing messages may first be recorded in a MessageBox under a rising id, then
 * are appended to the outMessages queue, which a separate writer thread drains onto the socket.
 * Two Handlers run periodic work: one pings every three seconds and drops a silent connection, the
 * other reports ping delay statistics once a minute.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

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
import ru.zenrenix.www.Storage.Attributes.Attribute;
import ru.zenrenix.www.Storage.Attributes.Attributes;
import ru.zenrenix.www.Storage.Attributes.AttributesStorage;
import ru.zenrenix.www.Storage.BankCard.BankCardStorage;
import ru.zenrenix.www.Storage.Distrib.DistribCollection;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsEnum;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.DriverMessage.TemplateStorage;
import ru.zenrenix.www.Storage.Market.Market;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.Storage.News.NewsItem;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.Storage.OrderFilter.OrderFiltersEnum;
import ru.zenrenix.www.Storage.Photo.CameraAngle;
import ru.zenrenix.www.Storage.Photo.CameraAngleList;
import ru.zenrenix.www.Storage.Photo.PhotoExams;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Priority.Priorities;
import ru.zenrenix.www.Storage.Priority.Priority;
import ru.zenrenix.www.Storage.Priority.PriorityManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReason;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasonManager;
import ru.zenrenix.www.Storage.RefusalReasons.RefusalReasons;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.Storage.Tariff.PreservingClassTariffs;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.TariffShifts;
import ru.zenrenix.www.fcm.FCMManager;
import ru.zenrenix.www.interfaces.NetworkResultListener;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.media.SoundsParams;
import ru.zenrenix.www.misc.AvgSpeedInterval;
import ru.zenrenix.www.misc.AvgSpeedSettings;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.MarketTariff;
import ru.zenrenix.www.misc.MarketTariffParam;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;
import ru.zenrenix.www.misc.SaveFileParam;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.misc.TaximeterState;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Base64;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.MessageBox;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.utils.SaveFileAT;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.zello.ZelloManager;

/**
 * Синглтон для работы с сетью.
 *
 * Apart from the three static fields, every field here belongs to one Network object, so a new
 * object starts from the defaults and initializers below.
 *
 * One object holds the connection defaults, the staging fields and the two handlers. Server events
 * are routed through its Handler instead of straight into the stores, so all store and UI updates
 * run on the thread that created the Handler.
 */
public class Network {

  /**
   * Starts null; volatile makes a reference written by one thread visible to later reads on other
   * threads.
   *
   * Volatile is what makes the double-checked locking in getInstance sound, so another thread
   * never sees a half-built object.
   */
  private static volatile Network instance = null;

  /**
   * The port and address pair default to 0 and null, so a socket target built from them needs both
   * assigned first.
   */
  private int port;
  /**
   * While this equals the empty string, ReadThread idles instead of connecting.
   */
  private String address;

  /**
   * Under java.net.Socket rules, the streams a socket returns are bound to it: closing either
   * stream closes the socket, and they stop working once the socket is closed.
   *
   * Socket whose input disconnect shuts down; disconnect ignores any failure, including a null
   * socket.
   */
  private Socket tcp;
  private OutputStream outputStream;
  /**
   * Source of all incoming bytes; while it is null both read methods throw IOException instead
   * of returning data.
   */
  private InputStream inputStream;

  /**
   * Текущее состояние сетевой подсистемы
   */
  private Enums.NetworkStateEnum networkState;

  // Коды сообщений для обработчика recvDataHandler
  private final int HANDLER_AUTH_ERROR = 1;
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
  private final int HANDLER_DRIVER_INFO = 73;
  private final int HANDLER_NEW_ZONE_PATHS = 70;
  private final int HANDLER_DRIVER_RELEASE_PARK_AND_TIME = 71;
  private final int HANDLER_EXRTA_SERVER_TIME = 72;
  private final int HANDLER_ATTRIBUTES = 74;
  private final int HANDLER_MARKETS = 75;
  private final int HANDLER_DRIVER_ALARM = 76;
  private final int HANDLER_DONT_SHOW_PARKS = 77;
  private final int HANDLER_FAST_GET_ORDER_BUTTON = 78;
  private final int HANDLER_TEMPLATE_FOR_FREE_ORDER = 79;
  private final int HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS = 80;
  private final int HANDLER_AT_PLACE_BUTTON_SETTINGS = 81;
  private final int HANDLER_TAXIMETER_SOUND_PLAY_RULES = 82;
  private final int HANDLER_SOUNDS_ONLY_VERSION = 83;
  private final int HANDLER_SOUND_PLAY_RULES = 85;
  private final int HANDLER_USE_START_WAITING_ORDER_STATE = 86;
  private final int HANDLER_START_WAITING = 87;
  private final int HANDLER_ORDER_FILTERS = 88;
  private final int HANDLER_PRIORITY = 89;
  private final int HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE = 90;
  private final int HANDLER_CONFIRM_PAYMENT = 91;
  private final int HANDLER_BALANCE = 92;
  private final int HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME = 93;
  private final int HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS = 94;
  private final int HANDLER_DISTRIBS = 95;
  private final int HANDLER_DRIVER_RELEASE_SETTINGS = 96;
  private final int HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE = 97;
  private final int HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT = 98;
  private final int HANDLER_GET_MARKET_ORDER_REQ_SENT = 99;
  private final int HANDLER_REJECT_ORDER_IN_QUEUE_TIME = 100;
  private final int HANDLER_MARKET_ZONES = 101;
  private final int HANDLER_MARKET_ZONES_PATHS_GROUPS = 102;
  private final int HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS = 103;
  private final int HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION = 104;
  private final int HANDLER_DISTRIB_AND_FILTER_COLLECTION = 105;
  private final int HANDLER_CURRENT_CREW_SHIFT = 107;
  private final int HANDLER_ALLOWED_SELECT_BORDER_TYPE = 108;
  private final int HANDLER_AUTO_START_TAXIMETER_1 = 109;
  private final int HANDLER_IDENTIFY_ADDRESS_ON_COORDS = 110;
  private final int HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP = 111;
  private final int HANDLER_CREATOR_TAXI_PHONE = 112;
  private final int HANDLER_DRIVER_BALANCE = 113;
  private final int HANDLER_AUTO_REG_BY_COORDS = 114;
  private final int HANDLER_MARKET_CREW_ID = 115;
  private final int HANDLER_CAN_REPLENISH_BALANCE_ONLINE = 116;
  private final int HANDLER_SEND_ALL_PAYMENTS = 117;
  private final int HANDLER_AUTO_START_TAXIMETER = 119;
  private final int HANDLER_PHONE_ACCESS = 120;
  private final int HANDLER_CANCEL_ORDER_REFUSE = 121;
  private final int HANDLER_CLIENT_NAME_ACCESS = 122;
  private final int HANDLER_TARIFF_ACCESS = 123;
  private final int HANDLER_CAMERA_ANGLES = 124;
  private final int HANDLER_INSPECTION_TASK = 125;
  private final int HANDLER_BANNED_APP_LIST = 126;
  private final int HANDLER_LONG_PRESS_REGISTER_ON_PARK = 127;
  private final int HANDLER_USE_ACCEPT_BUTTON = 128;
  private final int HANDLER_DRIVER_SOUNDS_PARAMS = 129;
  private final int HANDLER_CURRENCY_NAME = 131;
  private final int HANDLER_USE_RUSH_HOUR = 132;
  private final int HANDLER_A_GPS_SETTINGS = 133;
  private final int HANDLER_TARIFFS_VERSIONS = 134;
  private final int HANDLER_GET_TARIFF_INFO = 135;
  private final int HANDLER_CREW_BLOCKED_BY_NO_COORDS = 136;
  private final int HANDLER_MARKETS_2 = 137;
  private final int HANDLER_TAXIMETER_STATE = 138;
  private final int HANDLER_USE_MILES_AND_FEET = 139;
  private final int HANDLER_TAXOPHONE_ORDER_TIME_BLOCK = 140;
  private final int HANDLER_CHARSET_NAME = 141;
  private final int HANDLER_SHIFTS_FOR_SELECT = 142;
  private final int HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT = 143;
  private final int HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT = 144;
  private final int HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS = 145;
  private final int HANDLER_DRIVER_SOURCE_TIME = 146;
  private final int HANDLER_ZELLO_OPTIONS = 147;
  private final int HANDLER_AUTO_PAYMENT_STATUS = 148;
  private final int HANDLER_LAST_RECEIVED_PHOTO = 149;
  private final int HANDLER_SELL_PRIORITY_RULES = 150;
  private final int HANDLER_BUY_PRIORITY = 151;
  private final int HANDLER_DIST_DETERMINATION = 152;
  private final int HANDLER_RATING = 153;
  private final int HANDLER_TAXIMETER_EXTRA_INFO = 154;
  private final int HANDLER_ORDER_ROUTE_CALC = 155;
  private final int HANDLER_FIXED_SHIFTS = 156;
  private final int HANDLER_REFUSAL_REASONS = 157;
  private final int HANDLER_DECISION_TIME_FOR_ORDER = 158;
  private final int HANDLER_CLIENT_EMAIL = 159;

  /**
   * Each android.os.Handler delivers its messages on the thread whose Looper it is bound to; these
   * fields stay null until assigned.
   *
   * One-shot callback for an attempt to take an order. It is sent what 1 when another driver got
   * the order or the crew is on a break, and then dropped so it cannot fire twice.
   *
   * Используется в recvGetOrder для уведомления о том что заказ был получен
   */
  private Handler orderGetedHandler;
  /**
   * One-shot callback for HANDLER_ALARM, which signals that an alarm was delivered.
   */
  private Handler alarmDelivHandler;
  /**
   * One-shot callback for HANDLER_CLIENT_ABSENT. It receives an empty message 0 and is then
   * dropped.
   *
   * Handler passed to sendClientAbsent, kept after the request is queued.
   */
  private Handler clientAbsentHandler;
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
   * One-shot callback for parking registration. It fires on HANDLER_PARK_POSITION rather than on
   * HANDLER_PARKING_REGISTER, so the caller is notified only once the queue position is known.
   */
  private Handler regParkingHandler;
  /**
   * One-shot callback for a refusal by the driver. When it is set, HANDLER_ORDER_CANCEL_DRV
   * notifies it instead of closing the order view through Core.
   */
  private Handler orderRefuseHandler;
  private Handler priorOrderCancelDrvHandler;
  private Handler handlerDisconnectSound;

  /**
   * Static, so one reference is seen by every Network object.
   *
   * Service shared by every instance. The handler uses it for the city ranges, zones and
   * attributes stores, as the argument to Core.checkTaskOnShowActivity, DrvMessages and the
   * banned app list, and for the creator taxi phone.
   *
   * Static, so the service from the latest start call is shared by every instance; sendVersion
   * reads app_version from it, so start must run before sendVersion.
   *
   * Static, shared by every Network instance; sendDeviceId and recvProperties use it.
   */
  private static TMService tmService;

  /**
   * Volatile covers only the list reference; LinkedList itself is not synchronized, so threads
   * that add or remove items must coordinate their access some other way.
   *
   * Queue of outgoing messages, shared between callers of write and OutThread; it is cleared
   * whenever the connection is down or a write fails, so queued messages are discarded rather
   * than kept for a later connection.
   */
  private volatile LinkedList<OutMessage> outMessages;
  /**
   * Order object that HANDLER_ORDER_INCOMING and HANDLER_CUR_ORDER_WAS_CHANGED install with
   * Orders.setCurrentOrder. HANDLER_MARKET_CITY also checks it when the order held by Orders has
   * a different id. The handler never clears it, so it keeps the last order that was staged.
   *
   * Order last acted on through sendGetOrder or sendConfirmIncomingOrder; it is assigned after
   * the message is queued.
   *
   * Cleared by recvGetMarketOrderReqSent.
   *
   * May be null; outside PARKING_ORDERS the decoders then read past every record without storing
   * anything.
   *
   * Активный заказ
   *
   * Replaced only by recvResendChangedOrder, and only when the incoming id matches the order
   * held by Orders.
   */
  private OrderListItem currentOrder;
  /**
   * Staged message templates, stored with their version by HANDLER_MSG_TEMPLATES.
   */
  private ArrayList<String> msgTemplatesList;
  /**
   * Staged full tariff list, stored by HANDLER_TARIFFS together with the Bundle "version". It is
   * cleared only when a Bundle was present, so a message without one leaves the list waiting for
   * the next message.
   *
   * Rebuilt from scratch on every tariff message, so the previous list is discarded rather than
   * merged.
   */
  private ArrayList<Tariff> tariffsList;
  private String lastMinutesTemplatesStr;
  /**
   * login, carId and passHash default to 0 until set.
   *
   * sendAuth writes this and passHash as two ints after the 0x4 code byte.
   */
  private int login;
  /**
   * текущий номер автомобиля при подключении
   */
  private int carId;
  private int passHash;
  /**
   * Staged crew state list. HANDLER_CREW_STATES stores it with its version and clears it even
   * when no Bundle came with the message, so the list is then dropped without being stored.
   *
   * Replaced as a whole only after recvCrewStates has parsed every state, so a rejected message
   * leaves the old list in place.
   */
  private ArrayList<CrewState> crewStates;

  private ShiftList shiftsPlanList;
  private ShiftList shiftsHistList;
  /**
   * shiftsHistPage and shiftsHistPageCount both start at 0.
   */
  private int shiftsHistPage;
  private int shiftsHistPageCount;

  /**
   * Staged city list, stored as city ranges by HANDLER_CITY_RANGES and then cleared.
   */
  private ArrayList<City> citiesList;

  /**
   * A separate Handler from the ones listed above; it is null until assigned.
   */
  private Handler recvDataHandler;

  private OrdersHistoryList ordersHistoryList;
  /**
   * New orders staged for the announcement in HANDLER_SHOW_NEW_ORDER. They are passed to
   * Core.sayNewOrders together with the Bundle text and then cleared.
   */
  private ArrayList<ParkingOrder> newOrderList;

  /**
   * Список стоянок
   *
   * массив из паркингов
   */
  private ArrayList<ParkingItem> parkingList;

  /**
   * канкретные заказы для паркинга
   *
   * Consulted only in PARKING_ORDERS mode; ids for which it returns no item are skipped.
   *
   * Список заказов в очереди на стоянке
   */
  private OrderList parkingOrders;

  /**
   * Staged list of crews on one parking, paired with lastCrewsParkId.
   *
   * экипажи из парка
   *
   * Each entry pairs a crew id with a group id read from the park cars message.
   */
  private ArrayList<TMDriverClasses.CarListItem> parkingCrews;

  /**
   * Staged terminal accounts. HANDLER_TERM_ACCOUNTS puts them into the driver info held by the
   * taximeter data.
   */
  private ArrayList<TMDriverClasses.TermAccount> termAccounts;
  /**
   * Staged tariff shift list. HANDLER_TARIFF_SHIFTS stores it with its version and then sets it
   * to null, even when the message carries no Bundle. A later message with no freshly staged
   * list therefore changes nothing.
   */
  private ArrayList<TMDriverClasses.TariffShift> tariffShiftsList;
  /**
   * Staged complete market tariff list, handed to MarketsStorage by
   * HANDLER_MARKET_TARIFFS_EXTRA_INFO and then cleared.
   */
  private ArrayList<TaxiMarketTariffs> newFullMarketTariffsList;
  /**
   * Market list for case HANDLER_MARKETS. Unlike the other staged lists, it is cleared only when
   * the incoming version is -1. With any other version the same list stays in the field after it
   * is stored.
   */
  private ArrayList<Market> marketsList;
  /**
   * Город рынка
   *
   * City sent for one market order. Case HANDLER_MARKET_CITY copies it onto the order whose id
   * matches and always clears it afterwards, whether or not an order matched.
   */
  private City marketCity;

  private ArrayList<TMDriverClasses.Zone> zones;
  /**
   * Staged zone paths and zones. Cases HANDLER_NEW_ZONE_PATHS and HANDLER_NEW_ZONES each store
   * their list with the Bundle version in the zones store of tmService and then clear it.
   */
  private ArrayList<TMDriverClasses.ZonePath> zonePaths;
  /**
   * Array slots are filled in order, so an exception mid-message leaves the later slots null.
   */
  private OrderFilter[] orderFilters;

  /**
   * Staged sound list. Case HANDLER_SOUNDS_ONLY_VERSION passes it to
   * SoundStorage.checkSoundsList, which compares it with the sounds already known, and then clears
   * it.
   *
   * Filled only when a sounds message is a short list; in full-list mode it stays empty because
   * bodies go to files instead.
   */
  private ArrayList<SoundStorage.Sound> soundList;
  /**
   * Staged sound play rules, stored by case HANDLER_SOUND_PLAY_RULES. The version defaults to 0
   * when the Bundle lacks that key.
   */
  private ArrayList<SoundStorage.SoundPlayRule> soundPlayRuleList;

  /**
   * Staged client group access settings. Case HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS passes the
   * field to ServerSettings as it is, with no null check, and then clears it.
   */
  private ArrayList<ClientGroupsAccess> clientNameAccess;

  /**
   * Starts false, so any logic that depends on it sees the not-yet-set state first.
   */
  private boolean firstAutoStartShift = false;

  /**
   * Starts false for each new object; a fresh Network object does not inherit the value from an
   * earlier one.
   *
   * Gate for sendGPS and sendSpeedAndTime: while false, both return without sending anything.
   *
   * extraServerTimeReceived becomes true only after the server-time bundle has been dispatched;
   * useDelayPingStatistics comes from the statistics options message.
   */
  private boolean extraServerTimeReceived = false;

  /**
   * Defaults to 0.
   */
  private int curOrderShowDelay;

  /**
   * Время последнего приема сообщения от сервера
   *
   * Uptime in milliseconds of the last successful read; it is reset to 0 whenever the connection
   * state changes.
   *
   * Uptime in milliseconds of the last received data, compared against
   * SystemClock.uptimeMillis() by the ping handler; zero means nothing has been received, and
   * the timeout check is skipped.
   */
  private long lastIncomingDataTime;

  /**
   * Период отсутствия связи с сервером, после которого разрывается текущее соединение
   *
   * Also used as the connect timeout in ReadThread.
   *
   * время ожидания активности в сокете, перед дисконнектом, мс
   */
  private int socketDisconnectTimeout;

  /**
   * An int holding a time value, default 0, next to lastIncomingDataTime (a long) and
   * socketDisconnectTimeout.
   */
  private int disconectIncomingDataTime;

  /**
   * useDelayPingStatistics defaults to false and delayCounterPing to null.
   *
   * Counts pings between reports; DelayTimerHandler clears it after each report, so each report
   * covers one 60 s window.
   *
   * Round-trip delay statistics; sendStatistic reads its total average and count.
   */
  private DelayCounter delayCounterPing;
  /**
   * Turns on ping counting in sendPing and the per-minute report in DelayTimerHandler.
   */
  private boolean useDelayPingStatistics;

  /**
   * Defaults to false.
   *
   * Set by stop and cleared by start; none of the send methods here read it.
   *
   * While set, ReadThread makes no connection attempts and only polls every 300 ms.
   *
   * закрытие сокета извне (пропал интернет например)
   */
  private boolean isStopConnected = false;

  /**
   * Ид последней стоянки, на которую мы регистрировались
   *
   * Parking id of the last orders request; sendParkingOrdersReq records it only while the extra
   * protocol version is 99 or lower.
   */
  private int lastParkingReq = 0;

  /**
   * Последний идентификатор стоянки, на который мы получили сообщение со списком автомобилей
   *
   * Parking id that belongs to the staged parkingCrews list. HANDLER_PARKING_CREWS passes both
   * together to Core.setParkingCrews, so the two must be set as a pair.
   *
   * Parking id of the last crews-info request, set by sendParkInfoReq.
   */
  private int lastCrewsParkId;

  /**
   * Нужно ли делать паузу перед переподключением
   *
   * When set before a reconnect, adds up to twenty extra 500 ms waits (10 s) that end early once
   * the flag clears.
   */
  private boolean longReconnectPause = false;

  /**
   * Статус текущего обрабатываемого заказа
   */
  private byte curOrderState = 0;

  /**
   * Null until a MessageBox is assigned.
   *
   * Created lazily by the first cached or listener write; it keeps sent buffers or listeners
   * keyed by countMsgId.
   */
  private MessageBox mMessageBox;

  /**
   * Both ignore flags start false, so no incoming message of either kind is skipped until a flag
   * is set.
   *
   * Both flags are set to true by the order-finished and crew-on-break handlers.
   */
  private boolean ignoreNextOrderCancelDispMsg = false;
  private boolean ignoreNextOrderAnotherDriverMsg = false;

  /**
   * Буфер исходящих сообщений
   *
   * Scratch buffer used by writeOneByteCache to hand a single byte to the MessageBox.
   */
  private byte[] outBuffer;

  /**
   * Буфер входящих сообщений
   *
   * буфер
   *
   * Payload of the message being parsed; recvProperties also reuses it as a scratch buffer for
   * stream reads.
   *
   * Buffer which contains received data
   *
   * Входящий буфер сообщений
   *
   * Payload of the message being decoded; every recv method reads it from offset zero, and
   * checkSize measures lengths against its full length.
   */
  private byte[] inBuffer;

  /**
   * Null until assigned; a decoding step that uses this name needs it set first.
   *
   * Charset used by every writeString call here and by Utils.getStringLength in sendMessage.
   *
   * Charset for every string written or decoded here; it must match the server.
   *
   * Charset name passed to Utils.ByteaToString for every length-prefixed string field.
   *
   * Используемая кодировка при обработке входящих строк
   */
  private String charsetName;

  /**
   * Starts at 0 for each new object.
   *
   * Counter that sendMsgId sends as the payload of type 59.
   */
  private int countMsgId;

  /**
   * Static and initialized to true once per class load, so unlike the instance fields it keeps its
   * value when a new Network object is created.
   *
   * Static, so the saved-order upload in recvProperties runs once per process, not once per
   * instance.
   *
   * Static, so it is shared by all instances; writeCache sets it back to true whenever a message
   * is saved together with an OrderBox.
   */
  private static boolean firstConnected = true;

  /**
   * Null until assigned.
   *
   * Checked once per record: PARKING_ORDERS sends updates to parkingOrders, and any other value
   * sends them to currentOrder.
   *
   * Режим приема расширенной информации о заказах
   */
  private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;

  /**
   * Filled in place by recvFreeOrdersNotifyOptions, so it must be created before that message
   * arrives.
   */
  private TMDriverClasses.NotifyFreeOrdersOptions notifyFreeOrdersOptions;

  /**
   * An int array, null until assigned.
   *
   * Reset to null before reallocation, so a count rejected by checkedLength leaves it null
   * instead of holding the previous groups.
   */
  private int[] zonePathsGroupsId;

  /**
   * freePriorOrdersParking and ordersWOParkParking are ParkingItem fields held apart from
   * parkingList; both are null until assigned.
   *
   * Service parking for free preliminary orders; when the object exists, start gives it id -2, a
   * localized name and an empty order array.
   */
  private ParkingItem freePriorOrdersParking;

  /**
   * Service parking for orders without a parking; when the object exists, start gives it id -1,
   * a localized name and an empty order array.
   */
  private ParkingItem ordersWOParkParking;

    /**
     * Конструктор: задаёт значения по умолчанию и создаёт обработчики получаемых сообщений
     */
    public Network() {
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
        // encoding until another charset name is supplied; case HANDLER_CHARSET_NAME passes the
        // server's charset name to ServerSettings.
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
                                // case HANDLER_DECISION_TIME_FOR_ORDER.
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
                    case HANDLER_NEW_ZONE_PATHS:
                        if (msg.getData() != null && zonePaths != null) {
                            tmService.getZonesStorage().setZonePaths(msg.getData().getInt("version"), zonePaths);
                            zonePaths = null;
                        }
                        break;
                    // Release park and time arrive as one Serializable object; a null object
                    // changes nothing.
                    case HANDLER_DRIVER_RELEASE_PARK_AND_TIME:
                        if (msg.getData() != null) {
                            TMDriverClasses.DriverRelease driverRelease = (TMDriverClasses.DriverRelease) msg.getData().getSerializable("driverRelease");
                            if (driverRelease != null) {
                                Core.getDriverRelease().setParkIdAndTime(driverRelease.parkId, driverRelease.time);
                            }
                        }
                        break;
                    // Stores the offset between server time and local time, then the server time
                    // zone.
                    case HANDLER_EXRTA_SERVER_TIME:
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
                    case HANDLER_ATTRIBUTES:
                        if (msg.getData() != null) {
                            Attributes attributes = (Attributes) msg.getData().getSerializable("val1");
                            tmService.getAttributesStorage().setAttributes(attributes);
                        }
                        break;
                    // The staged market list is stored with its version. For example, version 3
                    // stores the list and keeps it in the field, while version -1 stores it and
                    // then clears the field.
                    case HANDLER_MARKETS:
                        if (msg.getData() != null) {
                            MarketsStorage.setMarkets(marketsList, msg.getData().getInt("version"));
                            if (msg.getData().getInt("version") == -1)
                                marketsList = null;
                        }
                        break;
                    // A driver alarm is shown only when the main activity exists; otherwise the
                    // alarm is dropped and not queued.
                    case HANDLER_DRIVER_ALARM:
                        if (msg.getData() != null && Core.getMainActivity() != null) {
                            Core.showDriverAlarm(msg.getData());
                        }
                        break;
                    // Defaults false for "dontShowParks" and false with -1 minutes for the fast
                    // order button when the keys are missing.
                    case HANDLER_DONT_SHOW_PARKS:
                        if (msg.getData() != null) {
                            ServerSettings.setDontShowParks(msg.getData().getBoolean("dontShowParks", false));
                        }
                        break;
                    case HANDLER_FAST_GET_ORDER_BUTTON:
                        if (msg.getData() != null) {
                            ServerSettings.setUseFastGetOrderButton(msg.getData().getBoolean("useFastGetOrderButton", false));
                            ServerSettings.setFastGetOrderButtonMinute(msg.getData().getByte("fastGetOrderButtonMinute", (byte) -1));
                        }
                        break;
                    // Both free order templates are passed as received, including null when a key
                    // is absent.
                    case HANDLER_TEMPLATE_FOR_FREE_ORDER:
                        if (msg.getData() != null) {
                            ServerSettings.setTemplateNormalOrder(msg.getData().getString("templateNormalOrder"));
                            ServerSettings.setTemplatePriorOrder(msg.getData().getString("templatePriorOrder"));
                        }
                        break;
                    case HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS:
                        ServerSettings.setClientGroupsAccess(clientNameAccess);
                        clientNameAccess = null;
                        break;
                    // Four settings for enabling the At place button: by time and by radius, each
                    // with a use flag. Missing keys give false and 0.
                    case HANDLER_AT_PLACE_BUTTON_SETTINGS:
                        if (msg.getData() != null) {
                            ServerSettings.setUseEnableButtonAtPlaceInTime(msg.getData().getBoolean("useEnableButtonAtPlaceInTime", false));
                            ServerSettings.setEnableButtonAtPlaceInTime(msg.getData().getInt("enableButtonAtPlaceInTime", 0));
                            ServerSettings.setUseEnableButtonAtPlaceInRadius(msg.getData().getBoolean("useEnableButtonAtPlaceInRadius", false));
                            ServerSettings.setEnableButtonAtPlaceInRadius(msg.getData().getInt("enableButtonAtPlaceInRadius", 0));
                        }
                        break;
                    // Rules for the sounds at taximeter start and finish, with -1 when a key is
                    // missing.
                    case HANDLER_TAXIMETER_SOUND_PLAY_RULES:
                        if (msg.getData() != null) {
                            getTaximeterData().setStartTaximeterSoundPlayRule(msg.getData().getInt("startSoundPlayRules", -1));
                            getTaximeterData().setFinishTaximeterSoundPlayRule(msg.getData().getInt("finishSoundPlayRules", -1));
                        }
                        break;
                    // Checks the staged sound list against stored sounds only when a Bundle is
                    // present.
                    case HANDLER_SOUNDS_ONLY_VERSION:
                        if (msg.getData() != null && soundList != null) {
                            SoundStorage.checkSoundsList(soundList);
                            soundList = null;
                        }
                        break;
                    // Stores the staged play rules with the version, which defaults to 0.
                    case HANDLER_SOUND_PLAY_RULES:
                        if (soundPlayRuleList != null && msg.getData() != null) {
                            SoundStorage.setSoundPlayRuleList(msg.getData().getInt("version", 0), soundPlayRuleList);
                            soundPlayRuleList = null;
                        }
                        break;
                    // Receipt of this message alone turns the start waiting state on; no Bundle
                    // value is read.
                    case HANDLER_USE_START_WAITING_ORDER_STATE:
                        ServerSettings.setUseStartWaitingOrderState(true);
                        break;
                    // The order id, 0 when missing, must match either the current order or the
                    // order in the taximeter data. The current order then gets needStartWaiting
                    // set to the server setting.
                    case HANDLER_START_WAITING:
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
                    case HANDLER_ORDER_FILTERS:

                        OrderFilterStorage.setAllowedOrderFilters(orderFilters);
                        orderFilters = null;
                        break;

                    // Receiving priority values turns priority use on. The static, dynamic, common
                    // and rating priorities each default to 0.
                    case HANDLER_PRIORITY:
                        if (msg.getData() != null) {
                            ServerSettings.setUsePriority(true);
                            PriorityManager.getInstance().setDriverPriority(msg.getData().getInt("staticPriority", 0),
                                    msg.getData().getInt("dynPriority", 0), msg.getData().getInt("commonPriority", 0),
                                    msg.getData().getInt("ratingPriority", 0));
                        }
                        break;
                    // Two separate flags control whether the priority and the state of other crews
                    // are shown; both default to false.
                    case HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE:
                        if (msg.getData() != null) {
                            ServerSettings.setShowOtherCrewsPriority(msg.getData().getBoolean("showOtherCrewsPriority", false));
                            ServerSettings.setShowOtherCrewsState(msg.getData().getBoolean("showOtherCrewsState", false));
                        }
                        break;
                    // The confirmed payment is removed from PaymentInfoStorage by its Bundle key.
                    case HANDLER_CONFIRM_PAYMENT:
                        if (msg.getData() != null)
                            PaymentInfoStorage.removePaymentInfo(msg.getData().getString("payment"));
                        break;
                    // The balance arrives here as a float under "balance". Case
                    // HANDLER_DRIVER_BALANCE sets the same value from a double under "val1".
                    case HANDLER_BALANCE:
                        if (msg.getData() != null)
                            Core.setDriverBalanceSum(msg.getData().getFloat("balance"));
                        break;
                    // The order type access byte defaults to 0 before parseOf. Automatic bill
                    // closing defaults to off with time -1.
                    case HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME:
                        if (msg.getData() != null) {
                            ServerSettings.setOrderTypeAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("orderTypeAccess", (byte) 0)));
                            ServerSettings.setAutoCloseBill(msg.getData().getBoolean("autoCloseBillEnabled", false),
                                    msg.getData().getInt("autoCloseBillTime", -1));
                        }
                        break;
                    // Stores the release address and coordinates as one route point.
                    case HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS:
                        if (msg.getData() != null) {
                            RoutePoint routePoint = (RoutePoint) msg.getData().getSerializable("routePoint");
                            Core.getDriverRelease().setRoutePoint(routePoint);
                        }
                        break;
                    // Stores the allowed distribution array and whether distribution may be turned
                    // off.
                    case HANDLER_DISTRIBS:
                        if (msg.getData() != null) {
                            DistribOrdersParamsStorage.setAllowedArray((DistribOrdersParam[]) msg.getData().getSerializable("distribs"));
                            DistribOrdersParamsStorage.canTurnOffDistrib = msg.getData().getBoolean("canTurnOffDistrib");
                        }
                        break;
                    // The release park flag, plus release minute templates sorted with
                    // Utils.sortInt, as in HANDLER_MINUTES_TEMPLATES.
                    case HANDLER_DRIVER_RELEASE_SETTINGS:
                        if (msg.getData() != null) {
                            ServerSettings.setUseDriverReleasePark(msg.getData().getBoolean("useDriverReleasePark", false));
                            ServerSettings.setDriverReleaseMinutesTemplates(Utils.sortInt(msg.getData().getIntArray("driverReleaseMinutesTemplates")));
                        }
                        break;
                    // These three cases store single values: permission to cancel an order in the
                    // queue, the balance limit block, and the queue rejection time in seconds.
                    case HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE:
                        if (msg.getData() != null)
                            ServerSettings.setAllowCancelOrderInQueue(msg.getData().getBoolean("allow"));
                        break;
                    case HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT:
                        if (msg.getData() != null)
                            Core.setCrewBlockedByBalanceLimit(msg.getData().getBoolean("blocked"));
                        break;
                    // A market order request was sent. A wait dialog is shown, and the local order
                    // state returns to None until the result arrives.
                    case HANDLER_GET_MARKET_ORDER_REQ_SENT:
                        Core.showWaitDialog(true);
                        getTaximeterData().setOrderState(Enums.OrderState.None);
                        break;
                    case HANDLER_REJECT_ORDER_IN_QUEUE_TIME:
                        if (msg.getData() != null)
                            ServerSettings.setRejectOrderInQueueTimeSec(msg.getData().getInt("value"));
                        break;
                    // A bad cast of the received collection is caught and logged, so one malformed
                    // market message does not stop the handler. Only its inner list is stored.
                    case HANDLER_MARKET_ZONES:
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
                    case HANDLER_MARKET_ZONES_PATHS_GROUPS:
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
                    case HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS:
                        if (msg.getData() != null) {
                            ServerSettings.setClientSmsStatusAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("val1", (byte) 4)));
                            ServerSettings.setClientCallBackStateAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getByte("val2", (byte) 4)));
                        }
                        break;
                    // Requests the default collections again when either version differs. For
                    // example, a server distribution version 7 against a local 6 triggers the
                    // request. A missing key gives -1 and also triggers it unless the local
                    // version is -1 too.
                    case HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION:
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
                    case HANDLER_DISTRIB_AND_FILTER_COLLECTION:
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
                    case HANDLER_CURRENT_CREW_SHIFT:
                        if (msg.getData() != null)
                            ShiftManager.setCurrentShift((Shift) msg.getData().getSerializable("val1"));
                        break;
                    case HANDLER_ALLOWED_SELECT_BORDER_TYPE:
                        if (msg.getData() != null)
                            ServerSettings.setAllowedSelectBorderType(msg.getData().getBoolean("val1", true));
                        break;
                    // Eight automatic taximeter start parameters for three triggers: general,
                    // after arrival, and after a stop. Each trigger has speed and time values.
                    // Missing keys fall back to 5 and 0 for the general trigger, and to false, 1
                    // and 0 for the other two.
                    case HANDLER_AUTO_START_TAXIMETER_1:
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
                    case HANDLER_IDENTIFY_ADDRESS_ON_COORDS:

                        if (msg.getData() != null) {
                            ServerSettings.setIdentifyAddressOnCoords(msg.getData().getBoolean("val1", false));
                            ServerSettings.setIdentifyAddressOnCoordsForBorder(msg.getData().getBoolean("val2", false));
                        }
                        break;
                    case HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP:

                        if (msg.getData() != null)
                            ServerSettings.setReplaceNotPaidByCallDisp(msg.getData().getBoolean("val1", false));

                        break;
                    // Stores the creator taxi phone in the taximeter data of tmService.
                    case HANDLER_CREATOR_TAXI_PHONE:

                        if (msg.getData() != null)
                            tmService.getTaximeterData().setCreatorTaxiPhone(msg.getData().getString("val1"));

                        break;
                    case HANDLER_DRIVER_BALANCE:

                        if (msg.getData() != null)
                            Core.setDriverBalanceSum(msg.getData().getDouble("val1"));
                        break;

                    case HANDLER_AUTO_REG_BY_COORDS:

                        if (msg.getData() != null)
                           ServerSettings.setUseAutoRegByCoords(msg.getData().getBoolean("val1", false));
                        break;

                    // Stores the market crew id as received, a string under "val1".
                    case HANDLER_MARKET_CREW_ID:

                        if (msg.getData() != null) //ID_BIRJI
                            Core.setMarketCrewId(msg.getData().getString("val1"));
                        break;

                    // When online balance top-up is allowed, the bank card list is requested at
                    // once so the cards are ready.
                    case HANDLER_CAN_REPLENISH_BALANCE_ONLINE:

                        if (msg.getData() != null) {
                            ServerSettings.setCanReplenishBalanceOnline(msg.getData().getBoolean("val1"));
                            if (ServerSettings.isCanReplenishBalanceOnline())
                                BankCardStorage.getInstance().requestBankCards();
                        }
                        break;

                    // Tells PaymentInfoStorage to send all stored payment info.
                    case HANDLER_SEND_ALL_PAYMENTS:

                        PaymentInfoStorage.sendAllPaymentInfo();
                        break;

                    case HANDLER_AUTO_START_TAXIMETER:

                        if (msg.getData() != null) {
                            getTaximeterData().setAutoStartTaximeter(msg.getData().getBoolean("val1"));
                        }
                        break;

                    // These access levels arrive as int values and are converted by
                    // Enums.CommonAccessEnum.parseOf.
                    case HANDLER_PHONE_ACCESS:

                        if (msg.getData() != null) {
                            ServerSettings.setPhoneAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("phoneAccess")));
                        }
                        break;

                    // Whether an order may be refused after it was confirmed.
                    case HANDLER_CANCEL_ORDER_REFUSE:

                        if (msg.getData() != null) {
                            Orders.setEnableRefuseAfterConfirm(msg.getData().getBoolean("val1"));
                        }

                        break;

                    case HANDLER_CLIENT_NAME_ACCESS:

                        if (msg.getData() != null) {
                            ServerSettings.setClientNameAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("val1")));
                        }
                        break;

                    case HANDLER_TARIFF_ACCESS:

                        if (msg.getData() != null) {
                            ServerSettings.setTariffAccess(Enums.CommonAccessEnum.parseOf(msg.getData().getInt("val1")));
                        }
                        break;

                    // The camera angle list and the inspection task are passed to PhotoStorage as
                    // the objects received.
                    case HANDLER_CAMERA_ANGLES:

                        if (msg.getData() != null) {
                            PhotoStorage.getInstance().setCameraAngleList((CameraAngleList) msg.getData().getSerializable("cameraAngleStorage"));
                        }
                        break;

                    case HANDLER_INSPECTION_TASK:
                        if (msg.getData() != null) {
                            PhotoExams data = (PhotoExams) msg.getData().getSerializable("data");
                            PhotoStorage.getInstance().setData(data);
                        }
                        break;

                    // The banned app list is stored together with tmService, which
                    // setBannedAppList takes as its first argument.
                    case HANDLER_BANNED_APP_LIST:
                        if (msg.getData() != null) {
                            ServerSettings.setBannedAppList(tmService, msg.getData().getStringArrayList("val1"));
                        }
                        break;

                    case HANDLER_LONG_PRESS_REGISTER_ON_PARK:
                        if (msg.getData() != null) {
                            ServerSettings.setLongPressRegisterOnPark(msg.getData().getBoolean("val1"));
                        }
                        break;

                    case HANDLER_USE_ACCEPT_BUTTON:
                        if (msg.getData() != null) {
                            ServerSettings.setUseAcceptButton(msg.getData().getBoolean("val1"));
                        }
                        break;

                    // Sound parameters and the currency name are passed to the shared
                    // SoundWrapper.
                    case HANDLER_DRIVER_SOUNDS_PARAMS:
                        if (msg.getData() != null) {
                            SoundWrapper.getInstance().setSoundsParams((SoundsParams) msg.getData().getSerializable("val1"));
                        }
                        break;

                    case HANDLER_CURRENCY_NAME:
                        if (msg.getData() != null) {
                            SoundWrapper.getInstance().setCurrencyName(msg.getData().getString("val1"));
                        }
                        break;

                    case HANDLER_USE_RUSH_HOUR:
                        if (msg.getData() != null) {
                            ServerSettings.setUseRushHour(msg.getData().getBoolean("val1"));
                        }
                        break;
                    // A-GPS use, for general location and for the taximeter, as two flags.
                    case HANDLER_A_GPS_SETTINGS:
                        if (msg.getData() != null) {
                            ServerSettings.setUseAGPS(msg.getData().getBoolean("val1"));
                            ServerSettings.setUseAGPSInTaximeter(msg.getData().getBoolean("val2"));
                        }
                        break;

                    // Compares the received tariff versions with stored tariffs; a null wrapper is
                    // skipped.
                    case HANDLER_TARIFFS_VERSIONS:
                        if (msg.getData() != null) {
                            PreservingClassTariffs data = (PreservingClassTariffs) msg.getData().getSerializable("val1");
                            if (data != null)
                                TariffStorage.checkTariffVersion(data.tariffsList);
                        }
                        break;
                    // Adds one received tariff to the stored list.
                    case HANDLER_GET_TARIFF_INFO: {
                        if (msg.getData() != null)
                            TariffStorage.addTariffInList((Tariff) msg.getData().getSerializable("val1"));
                    }
                    break;
                    case HANDLER_CREW_BLOCKED_BY_NO_COORDS: {
                        if (msg.getData() != null) {
                            Core.setCrewBlockedByNoCoords(msg.getData().getBoolean("blocked"));
                        }
                    }
                    break;
                    case HANDLER_MARKETS_2:
                        if (msg.getData() != null) {
                            ArrayList data = (ArrayList) msg.getData().getSerializable("val1");
                            MarketsStorage.setMarketCallbacks(data);
                        }
                        break;


                    // Sets whether the pay type is defined only for the order in the taximeter
                    // data whose id matches the message id, which defaults to 0.
                    case HANDLER_TAXIMETER_STATE:
                        if (msg.getData() != null) {
                            TaximeterData taximeterData = getTaximeterData();
                            int orderId = msg.getData().getInt("id", 0);

                            if (taximeterData != null && taximeterData.getOrderData().getId() == orderId)
                                taximeterData.setIsPayTypeDefinedTPOrder(msg.getData().getInt("status", 0));
                        }
                        break;
                    case HANDLER_USE_MILES_AND_FEET: {
                        if (msg.getData() != null)
                            ServerSettings.setUseMilesAndFeet(msg.getData().getBoolean("val1"));
                    }
                    break;
                    case HANDLER_TAXOPHONE_ORDER_TIME_BLOCK: {
                        if (msg.getData() != null)
                            ServerSettings.setTaxophoneOrderTimeBlock(msg.getData().getInt("time", 0));
                    }
                    break;
                    // Passes the server's charset name to ServerSettings.
                    case HANDLER_CHARSET_NAME:
                        if (msg.getData() != null)
                            ServerSettings.setCharsetName(msg.getData().getString("val1"));
                        break;
                    // Offers the received shifts for the driver to pick.
                    case HANDLER_SHIFTS_FOR_SELECT:
                        if (msg.getData() != null)
                            ShiftManager.selectShift((ShiftList) msg.getData().getSerializable("val1"));
                        break;

                    // Whether a short source address is shown and whether order details are hidden
                    // before the order is accepted.
                    case HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT:
                        if (msg.getData() != null)
                            ServerSettings.setUseShortSourceAddressBeforeAccept(msg.getData().getBoolean("val1"));
                        break;

                    case HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT:
                        if (msg.getData() != null)
                            ServerSettings.setForbidViewOrderDetailsBeforeAccept(msg.getData().getBoolean("val1"));
                        break;

                    // Delayed order accept options: a flag plus an int value.
                    case HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS:
                        if (msg.getData() != null)
                            ServerSettings.setDelayedOrderAcceptOptions(msg.getData().getBoolean("val1"), msg.getData().getInt("val2"));
                        break;

                    // The long value under "val1" is stored as the last order confirmation time.
                    case HANDLER_DRIVER_SOURCE_TIME:
                        if (msg.getData() != null) {
                            long val = msg.getData().getLong("val1");
                            Orders.setLastConfirmOrder(val);
                        }
                        break;

                    // The Zello host must be stored before sign-in, because sign-in follows
                    // immediately.
                    case HANDLER_ZELLO_OPTIONS:
                        if (msg.getData() != null) {
                            ServerSettings.setZelloHost(msg.getData().getString("val1"));
                            ZelloManager.getInstance().signInZello();
                        }

                        break;

                    // The auto payment status is applied only when the order id matches the
                    // taximeter order; other orders are ignored.
                    case HANDLER_AUTO_PAYMENT_STATUS:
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
                    case HANDLER_LAST_RECEIVED_PHOTO:
                        if (msg.getData() != null) {
                            String partGUID = msg.getData().getString("val1");
                            int photoCount = msg.getData().getInt("val2");
                            int partIndex = msg.getData().getInt("val3");
                            PhotoStorage.getInstance().setParts(partGUID, partIndex, photoCount);
                        }
                        break;

                    // The priority sell rules are stored, and the buy result byte is shown by
                    // PriorityManager.
                    case HANDLER_SELL_PRIORITY_RULES:
                        if (msg.getData() != null) {
                            Priorities prios = (Priorities) msg.getData().getSerializable("val1");
                            PriorityManager.getInstance().setSellPriorities(prios);
                        }
                        break;

                    case HANDLER_BUY_PRIORITY:
                        if (msg.getData() != null) {
                            byte result = msg.getData().getByte("val1");
                            PriorityManager.getInstance().showBuyResult(result);
                        }
                        break;

                    // Both keys must be present. The distance method and the OBDII period are
                    // stored first, then the OBD connection is checked against them.
                    case HANDLER_DIST_DETERMINATION:
                        if (msg.getData() != null && msg.getData().containsKey("val1") && msg.getData().containsKey("val2")) {
                            ServerSettings.setDistDetermination(msg.getData().getByte("val1"));
                            ServerSettings.setObdiiUpdatePeriod(msg.getData().getInt("val2"));
                            Core.checkConnectOBD();
                        }
                        break;

                    // Rating and taximeter extra info are applied only when "val1" is present.
                    case HANDLER_RATING:
                        if (msg.getData() != null && msg.getData().containsKey("val1"))
                            PriorityManager.getInstance().setRating(msg.getData().getFloat("val1"));
                        break;

                    case HANDLER_TAXIMETER_EXTRA_INFO:
                        if (msg.getData() != null && msg.getData().containsKey("val1"))
                            getTaximeterData().setTaximeterExtraInfo(msg.getData().getString("val1"));
                        break;

                    // The send time is recorded for every response, and the receive time only on
                    // success. The distances are applied only for the latest request id. For
                    // example, with last id 12, a response for 11 updates the times but not the
                    // route.
                    case HANDLER_ORDER_ROUTE_CALC:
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
                    case HANDLER_FIXED_SHIFTS:
                        if (msg.getData() != null && msg.getData().containsKey("list"))
                            ShiftManager.setPlanShifts((ShiftList) msg.getData().getSerializable("list"));
                        break;

                    // Stores the received refusal reasons in RefusalReasonManager.
                    case HANDLER_REFUSAL_REASONS:
                        if (msg.getData() != null) {
                            RefusalReasons list = (RefusalReasons) msg.getData().getSerializable("val1");
                            RefusalReasonManager.getInstance().setRefusalReasons(list);
                        }
                        break;

                    // The decision timeout for newer servers, as two int values; status 0 of
                    // HANDLER_ORDER_INCOMING skips its own timeout for them.
                    case HANDLER_DECISION_TIME_FOR_ORDER:
                        if (msg.getData() != null)
                            Orders.setTimeoutNewOrder(msg.getData().getInt("val1"), msg.getData().getInt("val2"));
                        break;

                    // Stores the client email in the taximeter data as received.
                    case HANDLER_CLIENT_EMAIL:
                        if (msg.getData() != null) {
                            String email = msg.getData().getString("val1");
                            getTaximeterData().setClientEmail(email);
                        }
                
                        break;
                }
            }
        };

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static Network getInstance() {
        if (instance == null) {
            synchronized (Network.class) {
                if (instance == null) {
                    instance = new Network();
                }
            }
        }
        return instance;
    }

    public Enums.NetworkStateEnum getConnectionServerState() {
        return networkState;
    }

    public boolean isConnectionServer() {
        return networkState == Enums.NetworkStateEnum.connected;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls with the same state neither
     * re-notify listeners nor schedule another sound.
     */
    private void setConnectionServerState(Enums.NetworkStateEnum newState) {
        if (networkState != newState) {
            lastIncomingDataTime = 0;

            networkState = newState;
            // The message code sent to the listener is the enum's number, not its ordinal name.
            Core.networkStateUpdateHandler.sendEmptyMessage(networkState.getNumber());


            // A negative delay setting turns the sound off, and zero posts it right away. A
            // setting of 5 seconds becomes 5000 ms before the message is queued.
            if (Preferences.getDisconnectSoundDelay() >= 0 && newState == Enums.NetworkStateEnum.disconected) {

                int delay = Preferences.getDisconnectSoundDelay() * 1000;

                handlerDisconnectSound.sendEmptyMessageDelayed(0, delay);

            }
        }
    }



    public void setLongReconnectPause(boolean useLongReconnectPause) {
        this.longReconnectPause = useLongReconnectPause;
    }

    public void setOrderGetedHandler(Handler orderGetedHandler) {
        this.orderGetedHandler = orderGetedHandler;
    }

    public void setPriorOrderCancelDrvHandler(Handler priorOrderCancelDrvHandler) {
        this.priorOrderCancelDrvHandler = priorOrderCancelDrvHandler;
    }

    public void setOrderRefuseHandler(Handler orderRefuseHandler) {
        this.orderRefuseHandler = orderRefuseHandler;
    }

    public void setParkingCrewsHandler(Handler parkingCrewsHandler) {
        this.parkingCrewsHandler = parkingCrewsHandler;
    }

    private void setDefautData() {
        ServerSettings.setUsePriority(false);
        Orders.clearRequestOrderParkId();
        Core.updateRefreshParkingHandler();
    }

    private TaximeterData getTaximeterData() {
        return tmService.getTaximeterData();
    }

    /**
     * Returns an unsigned value from 0 to 255. The end-of-stream value -1 is turned into an
     * IOException, which ends readThreadProc.
     */
    private int readOneByte() throws IOException {
        if (inputStream != null) {
            int b = inputStream.read();
            if (b == -1) {
                throw new IOException("readOneByte " + Core.getString(R.string.log_io_r1));
            }

            lastIncomingDataTime = SystemClock.uptimeMillis();

            return b;
        } else {
            throw new IOException("readOneByte " + tmService.getString(R.string.log_io_n));
        }
    }

    /**
     * Fills exactly length bytes, because a single InputStream.read may return fewer. The caller
     * must pass a buffer at least length bytes long. With length 0 the first read returns 0 and
     * the loop is skipped.
     */
    private void readBuffer(byte[] buffer, int length) throws IOException {
        if (inputStream != null) {
            int readed = inputStream.read(buffer, 0, length);
            if (readed == -1) {
                throw new IOException("readBuffer " + tmService.getString(R.string.log_io_r1));
            }
            lastIncomingDataTime = SystemClock.uptimeMillis();

            // keep reading until the whole buffer is filled
            readed = length - readed;
            while (readed > 0) {
                // The offset length - readed is the count already filled. For length 10 with a
                // first read of 4, readed is 6 and this call writes at offset 4 for up to 6 bytes.
                int addReaded = inputStream.read(buffer, length - readed, readed);
                if (addReaded == -1) {
                    throw new IOException(tmService.getString(R.string.log_io_r1));
                }
                lastIncomingDataTime = SystemClock.uptimeMillis();

                readed = readed - addReaded;
            }
        } else {
            throw new IOException("readBuffer " + tmService.getString(R.string.log_io_n));
        }
    }

    /**
     * Only stores the values; nothing here opens or changes a connection.
     */
    public void setConnectParams(String address, int port, int login, int passHash, int carid) {
        this.address = address;
        this.port = port;
        this.login = login;
        this.passHash = passHash;
        this.carId = carid;
    }

    // Reads message codes from the server and routes each one to its receive method
    // or to the data handler.
    private void readThreadProc() {
        // Each pass consumes one code byte, and the receive routines read their own payloads, so
        // the stream should be positioned at the next code when the switch finishes.
        try {
            do {
                int bufferByte = readOneByte();
                switch (bufferByte) {
                    // The type posted to recvDataHandler is not the wire code. Codes 0 and 5 both
                    // post 44, and wire code 18 posts 28, so a handler change must follow this
                    // mapping.
                    case 0:
                    case 5:
                        sendDataHandler(HANDLER_BAD_VERSION);
                        break;

                    case 1:
                        // The reply is counted against the ping statistics only when they are
                        // enabled, and otherwise it is dropped.
                        if (useDelayPingStatistics) {
                            delayCounterPing.confirmMsg(1);
                        }
                        break;

                    // These codes are consumed with no action, so the loop goes on to the next
                    // byte.
                    case 4:
                    case 21:
                    case 41:
                        break;

                    case 6:
                        recvParksList();
                        break;

                    case 8:
                        recvParkCars();
                        break;

                    case 9:
                        recvParkingRegister();
                        break;

                    case 10:
                        recvParkingOrders();
                        break;

                    case 11:
                        recvGetOrder();
                        break;

                    case 12:
                        sendDataHandler(HANDLER_ORDER_CANCEL_DRV);
                        break;

                    case 13:
                        recvOrderAccepted();
                        break;

                    case 14:
                        sendDataHandler(HANDLER_ORDER_TERMINATE);
                        break;

                    case 15:
                        recvMessage();
                        break;

                    case 16:
                        sendDataHandler(HANDLER_ONLINE);
                        break;

                    case 17:
                        sendDataHandler(HANDLER_OFFLINE);
                        break;

                    case 18:
                        sendDataHandler(HANDLER_MESSAGE_DELIV);
                        break;

                    case 19:
                        recvOrderCancelDisp();
                        break;

                    case 20:
                        recvIncomingOrder();
                        break;

                    case 22:
                        recvParkPosition();
                        break;

                    case 24:
                        sendDataHandler(HANDLER_MSG_PRE_GET);
                        break;

                    case 25:
                        recvBalance();
                        break;

                    case 26:
                        sendDataHandler(HANDLER_ALARM);
                        break;

                    case 27:
                        recvProperties();
                        break;

                    case 28:
                        sendDataHandler(HANDLER_ATPLACE);
                        break;

                    case 29:
                        sendDataHandler(HANDLER_INSIDE);
                        break;

                    case 30:
                        sendDataHandler(HANDLER_AUTH_COLLISION);
                        break;

                    case 32:
                        sendDataHandler(HANDLER_CLIENT_ABSENT);
                        break;

                    case 33:
                        sendDataHandler(HANDLER_CONNECTIONS_OVERFLOW);
                        break;

                    case 34:
                        recvOrderAnotherDriver();
                        break;

                    case 35:
                        recvOrderTariffs();
                        break;

                    case 36:
                        recvOldCityRanges();
                        break;

                    case 39:
                        recvOrderRoute();
                        break;

                    case 42:
                        recvRushHour();
                        break;

                    case 43:
                        recvUniMessage();
                        break;

                    case 44:
                        sendDataHandler(HANDLER_NO_ORDER_AFTER_AUTH);
                        break;

                    // An unknown code carries no length, so its payload cannot be skipped; it is
                    // logged and disconnect is called.
                    default:
                        Logger.error("readThreadProc unknown message: " + bufferByte);
                        disconnect();
                        break;
                }
            } while (true);
        } catch (IOException e) {
            Logger.error(e);
            e.printStackTrace();
            disconnect();
        }
    }


    /**
     * Shorthand for a message that carries only its type.
     */
    private void sendDataHandler(int type) {
        sendDataHandler(type, null);
    }

    private void sendDataHandler(int type, Bundle data) {
        // Message.obtain takes a pooled message aimed at recvDataHandler. The message is then
        // processed on that handler's own thread, not on the read thread.
        Message msg = Message.obtain(recvDataHandler, type);
        // A bundle is attached only when one is given, so a null data argument leaves the
        // message's data unset.
        if (data != null) {
            msg.setData(data);
        }
        recvDataHandler.sendMessage(msg);
    }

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
                sendDataHandler(HANDLER_PROTO_VERSION, bundle);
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
                sendDataHandler(HANDLER_PHONE_ACCESS, bundle);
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
                sendDataHandler(HANDLER_AUTH_ERROR, bundle);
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
                sendDataHandler(HANDLER_CLIENT_NAME_ACCESS, bundle2);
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
                sendDataHandler(HANDLER_CANCEL_ORDER_REFUSE, bundle);
                break;
            }
            case 61:
                recvOrderExtraInfoList7();
                break;
            case 62:
                sendDataHandler(HANDLER_MY_PRIOR_ORDERS_UPDATED);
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
                sendDataHandler(HANDLER_TARIFF_ACCESS, bundle);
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
                sendDataHandler(HANDLER_USE_START_WAITING_ORDER_STATE);
                break;
            case 122: {
                int orderId = Utils.ByteaToInt(inBuffer, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("orderId", orderId);
                sendDataHandler(HANDLER_START_WAITING, bundle);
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
                sendDataHandler(HANDLER_REJECT_ORDER_IN_QUEUE_TIME, bundle);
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
                sendDataHandler(HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS, bundle);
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
                sendDataHandler(HANDLER_ALLOWED_SELECT_BORDER_TYPE, bundle);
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
                sendDataHandler(HANDLER_IDENTIFY_ADDRESS_ON_COORDS, bundle);
                break;
            }
            case 171: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP, bundle);
                break;
            }
            case 172:
                recvCreatorTaxiPhone();
                break;
            case 173: {
                Bundle bundle = new Bundle();
                bundle.putDouble("val1", Utils.ByteaToFloat(inBuffer, 0));
                sendDataHandler(HANDLER_DRIVER_BALANCE, bundle);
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
                sendDataHandler(HANDLER_AUTO_REG_BY_COORDS, bundle);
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
                sendDataHandler(HANDLER_LONG_PRESS_REGISTER_ON_PARK, bundle);
                break;
            }
            case 185: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("val1", inBuffer[0] == 1);
                sendDataHandler(HANDLER_USE_ACCEPT_BUTTON, bundle);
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
                sendDataHandler(HANDLER_USE_RUSH_HOUR, bundle);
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
                sendDataHandler(HANDLER_A_GPS_SETTINGS, bundle);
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
                sendDataHandler(HANDLER_USE_MILES_AND_FEET, bundle);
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

    /**
     * Self-rescheduling ping loop bound to the Looper of the thread that created it in start. Each
     * tick pings when connected, checks the incoming-data timeout, resets the timer and reposts
     * itself 3 s later.
     */
    private class SendPingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isConnectionServer()) {
                Network.getInstance().sendPing();

                // Time since the last incoming data, in uptime milliseconds. A
                // lastIncomingDataTime of zero means nothing has arrived yet, so no timeout
                // applies. Example: last data at 10000 ms and now 25000 ms gives 15000, which
                // disconnects only if socketDisconnectTimeout is below 15000.
                long timeoutHost = SystemClock.uptimeMillis() - lastIncomingDataTime;
                if (lastIncomingDataTime != 0 && timeoutHost > socketDisconnectTimeout) {
                    disconnect();
                    Logger.error(new TimeoutException("Disconnect: socket timeout " + timeoutHost));
                }
            }

            resetTimer();

            // Removing pending ticks before reposting keeps exactly one tick scheduled, so extra
            // messages sent to this handler cannot multiply the loop.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Minute loop that sends statistic 1 only when counting is on and at least one ping was
     * counted. It then clears the counters, so the next report starts from zero.
     */
    private class DelayTimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (useDelayPingStatistics && delayCounterPing.getTotalCount() > 0) {
                Network.getInstance().sendStatistic(1);
                delayCounterPing.clearCounters();
            }

            removeMessages(0);
            sendEmptyMessageDelayed(0, 60000);
        }
    }

    /**
     * Single consumer of outMessages: it writes messages in queue order, one at a time, straight
     * to outputStream.
     */
    private class OutThread extends Thread implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    // While there is no stream or no server connection, the queue is discarded
                    // every 500 ms. Messages queued while offline are therefore dropped rather
                    // than sent after reconnecting.
                    if (outputStream == null || !isConnectionServer()) {
                        outMessages.clear();
                        sleep(500);
                        continue;
                    } else if (outMessages.isEmpty()) {
                        sleep(100);
                        continue;
                    }

                    // The head is removed only after the write returns. If writing throws, the
                    // catch logs the error and clears the whole queue, including that message.
                    writeOutMessage(outMessages.getFirst());
                    outMessages.removeFirst();
                } catch (Exception e) {
                    Logger.error(e);
                    outMessages.clear();
                }
            }
        }

        /**
         * Interrupts are swallowed, so the loop keeps running after one.
         */
        private void sleep(int millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ignored) {

            }
        }

        private void writeOutMessage(OutMessage outMessage) throws IOException {
            outputStream.write(outMessage.getBuffer(), 0, outMessage.getSize());
        }
    }


    /**
     * Stores the service and clears the stop flag on every call. It creates the threads, handlers
     * and service parkings only when Core reports a second start, then clears that flag so later
     * calls start no duplicates. The handlers are built here, so they run on the calling thread's
     * Looper, which that thread must have.
     */
    public void start(TMService service) {
        tmService = service;
        Preferences.connect();
        isStopConnected = false;

        if (Core.getSecondStart()) {
            Core.setSecondStart(false);

            Thread thread = new ReadThread();
            thread.setName("networkInThread");
            thread.start();

            Thread thread2 = new OutThread();
            thread2.setName("networkOutThread");
            thread2.start();

            SendPingHandler handler = new SendPingHandler();
            // First ping after 5 s; SendPingHandler then repeats every 3 s.
            handler.sendEmptyMessageDelayed(0, 5000);

            DelayTimerHandler delayTimerHandler = new DelayTimerHandler();
            // First statistics report after 60 s, then every 60 s.
            delayTimerHandler.sendEmptyMessageDelayed(0, 60000);

            // служебные стоянки: заказы без стоянки и свободные предварительные
            if (ordersWOParkParking != null) {
                ordersWOParkParking.id = -1;
                ordersWOParkParking.name = Core.getString(R.string.s_no_parks);
                ordersWOParkParking.orders = new ParkingOrder[0];
            }
            if (freePriorOrdersParking != null) {
                freePriorOrdersParking.id = -2;
                freePriorOrdersParking.name = Core.getString(R.string.s_free_prior);
                freePriorOrdersParking.orders = new ParkingOrder[0];
            }
        }
    }

    public void stop() {
        isStopConnected = true;
    }

    /**
     * shutdownInput makes reads on the socket see end of stream. Any exception, such as a missing
     * socket, is ignored, and recvCacheListener still runs.
     */
    public void disconnect() {
        Logger.debug("disconnect");
        try {
            tcp.shutdownInput();
        } catch (Exception e) {

        }
        recvCacheListener();
    }

    /**
     * Grows inBuffer and keeps its existing bytes; it never shrinks. Example: a 1024-byte buffer
     * asked for 4096 becomes a new 4096-byte array with the first 1024 bytes copied, while a
     * request for 512 leaves it unchanged.
     */
    private void adjustInBuffer(int bufferSize) {
        if (inBuffer.length < bufferSize) {
            byte[] bufferCopy = new byte[bufferSize];
            System.arraycopy(inBuffer, 0, bufferCopy, 0, inBuffer.length);
            inBuffer = bufferCopy;
        }
    }

    /**
     * The ping is counted before writing, so a failed write still counts. All exceptions are
     * ignored, so the ping timer keeps running.
     */
    private void sendPing() {
        try {
            if (useDelayPingStatistics && delayCounterPing != null) {
                delayCounterPing.addMsg(1);
            }
            writeOneByte((byte) 1);
        } catch (Exception ignored) {
        }
    }


    /**
     * Replays stored order boxes whose message id OrderStorage does not already know. A border
     * order is sent as a start followed by its termination; any other order is sent as a
     * termination only. A null or empty list sends nothing.
     */
    private void sendSavedOrders() {
        ArrayList<OrderBox> borderOrderBoxes;

        borderOrderBoxes = OrderStorage.getInstance().loadOrderBoxes();
        if (borderOrderBoxes != null && borderOrderBoxes.size() > 0) {
            for (int cnt = 0; cnt < borderOrderBoxes.size(); cnt++) {

                if (!OrderStorage.getInstance().msgIdExists(borderOrderBoxes.get(cnt).getOrderMsgId())) {
                    if (borderOrderBoxes.get(cnt).isBorder()) {
                        getInstance().sendStartBorderOrder(borderOrderBoxes.get(cnt).getBorderTariffType(),
                                borderOrderBoxes.get(cnt).getTariffId(), borderOrderBoxes.get(cnt).getStartTime());
                        getInstance().sendTerminateBorder(borderOrderBoxes.get(cnt));
                    } else {
                        getInstance().sendTerminateOrder(borderOrderBoxes.get(cnt));
                    }
                }
            }
        }
    }

    private void sendMsgId() {
        OutMessage m = new OutMessage((short) 59, 4);
        m.writeInt(countMsgId);

        write(m);
    }

    /**
     * Seven bytes: code 0, bytes 3 and 0, then the app_version string converted to an int by
     * Utils.stringVersionToHex.
     */
    private void sendVersion() {
        String tmv = tmService.getString(R.string.app_version);
        OutMessage m = new OutMessage(7);
        m.writeByte((byte) 0);
        m.writeByte((byte) 3);
        m.writeByte((byte) 0);
        m.writeInt(Utils.stringVersionToHex(tmv));

        write(m);
    }

    /**
     * Three bytes: code 5 followed by the short 768.
     */
    private void sendProtoVersion() {
        OutMessage m = new OutMessage(3);
        m.writeByte((byte) 5);
        m.writeShort((short) 768);

        write(m);
    }

    /**
     * Type 1 whose 4-byte payload is the extra protocol number 173.
     */
    private void sendExtraProtoVersion() {
        OutMessage m = new OutMessage((short) 1, 4);

        m.writeInt(173);

        write(m);
    }

    /**
     * When carId is non-zero, a type 72 message carrying it is queued ahead of the credentials; a
     * zero carId sends the credentials only.
     */
    private void sendAuth() {
        if (carId != 0) {
            OutMessage m = new OutMessage((short) 72, 4);
            m.writeInt(carId);
            write(m);
        }

        // Nine bytes: code 0x4, login, passHash.
        OutMessage out = new OutMessage(9);
        out.writeByte((byte) 0x4);
        out.writeInt(login);
        out.writeInt(passHash);

        write(out);
    }

    /**
     * These dictionary requests carry only a type and an empty payload.
     */
    private void sendMarketsReq() {
        writeCache(new OutMessage((short) 106, 0));
    }

    private void sendMarketTariffsReq() {
        writeCache(new OutMessage((short) 89, 0));
    }

    private void sendZonesReq() {
        writeCache(new OutMessage((short) 91, 0));
    }

    private void sendZonePathsReq() {
        writeCache(new OutMessage((short) 92, 0));
    }

    private void sendOrderParamsReq() {
        writeCache(new OutMessage((short) 101, 0));
    }

    private void sendCrewStatesReq() {
        write(new OutMessage((short) 30, 0));
    }

    public void sendGetOrderInQueue(int orderID) {
        OutMessage m = new OutMessage((short) 86, 4);
        m.writeInt(orderID);
        writeCache(m);
    }

    public void sendBalanceReq() {
        writeOneByteCache((byte) 0x19);
    }

    public void sendParkingRegister(int parkID) {
        // The one-argument OutMessage size equals the bytes written: one code byte plus a 4-byte
        // int gives 5. The stored parking position is reset to -1 before the request is queued.
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0x9);
        m.writeInt(parkID);
        Core.getInstance().myParkingPosition = -1;
        writeCache(m);
    }

    public void sendParkInfoReq(int parkID) {
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0x8);
        m.writeInt(parkID);
        lastCrewsParkId = parkID;
        writeCache(m);
    }

    public void sendParkingOrdersReq(int parkID) {
        OutMessage m = new OutMessage(5);
        m.writeByte((byte) 0xa);
        m.writeInt(parkID);
        // lastParkingReq is recorded only for extra protocol 99 or lower, and this request goes
        // through write rather than writeCache.
        if (ServerSettings.getExtraProtoVersion() <= 99) {
            lastParkingReq = parkID;
        }
        write(m);
    }

    public void sendSetCrewState(int stateId) {
        OutMessage m = new OutMessage((short) 31, 4);
        m.writeInt(stateId);
        writeCache(m);
    }

    public void sendGetOrder(OrderListItem order, byte action) {
        // Six bytes: code 0x0b, order id, action byte.
        OutMessage out = new OutMessage(6);
        out.writeByte((byte) 0x0b);
        out.writeInt(order.id);
        out.writeByte(action);

        writeCache(out);
        currentOrder = order;
    }

    public void sendGetPreOrder(int orderId) {
        OutMessage out = new OutMessage(5);
        out.writeByte((byte) 0x18);
        out.writeInt(orderId);
        writeCache(out);
        ignoreNextOrderAnotherDriverMsg = true;
    }

    public void sendConfirmIncomingOrder(OrderListItem order, byte action) {
        // Same six bytes as sendGetOrder, but the action byte comes before the order id.
        OutMessage out = new OutMessage(6);
        out.writeByte((byte) 0x15);
        out.writeByte(action);
        out.writeInt(order.id);
        writeCache(out);
        currentOrder = order;
    }

    // нажатие на кнопку "На месте"
    public void sendAtPlace() {
        writeOneByteCache((byte) 0x1c);
    }

    // отмена заказа водителем

    public void sendCancelOrder(boolean uniMsg, int reasonID, int resultReasonID, String resultReasonText) {
        // byteCount  - общее кол - во байт в сообщении
        // idDataSize - кол - во байт данных причины отмены
        int byteCount = 0, idDataSize = 0;
        // байты причины отмены
        if ((resultReasonID > 0)) {
            // размер хранения
            idDataSize = (!resultReasonText.equals("")) ? 4 + 4 + resultReasonText.length() : 4;
            // добав размер заголовка uniMsg
            byteCount = 7 + idDataSize;
        }

        // ID msg
        if (uniMsg) {
            byteCount += 11;
        } else {
            byteCount += 5;
        }

        // The size is summed before writing. The optional reason block costs a 7-byte head plus
        // its data: 4 for the id, plus 4 and the text length when text is present. The cancel part
        // costs 11 as a head plus int, or 5 as a code byte plus int. Example: resultReasonID 5,
        // text "abc" and uniMsg true give idDataSize 11 and byteCount 18 + 11 = 29. When
        // resultReasonID is above zero, resultReasonText must be non-null, because it is compared
        // with "".
        OutMessage out = new OutMessage(byteCount);

        // The reason block, type 235, comes before the cancellation itself in the same buffer.
        if ((resultReasonID > 0)) {

            out.prepareUniMsgHead((short) 235, idDataSize);
            out.writeInt(resultReasonID);
            if (!resultReasonText.equals("")) {
                out.writeInt(resultReasonText.length());
                out.writeString(resultReasonText, charsetName);
            }
        }

        // другой тип сообщения
        if (uniMsg) {
            out.prepareUniMsgHead((short) 43, 4);
        } else {
            out.writeByte((byte) 0xc);
        }
        out.writeInt(reasonID);
        writeCache(out);
    }

    // нажатие на кнопку "Клиент отсутствует"
    public void sendClientAbsent(Handler h) {
        // The handler is stored after the one-byte request is queued.
        writeOneByteCache((byte) 0x20);
        clientAbsentHandler = h;
    }

    // нажатие на кнопку "В салоне"
    public void sendInside() {
        writeOneByteCache((byte) 0x1d);
    }

    // отправка состояния счетчика
    public void sendTaximeterState(TaximeterState state) {
        // Type 9 with one byte: 1 while the taximeter is started, 0 otherwise.
        OutMessage out = new OutMessage((short) 9, 1);
        out.writeByte((state.isStarted()) ? (byte) 1 : (byte) 0);
        writeCache(out);
    }

    /**
     * The address is sent first when identification by coordinates is on. From extra protocol 91,
     * each payment goes as a separate message; otherwise sendCashlessPayment writes the payments
     * into out. out starts empty and is then sized and filled with several blocks in one buffer.
     */
    public void sendTerminateOrder(OrderBox orderBox) {

        if (ServerSettings.isIdentifyAddressOnCoords()) {
            sendOrderAddress(orderBox);
        }

        OutMessage out = new OutMessage(0);
        if (ServerSettings.getExtraProtoVersion() >= 91) {
            for (PaymentInfo paymentInfo : orderBox.getCashlessPayment()) {
                sendPaymentInfo(orderBox.getOrderId(), paymentInfo);
            }
        } else {
            sendCashlessPayment(out, orderBox.getOrderId(), orderBox.getCashlessPayment());
        }

        // для расширенной информации
        int tmpShort1 = 82, tmpShort2 = 55;

        // Capacity estimate: 82 fixed bytes, plus 15 and the log length when a log exists, plus
        // 55, 15 and the bill-extra length. Example: a 100-character log and a 20-character bill
        // extra give 197 + 90 = 287.
        if (orderBox.getTaximeterLog().length() > 0) {
            tmpShort1 += 15 + orderBox.getTaximeterLog().length();
        }

        tmpShort2 += 15 + orderBox.getOrderBillExtra().length();

        out.adjustOutBuffer(tmpShort1 + tmpShort2);

        out.prepareUniMsgHead((short) 109, 4 * 6);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat(orderBox.getCashSum());
        out.writeFloat(orderBox.getCashlessSum());
        out.writeFloat(orderBox.getBonusSum());
        out.writeFloat(orderBox.getBankCardSum());
        out.writeFloat(orderBox.getSum());

        out.prepareUniMsgHead((short) 238, 4 * 2);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat(orderBox.getCostForDriver());

        // тариф
        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(orderBox.getTariffId());

        // время окончания
        out.prepareUniMsgHead((short) 103, 4 * 2);
        // Start time 0, then the finish time in Unix seconds.
        out.writeInt(0);
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getFinishTime())));

        // завершение заказа
        out.writeByte((byte) 14);

        // Completion record after code 14: the total sum, or -1 when only the operator sum is
        // used, then a success byte and the order id.
        if (orderBox.getUseOnlyOperSum()) {
            out.writeFloat(-1f);
        } else {
            out.writeFloat(orderBox.getTotalSum());
        }

        out.writeByte((byte) (orderBox.getOrderSuccess() ? 1 : 0));
        out.writeInt(orderBox.getOrderId());

        // The log block, type 216, is written only for a non-empty log, matching the size
        // estimate. The bill-extra block, type 65, is written even when empty.
        if (orderBox.getTaximeterLog().length() > 0) {
            // лог таксометра
            out.prepareUniMsgHead((short) 216, 4 * 2 + orderBox.getTaximeterLog().length());
            out.writeInt(orderBox.getOrderId());
            out.writeInt(orderBox.getTaximeterLog().length());
            out.writeString(orderBox.getTaximeterLog(), charsetName);
        }

        out.prepareUniMsgHead((short) 65, 4 * 2 + orderBox.getOrderBillExtra().length());
        out.writeInt(orderBox.getOrderId());
        out.writeInt(orderBox.getOrderBillExtra().length());
        out.writeString(orderBox.getOrderBillExtra(), charsetName);

        // данные о поездке
        out.prepareUniMsgHead((short) 6, (3 * 16));
        // Trip block of 48 bytes: order id, distance, five zero floats, trip time and four zero
        // ints (4+4+20+4+16).
        out.writeInt(orderBox.getOrderId());
        out.writeFloat((float) orderBox.getOrderTripDistance()); // общая дистанция

        for (int cnt = 0; cnt < 5; cnt++) {
            out.writeFloat(0f);
        }

        out.writeInt((int) orderBox.getOrderTripTime()); // общее время

        for (int cnt = 0; cnt < 4; cnt++) {
            out.writeInt(0);
        }
        writeCache(out, orderBox);
    }

    // -=При старте бордюрного заказа=-
    public void sendStartBorderOrder(final int borderTariffType, final int tariffLocalId,
                                     final long startTime) {

        // 36 bytes in all. The two typed blocks take 7+8 and 7+4, which is 26. Code 41, flag 0,
        // tariff type and a zero float take 10. The time block holds the start time and then 0;
        // sendTerminateBorder sends flag 1.
        OutMessage out = new OutMessage(36);

        out.prepareUniMsgHead((short) 103, 4 * 2);
        out.writeInt((int) Utils.date2UnixTime(new Date(startTime)));
        out.writeInt(0);

        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(tariffLocalId);

        // настройки заказа
        out.writeByte((byte) 41);
        out.writeByte((byte) 0x00);
        out.writeInt(borderTariffType);

        out.writeFloat(0f);
        writeCache(out);
    }

    // -=При окончании работы бордюрного счётчика=-
    public void sendTerminateBorder(OrderBox orderBox) {
        // Mirrors sendTerminateOrder, but the payment, log, bill-extra and trip blocks use -1 in
        // place of an order id. It also adds a type 17 success block, so its base estimate is 90,
        // which is 8 more than 82 and matches that 7+1-byte block.
        if (ServerSettings.isIdentifyAddressOnCoordsForBorder()) {
            sendOrderAddress(orderBox);
        }

        OutMessage out = new OutMessage(0);
        if (ServerSettings.getExtraProtoVersion() >= 91) {
            for (PaymentInfo paymentInfo : orderBox.getCashlessPayment()) {
                sendPaymentInfo(-1, paymentInfo);
            }
        } else {
            sendCashlessPayment(out, -1, orderBox.getCashlessPayment());
        }

        // для расширенной информации
        int tmpShort1 = 90, tmpShort2 = 55;

        if (orderBox.getTaximeterLog().length() > 0) {
            tmpShort1 += 15 + orderBox.getTaximeterLog().length();
        }

        tmpShort2 += 15 + orderBox.getOrderBillExtra().length();
        out.adjustOutBuffer(tmpShort1 + tmpShort2);

        out.prepareUniMsgHead((short) 109, 4 * 6);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat(orderBox.getCashSum());
        out.writeFloat(orderBox.getCashlessSum());
        out.writeFloat(orderBox.getBonusSum());
        out.writeFloat(orderBox.getBankCardSum());
        out.writeFloat(orderBox.getSum());

        out.prepareUniMsgHead((short) 238, 4 * 2);
        out.writeInt(orderBox.getOrderId());
        out.writeFloat(orderBox.getCostForDriver());

        // тариф
        out.prepareUniMsgHead((short) 136, 4);
        out.writeInt(orderBox.getTariffId());

        //общие данные
        out.prepareUniMsgHead((short) 17, 1);
        out.writeByte((byte) (orderBox.getOrderSuccess() ? 1 : 0));

        // время начала и окончания
        out.prepareUniMsgHead((short) 103, 4 * 2);
        // Both the start and the finish time are sent, as Unix seconds.
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getStartTime())));
        out.writeInt((int) Utils.date2UnixTime(new Date(orderBox.getFinishTime())));

        // настройки заказа
        out.writeByte((byte) 41);
        // Flag 1 ends the border counter and pairs with flag 0 in sendStartBorderOrder; the border
        // tariff type and total sum follow.
        out.writeByte((byte) 0x01);
        out.writeInt(orderBox.getBorderTariffType());
        out.writeFloat(orderBox.getTotalSum());

        if (orderBox.getTaximeterLog().length() > 0) {
            // лог таксометра
            out.prepareUniMsgHead((short) 216, 4 * 2 + orderBox.getTaximeterLog().length());
            out.writeInt(-1);
            out.writeInt(orderBox.getTaximeterLog().length());
            out.writeString(orderBox.getTaximeterLog(), charsetName);
        }

        out.prepareUniMsgHead((short) 65, 4 * 2 + orderBox.getOrderBillExtra().length());
        out.writeInt(-1);
        out.writeInt(orderBox.getOrderBillExtra().length());
        out.writeString(orderBox.getOrderBillExtra(), charsetName);

        // данные о поездке
        out.prepareUniMsgHead((short) 6, (3 * 16));
        out.writeInt(-1); // у бордюрного заказа нет ID
        out.writeFloat((float) orderBox.getOrderTripDistance());

        for (int cnt = 0; cnt < 5; cnt++) {
            out.writeFloat(0f);
        }

        out.writeInt((int) orderBox.getOrderTripTime());

        for (int cnt = 0; cnt < 4; cnt++) {
            out.writeInt(0);
        }
        writeCache(out, orderBox);
    }

    // отправка на сервер адресов заказа

    private void sendOrderAddress(OrderBox orderBox) {
        // Payload: A and B each as name length, name, and lat and lon floats; then the stop count,
        // and for each stop its name length, name, lat, lon and time in Unix seconds. The size
        // grows with every name length, and all points and names must be non-null.
        RoutePoint tmpRP;

        int valueDataSize = 4;
        RoutePoint myptA = orderBox.getSource(), myptB = orderBox.getDestination();
        RoutePoints myPostRP = orderBox.getStops();

        for (int cnt = 0; cnt < myPostRP.size(); cnt++) {
            tmpRP = myPostRP.get(cnt);
            valueDataSize += 4 + tmpRP.name.length() + 4 * 4;
        }
        valueDataSize = 4 + myptA.name.length() + 4 + 4 + 4 + myptB.name.length() + 4 + 4 + valueDataSize;

        OutMessage out = new OutMessage((short) 170, valueDataSize);

        // точка А
        out.writeInt(myptA.name.length());
        out.writeString(myptA.name, charsetName);
        out.writeFloat((float) myptA.lat);
        out.writeFloat((float) myptA.lon);

        // точка Б
        out.writeInt(myptB.name.length());
        out.writeString(myptB.name, charsetName);
        out.writeFloat((float) myptB.lat);
        out.writeFloat((float) myptB.lon);

        // количество промежуточных точек
        out.writeInt(myPostRP.size());
        for (int cnt = 0; cnt < myPostRP.size(); cnt++) {
            tmpRP = myPostRP.get(cnt);
            // название промежуточной точки
            out.writeInt(tmpRP.name.length());
            out.writeString(tmpRP.name, charsetName);
            out.writeFloat((float) tmpRP.lat);
            // долгота промежуточной точки
            out.writeFloat((float) tmpRP.lon);
            out.writeInt(Utils.date2UnixTime(new Date(tmpRP.time)));
        }

        writeCache(out);
    }

    // чат.

    public void sendMessage(String author, String io) {
        // Joins author and text with a colon. The length is measured in charsetName bytes by
        // Utils.getStringLength, and the 3 extra bytes are the code 0xf and the short length.
        // Example: author "a" and text "b" give "a:b", which is a 6-byte message in a one-byte
        // charset.
        String msg = new StringBuilder(author).append(":").append(io).toString();
        OutMessage out = new OutMessage(Utils.getStringLength(msg, charsetName) + 3);
        out.writeByte((byte) 0xf);
        out.writeShort((short) Utils.getStringLength(msg, charsetName));
        out.writeString(msg, charsetName);
        writeCache(out);
    }

    private void sendNewsListReq() {
        write(new OutMessage((short) 52, 0));
    }

    public void sendNewsItemReq(int newsId) {
        OutMessage m = new OutMessage((short) 53, 4);
        m.writeInt(newsId);
        writeCache(m);
    }

    public void sendShiftPlanReq(int cityID) {
        OutMessage m = new OutMessage((short) 13, 4);
        m.writeInt(cityID);
        writeCache(m);
    }

    public void sendBuyShift(int shiftID) {
        OutMessage m = new OutMessage((short) 0x0e, 0x4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    public void sendShiftHistReq(int page) {
        // page is narrowed to a byte, so only its low 8 bits are sent.
        OutMessage m = new OutMessage((short) 0x0f, 1);
        m.writeByte((byte) page);
        writeCache(m);
    }

    public void sendSellShift(int shiftID) {
        OutMessage m = new OutMessage((short) 0x10, 0x4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    // выбор смены / начало смены

    public void startOrSelectShift() {
        // Fixed shifts take precedence and start shift 0. Otherwise, selectable shifts request the
        // list (type 192). Otherwise, the driver simply goes online with byte 0x10.
        if (ServerSettings.isUseFixedShifts()) {
            sendStartShift(0);
        } else if (ServerSettings.isUseShiftsForSelect()) {
            sendShiftForSelect();
        } else {
            sendOnLine();
        }
    }

    public void sendStartShift(int shiftID) {
        OutMessage m = new OutMessage((short) 191, 4);
        m.writeInt(shiftID);
        writeCache(m);
    }

    private void sendShiftForSelect() {
        writeCache(new OutMessage((short) 192, 0));
    }

    private void sendOnLine() {
        // Going online and offline (0x11) use writeOneByte, not the cache variants used by most
        // requests.
        writeOneByte((byte) 0x10);
    }

    public void sendOffLine() {
        writeOneByte((byte) 0x11);
    }

    // история заказов

    public void sendOrdersHistoryReq(int page) {
        OutMessage m = new OutMessage((short) 0x29, 0x4);
        m.writeInt(page);
        writeCache(m);
    }

    private void sendMsgTemplateReq() {
        write(new OutMessage((short) 45, 0));
    }

    public void sendServerTimeReq() {
        write(new OutMessage((short) 66, 0));
    }

    // нажатие на тревожную кнопку
    public void sendAlarm() {
        writeOneByteCache((byte) 0x1a);
    }

    private void sendDriverReleasePlaceAndTime(TMDriverClasses.DriverRelease tmp) {
        try {
            // A failure while building or queuing is logged and ends the connection through
            // disconnect.
            OutMessage out = new OutMessage((short) 95, 8);

            out.writeInt(tmp.parkId);
            out.writeInt((int) Utils.date2UnixTime(new Date(tmp.time)));

            writeCache(out);
        } catch (Exception e) {
            Logger.error(e);
            disconnect();
        }
    }

    // запрос подключения клиента-водителя
    public void sendConnectClientAndDriver(int orderID) {
        // Goes through write directly instead of writeCache.
        OutMessage out = new OutMessage((short) 116, 4);
        out.writeInt(orderID);
        write(out);
    }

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
                i--;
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
                i--;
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
        sendDataHandler(HANDLER_GET_MARKET_ORDER_REQ_SENT);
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
        sendDataHandler(HANDLER_EXTRA_DRIVER_INFO, b);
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
            sendDataHandler(HANDLER_CHECK_CREW_STATES, b);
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
            sendDataHandler(HANDLER_CREW_STATES, b);
        }
    }

    private void recvCurCrewState() {
        // A single int at offset 0, reported under "stateid" with code 9.
        int stateId = Utils.ByteaToInt(inBuffer, 0);

        Bundle b = new Bundle();
        b.putInt("stateid", stateId);
        sendDataHandler(HANDLER_CUR_CREW_STATE, b);

    }

    private void recvExtraBorderCrewState() {
        // Same layout as recvCurCrewState, reported with code 12.
        int stateId = Utils.ByteaToInt(inBuffer, 0);

        Bundle b = new Bundle();
        b.putInt("stateid", stateId);
        sendDataHandler(HANDLER_BORDER_CREW_STATE, b);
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
        sendDataHandler(HANDLER_MARKET_CITY, b);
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
        sendDataHandler(HANDLER_FREE_ORDERS_NOTIFY);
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

        sendDataHandler(HANDLER_PROPERTIES, bundle);

        // From here on Core treats the connection as confirmed.
        if (!Core.connectionConfirmed) {
            Core.connectionConfirmed = true;
        }

        //отправка данных после получения с сервера подтверждения
        if (firstConnected && getConnectionServerState() == Enums.NetworkStateEnum.connected) {
            getInstance().sendSavedOrders();
            firstConnected = false;
        }
        sendDataHandler(HANDLER_SEND_ALL_PAYMENTS);//без аргумента

        // Asks for parking orders with -3, and also with -4 when the protocol version is above 99.
        getInstance().sendParkingOrdersReq(-3);

        if (ServerSettings.getExtraProtoVersion() > 99)
            getInstance().sendParkingOrdersReq(-4);
    }

	private void recvBalance() throws IOException {
        readBuffer(inBuffer, 4);
        Bundle bundle = new Bundle();
        bundle.putFloat("balance", Utils.ByteaToFloat(inBuffer, 0));
		sendDataHandler(HANDLER_BALANCE, bundle);
	}

    private void recvRushHour() throws IOException {
        readBuffer(inBuffer, 1);
        Bundle bundle = new Bundle();
        bundle.putBoolean("on", (inBuffer[0] == 1));
        sendDataHandler(HANDLER_RUSH_HOUR, bundle);
    }

	private void recvParkingRegister() throws IOException {
		readBuffer(inBuffer, 4);

		Bundle bundle = new Bundle();
		bundle.putInt("parking", Utils.ByteaToInt(inBuffer, 0));
		sendDataHandler(HANDLER_PARKING_REGISTER, bundle);
	}

    private void recvParkPosition() throws IOException {
        readBuffer(inBuffer, 2);

        //после получения позиции обязательно отправляем подтверждение
		writeOneByte((byte) 22);

        Bundle bundle = new Bundle();
        bundle.putInt("position", Utils.ByteaToShort(inBuffer, 0));
        sendDataHandler(HANDLER_PARK_POSITION, bundle);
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

		sendDataHandler(HANDLER_PARKING_LIST);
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
            sendDataHandler(HANDLER_SHOW_NEW_ORDER, bundle);
        }

        sendDataHandler(HANDLER_PARK_STATES);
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
            sendDataHandler(HANDLER_PARKING_ORDERS, b);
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
            sendDataHandler(HANDLER_PARKING_ORDERS, b);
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

		sendDataHandler(HANDLER_PARKING_CREWS);		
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
                sendDataHandler(HANDLER_CUR_ORDER_WAS_CHANGED);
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

        adjustInBuffer(cnt * 4 * 2);
        readBuffer(inBuffer, cnt * 4 * 2);
    }

    private void recvOrderCancelDisp() throws IOException {
        readBuffer(inBuffer, 4);
	
		writeOneByte((byte) 19);

        if (!ignoreNextOrderCancelDispMsg) {
            sendDataHandler(HANDLER_CANCEL_ORDER_DISP);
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

        sendDataHandler(HANDLER_ORDER_ACCEPTED);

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
		sendDataHandler(HANDLER_MESSAGE, b);
		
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
            sendDataHandler(HANDLER_NEWS_LIST, b);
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

        sendDataHandler(HANDLER_NEWS_ITEM, b);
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
            } else {
                ofs += 5;
            }

        }

        Bundle b = new Bundle();
        b.putSerializable("val1", shiftsPlanList);
        sendDataHandler(HANDLER_SHIFTS_PLAN_EXTRA_INFO, b);
    }

    private void recvExtraBuyShift() {
        byte b_val = inBuffer[0];
        int ofs = 1;
        int selectedShiftID = -1;

        if (ServerSettings.isUseShiftsForSelect()) selectedShiftID = Utils.ByteaToInt(inBuffer, ofs);

        Bundle b = new Bundle();
        b.putInt("result", (int) b_val);                                // Result
        b.putInt("shiftId", selectedShiftID);                           // ShiftID
        sendDataHandler(HANDLER_BUY_SHIFT, b);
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
            } else {
                ofs += 5;
            }

        }

        // Если последний пакет или страниц нет, то показываем список
        if (shiftsHistPage == shiftsHistPageCount - 1 || shiftsHistPageCount == 0) {
            Bundle b = new Bundle();
            b.putSerializable("val1", shiftsHistList);
            sendDataHandler(HANDLER_SHIFTS_HIST_EXTRA_INFO, b);
        }
    }

    private void recvExtraSellShift() {
        Bundle b = new Bundle();
        int r = inBuffer[0];                                                    // Result
        b.putInt("result", r);
        sendDataHandler(HANDLER_SELL_SHIFT, b);
    }

    private void recvUseShifts() {
        Bundle b = new Bundle();
        b.putBoolean("val1", inBuffer[0] == 1);
        sendDataHandler(HANDLER_USE_SHIFT, b);
    }

    private void recvAllowCancelPriorOrder() {
        Bundle b = new Bundle();
        b.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(HANDLER_ALLOW_CANCEL_PRIOR_ORDER, b);
    }

    private void recvPriorOrderCancelDrv() {
        if (priorOrderCancelDrvHandler != null) {
            priorOrderCancelDrvHandler.sendEmptyMessage(0);
        }
    }

    private void recvOrderAnotherDriver() throws IOException {
        readBuffer(inBuffer, 4);
        if (!ignoreNextOrderAnotherDriverMsg) {
            sendDataHandler(HANDLER_ORDER_ANOTHER_DRIVER);
        } else {
            ignoreNextOrderAnotherDriverMsg = false;
        }
    }

    private void recvAllowOrdersHistory() {
        Bundle b = new Bundle();
        b.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(HANDLER_ALLOW_ORDERS_HISTORY, b);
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
        sendDataHandler(HANDLER_ORDERS_HISTORY, b);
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
        sendDataHandler(HANDLER_CITY_RANGES, b);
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
                sendDataHandler(HANDLER_ORDER_INCOMING, b);
                break;

            case CHANGED_ORDER:
                sendDataHandler(HANDLER_CUR_ORDER_WAS_CHANGED);
                break;

            case PARKING_ORDERS:
                b.putSerializable("orders", parkingOrders);
                sendDataHandler(HANDLER_PARKING_ORDERS, b);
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
        sendDataHandler(HANDLER_MARKET_TARIFFS_EXTRA_INFO);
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
            sendDataHandler(HANDLER_NEW_ZONES, bundle);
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
            sendDataHandler(HANDLER_NEW_ZONE_PATHS, bundle);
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
            sendDataHandler(HANDLER_MARKETS, bundle);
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
        sendDataHandler(HANDLER_MARKETS, bundle);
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
            sendDataHandler(HANDLER_MARKETS_2, bundleData);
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

        sendDataHandler(HANDLER_DRIVER_ALARM, alarmToDrivers.getBundle());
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
            sendDataHandler(HANDLER_ATTRIBUTES, bundle);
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
        sendDataHandler(HANDLER_DRIVER_INFO, bundle);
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
            sendDataHandler(HANDLER_MINUTES_TEMPLATES, bundle);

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
            sendDataHandler(HANDLER_MSG_TEMPLATES, bdl);
        }
        else {
            if (version != TemplateStorage.getVersionTemplates()) {
                Network.getInstance().sendMsgTemplateReq();
            }
        }
    }

    //<editor-fold desc="Receive handlers">
    private void recvResendChangedOrder() {
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.CHANGED_ORDER;
        int id = Utils.ByteaToInt(inBuffer, 0);
        int messageLength = Utils.ByteaToInt(inBuffer, 4);
        String message = Utils.ByteaToString(inBuffer, 8, messageLength, charsetName);

        // A message for any other order, or when there is no current order, is ignored and no
        // reply is queued.
        if ((Orders.getCurrentOrder() != null) && (((OrderListItem) Orders.getCurrentOrder()).id == id)) {
            // A fresh item is built, so nothing from the previous currentOrder object carries over
            // into the parsed result.
            currentOrder = new OrderListItem();
            ((OrderListItem) currentOrder).id = id;

            parseOrder(message, currentOrder);

            // Queued only after parseOrder returns; this handler has no catch, so a parse failure
            // sends no reply and propagates.
            writeCache(new OutMessage((short) 12, 0));
        }
    }
    private void recvOrderFinishedByDisp() {
        ignoreNextOrderCancelDispMsg = true;
        Bundle b = new Bundle();
        // Any nonzero byte counts as success, unlike the other flag handlers, which accept only
        // the value 1.
        b.putBoolean("success", inBuffer[0] != 0);
        sendDataHandler(HANDLER_ORDER_FINISHED_BY_DISP, b);
        writeCache(new OutMessage((short) 57, 0));
    }
    private void recvCantGetOrderCrewOnBreak() {
        // The flag is set before the handler is notified and the reply is queued; the message
        // carries no payload that is read.
        ignoreNextOrderAnotherDriverMsg = true;
        sendDataHandler(HANDLER_CANT_GET_ORDER_CREW_ON_BREAK, null);
        writeCache(new OutMessage((short) 44, 0));
    }
    private void recvBlockTime() {
        // No try block here, so a body shorter than four bytes makes the exception reach the
        // caller.
        int blockPeriod = Utils.ByteaToInt(inBuffer, 0);
        Bundle b;
        b = new Bundle();
        b.putInt("blockPeriodSeconds", blockPeriod);
        sendDataHandler(HANDLER_BLOCK_TIME, b);
    }
    /**
     * Layout is row count, version, then per row an id, a length-prefixed name and length-prefixed
     * exec bytes. A row with name length 3 and exec length 2 advances i by 4+4+3+4+2 = 17.
     */
    private void recvTariffs() {
        int i = 0;
        int rows = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        int version = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        // Rejects a negative count or one larger than the bytes left after offset 8, throwing out
        // of this handler since it has no catch.
        rows = checkedLength(rows, i);
        tariffsList = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            Tariff tariff = new Tariff();

            tariff.id = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            int nameLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariff.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
            i += nameLength;

            int execLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The exec length is checked before allocation, so a bad value throws before arraycopy
            // runs.
            tariff.exec = new byte[checkedLength(execLength, i)];
            System.arraycopy(inBuffer, i, tariff.exec, 0, execLength);
            i += execLength;

            tariffsList.add(tariff);
        }

        Bundle b = new Bundle();
        b.putInt("version", version);
        // Only the version travels in the bundle; receivers must read the list from tariffsList.
        sendDataHandler(HANDLER_TARIFFS, b);
    }
    private void recvTermAccounts() {
        // Layout has no version: a row count at 0, then per row two length-prefixed strings, pay
        // system first and account second.
        int rows = Utils.ByteaToInt(inBuffer, 0);
        int i = 4;
        rows = checkedLength(rows, i);
        termAccounts = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            TMDriverClasses.TermAccount acc = new TMDriverClasses.TermAccount();
            int paySystemL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            acc.paySystem = Utils.ByteaToString(inBuffer, i, paySystemL, charsetName);
            i += paySystemL;

            int accL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            acc.account = Utils.ByteaToString(inBuffer, i, accL, charsetName);
            i += accL;

            termAccounts.add(acc);
        }

        sendDataHandler(HANDLER_TERM_ACCOUNTS);
    }
    private void recvTariffShiftsVersion() {
        int version = Utils.ByteaToInt(inBuffer, 0);
        // A version different from the one held by TariffShifts queues request 81. The id at
        // offset 4 is forwarded whether or not the versions match.
        if (version != TariffShifts.getVersion()) {
            writeCache(new OutMessage((short) 81, 0));
        }

        int id = Utils.ByteaToInt(inBuffer, 4);
        Bundle b = new Bundle();
        b.putInt("id", id);
        sendDataHandler(HANDLER_MY_TARIFF_SHIFT, b);
    }
    /**
     * Same layout and checks as recvTariffs, storing rows in tariffShiftsList and signalling code
     * 62.
     */
    private void recvTariffShifts() {
        int i = 0;
        int rows = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        int version = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        rows = checkedLength(rows, i);
        tariffShiftsList = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            TMDriverClasses.TariffShift tariffShift = new TMDriverClasses.TariffShift();

            tariffShift.id = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            int nameLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariffShift.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
            i += nameLength;

            int execLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariffShift.exec = new byte[checkedLength(execLength, i)];
            System.arraycopy(inBuffer, i, tariffShift.exec, 0, execLength);
            i += execLength;

            tariffShiftsList.add(tariffShift);
        }

        Bundle b = new Bundle();
        b.putInt("version", version);
        sendDataHandler(HANDLER_TARIFF_SHIFTS, b);
    }
    private void recvDriverReleaseParkAndTime() {
        try {
            TMDriverClasses.DriverRelease driverRelease = new TMDriverClasses.DriverRelease();
            int i = 0;
            driverRelease.parkId = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The time is the millisecond value of the Date that Utils.unixTime2Date builds from
            // the int at offset 4.
            driverRelease.time = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime();
            i += 4;
            Bundle b = new Bundle();
            b.putSerializable("driverRelease", driverRelease);
            sendDataHandler(HANDLER_DRIVER_RELEASE_PARK_AND_TIME, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvExtraServerTime() {
        try {
            int i = 0;

            // Delta is the server time minus the local clock in milliseconds. If the server Date
            // is 5000 ms ahead of System.currentTimeMillis, serverTimeDelta is 5000, and it is
            // negative when the local clock runs ahead.
            long serverTimeDelta = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime() - System.currentTimeMillis();
            i += 4;

            int serverTimeZone = Utils.ByteaToInt(inBuffer, i);

            Bundle b = new Bundle();
            b.putLong("serverTimeDelta", serverTimeDelta);
            b.putInt("serverTimeZone", serverTimeZone);
            sendDataHandler(HANDLER_EXRTA_SERVER_TIME, b);
            // Set last, so any exception while reading or dispatching leaves the flag false.
            extraServerTimeReceived = true;
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvExtraDriverSourceTime() {
        int i = 0;

        // Unlike recvExtraServerTime, the raw converted time is sent with no local-clock
        // subtraction and no exception handling.
        long sourceTime = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime();
        i += 4;

        Bundle b = new Bundle();
        b.putLong("val1", sourceTime);
        sendDataHandler(HANDLER_DRIVER_SOURCE_TIME, b);
    }
    private void recvDontShowParks() {
        try {
            Bundle b = new Bundle();
            // Only the exact byte value 1 means true; any other value, including 2, reads as
            // false.
            b.putBoolean("dontShowParks", inBuffer[0] == 1);
            sendDataHandler(HANDLER_DONT_SHOW_PARKS, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvFastGetOrderButton() {
        try {
            Bundle b = new Bundle();
            b.putBoolean("useFastGetOrderButton", inBuffer[0] == 1);
            // Passed on as a raw Java byte, so a minute value above 127 arrives negative.
            b.putByte("fastGetOrderButtonMinute", inBuffer[1]);
            sendDataHandler(HANDLER_FAST_GET_ORDER_BUTTON, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvTemplateForFreeOrder() {
        try {
            int i = 0;
            // Two length-prefixed strings follow each other: the normal-order template first, then
            // the prior-order template.
            int templateNormalOrderL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            String templateNormalOrder = Utils.ByteaToString(inBuffer, i, templateNormalOrderL, charsetName);
            i += templateNormalOrderL;

            int templatePriorOrderL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            String templatePriorOrder = Utils.ByteaToString(inBuffer, i, templatePriorOrderL, charsetName);
            i += templatePriorOrderL;

            Bundle b = new Bundle();
            b.putString("templateNormalOrder", templateNormalOrder);
            b.putString("templatePriorOrder", templatePriorOrder);
            sendDataHandler(HANDLER_TEMPLATE_FOR_FREE_ORDER, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvClientGroupsAccessSettings() {
        try {
            int i = 0;
            // Each row is a fixed 8 bytes: client group id, then an access int that
            // Enums.CommonAccessEnum.parseOf converts.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            clientNameAccess = new ArrayList<>(rows);

            int clientGroupId, access;
            ClientGroupsAccess cna;

            for (int j = 0; j < rows; j++) {
                cna = new ClientGroupsAccess();
                clientGroupId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                access = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                cna.clientGroupId = clientGroupId;
                cna.access = Enums.CommonAccessEnum.parseOf(access);
                clientNameAccess.add(cna);
            }

            sendDataHandler(HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvAtPlaceButtonSetting() {
        try {
            int i = 0;
            // Fixed layout of flag, int, flag, int at offsets 0, 1, 5 and 6, ten bytes in total.
            boolean useEnableButtonAtPlaceInTime = inBuffer[i] == 1;
            i++;

            int enableButtonAtPlaceInTime = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            boolean useEnableButtonAtPlaceInRadius = inBuffer[i] == 1;
            i++;

            int enableButtonAtPlaceInRadius = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            Bundle b = new Bundle();
            b.putBoolean("useEnableButtonAtPlaceInTime", useEnableButtonAtPlaceInTime);
            b.putInt("enableButtonAtPlaceInTime", enableButtonAtPlaceInTime);
            b.putBoolean("useEnableButtonAtPlaceInRadius", useEnableButtonAtPlaceInRadius);
            b.putInt("enableButtonAtPlaceInRadius", enableButtonAtPlaceInRadius);
            sendDataHandler(HANDLER_AT_PLACE_BUTTON_SETTINGS, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvTaximetrSoundPlayRules() {
        try {
            int i = 0;
            // Two ints at offsets 0 and 4.
            int startSoundPlayRules = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            int finishSoundPlayRules = Utils.ByteaToInt(inBuffer, i);

            Bundle b = new Bundle();
            b.putInt("startSoundPlayRules", startSoundPlayRules);
            b.putInt("finishSoundPlayRules", finishSoundPlayRules);
            sendDataHandler(HANDLER_TAXIMETER_SOUND_PLAY_RULES, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    /**
     * Layout is version, a full-list flag and a row count. Each row holds an id and a
     * length-prefixed hash, and in full-list mode a length-prefixed sound body follows.
     */
    private void recvSounds() {
        try {
            int version, bodyLength, j, hashL;
            String hash;

            int i = version = 0;
            version = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            boolean fullList = inBuffer[i] == 1;
            i++;

            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            soundList = new ArrayList<>(rows);
            SoundStorage.Sound sound;

            for (j = 0; j < rows; j++) {
                // id is final so the UI-thread Runnable below can capture it.
                final int id = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                hashL = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                hash = Utils.ByteaToString(inBuffer, i, hashL, charsetName);
                i += hashL;

                // In full-list mode each body is saved as a file named id plus ".s" through
                // SaveFileAT on the UI thread instead of being added to soundList.
                if (fullList) {
                    bodyLength = Utils.ByteaToInt(inBuffer, i);
                    i += 4;

                    // The body length is checked before allocation; body is final for capture by
                    // the Runnable.
                    final byte[] body = new byte[checkedLength(bodyLength, i)];
                    System.arraycopy(inBuffer, i, body, 0, bodyLength);
                    i += bodyLength;

                    try {
                        if(Core.getMainActivity()!=null) {
                            Core.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new SaveFileAT().execute(new SaveFileParam(id, id + ".s", SoundStorage.getHandler(),
                                            body));
                                }
                            });
                        } else {
                            version = -1;
                        }
                    } catch (ExceptionInInitializerError ignore) {
                        version = 0;
                    }
                } else {
                    sound = new SoundStorage.Sound();
                    sound.id = id;
                    sound.hash = hash;
                    soundList.add(sound);
                }
            }

            // Code 83 is signalled only for the short list. A full list is handled entirely by the
            // file saves queued above.
            if (!fullList) {
                Bundle b = new Bundle();
                b.putInt("version", version);
                sendDataHandler(HANDLER_SOUNDS_ONLY_VERSION, b);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvSoundPlayRules() {
        try {
            int i, version, rows;

            i = 0;
            version = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            // The short form carries only a version and a flag. If the version differs from
            // SoundStorage, the full rule list is requested instead of being parsed here.
            boolean fullList = inBuffer[i] == 1;
            i++;

            if (!fullList) {
                if (version != SoundStorage.getVersionSoundPlayRule()) {
                    getInstance().sendSoundPlayRuleListReq();
                }
                // Returns without notifying the handler; notification happens when the full list
                // arrives.
                return;
            }

            // Full rules use the same row layout as tariffs: id, length-prefixed name,
            // length-prefixed exec bytes.
            rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            soundPlayRuleList = new ArrayList<>(rows);
            SoundStorage.SoundPlayRule soundPlayRule;

            for (int j = 0; j < rows; j++) {
                soundPlayRule = new SoundStorage.SoundPlayRule();

                soundPlayRule.id = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                int nameLength = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                soundPlayRule.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
                i += nameLength;

                int execLength = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                soundPlayRule.exec = new byte[checkedLength(execLength, i)];
                System.arraycopy(inBuffer, i, soundPlayRule.exec, 0, execLength);
                i += execLength;

                soundPlayRuleList.add(soundPlayRule);
            }

            Bundle b = new Bundle();
            b.putInt("version", version);
            sendDataHandler(HANDLER_SOUND_PLAY_RULES, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvStatisticsOptions() {
        try {
            int i = 0;
            // The flag byte at offset 4 is read only when the first int equals exactly 1; any
            // other value leaves the setting and the ping counter untouched.
            if (Utils.ByteaToInt(inBuffer, i) == 1) {
                i += 4;
                useDelayPingStatistics = inBuffer[i] == 1;
                // Recorded ping delays are cleared whenever the setting is received, even if its
                // value is unchanged.
                delayCounterPing.clearList();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvOrderFilters() {
        try {
            int i = 0;
            // Each row is a type int, a use flag byte and a length-prefixed string, so a row with
            // string length l takes 9 + l bytes.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            orderFilters = new OrderFilter[rows];

            OrderFilter orderFilter;

            int l;
            String s;

            for (int j = 0; j < rows; j++) {
                orderFilter = new OrderFilter();
                orderFilter.type = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                orderFilter.use = inBuffer[i] == 1;
                i++;

                l = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                s = Utils.ByteaToString(inBuffer, i, l, charsetName);
                i += l;

                // Only OrderDistances rows use the string. All other filter types read it to
                // advance i and then drop it.
                switch (OrderFiltersEnum.value(orderFilter.type)) {
                    case OrderDistances:
                        // String.split drops trailing empty strings, so "5;1;3;" yields three
                        // items, "5", "1" and "3", which Utils.sortDistance then orders.
                        String[] ss = s.split(";");
                        for (String item : ss) {
                            orderFilter.values.add(item.replaceAll(";", ""));
                        }
                        orderFilter.values = Utils.sortDistance(orderFilter.values);
                        break;
                    default:
                        break;
                }

                orderFilters[j] = orderFilter;
            }

            sendDataHandler(HANDLER_ORDER_FILTERS);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvZonePathsGroups() {
        try {
            int i = 0;

            // A count followed by that many 4-byte group ids.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            zonePathsGroupsId = null;
            rows = checkedLength(rows, i);
            zonePathsGroupsId = new int[rows];

            for (int j = 0; j < rows; j++) {
                zonePathsGroupsId[j] = Utils.ByteaToInt(inBuffer, i);
                i += 4;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvPriority(int len) {
        int i = 0;

        // Three priority ints always sit at offsets 0, 4 and 8.
        int staticPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        int dynPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        int commonPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        // the rating priority is present only in longer messages
        int ratingPriority = 0;
        // With len 12 the rating stays 0. With len 16 it is read from offset 12.
        if (i < len) {
            ratingPriority = Utils.ByteaToInt(inBuffer, i);
            i += 4;
        }

        Bundle b = new Bundle();
        b.putInt("staticPriority", staticPriority);
        b.putInt("dynPriority", dynPriority);
        b.putInt("commonPriority", commonPriority);
        b.putInt("ratingPriority", ratingPriority);
        sendDataHandler(HANDLER_PRIORITY, b);
    }
    private void recvParkCarsExtraInfo() {
        try {
            int i = 0;
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            parkingCrews = new ArrayList<>(rows);
            int crewId, groupId;
            for (int j = 0; j < rows; j++) {
                // On the wire crew id comes before group id, but the CarListItem constructor takes
                // group id first.
                crewId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                groupId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                parkingCrews.add(new TMDriverClasses.CarListItem(groupId, crewId));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvShowOtherCrewsPriorityAndState() {
        try {
            Bundle b = new Bundle();
            // Two flag bytes, each true only for the value 1.
            b.putBoolean("showOtherCrewsPriority", inBuffer[0] == 1);
            b.putBoolean("showOtherCrewsState", inBuffer[1] == 1);
            sendDataHandler(HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvConfirmPayment() {
        try {
            int i = 0;
            int descriptionL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The text is a single length-prefixed string, passed on under the key "payment".
            String description = Utils.ByteaToString(inBuffer, i, descriptionL, charsetName);
            i += descriptionL;
            Bundle b = new Bundle();
            b.putString("payment", description);
            sendDataHandler(HANDLER_CONFIRM_PAYMENT, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvOrderTypeAccessAndAutoCloseBillTime() {
        int i = 0;

        // Layout is byte, int, byte, six bytes in total. The first byte goes through unchanged,
        // and there is no catch.
        byte orderTypeAccess = inBuffer[i];
        i++;

        int autoCloseBillTime = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        boolean autoCloseBillEnabled = inBuffer[i] == 1;
        i ++;

        Bundle b = new Bundle();
        b.putByte("orderTypeAccess", orderTypeAccess);
        b.putInt("autoCloseBillTime", autoCloseBillTime);
        b.putBoolean("autoCloseBillEnabled", autoCloseBillEnabled);
        sendDataHandler(HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME, b);
    }
    private void recvDriverReleaseAddressAndCoords() {
        try {
            int i = 0;

            int l = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            RoutePoint p = new RoutePoint();
            // A length-prefixed address followed by latitude and longitude, each read as a 4-byte
            // float.
            p.name = Utils.ByteaToString(inBuffer, i, l, charsetName);
            i += l;

            p.lat = Utils.ByteaToFloat(inBuffer, i);
            i += 4;

            p.lon = Utils.ByteaToFloat(inBuffer, i);

            Bundle b = new Bundle();
            b.putSerializable("routePoint", p);
            sendDataHandler(HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvDriverReleaseSettings() {
        try {
            int i = 0;

            // A flag byte, then a count and that many 4-byte minute values starting at offset 5.
            boolean useDriverReleasePark = (inBuffer[i] == 1);
            i++;

            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            int[] driverReleaseMinutesTemplates = new int[rows];
            for (int j = 0; j < rows; j++) {
                driverReleaseMinutesTemplates[j] = Utils.ByteaToInt(inBuffer, i);
                i += 4;
            }

            Bundle b = new Bundle();
            b.putBoolean("useDriverReleasePark", useDriverReleasePark);
            b.putIntArray("driverReleaseMinutesTemplates", driverReleaseMinutesTemplates);
            sendDataHandler(HANDLER_DRIVER_RELEASE_SETTINGS, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    //</editor-fold>

    private int checkedLength(int length, int offset) {
        // Rejects negative values and any length larger than the bytes left after offset. With a
        // 100-byte buffer and offset 8 the largest accepted value is 92. Used as a row count, it
        // limits allocation to one element per remaining byte.
        if (length < 0 || length > inBuffer.length - offset) {
            throw new IndexOutOfBoundsException("Length " + length + " at offset " + offset);
        }
        return length;
    }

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
            sendDataHandler(HANDLER_DISTRIBS, bundle);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void recvAllowCancelOrderInQueue() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow", inBuffer[0] == 1);
        sendDataHandler(HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE, bundle);
    }

    private void recvCharsetName() {
        int codePage = Utils.ByteaToInt(inBuffer, 0);

        if (codePage == 8) charsetName = "UTF-8";
        else if (codePage == 16) charsetName = "UTF-16";
        else charsetName = String.format(Locale.ENGLISH, "Cp%d", codePage);

        Bundle bundle = new Bundle();
        bundle.putString("val1", charsetName);
        sendDataHandler(HANDLER_CHARSET_NAME, bundle);
    }

    private void recvCrewBlockedByBalanceLimit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("blocked", inBuffer[0] == 1);
        sendDataHandler(HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT, bundle);
    }

    private void recvCrewBlockedByNoCoords() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("blocked", inBuffer[0] == 1);
        sendDataHandler(HANDLER_CREW_BLOCKED_BY_NO_COORDS, bundle);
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
            sendDataHandler(HANDLER_MARKET_ZONES, bundle);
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
            sendDataHandler(HANDLER_MARKET_ZONES_PATHS_GROUPS, bundle);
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
            sendDataHandler(HANDLER_DISTRIB_AND_FILTER_COLLECTION, bundle);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putInt("val1", checkDistribVer);
            bundle.putInt("val2", checkFiltersVer);
            sendDataHandler(HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION, bundle);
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
        sendDataHandler(HANDLER_CURRENT_CREW_SHIFT, bundle);
    }

    private void recvAutoStartTaimeter() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", inBuffer[0] != 0);
        sendDataHandler(HANDLER_AUTO_START_TAXIMETER, bundle);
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

        sendDataHandler(HANDLER_AUTO_START_TAXIMETER_1, bundle);
    }

    private void recvCreatorTaxiPhone() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String phone = Utils.ByteaToString(inBuffer, 4, size, charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", phone);
        sendDataHandler(HANDLER_CREATOR_TAXI_PHONE, bundle);
    }

    private void recvMarketCrewId() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String marketCrewId = Utils.ByteaToString(inBuffer, 4, size, charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", marketCrewId);
        sendDataHandler(HANDLER_MARKET_CREW_ID, bundle);
    }

    private void recvCanReplenishBalanceOnline() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", inBuffer[0] == 1);
        sendDataHandler(HANDLER_CAN_REPLENISH_BALANCE_ONLINE, bundle);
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
            sendDataHandler(HANDLER_CAMERA_ANGLES, bundle);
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
        sendDataHandler(HANDLER_INSPECTION_TASK, bundle);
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
        sendDataHandler(HANDLER_LAST_RECEIVED_PHOTO, bundle);
    }

    /**
     * Payload is a 4-byte count followed by that many length-prefixed strings. Each string takes 4
     * bytes of length plus its bytes, so two strings of 3 and 5 bytes need 4 + 7 + 9 = 20 bytes.
     */
    private void recvBannedAppList() {
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        // Checking count against the bytes that remain rejects negative counts and keeps the
        // initial capacity no larger than the payload.
        ArrayList<String> list = new ArrayList<String>(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            int len = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            String str = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
            offset += len;
            list.add(str);
        }

        Bundle b = new Bundle();
        b.putStringArrayList("val1", list);
        sendDataHandler(HANDLER_BANNED_APP_LIST, b);
    }

    /**
     * Payload is a count followed by fixed 8-byte pairs of id and value, so three entries need 4 +
     * 24 = 28 bytes.
     */
    private void recvDriverSoundsParams() {
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        SoundsParams sp = new SoundsParams(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            int id = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            int value = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            sp.add(id, value);
        }

        Bundle b = new Bundle();
        b.putSerializable("val1", sp);
        sendDataHandler(HANDLER_DRIVER_SOUNDS_PARAMS, b);
    }

    /**
     * A single string prefixed by its 4-byte length; checkSize throws before any bytes are read if
     * the length exceeds the payload.
     */
    private void recvCurrencyName() {
        int len = Utils.ByteaToInt(inBuffer, 0);
        String name = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(len, Integer.SIZE / 8), charsetName);

        Bundle b = new Bundle();
        b.putString("val1", name);
        sendDataHandler(HANDLER_CURRENCY_NAME, b);
    }

    /**
     * Same layout as recvCurrencyName: a 4-byte length at offset 0 and the string bytes from
     * offset 4.
     */
    private void recvZelloOptions() {
        String src = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(Utils.ByteaToInt(inBuffer, 0), Integer.SIZE / 8), charsetName);

        Bundle b = new Bundle();
        b.putString("val1", src);
        sendDataHandler(HANDLER_ZELLO_OPTIONS, b);
    }

    /**
     * sizeInput is the payload length; a 6-byte payload holds only the order id, the enabled flag
     * and the binding byte, so the cancel flag stays false. The seventh byte is read only when the
     * payload is longer.
     */
    private void recvAutoPaymentStatus(int sizeInput) {
        int idOrder =  Utils.ByteaToInt(inBuffer, 0);
        boolean enabled = inBuffer[4] == 1;
        byte paymentCardBinding = inBuffer[5];
        boolean needCancelPayment = false;
        if (6 < sizeInput) {
            needCancelPayment = inBuffer[6] == 1;
        }

        Bundle b = new Bundle();
        b.putInt("val1", idOrder);
        b.putBoolean("val2", enabled);
        b.putByte("val3", paymentCardBinding);
        b.putBoolean("val4", needCancelPayment);

        sendDataHandler(HANDLER_AUTO_PAYMENT_STATUS, b);
    }

    /**
     * Each shift record takes 34 bytes plus its name: id, name length, name, start, finish, a
     * 4-byte float cost, two single bytes, then three more ints. A 5-byte name therefore advances
     * offset by 39.
     */
    private void recvShiftsForSelect(){
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        ShiftList list = new ShiftList(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
              Shift p = new Shift();
              p.shiftID = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              int len = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
              offset += len;
              p.startTime = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.finishTime = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.cost = Utils.ByteaToFloat(inBuffer, offset);
              offset += Float.SIZE / 8;
              p.type = inBuffer[offset];
              offset++;
              p.smenType = inBuffer[offset];
              offset++;
              p.smenLength = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.count = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              p.status = Utils.ByteaToInt(inBuffer, offset);
              offset += Integer.SIZE / 8;
              list.add(p);
        }

        Bundle b = new Bundle();
        b.putSerializable("val1", list);
        sendDataHandler(HANDLER_SHIFTS_FOR_SELECT, b);
    }
    
    /**
     * Each entry is 8 bytes (id then version), so count 2 reads offsets 4 through 11; the list is
     * wrapped with a leading 0 before being passed on.
     */
    private void recvTariffsVersions(){
        int count = Utils.ByteaToInt(inBuffer, 0);
        int offset = Integer.SIZE / 8;

        ArrayList<Tariff> list = new ArrayList<Tariff>(checkSize(count, offset));
        for (int i = 0; i < count; i++) {
            Tariff p = new Tariff();
            p.id = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            p.version = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            list.add(p);
        }

        PreservingClassTariffs b = new PreservingClassTariffs(0, list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("val1", b);
        sendDataHandler(HANDLER_TARIFFS_VERSIONS, bundle);
    }
    
    /**
     * Layout: id, version, name length, name, then a length-prefixed byte block copied into exec.
     * Both lengths go through checkSize, so the arraycopy cannot run past the payload.
     */
    private void recvGetTariffInfo(){
        int offset = 0;
        Tariff p = new Tariff();
        p.id = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.version = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        int len = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
        offset += len;
        len = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        p.exec = new byte[checkSize(len, offset)];
        System.arraycopy(inBuffer, offset, p.exec, 0, len);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("val1", p);
        sendDataHandler(HANDLER_GET_TARIFF_INFO, bundle);
    }
    
    /**
     * Two consecutive ints, status at offset 0 and id at offset 4.
     */
    private void recvTaximeterState(){
        int status = Utils.ByteaToInt(inBuffer, 0);
        int id = Utils.ByteaToInt(inBuffer, Integer.SIZE / 8);
        
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putInt("id", id);
        sendDataHandler(HANDLER_TAXIMETER_STATE, bundle);
    }
    
    private void recvTaxophoneOrderTimeBlock(){
        int time = Utils.ByteaToInt(inBuffer, 0);
        
        Bundle bundle = new Bundle();
        bundle.putInt("time", time);
        sendDataHandler(HANDLER_TAXOPHONE_ORDER_TIME_BLOCK, bundle);        
    }
    
    /**
     * Only the first byte matters; any value other than 1 is treated as false.
     */
    private void recvShortSourceAddressBeforeAccept(){
        boolean shortLine = inBuffer[0] == 1;
        
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", shortLine);
        sendDataHandler(HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT, bundle); 
    }
    
    private void recvForbidViewOrderDetailsBeforeAccept(){
        boolean disabled = inBuffer[0] == 1;
        
        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", disabled);
        sendDataHandler(HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT, bundle); 
    }

    /**
     * One flag byte at offset 0 followed by an int at offset 1, so the payload is 5 bytes.
     */
    private void recvDelayedOrderAcceptOptions() {
        boolean showDelayedOrderAcceptButton = inBuffer[0] == 1;
        int maxCreationTimeInHours = Utils.ByteaToInt(inBuffer, Byte.SIZE / 8);

        Bundle bundle = new Bundle();
        bundle.putBoolean("val1", showDelayedOrderAcceptButton);
        bundle.putInt("val2", maxCreationTimeInHours);
        sendDataHandler(HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS, bundle);
    }
    
    /**
     * Layout: version (4 bytes), presence flag (1 byte), then when present a count at offset 5 and
     * records of id, name length, name, value, duration and a float cost, each taking 20 bytes
     * plus the name.
     */
    private void recvSellPriorityRules(){
        int offset = 0;
        int ver = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        boolean exist = inBuffer[offset] == 1;
        offset += Byte.SIZE / 8;

        // если данные о продаже категорий вообще есть
        if(exist){

            int count = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;

            Priorities p = new Priorities(checkSize(count, offset));

            for(int i = 0; i < count; i++){
                Priority priority = new Priority();
                priority.id = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                int len = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.name = Utils.ByteaToString(inBuffer, offset, checkSize(len, offset), charsetName);
                offset += len;
                priority.value = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.duration = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / 8;
                priority.cost = Utils.ByteaToFloat(inBuffer, offset);
                offset += Float.SIZE / 8;
                p.add(priority);
            }

            // The version travels with the decoded list, so the receiver gets the server's version
            // along with the rules.
            p.setVersion(ver);

            Bundle b = new Bundle();
            b.putSerializable("val1", p);
            sendDataHandler(HANDLER_SELL_PRIORITY_RULES, b);
        } else if (ver != PriorityManager.getInstance().getVersion()){
             // данных нет, а версия отличается от сохранённой - запрашиваем правила заново
             Network.getInstance().sendSellPriorityRulesReq();
        }
    }
    
    private void recvBuyPriority(){
        // The signed byte is widened to int and narrowed back, so its value reaches the Bundle
        // unchanged.
        int result = inBuffer[0];
        
        Bundle b = new Bundle();
        b.putByte("val1", (byte) result);
        sendDataHandler(HANDLER_BUY_PRIORITY, b);
    }
    
    private void recvDistDetermination(){
        int determination = inBuffer[0];
        
        Bundle b = new Bundle();
        b.putByte("val1", (byte) determination);
        // val2 is always 1 on this path.
        b.putInt("val2", 1);
        sendDataHandler(HANDLER_DIST_DETERMINATION, b);
    }

    private void recvRating() {
        // Reads 4 bytes at offset 0 as a float through Utils.ByteaToFloat.
        float rating = Utils.ByteaToFloat(inBuffer, 0);
        Bundle b = new Bundle();
        b.putFloat("val1", rating);
        sendDataHandler(HANDLER_RATING, b);
    }

    /**
     * Integer.SIZE / Byte.SIZE is 4, the same step as Integer.SIZE / 8 used elsewhere; the string
     * follows its length at offset 4.
     */
    private void recvTaximeterExtraInfo(){
        int readed = 0;
        int size = 0;
        String str;
        size = Utils.ByteaToInt(inBuffer, readed);
        readed += Integer.SIZE / Byte.SIZE;
        str = Utils.ByteaToString(inBuffer, readed, checkSize(size, readed), charsetName);
        Bundle bundle = new Bundle();
        bundle.putString("val1", str);
        sendDataHandler(HANDLER_TAXIMETER_EXTRA_INFO, bundle); 
    }
    
    /**
     * Unlike most recv methods, this one sends nothing through sendDataHandler; it stores the
     * result directly in ServerSettings.
     */
    private void recvAvgSpeed() {
        AvgSpeedSettings avgSpeedSettings = new AvgSpeedSettings();
        int offset = 0;

        // Layout: flag byte, default speed, rush hour speed, then a count at offset 9 and 9-byte
        // intervals made of a day byte and two ints; two intervals make 9 + 4 + 18 = 31 bytes.
        avgSpeedSettings.useAutoCalcDriverSourceTime = inBuffer[offset++] == 1;
        avgSpeedSettings.defaultAvgSpeed = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        avgSpeedSettings.rushHourAvgSpeed = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;

        int count = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;

        ArrayList<AvgSpeedInterval> avgSpeedIntervalsDays = new ArrayList<>(checkSize(count, offset));
        for (int i = 0; i < count; ++i) {
            AvgSpeedInterval avgSpeedInterval = new AvgSpeedInterval();
            avgSpeedInterval.dayOfWeek = inBuffer[offset++];
            avgSpeedInterval.startTimeMinuteOfDay = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;
            avgSpeedInterval.avgSpeed = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / 8;

            avgSpeedIntervalsDays.add(avgSpeedInterval);
        }
        avgSpeedSettings.setAvgSpeedIntervalsDays(avgSpeedIntervalsDays);

        ServerSettings.setAvgSpeedSettings(avgSpeedSettings);
    }
    
    /**
     * Fixed 17-byte layout: request id at 0, success byte at 4, then three floats at 5, 9 and 13.
     * The request id is passed back so the receiver can match the answer to its request.
     */
    private void recvCalculatedRouteFromTM(){
        int offset = 0;
        final int currentRequestId = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        boolean success = inBuffer[offset++] == 1;
        float totalDist = Utils.ByteaToFloat(inBuffer, offset);
        offset += Float.SIZE / Byte.SIZE;
        float distCity = Utils.ByteaToFloat(inBuffer, offset);
        offset += Float.SIZE / Byte.SIZE;
        float distCountry = Utils.ByteaToFloat(inBuffer, offset);
        
        Bundle bundle = new Bundle();
        bundle.putInt("reqId", currentRequestId);
        bundle.putBoolean("success", success);
        bundle.putFloat("totalDist", totalDist);
        bundle.putFloat("cityDist", distCity);
        bundle.putFloat("countryDist", distCountry);
        sendDataHandler(HANDLER_ORDER_ROUTE_CALC, bundle);
    }

    /**
     * Each entry carries only start and finish times (8 bytes); other Shift fields keep their
     * defaults.
     */
    private void recvFixedShifts(){
        int offset = 0;
        final int count = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / Byte.SIZE;

        ShiftList shiftList = new ShiftList(checkSize(count, offset));
        for(int i = 0; i < count; ++i){
            Shift s = new Shift();

            s.startTime = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;
            s.finishTime = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;

            shiftList.add(s);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("list", shiftList);
        sendDataHandler(HANDLER_FIXED_SHIFTS, bundle);
    }

    /**
     * Same versioned layout as recvSellPriorityRules. Each reason takes 9 bytes plus its name: id,
     * name length, name, and a needComment byte that must be exactly 1 to count as true.
     */
    private void recvRefusalReasons(){
        int offset = 0;
        final int ver = Utils.ByteaToInt(inBuffer, offset);
        offset += Integer.SIZE / 8;
        boolean exist = inBuffer[offset] == 1;
        offset += Byte.SIZE / 8;

        if(exist) { // Если причины отказа от заказов вообще есть.
            final int count = Utils.ByteaToInt(inBuffer, offset);
            offset += Integer.SIZE / Byte.SIZE;

            RefusalReasons refusalReasons = new RefusalReasons(checkSize(count, offset));

            for(int i = 0; i < count; ++i){
                RefusalReason refusalReason = new RefusalReason();

                refusalReason.id = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / Byte.SIZE;
                int nameSize = Utils.ByteaToInt(inBuffer, offset);
                offset += Integer.SIZE / Byte.SIZE;
                refusalReason.name = Utils.ByteaToString(inBuffer, offset, checkSize(nameSize, offset), charsetName);
                offset += nameSize;
                refusalReason.needComment = inBuffer[offset++] == 1;

                refusalReasons.add(refusalReason);
            }

            refusalReasons.setVersion(ver);

            Bundle b = new Bundle();
            b.putSerializable("val1", refusalReasons);
            sendDataHandler(HANDLER_REFUSAL_REASONS, b);
        } else if (ver != RefusalReasonManager.getInstance().getVersion()){
             // данных нет, а версия отличается от сохранённой - запрашиваем причины заново
             Network.getInstance().sendRefusalReasonsReq();
        }
    }

    /**
     * Two ints, the offer phase time at offset 0 and the execution phase time at offset 4.
     */
    private void recvDecisionTimeForOrder(){
        int offset = 0;
        int timeToDecideInOfferPhase = Utils.ByteaToInt(inBuffer, offset);

        offset += Integer.SIZE / 8;
        int timeToDecideInExecutionPhase = Utils.ByteaToInt(inBuffer, offset);

        Bundle bundle = new Bundle();
        bundle.putInt("val1", timeToDecideInOfferPhase);
        bundle.putInt("val2", timeToDecideInExecutionPhase);
        sendDataHandler(HANDLER_DECISION_TIME_FOR_ORDER, bundle);
    }

    private void recvClientEmail() {
        int size = Utils.ByteaToInt(inBuffer, 0);
        String email = Utils.ByteaToString(inBuffer, Integer.SIZE / 8, checkSize(size, Integer.SIZE / 8), charsetName);

        Bundle bundle = new Bundle();
        bundle.putString("val1", email);
        sendDataHandler(HANDLER_CLIENT_EMAIL, bundle);
    }

    /**
     * Throws IndexOutOfBoundsException unless size bytes fit in inBuffer from offset. With a
     * 100-byte buffer and offset 4, size 96 passes and 97 throws, so a corrupt length stops
     * parsing before any read or allocation.
     */
    private int checkSize(int size, int offset) {
        if (size < 0 || offset < 0 || size > inBuffer.length - offset) {
            throw new IndexOutOfBoundsException("Invalid size " + size + " at offset " + offset);
        }
        return size;
    }

    /**
     * The byte is copied into outBuffer so the MessageBox entry and the queued one-byte message
     * carry the same value under the new id.
     */
    private void writeOneByteCache(byte b) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        outBuffer[0] = b;
        // The pre-increment gives this message the next id, which sendMsgId then follows.
        mMessageBox.push(outBuffer, ++countMsgId, 1);
        writeOneByte(b);
        Network.getInstance().sendMsgId();
    }

    private void writeOneByte(byte b) {
        write(new OutMessage(b));
    }

    private void writeCache(OutMessage msg) {
        writeCache(msg, null);
    }

    /**
     * The id is incremented before the push so that the MessageBox entry, any OrderBox saved with
     * it and the following sendMsgId all refer to the same id.
     */
    private void writeCache(OutMessage msg, OrderBox box) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        countMsgId++;
        mMessageBox.push(msg.getBuffer(), countMsgId, msg.getSize());
        if (box != null) {
            OrderStorage.getInstance().saveOrderBox(countMsgId, box);
            firstConnected = true;
        }
        write(msg);
        Network.getInstance().sendMsgId();
    }

    /**
     * Registers a result listener under the next message id instead of keeping the message bytes,
     * so the message itself is only queued.
     */
    private void writeListener(OutMessage msg, NetworkResultListener listener) {
        if (mMessageBox == null) {
            mMessageBox = new MessageBox();
        }
        mMessageBox.push(++countMsgId, listener);
        write(msg);
        Network.getInstance().sendMsgId();
    }

    // сообщение уходит в очередь, отправляет его OutThread
    private void write(OutMessage msg) {
        // Returns at once; the bytes reach the socket only when OutThread takes the message from
        // the queue while connected.
        outMessages.add(msg);
    }

    private class ReadThread extends Thread implements Runnable {
        @SuppressWarnings("InfiniteLoopStatement")
        @Override
        public void run() {
            // Connection loop: each pass connects, runs the session until reading ends or fails,
            // then resets the state and waits 4 s. Together with the 500 ms pre-connect wait,
            // attempts are at least 4.5 s apart.
            while (true) {
                InetSocketAddress addr = null;
                if ("".equals(address) || isStopConnected) {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                try {
                    // An invalid address or port throws here; addr stays null, so the pass skips
                    // connecting and goes straight to the disconnected state and the 4 s wait.
                    addr = new InetSocketAddress(address, port);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                }

                if (addr != null) {
                    try {
                        sleep(500);
                        if (longReconnectPause) {
                            int pauseCount = 20;
                            for (int i = 0; longReconnectPause && i < pauseCount; i++) {
                                sleep(500);
                            }
                        }
                        
                        tcp = new Socket();
                        // socketDisconnectTimeout bounds the connect; a timeout or refusal is
                        // caught by the outer catch without logging.
                        tcp.connect(addr, socketDisconnectTimeout);

                        // The state is set to connected before the streams are assigned; OutThread
                        // also checks that outputStream is not null, so it does not write in
                        // between.
                        setConnectionServerState(Enums.NetworkStateEnum.connected);
                        inputStream = tcp.getInputStream();
                        outputStream = tcp.getOutputStream();
                        
                        try {
                            // The handshake calls run in this fixed order before setDefautData and
                            // readThreadProc, which reads incoming data until the session ends.
                            Network.getInstance().sendVersion();
                            Network.getInstance().sendProtoVersion();
                            Network.getInstance().sendExtraProtoVersion();
                            Network.getInstance().sendDeviceId();
                            Network.getInstance().sendAuth();
                            setDefautData();
                            readThreadProc();
                        } catch (Exception e) {
                            disconnect();
                            Logger.error(e);
                        }
                        tcp.close();
                    } catch (Exception e) {
                    } 
                }

                // Reached after every pass, whether it succeeded or failed; the streams are set to
                // null so OutThread stops writing and discards its queue.
                setConnectionServerState(Enums.NetworkStateEnum.disconected);
                inputStream = null;
                outputStream = null;
                tcp = null;
                delayCounterPing.clearList();
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
