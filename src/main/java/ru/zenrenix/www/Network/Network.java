/*
 * Holds the state of one TCP client session with a server: the endpoint, the socket with its two
 * streams, byte buffers for incoming and outgoing data, a queue of outgoing messages, and the data
 * the server sends about orders, parkings, tariffs, shifts, zones, markets, sounds and access
 * settings. Three fields are static (instance, tmService, firstConnected), so they are shared by
 * all code in the process and outlive any one Network object. The rest is per-object state whose
 * default is 0, false or null until something assigns it.
 */
package ru.zenrenix.www.Network;

import android.os.Handler;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.SoundStorage;
import ru.zenrenix.www.Storage.Market.Market;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.misc.City;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TaxiMarketTariffs;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.MessageBox;

/**
 * Apart from the three static fields, every field here belongs to one Network object, so a new
 * object starts from the defaults and initializers below.
 */
public class Network {

  /**
   * Starts null; volatile makes a reference written by one thread visible to later reads on other
   * threads.
   */
  private static volatile Network instance = null;

  /**
   * The port and address pair default to 0 and null, so a socket target built from them needs both
   * assigned first.
   */
  private int port;
  private String address;

  /**
   * Under java.net.Socket rules, the streams a socket returns are bound to it: closing either
   * stream closes the socket, and they stop working once the socket is closed.
   */
  private Socket tcp;
  private OutputStream outputStream;
  private InputStream inputStream;

  /**
   * Текущее состояние сетевой подсистемы
   */
  private Enums.NetworkStateEnum networkState;

  // Идентификаторы сообщений обработчика; значения присваиваются в конструкторе
  private final int HANDLER_AUTH_ERROR;
  /**
   * Each of these blank finals must be definitely assigned exactly once on every constructor path,
   * so adding a new identifier without an assignment fails to compile.
   */
  private final int HANDLER_EXTRA_DRIVER_INFO;
  private final int HANDLER_PROPERTIES;
  private final int HANDLER_PARKING_LIST;
  private final int HANDLER_PARKING_REGISTER;
  private final int HANDLER_PARK_POSITION;
  private final int HANDLER_PARKING_ORDERS;
  private final int HANDLER_CUR_CREW_STATE;
  private final int HANDLER_CREW_STATES;
  private final int HANDLER_CHECK_CREW_STATES;
  private final int HANDLER_BORDER_CREW_STATE;
  private final int HANDLER_ORDER_ANOTHER_DRIVER;
  private final int HANDLER_ORDER_INCOMING;
  private final int HANDLER_CANCEL_ORDER_DISP;
  private final int HANDLER_ONLINE;
  private final int HANDLER_OFFLINE;
  private final int HANDLER_NO_ORDER_AFTER_AUTH;
  private final int HANDLER_ORDER_CANCEL_DRV;
  private final int HANDLER_ORDER_TERMINATE;
  private final int HANDLER_ATPLACE;
  private final int HANDLER_INSIDE;
  private final int HANDLER_CLIENT_ABSENT;
  private final int HANDLER_ORDER_ACCEPTED;
  private final int HANDLER_MESSAGE;
  private final int HANDLER_MESSAGE_DELIV;
  private final int HANDLER_NEWS_LIST;
  private final int HANDLER_NEWS_ITEM;
  private final int HANDLER_SHIFTS_PLAN_EXTRA_INFO;
  private final int HANDLER_SHIFTS_HIST_EXTRA_INFO;
  private final int HANDLER_BUY_SHIFT;
  private final int HANDLER_SELL_SHIFT;
  private final int HANDLER_USE_SHIFT;
  private final int HANDLER_ALLOW_CANCEL_PRIOR_ORDER;
  private final int HANDLER_ALLOW_ORDERS_HISTORY;
  private final int HANDLER_ORDERS_HISTORY;
  private final int HANDLER_CITY_RANGES;
  private final int HANDLER_TARIFFS;
  private final int HANDLER_AUTH_COLLISION;
  private final int HANDLER_BAD_VERSION;
  private final int HANDLER_PARKING_CREWS;
  private final int HANDLER_MINUTES_TEMPLATES;
  private final int HANDLER_MSG_TEMPLATES;
  private final int HANDLER_ALARM;
  private final int HANDLER_RUSH_HOUR;
  private final int HANDLER_CONNECTIONS_OVERFLOW;
  private final int HANDLER_CUR_ORDER_WAS_CHANGED;
  private final int HANDLER_ORDER_FINISHED_BY_DISP;
  private final int HANDLER_CANT_GET_ORDER_CREW_ON_BREAK;
  private final int HANDLER_BLOCK_TIME;
  private final int HANDLER_MY_PRIOR_ORDERS_UPDATED;
  private final int HANDLER_PROTO_VERSION;
  private final int HANDLER_TERM_ACCOUNTS;
  private final int HANDLER_MY_TARIFF_SHIFT;
  private final int HANDLER_TARIFF_SHIFTS;
  private final int HANDLER_MARKET_TARIFFS_EXTRA_INFO;
  private final int HANDLER_MARKET_CITY;
  private final int HANDLER_PARK_STATES;
  private final int HANDLER_SHOW_NEW_ORDER;
  private final int HANDLER_FREE_ORDERS_NOTIFY;
  private final int HANDLER_MSG_PRE_GET;
  private final int HANDLER_NEW_ZONES;
  private final int HANDLER_NEW_ZONE_PATHS;
  private final int HANDLER_DRIVER_RELEASE_PARK_AND_TIME;
  private final int HANDLER_EXRTA_SERVER_TIME;
  private final int HANDLER_DRIVER_INFO;
  private final int HANDLER_ATTRIBUTES;
  private final int HANDLER_MARKETS;
  private final int HANDLER_DRIVER_ALARM;
  private final int HANDLER_DONT_SHOW_PARKS;
  private final int HANDLER_FAST_GET_ORDER_BUTTON;
  private final int HANDLER_TEMPLATE_FOR_FREE_ORDER;
  private final int HANDLER_CLIENT_GROUPS_ACCESS_SETTINGS;
  private final int HANDLER_AT_PLACE_BUTTON_SETTINGS;
  private final int HANDLER_TAXIMETER_SOUND_PLAY_RULES;
  private final int HANDLER_SOUNDS_ONLY_VERSION;
  private final int HANDLER_SOUND_PLAY_RULES;
  private final int HANDLER_USE_START_WAITING_ORDER_STATE;
  private final int HANDLER_START_WAITING;
  private final int HANDLER_ORDER_FILTERS;
  private final int HANDLER_PRIORITY;
  private final int HANDLER_SHOW_OTHER_CREWS_PRIORITY_AND_STATE;
  private final int HANDLER_CONFIRM_PAYMENT;
  private final int HANDLER_BALANCE;
  private final int HANDLER_ORDER_TYPE_ACCESS_AND_AUTO_CLOSE_BILL_TIME;
  private final int HANDLER_DRIVER_RELEASE_ADDRESS_AND_COORDS;
  private final int HANDLER_DISTRIBS;
  private final int HANDLER_DRIVER_RELEASE_SETTINGS;
  private final int HANDLER_ALLOW_CANCEL_ORDER_IN_QUEUE;
  private final int HANDLER_CREW_BLOCKED_BY_BALANCE_LIMIT;
  private final int HANDLER_GET_MARKET_ORDER_REQ_SENT;
  private final int HANDLER_REJECT_ORDER_IN_QUEUE_TIME;
  private final int HANDLER_MARKET_ZONES;
  private final int HANDLER_MARKET_ZONES_PATHS_GROUPS;
  private final int HANDLER_SMS_STATUS_AND_CALL_BACK_ACCESS;
  private final int HANDLER_DISTRIB_AND_FILTER_COLLECTION_VERSION;
  private final int HANDLER_DISTRIB_AND_FILTER_COLLECTION;
  private final int HANDLER_CURRENT_CREW_SHIFT;
  private final int HANDLER_ALLOWED_SELECT_BORDER_TYPE;
  /**
   * HANDLER_AUTO_START_TAXIMETER_1 and HANDLER_AUTO_START_TAXIMETER further down are separate
   * fields, each with its own assignment.
   */
  private final int HANDLER_AUTO_START_TAXIMETER_1;
  private final int HANDLER_IDENTIFY_ADDRESS_ON_COORDS;
  private final int HANDLER_REPLACE_NOT_PAID_BY_CALL_DISP;
  private final int HANDLER_CREATOR_TAXI_PHONE;
  private final int HANDLER_DRIVER_BALANCE;
  private final int HANDLER_AUTO_REG_BY_COORDS;
  private final int HANDLER_MARKET_CREW_ID;
  private final int HANDLER_CAN_REPLENISH_BALANCE_ONLINE;
  private final int HANDLER_SEND_ALL_PAYMENTS;
  private final int HANDLER_AUTO_START_TAXIMETER;
  private final int HANDLER_PHONE_ACCESS;
  private final int HANDLER_CANCEL_ORDER_REFUSE;
  private final int HANDLER_CLIENT_NAME_ACCESS;
  private final int HANDLER_TARIFF_ACCESS;
  private final int HANDLER_CAMERA_ANGLES;
  private final int HANDLER_INSPECTION_TASK;
  private final int HANDLER_BANNED_APP_LIST;
  private final int HANDLER_LONG_PRESS_REGISTER_ON_PARK;
  private final int HANDLER_USE_ACCEPT_BUTTON;
  private final int HANDLER_DRIVER_SOUNDS_PARAMS;
  private final int HANDLER_CURRENCY_NAME;
  private final int HANDLER_USE_RUSH_HOUR;
  private final int HANDLER_A_GPS_SETTINGS;
  private final int HANDLER_TARIFFS_VERSIONS;
  private final int HANDLER_GET_TARIFF_INFO;
  private final int HANDLER_CREW_BLOCKED_BY_NO_COORDS;
  private final int HANDLER_MARKETS_2;
  private final int HANDLER_TAXIMETER_STATE;
  private final int HANDLER_USE_MILES_AND_FEET;
  private final int HANDLER_TAXOPHONE_ORDER_TIME_BLOCK;
  private final int HANDLER_CHARSET_NAME;
  private final int HANDLER_SHIFTS_FOR_SELECT;
  private final int HANDLER_SHORT_SOURCE_ADDRESS_BEFORE_ACCEPT;
  private final int HANDLER_FORBID_VIEW_ORDER_DETAILS_BEFORE_ACCEPT;
  private final int HANDLER_DELAYED_ORDER_ACCEPT_OPTIONS;
  private final int HANDLER_DRIVER_SOURCE_TIME;
  private final int HANDLER_ZELLO_OPTIONS;
  private final int HANDLER_AUTO_PAYMENT_STATUS;
  private final int HANDLER_LAST_RECEIVED_PHOTO;
  private final int HANDLER_SELL_PRIORITY_RULES;
  private final int HANDLER_BUY_PRIORITY;
  private final int HANDLER_DIST_DETERMINATION;
  private final int HANDLER_RATING;
  private final int HANDLER_TAXIMETER_EXTRA_INFO;
  private final int HANDLER_ORDER_ROUTE_CALC;
  private final int HANDLER_FIXED_SHIFTS;
  private final int HANDLER_REFUSAL_REASONS;
  private final int HANDLER_DECISION_TIME_FOR_ORDER;
  private final int HANDLER_CLIENT_EMAIL;

  /**
   * Each android.os.Handler delivers its messages on the thread whose Looper it is bound to; these
   * fields stay null until assigned.
   */
  private Handler orderGetedHandler;
  private Handler alarmDelivHandler;
  private Handler clientAbsentHandler;
  private Handler crewStateHandler;
  private Handler parkingCrewsHandler;
  private Handler regParkingHandler;
  private Handler orderRefuseHandler;
  private Handler priorOrderCancelDrvHandler;
  private Handler handlerDisconnectSound;

  /**
   * Static, so one reference is seen by every Network object.
   */
  private static TMService tmService;

  /**
   * Volatile covers only the list reference; LinkedList itself is not synchronized, so threads
   * that add or remove items must coordinate their access some other way.
   */
  private volatile LinkedList<OutMessage> outMessages;
  private OrderListItem currentOrder;
  private ArrayList<String> msgTemplatesList;
  private ArrayList<Tariff> tariffsList;
  private String lastMinutesTemplatesStr;
  /**
   * login, carId and passHash default to 0 until set.
   */
  private int login;
  private int carId;
  private int passHash;
  private ArrayList<CrewState> crewStates;

  private ShiftList shiftsPlanList;
  private ShiftList shiftsHistList;
  /**
   * shiftsHistPage and shiftsHistPageCount both start at 0.
   */
  private int shiftsHistPage;
  private int shiftsHistPageCount;

  private ArrayList<City> citiesList;

  /**
   * A separate Handler from the ones listed above; it is null until assigned.
   */
  private Handler recvDataHandler;

  private OrdersHistoryList ordersHistoryList;
  private ArrayList<ParkingOrder> newOrderList;

  /**
   * Список стоянок
   */
  private ArrayList<ParkingItem> parkingList;

  private OrderList parkingOrders;

  private ArrayList<TMDriverClasses.CarListItem> parkingCrews;

  private ArrayList<TMDriverClasses.TermAccount> termAccounts;
  private ArrayList<TMDriverClasses.TariffShift> tariffShiftsList;
  private ArrayList<TaxiMarketTariffs> newFullMarketTariffsList;
  private ArrayList<Market> marketsList;
  /** Город рынка */
  private City marketCity;

  private ArrayList<TMDriverClasses.Zone> zones;
  private ArrayList<TMDriverClasses.ZonePath> zonePaths;
  private OrderFilter[] orderFilters;

  private ArrayList<SoundStorage.Sound> soundList;
  private ArrayList<SoundStorage.SoundPlayRule> soundPlayRuleList;

  private ArrayList<ClientGroupsAccess> clientNameAccess;

  /**
   * Starts false, so any logic that depends on it sees the not-yet-set state first.
   */
  private boolean firstAutoStartShift = false;

  /**
   * Starts false for each new object; a fresh Network object does not inherit the value from an
   * earlier one.
   */
  private boolean extraServerTimeReceived = false;

  /**
   * Defaults to 0.
   */
  private int curOrderShowDelay;

  /**
   * Время последнего приема сообщения от сервера
   */
  private long lastIncomingDataTime;

  /**
   * Период отсутствия связи с сервером, после которого разрывается текущее соединение
   */
  private int socketDisconnectTimeout;

  /**
   * An int holding a time value, default 0, next to lastIncomingDataTime (a long) and
   * socketDisconnectTimeout.
   */
  private int disconectIncomingDataTime;

  /**
   * useDelayPingStatistics defaults to false and delayCounterPing to null.
   */
  private DelayCounter delayCounterPing;
  private boolean useDelayPingStatistics;

  /**
   * Defaults to false.
   */
  private boolean isStopConnected = false;

  /**
   * Ид последней стоянки, на которую мы регистрировались
   */
  private int lastParkingReq = 0;

  /**
   * Последний идентификатор стоянки, на который мы получили сообщение со списком автомобилей
   */
  private int lastCrewsParkId;

  /**
   * Нужно ли делать паузу перед переподключением
   */
  private boolean longReconnectPause = false;

  /**
   * Статус текущего обрабатываемого заказа
   */
  private byte curOrderState = 0;

  /**
   * Null until a MessageBox is assigned.
   */
  private MessageBox mMessageBox;

  /**
   * Both ignore flags start false, so no incoming message of either kind is skipped until a flag
   * is set.
   */
  private boolean ignoreNextOrderCancelDispMsg = false;
  private boolean ignoreNextOrderAnotherDriverMsg = false;

  /**
   * Буфер исходящих сообщений
   */
  private byte[] outBuffer;

  /**
   * Буфер входящих сообщений
   */
  private byte[] inBuffer;

  /**
   * Null until assigned; a decoding step that uses this name needs it set first.
   */
  private String charsetName;

  /**
   * Starts at 0 for each new object.
   */
  private int countMsgId;

  /**
   * Static and initialized to true once per class load, so unlike the instance fields it keeps its
   * value when a new Network object is created.
   */
  private static boolean firstConnected = true;

  /**
   * Null until assigned.
   */
  private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;

  private TMDriverClasses.NotifyFreeOrdersOptions notifyFreeOrdersOptions;

  /**
   * An int array, null until assigned.
   */
  private int[] zonePathsGroupsId;

  /**
   * freePriorOrdersParking and ordersWOParkParking are ParkingItem fields held apart from
   * parkingList; both are null until assigned.
   */
  private ParkingItem freePriorOrdersParking;

  private ParkingItem ordersWOParkParking;

}
