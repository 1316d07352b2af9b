/*
 * Holds the driver app's server-supplied settings as static fields with defaults, read through
 * static getters and replaced through static setters; no instance state is used. Each order detail
 * has its own CommonAccessEnum field, and the matching isVisible method passes that field's
 * isHaveAccess the order state and whether the order is current. Several capabilities are not
 * stored flags but are derived from extraProtoVersion, which stays 0 until setExtraProtoVersion is
 * called, so those checks report false before that call. Some getters combine fields, such as the
 * auto-close bill pair and the forbid-details check, so setting one field alone may not change
 * their result.
 */
package ru.zenrenix.www;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import ru.zenrenix.www.misc.AvgSpeedSettings;
import ru.zenrenix.www.misc.BannedAppList;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.DistDetermination;
import ru.zenrenix.www.misc.Enums;

public class ServerSettings {

	/**
	 * Read directly by isUseFastGetOrderButton, and also one of the three flags that
	 * isForbidViewOrderDetailsBeforeAccept requires to be true together.
	 */
	private static boolean useFastGetOrderButton = false;
	/**
	 * Stored and returned exactly as given, with -1 until setFastGetOrderButtonMinute is called;
	 * as a byte it can only hold -128 to 127.
	 */
	private static byte fastGetOrderButtonMinute = -1;

	/**
	 * Both templates start as empty strings rather than null, so their getters return an empty
	 * string until the server supplies a template.
	 */
	private static String templateNormalOrder = "";
	private static String templatePriorOrder = "";

	/**
	 * Comment visibility starts at Always, while eleven of the seventeen detail access fields
	 * start at Never until their setters run.
	 */
	private static Enums.CommonAccessEnum commentAccess = Enums.CommonAccessEnum.Always;
	/**
	 * With All, both isUseClientInside and isUseDriverAtPlace return true; InCar enables only the
	 * first, AtPlace only the second, and any other value enables neither.
	 */
	private static Enums.DriverStates driverStates = Enums.DriverStates.All;

	/**
	 * These nine start at Never; each is replaced only by its own setter and read only through its
	 * matching isVisible method.
	 */
	private static Enums.CommonAccessEnum destAdrAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum amountAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum phoneAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum clientNameAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum tariffAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum paymentTypeAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum udsNameAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum prizeAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum taxophoneOrderAccess = Enums.CommonAccessEnum.Never;

	/**
	 * These four start at Always, the opposite default of the group above.
	 */
	private static Enums.CommonAccessEnum bonusAccess = Enums.CommonAccessEnum.Always;
	private static Enums.CommonAccessEnum bankCardAccess = Enums.CommonAccessEnum.Always;
	private static Enums.CommonAccessEnum customerAccess = Enums.CommonAccessEnum.Always;
	private static Enums.CommonAccessEnum orderTypeAccess = Enums.CommonAccessEnum.Always;

	/**
	 * In this group SMS status and callback state start at Never and creator taxi name at Always;
	 * all three checks forward the caller's isSrcAddrVisible instead of a fixed false.
	 */
	private static Enums.CommonAccessEnum clientSmsStatusAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum clientCallBackStateAccess = Enums.CommonAccessEnum.Never;
	private static Enums.CommonAccessEnum creatorTaxiNameAccess = Enums.CommonAccessEnum.Always;

	/**
	 * Starts non-null and is never reassigned in this class, because setClientGroupsAccess clears
	 * and refills this same list, so the list object keeps its identity across updates.
	 */
	private static ArrayList<ClientGroupsAccess> clientGroupsAccess = new ArrayList<>();
	/**
	 * Created once and never reassigned; setBannedAppList only calls set on it, so
	 * getBannedAppList always returns this same object.
	 */
	private static BannedAppList bannedAppList = new BannedAppList();

	/**
	 * Default is BySourceTime, so isSortedByDistance reports false until the server selects
	 * ByDistance.
	 */
	private static Enums.OrdersSortType ordersSortType = Enums.OrdersSortType.BySourceTime;

	//регистрация на стоянке долгим нажатием
	private static boolean longPressRegisterOnPark = true;

	//возможность автоматического закрытия счёта
	private static boolean autoCloseBillEnabled = false;
	//таймер для автоматического закрытия счёта; если 0 - закрывать счёт сразу
	private static int autoCloseBillTime = -1;

	//показывать счёт
	private static boolean showBill = true;

	//включение кнопки "На месте" по времени и по радиусу
	private static boolean useEnableButtonAtPlaceInTime = false;
	/**
	 * The time and radius values are kept apart from their use flags; their getters return the
	 * stored number whatever the flag says, and nothing here ties a value to its flag.
	 */
	private static int enableButtonAtPlaceInTime = 0;

	private static boolean useEnableButtonAtPlaceInRadius = false;
	/**
	 * Defaults to 0 and, like the time value, is stored unchecked by its setter.
	 */
	private static int enableButtonAtPlaceInRadius = 0;

	//использовать состояние начала ожидания заказа
	private static boolean useStartWaitingOrderState = false;

	//версия Extra протокола сервера
	private static int extraProtoVersion;

	//использовать приоритеты
	private static boolean usePriority = false;
	//показывать состояние и приоритет других экипажей
	private static boolean showOtherCrewsState = false;
	/**
	 * Independent of showOtherCrewsState and usePriority; each of these flags has its own setter
	 * and none is derived from another.
	 */
	private static boolean showOtherCrewsPriority = false;

	// возможность соединить клиента и водителя
	private static boolean canConnectClientAndDriver = false;
	// возможность водителям пополнить счёт через mPOS
	private static boolean canReplenishBalanceMPos = false;
	// возможность водителям пополнить счёт онлайн
	private static boolean canReplenishBalanceOnline = false;

	//кнопка освобождения водителя
	private static boolean useDriverRelease = false;
	//освобождение на стоянке
	private static boolean useDriverReleasePark = false;
	//шаблоны минут при освобождении
	private static int[] driverReleaseMinutesTemplates = null;

	/**
	 * Both cancel permissions default to false and change only through their own setters.
	 */
	private static boolean allowCancelOrderInQueue = false;
	private static boolean allowCancelPriorOrder = false;

	//использование границ
	private static boolean useBorder = true;

	//показывать номер заказа
	private static boolean showOrderId = true;

	//разрешён выбор типа границы
	private static boolean allowedSelectBorderType = true;

	//доступность нажатия на кнопку тревоги
	private static boolean accessAlarmButton = true;
	//использовать таймер ожидания тревоги
	private static boolean useWaitAlarmTimer = true;
	//тревога по долгому нажатию
	private static boolean useLongPressAlarm = false;

	//количество видимых заказов в очереди
	private static int queueOrdersCount = 0;
	//время (сек) для отказа от заказа после подтверждения
	private static int allowOrderRefuseAfterConfirmSec = 0;
	//время (сек) для отказа от заказа в очереди
	private static int rejectOrderInQueueTimeSec = 0;

	// определение адреса по координатам
	private static boolean identifyAddressOnCoords = false;
	/**
	 * Separate from identifyAddressOnCoords; setting one flag leaves the other unchanged.
	 */
	private static boolean identifyAddressOnCoordsForBorder = false;

	//заменять признак неоплаты на звонок диспетчеру
	private static boolean replaceNotPaidByCallDisp = false;

	//История заказов
	private static boolean useOrdersHistory = false;

	//авторегистрация по координатам
	private static boolean useAutoRegByCoords = false;

	//использование кнопки принятия заказа
	private static boolean useAcceptButton = false;

	//водитель может быть в состоянии "Клиент в машине"
	public static boolean isUseClientInside() {
		// Example: with InCar this returns true, with AtPlace false, and All satisfies both this
		// check and isUseDriverAtPlace.
		return driverStates == Enums.DriverStates.InCar || driverStates == Enums.DriverStates.All;
	}

	//водитель может быть в состоянии "Жду на месте"
	public static boolean isUseDriverAtPlace() {
		// Mirror of isUseClientInside: AtPlace or All gives true, InCar gives false.
		return driverStates == Enums.DriverStates.AtPlace || driverStates == Enums.DriverStates.All;
	}

	//настройки доступа для заданной группы клиентов; null, если не найдено
	static ClientGroupsAccess getClientNameAccessForGroupId(int clientGroupId) {
		// Linear search over the group list; if several entries share the same clientGroupId the
		// first one in list order wins, and an empty list or no match leads to the null return.
		if (clientGroupsAccess != null) {
			for (ClientGroupsAccess g : clientGroupsAccess) {
				if (clientGroupId == g.clientGroupId)
					return g;
			}
		}
		// Callers get null both when the list is null and when no entry matches, so the two cases
		// cannot be told apart from the result.
		return null;
	}

	static boolean isCanRequestOrder() {
		// Capability derived only from the server protocol version: 122 gives false and 123 or
		// above gives true; before setExtraProtoVersion the version is 0, so this is false.
		return extraProtoVersion >= 123;
	}

	public static boolean isUseShiftsForSelect() {
		// True from protocol version 146; it also makes isVisibleShift true even when useShift is
		// false.
		return extraProtoVersion >= 146;
	}

	public static boolean isUsePartsPhoto() {
		// Version threshold 154, read straight from extraProtoVersion like most of the other
		// version checks.
		return extraProtoVersion >= 154;
	}

	public static BannedAppList getBannedAppList() {
		// Returns the single shared BannedAppList object, the same one that setBannedAppList
		// updates through set.
		return bannedAppList;
	}

	//к серверному списку добавляются запрещённые приложения из ресурсов
	public static void setBannedAppList(Context context, ArrayList<String> list) {
		// Appends the resource array to the caller's own list, so the passed list is modified;
		// entries already sent by the server are not deduplicated, and a null list makes addAll
		// throw before set is reached.
		list.addAll(Arrays.asList(context.getResources().getStringArray(R.array.bannedAppList)));
		// Hands the combined server-plus-resource list to the existing BannedAppList instead of
		// creating a new one.
		bannedAppList.set(list);
	}

	public static boolean isLongPressRegisterOnPark() {
		return longPressRegisterOnPark;
	}

	public static void setLongPressRegisterOnPark(boolean longPressRegisterOnPark) {
		ServerSettings.longPressRegisterOnPark = longPressRegisterOnPark;
	}

	static boolean isUseRushHour() {
		// Reads useRushHour, which is declared further down the class; Java allows this forward
		// reference inside a method body.
		return useRushHour;
	}

	public static void setUseRushHour(boolean useRushHour) {
		ServerSettings.useRushHour = useRushHour;
	}

	static boolean isVisibleBonus(Enums.OrderState orderState, boolean isCurrentOrder) {
		// Most isVisible methods pass false as the third isHaveAccess argument; only phone, client
		// SMS status, client name, callback state and creator taxi name forward the caller's
		// isSrcAddrVisible.
		return bonusAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleBankCard(Enums.OrderState orderState, boolean isCurrentOrder) {
		return bankCardAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleOrderType(Enums.OrderState orderState, boolean isCurrentOrder) {
		return orderTypeAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	public static boolean isVisiblePrize(Enums.OrderState orderState, boolean isCurrentOrder) {
		return prizeAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleTaxoPhoneOrder(Enums.OrderState orderState, boolean isCurrentOrder) {
		return taxophoneOrderAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisiblePaymentType(Enums.OrderState orderState, boolean isCurrentOrder) {
		return paymentTypeAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisiblePhone(Enums.OrderState orderState, boolean isCurrentOrder, boolean isSrcAddrVisible) {
		// One of the five checks that forward isSrcAddrVisible, so the caller's knowledge of
		// source-address visibility reaches isHaveAccess here.
		return phoneAccess.isHaveAccess(orderState, isCurrentOrder, isSrcAddrVisible);
	}

	static boolean isVisibleClientSmsStatus(Enums.OrderState orderState, boolean isCurrentOrder, boolean isSrcAddrVisible) {
		// Same call shape as isVisiblePhone, but driven by the separate clientSmsStatusAccess
		// field, so the two can differ.
		return clientSmsStatusAccess.isHaveAccess(orderState, isCurrentOrder, isSrcAddrVisible);
	}

	static boolean isVisibleComment(Enums.OrderState orderState, boolean isCurrentOrder) {
		return commentAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	public static boolean isVisibleDestAdr(Enums.OrderState orderState, boolean isCurrentOrder) {
		return destAdrAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleAmount(Enums.OrderState orderState, boolean isCurrentOrder) {
		return amountAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleClientName(Enums.OrderState orderState, boolean isCurrentOrder, boolean isSrcAddrVisible) {
		// Uses clientNameAccess only; per-group settings from getClientNameAccessForGroupId are
		// not consulted by this method.
		return clientNameAccess.isHaveAccess(orderState, isCurrentOrder, isSrcAddrVisible);
	}

	static boolean isVisibleTariff(Enums.OrderState orderState, boolean isCurrentOrder) {
		return tariffAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleUdsName(Enums.OrderState orderState, boolean isCurrentOrder) {
		return udsNameAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleCustomer(Enums.OrderState orderState, boolean isCurrentOrder) {
		return customerAccess.isHaveAccess(orderState, isCurrentOrder, false);
	}

	static boolean isVisibleClientCallBackState(Enums.OrderState orderState, boolean isCurrentOrder, boolean isSrcAddrVisible) {
		return clientCallBackStateAccess.isHaveAccess(orderState, isCurrentOrder, isSrcAddrVisible);
	}

	static boolean isVisibleCreatorTaxiName(Enums.OrderState orderState, boolean isCurrentOrder, boolean isSrcAddrVisible) {
		return creatorTaxiNameAccess.isHaveAccess(orderState, isCurrentOrder, isSrcAddrVisible);
	}

	public static boolean isSortedByDistance() {
		// Compares against ByDistance only, so the default BySourceTime and any other sort type
		// give false.
		return ordersSortType == Enums.OrdersSortType.ByDistance;
	}

	public static void setOrdersSortType(Enums.OrdersSortType ordersSortType) {
		ServerSettings.ordersSortType = ordersSortType;
	}

	static boolean isUseSubscribeOrders() {
		// Goes through getExtraProtoVersion rather than the field, which yields the same value;
		// true from protocol version 138.
		return getExtraProtoVersion() >= 138;
	}

	//использовать AGPS
	private static boolean useAGPS = false;
	//использовать AGPS в таксометре
	private static boolean useAGPSInTaximeter = false;

	private static boolean useMilesAndFeet = false;

	/**
	 * AGPS in general and AGPS in the taximeter are two independent flags, both false by default.
	 */
	public static boolean isUseAGPS() {
		return useAGPS;
	}

	public static void setUseAGPS(boolean useAGPS) {
		ServerSettings.useAGPS = useAGPS;
	}

	public static boolean isUseAGPSInTaximeter() {
		return useAGPSInTaximeter;
	}

	public static void setUseAGPSInTaximeter(boolean useAGPSInTaximeter) {
		ServerSettings.useAGPSInTaximeter = useAGPSInTaximeter;
	}

	/**
	 * Defaults to false and changes only through setUseMilesAndFeet.
	 */
	public static boolean isUseMilesAndFeet() {
		return useMilesAndFeet;
	}

	public static void setUseMilesAndFeet(boolean useMilesAndFeet) {
		ServerSettings.useMilesAndFeet = useMilesAndFeet;
	}

	//время блокировки заказа Таксофона
	private static int taxophoneOrderTimeBlock = 0;

	/**
	 * Returns 0 until the server supplies a value; the setter stores any int without range checks.
	 */
	public static int getTaxophoneOrderTimeBlock() {
		return taxophoneOrderTimeBlock;
	}

	public static void setTaxophoneOrderTimeBlock(int taxophoneOrderTimeBlock) {
		ServerSettings.taxophoneOrderTimeBlock = taxophoneOrderTimeBlock;
	}

	//используемая кодировка
	private static String charsetName = "Cp1251";

	/**
	 * Returns Cp1251 until setCharsetName stores another name.
	 */
	public static String getCharsetName() {
		return charsetName;
	}

	/**
	 * Stores the name as given; no check that it names a supported charset is made here.
	 */
	public static void setCharsetName(String charsetName) {
		ServerSettings.charsetName = charsetName;
	}

	//использовать смены
	private static boolean useShift = false;

	public static boolean isVisibleShift() {
		// True when either the stored flag or the protocol check holds: useShift false with
		// version 146 gives true, useShift false with version 145 gives false.
		return useShift || isUseShiftsForSelect();
	}

	public static void setUseShift(boolean useShift) {
		ServerSettings.useShift = useShift;
	}

	public static boolean isUseShortSourceAddressBeforeAccept() {
		// Reads a field declared after this getter, which is legal for static fields used inside
		// methods.
		return useShortSourceAddressBeforeAccept;
	}

	public static void setUseShortSourceAddressBeforeAccept(boolean useShortSourceAddressBeforeAccept) {
		ServerSettings.useShortSourceAddressBeforeAccept = useShortSourceAddressBeforeAccept;
	}

	//показывать короткий адрес подачи до принятия заказа
	private static boolean useShortSourceAddressBeforeAccept = false;

	public static boolean isForbidViewOrderDetailsBeforeAccept() {
		// All three flags must be true: with useAcceptButton true, useFastGetOrderButton false and
		// the forbid flag true the result is false, so setForbidViewOrderDetailsBeforeAccept alone
		// cannot enable it.
		return useAcceptButton && useFastGetOrderButton && forbidViewOrderDetailsBeforeAccept;
	}

	public static void setForbidViewOrderDetailsBeforeAccept(boolean forbidViewOrderDetailsBeforeAccept) {
		// Stores only the raw flag; the getter still combines it with the accept-button and
		// fast-button flags.
		ServerSettings.forbidViewOrderDetailsBeforeAccept = forbidViewOrderDetailsBeforeAccept;
	}

	//запретить просматривать детали заказа, пока он не принят
	private static boolean forbidViewOrderDetailsBeforeAccept = false;

	/**
	 * Returns the flag alone; the time is read separately through
	 * getTimeDelayedOrderAcceptOptions.
	 */
	public static boolean isUseDelayedOrderAcceptOptions() {
		return useDelayedOrderAcceptOptions;
	}

	public static int getTimeDelayedOrderAcceptOptions() {
		return timeDelayedOrderAcceptOptions;
	}

	/**
	 * Sets the flag and its time in one call, and the time is stored even when use is false.
	 */
	public static void setDelayedOrderAcceptOptions(boolean use, int timeDelayedOrderAcceptOptions) {
		ServerSettings.useDelayedOrderAcceptOptions = use;
		ServerSettings.timeDelayedOrderAcceptOptions = timeDelayedOrderAcceptOptions;
	}

	//использовать опции отложенного принятия заказа
	private static boolean useDelayedOrderAcceptOptions = false;
	// время для опций отложенного принятия заказа
	private static int timeDelayedOrderAcceptOptions = 0;

	public static void setZelloHost(String zelloHost) {
		ServerSettings.zelloHost = zelloHost;
	}

	/**
	 * Empty string by default, not null.
	 */
	public static String getZelloHost() {
		return zelloHost;
	}

	//хост Zello
	private static String zelloHost = "";

	/**
	 * Returns 0 until setMaxPhotoSize stores a value; no limits are applied to what is stored.
	 */
	public static float getMaxPhotoSize() {
		return maxPhotoSize;
	}

	public static void setMaxPhotoSize(float maxPhotoSize) {
		ServerSettings.maxPhotoSize = maxPhotoSize;
	}
	//максимальный размер фото
	private static float maxPhotoSize = 0;

	public static DistDetermination getDistDetermination() {
		return distDetermination;
	}

	public static void setDistDetermination(byte bDistDet) {
		// Converts the raw byte through DistDetermination.parseOf and stores the result; before
		// any call the value is onlyGPS.
		distDetermination = DistDetermination.parseOf(bDistDet);
	}

	//способ определения пройденной дистанции
	private static DistDetermination distDetermination = DistDetermination.onlyGPS;

	/**
	 * Defaults to 1; the setter stores any int unchecked, including zero or negatives.
	 */
	public static int getObdiiUpdatePeriod() {
		return obdiiUpdatePeriod;
	}

	public static void setObdiiUpdatePeriod(int obdiiUpdatePeriod) {
		ServerSettings.obdiiUpdatePeriod = obdiiUpdatePeriod;
	}
	//период опроса OBDII
	private static int obdiiUpdatePeriod = 1;

	public static boolean isShowRating() {
		// Highest of the version thresholds in this class: rating shows only from protocol version
		// 158.
		return extraProtoVersion >= 158;
	}

	public static boolean isRegisterPark() {
		return registerPark;
	}

	public static boolean isCanSeePriorOrders() {
		return canSeePriorOrders;
	}

	/**
	 * Both flags are replaced in one call; before it runs each defaults to true.
	 */
	public static void setRegisterParkAndCanSeePriorOrders(boolean registerPark, boolean canSeePriorOrders) {
		ServerSettings.registerPark = registerPark;
		ServerSettings.canSeePriorOrders = canSeePriorOrders;
	}

	//разрешена регистрация на стоянке
	private static boolean registerPark = true;
	//видят ли предварительные заказы
	private static boolean canSeePriorOrders = true;

	public static boolean isCanRecvOrderBankCardOnlinePayment() {
		return canRecvOrderBankCardOnlinePayment;
	}

	public static void setCanRecvOrderBankCardOnlinePayment(boolean canRecvOrderBankCardOnlinePayment) {
		ServerSettings.canRecvOrderBankCardOnlinePayment = canRecvOrderBankCardOnlinePayment;
	}

	//можно получать онлайн-оплату заказа банковской картой
	private static boolean canRecvOrderBankCardOnlinePayment = false;

	static AvgSpeedSettings getAvgSpeedSettings() {
		// Returns the stored object itself; setAvgSpeedSettings swaps it out and stores whatever
		// is passed, null included.
		return avgSpeedSettings;
	}

	public static void setAvgSpeedSettings(AvgSpeedSettings avgSpeedSettings) {
		ServerSettings.avgSpeedSettings = avgSpeedSettings;
	}
	/**
	 * Starts as a default AvgSpeedSettings, so the getter does not return null before the first
	 * setter call.
	 */
	private static AvgSpeedSettings avgSpeedSettings = new AvgSpeedSettings();

	/**
	 * Driver messages and all-drivers messages are separate flags, both true by default.
	 */
	public static boolean isDriverMessages() {
		return driverMessages;
	}

	public static void setDriverMessages(boolean driverMessages) {
		ServerSettings.driverMessages = driverMessages;
	}

	public static boolean isAllDriversMessages() {
		return allDriversMessages;
	}

	public static void setAllDriversMessages(boolean allDriversMessages) {
		ServerSettings.allDriversMessages = allDriversMessages;
	}

	//сообщения водителя
	private static boolean driverMessages = true;
	//сообщения всем водителям
	private static boolean allDriversMessages = true;

	//фиксированные смены
	private static boolean useFixedShifts = false;

	/**
	 * Separate from useShift and isVisibleShift; this flag is not used by any other check here.
	 */
	public static boolean isUseFixedShifts() {
		return useFixedShifts;
	}

	public static void setUseFixedShifts(boolean useFixedShifts) {
		ServerSettings.useFixedShifts = useFixedShifts;
	}

	/**
	 * Offset and time zone are stored as plain ints with no conversion here; both default to 0.
	 */
	public static int getServerTimeOffset() {
		return serverTimeOffset;
	}

	public static void setServerTimeOffset(int serverTimeOffset) {
		ServerSettings.serverTimeOffset = serverTimeOffset;
	}

	//разница серверного времени относительно локального
	private static int serverTimeOffset = 0;

	/**
	 * Returned exactly as set; no relation to serverTimeOffset is computed in this class.
	 */
	public static int getServerTimeZone() {
		return serverTimeZone;
	}

	public static void setServerTimeZone(int serverTimeZone) {
		ServerSettings.serverTimeZone = serverTimeZone;
	}

	//часовой пояс сервера
	private static int serverTimeZone = 0;

	//не показывать стоянки
	private static boolean dontShowParks = false;

	/**
	 * Defaults to false, so parks are shown until the server sets this flag.
	 */
	public static boolean isDontShowParks() {
		return dontShowParks;
	}

	public static void setDontShowParks(boolean dontShowParks) {
		ServerSettings.dontShowParks = dontShowParks;
	}

	public static boolean isUseFastGetOrderButton() {
		// Returns only this flag; isForbidViewOrderDetailsBeforeAccept also reads it alongside two
		// others.
		return useFastGetOrderButton;
	}

	public static void setUseFastGetOrderButton(boolean useFastGetOrderButton) {
		ServerSettings.useFastGetOrderButton = useFastGetOrderButton;
	}

	static byte getFastGetOrderButtonMinute() {
		// Returns the byte as stored, -1 by default.
		return fastGetOrderButtonMinute;
	}

	public static void setFastGetOrderButtonMinute(byte fastGetOrderButtonMinute) {
		// Stores the value unchecked; a caller converting from int would need to fit it into a
		// byte first.
		ServerSettings.fastGetOrderButtonMinute = fastGetOrderButtonMinute;
	}

	//использовать час пик
	private static boolean useRushHour = false;

	/**
	 * Empty string until setTemplateNormalOrder is called.
	 */
	static String getTemplateNormalOrder() {
		return templateNormalOrder;
	}

	public static void setTemplateNormalOrder(String templateNormalOrder) {
		ServerSettings.templateNormalOrder = templateNormalOrder;
	}

	static String getTemplatePriorOrder() {
		return templatePriorOrder;
	}

	public static void setTemplatePriorOrder(String templatePriorOrder) {
		ServerSettings.templatePriorOrder = templatePriorOrder;
	}

	public static void setCommentAccess(Enums.CommonAccessEnum commentAccess) {
		ServerSettings.commentAccess = commentAccess;
	}

	/**
	 * Changes both isUseClientInside and isUseDriverAtPlace, which are derived from this one
	 * value.
	 */
	public static void setDriverStates(Enums.DriverStates driverStates) {
		ServerSettings.driverStates = driverStates;
	}

	/**
	 * Replaces the access value used by isVisibleDestAdr; like the other access setters it does no
	 * null check.
	 */
	public static void setDestAdrAccess(Enums.CommonAccessEnum destAdrAccess) {
		ServerSettings.destAdrAccess = destAdrAccess;
	}

	public static void setAmountAccess(Enums.CommonAccessEnum amountAccess) {
		ServerSettings.amountAccess = amountAccess;
	}

	public static void setPhoneAccess(Enums.CommonAccessEnum phoneAccess) {
		ServerSettings.phoneAccess = phoneAccess;
	}

	public static void setClientNameAccess(Enums.CommonAccessEnum clientNameAccess) {
		ServerSettings.clientNameAccess = clientNameAccess;
	}

	public static void setTariffAccess(Enums.CommonAccessEnum tariffAccess) {
		ServerSettings.tariffAccess = tariffAccess;
	}

	public static void setPaymentTypeAccess(Enums.CommonAccessEnum paymentTypeAccess) {
		ServerSettings.paymentTypeAccess = paymentTypeAccess;
	}

	public static void setUdsNameAccess(Enums.CommonAccessEnum udsNameAccess) {
		ServerSettings.udsNameAccess = udsNameAccess;
	}

	public static void setPrizeAccess(Enums.CommonAccessEnum prizeAccess) {
		ServerSettings.prizeAccess = prizeAccess;
	}

	public static void setTaxophoneOrderAccess(Enums.CommonAccessEnum taxophoneOrderAccess) {
		ServerSettings.taxophoneOrderAccess = taxophoneOrderAccess;
	}

	public static void setBonusAccess(Enums.CommonAccessEnum bonusAccess) {
		ServerSettings.bonusAccess = bonusAccess;
	}

	public static void setBankCardAccess(Enums.CommonAccessEnum bankCardAccess) {
		ServerSettings.bankCardAccess = bankCardAccess;
	}

	public static void setCustomerAccess(Enums.CommonAccessEnum customerAccess) {
		ServerSettings.customerAccess = customerAccess;
	}

	public static void setOrderTypeAccess(Enums.CommonAccessEnum orderTypeAccess) {
		ServerSettings.orderTypeAccess = orderTypeAccess;
	}

	public static void setClientSmsStatusAccess(Enums.CommonAccessEnum clientSmsStatusAccess) {
		ServerSettings.clientSmsStatusAccess = clientSmsStatusAccess;
	}

	public static void setClientCallBackStateAccess(Enums.CommonAccessEnum clientCallBackStateAccess) {
		ServerSettings.clientCallBackStateAccess = clientCallBackStateAccess;
	}

	/**
	 * Copies server group settings into the shared list read by getClientNameAccessForGroupId.
	 */
	public static void setClientGroupsAccess(ArrayList<ClientGroupsAccess> value) {
		// A null argument is ignored and leaves the previous groups in place, while an empty list
		// clears them.
		if (value != null) {
			// The field starts non-null and is never set to null here, so normally the existing
			// list is cleared and reused.
			if (clientGroupsAccess == null)
				clientGroupsAccess = new ArrayList<>();
			else
				clientGroupsAccess.clear();

			// Copies element references one by one, so later changes to the caller's list do not
			// alter this one, while the ClientGroupsAccess objects themselves are shared.
			for (ClientGroupsAccess newClientGroupAccess : value) {
				clientGroupsAccess.add(newClientGroupAccess);
			}
		}
	}

	public static void setCreatorTaxiNameAccess(Enums.CommonAccessEnum creatorTaxiNameAccess) {
		ServerSettings.creatorTaxiNameAccess = creatorTaxiNameAccess;
	}

	/**
	 * Stores both values without checking them; the two is methods below interpret the pair.
	 */
	public static void setAutoCloseBill(boolean autoCloseBillEnabled, int autoCloseBillTime) {
		ServerSettings.autoCloseBillEnabled = autoCloseBillEnabled;
		ServerSettings.autoCloseBillTime = autoCloseBillTime;
	}

	public static boolean isAutoCloseBill() {
		// Immediate close needs enabled and a time of exactly 0: (true, 0) gives true here and
		// false in the timer check.
		return autoCloseBillEnabled && autoCloseBillTime == 0;
	}

	public static boolean isAutoCloseBillTimerEnabled() {
		// Timer mode needs a positive time: (true, 30) gives true here, while (true, -1), the
		// initial time, gives false in both checks even though enabled.
		return autoCloseBillEnabled && autoCloseBillTime > 0;
	}

	public static int getAutoCloseBillTime() {
		// Returns the raw stored time, including -1 or 0, regardless of the enabled flag.
		return autoCloseBillTime;
	}

	public static boolean isShowBill() {
		return showBill;
	}

	public static void setShowBill(boolean showBill) {
		ServerSettings.showBill = showBill;
	}

	public static boolean isUseEnableButtonAtPlaceInTime() {
		return useEnableButtonAtPlaceInTime;
	}

	public static void setUseEnableButtonAtPlaceInTime(boolean val) {
		ServerSettings.useEnableButtonAtPlaceInTime = val;
	}

	/**
	 * Returns the stored time even when useEnableButtonAtPlaceInTime is false.
	 */
	public static int getEnableButtonAtPlaceInTime() {
		return enableButtonAtPlaceInTime;
	}

	public static void setEnableButtonAtPlaceInTime(int enableButtonAtPlaceInTime) {
		ServerSettings.enableButtonAtPlaceInTime = enableButtonAtPlaceInTime;
	}

	/**
	 * The radius flag is independent of the time flag; both can be on at once.
	 */
	public static boolean isUseEnableButtonAtPlaceInRadius() {
		return useEnableButtonAtPlaceInRadius;
	}

	public static void setUseEnableButtonAtPlaceInRadius(boolean val) {
		ServerSettings.useEnableButtonAtPlaceInRadius = val;
	}

	/**
	 * Returns the stored radius even when useEnableButtonAtPlaceInRadius is false.
	 */
	public static int getEnableButtonAtPlaceInRadius() {
		return enableButtonAtPlaceInRadius;
	}

	public static void setEnableButtonAtPlaceInRadius(int enableButtonAtPlaceInRadius) {
		ServerSettings.enableButtonAtPlaceInRadius = enableButtonAtPlaceInRadius;
	}

	/**
	 * Defaults to false and changes only through its setter.
	 */
	public static boolean isUseStartWaitingOrderState() {
		return useStartWaitingOrderState;
	}

	public static void setUseStartWaitingOrderState(boolean useStartWaitingOrderState) {
		ServerSettings.useStartWaitingOrderState = useStartWaitingOrderState;
	}

	/**
	 * Stays 0 until the server's version arrives, so every version-gated check reads false until
	 * then.
	 */
	public static int getExtraProtoVersion() {
		return extraProtoVersion;
	}

	/**
	 * Changing this value switches all version-derived checks at once: order requests,
	 * subscriptions, shifts for select, parts photo and rating, and through shifts also
	 * isVisibleShift.
	 */
	public static void setExtraProtoVersion(int extraProtoVersion) {
		ServerSettings.extraProtoVersion = extraProtoVersion;
	}

	/**
	 * usePriority does not affect showOtherCrewsPriority; each is read on its own.
	 */
	public static boolean isUsePriority() {
		return usePriority;
	}

	public static void setUsePriority(boolean usePriority) {
		ServerSettings.usePriority = usePriority;
	}

	public static boolean isShowOtherCrewsPriority() {
		return showOtherCrewsPriority;
	}

	public static void setShowOtherCrewsPriority(boolean showOtherCrewsPriority) {
		ServerSettings.showOtherCrewsPriority = showOtherCrewsPriority;
	}

	public static boolean isShowOtherCrewsState() {
		return showOtherCrewsState;
	}

	public static void setShowOtherCrewsState(boolean showOtherCrewsState) {
		ServerSettings.showOtherCrewsState = showOtherCrewsState;
	}

	public static boolean isCanConnectClientAndDriver() {
		return canConnectClientAndDriver;
	}

	public static void setCanConnectClientAndDriver(boolean canConnectClientAndDriver) {
		ServerSettings.canConnectClientAndDriver = canConnectClientAndDriver;
	}

	public static boolean isCanReplenishBalanceMPos() {
		return canReplenishBalanceMPos;
	}

	public static void setCanReplenishBalanceMPos(boolean canReplenishBalanceMPos) {
		ServerSettings.canReplenishBalanceMPos = canReplenishBalanceMPos;
	}

	public static boolean isCanReplenishBalanceOnline() {
		return canReplenishBalanceOnline;
	}

	public static void setCanReplenishBalanceOnline(boolean canReplenishBalanceOnline) {
		ServerSettings.canReplenishBalanceOnline = canReplenishBalanceOnline;
	}

	public static boolean isUseDriverRelease() {
		return useDriverRelease;
	}

	public static void setUseDriverRelease(boolean useDriverRelease) {
		ServerSettings.useDriverRelease = useDriverRelease;
	}

	public static boolean isUseDriverReleasePark() {
		return useDriverReleasePark;
	}

	public static void setUseDriverReleasePark(boolean useDriverReleasePark) {
		ServerSettings.useDriverReleasePark = useDriverReleasePark;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show up here; it
	 * is null until the setter is called.
	 */
	public static int[] getDriverReleaseMinutesTemplates() {
		return driverReleaseMinutesTemplates;
	}

	/**
	 * Keeps the caller's array reference; passing null restores the initial state.
	 */
	public static void setDriverReleaseMinutesTemplates(int[] driverReleaseMinutesTemplates) {
		ServerSettings.driverReleaseMinutesTemplates = driverReleaseMinutesTemplates;
	}

	public static boolean isAllowCancelOrderInQueue() {
		return allowCancelOrderInQueue;
	}

	public static void setAllowCancelOrderInQueue(boolean allowCancelOrderInQueue) {
		ServerSettings.allowCancelOrderInQueue = allowCancelOrderInQueue;
	}

	public static boolean isAllowCancelPriorOrder() {
		return allowCancelPriorOrder;
	}

	public static void setAllowCancelPriorOrder(boolean allowCancelPriorOrder) {
		ServerSettings.allowCancelPriorOrder = allowCancelPriorOrder;
	}

	/**
	 * useBorder defaults to true, unlike most feature flags here.
	 */
	public static boolean isUseBorder() {
		return useBorder;
	}

	public static void setUseBorder(boolean useBorder) {
		ServerSettings.useBorder = useBorder;
	}

	/**
	 * Order numbers are shown by default until the server sets this flag to false.
	 */
	public static boolean isShowOrderId() {
		return showOrderId;
	}

	public static void setShowOrderId(boolean showOrderId) {
		ServerSettings.showOrderId = showOrderId;
	}

	/**
	 * Package-private getter with a public setter, so only this package reads the flag.
	 */
	static boolean isAllowedSelectBorderType() {
		return allowedSelectBorderType;
	}

	public static void setAllowedSelectBorderType(boolean allowedSelectBorderType) {
		ServerSettings.allowedSelectBorderType = allowedSelectBorderType;
	}

	/**
	 * The alarm button is accessible by default; waiting timer and long-press alarm are separate
	 * flags.
	 */
	public static boolean isAccessAlarmButton() {
		return accessAlarmButton;
	}

	public static void setAccessAlarmButton(boolean accessAlarmButton) {
		ServerSettings.accessAlarmButton = accessAlarmButton;
	}

	/**
	 * Package-private and true by default.
	 */
	static boolean isUseWaitAlarmTimer() {
		return useWaitAlarmTimer;
	}

	public static void setUseWaitAlarmTimer(boolean useWaitAlarmTimer) {
		ServerSettings.useWaitAlarmTimer = useWaitAlarmTimer;
	}

	public static boolean isUseLongPressAlarm() {
		return useLongPressAlarm;
	}

	public static void setUseLongPressAlarm(boolean useLongPressAlarm) {
		ServerSettings.useLongPressAlarm = useLongPressAlarm;
	}

	/**
	 * Stored without range checks and 0 by default.
	 */
	public static int getQueueOrdersCount() {
		return queueOrdersCount;
	}

	public static void setQueueOrdersCount(int queueOrdersCount) {
		ServerSettings.queueOrdersCount = queueOrdersCount;
	}

	/**
	 * Package-private getter for a value that defaults to 0 until its public setter runs.
	 */
	static int getAllowOrderRefuseAfterConfirmSec() {
		return allowOrderRefuseAfterConfirmSec;
	}

	public static void setAllowOrderRefuseAfterConfirmSec(int allowOrderRefuseAfterConfirmSec) {
		ServerSettings.allowOrderRefuseAfterConfirmSec = allowOrderRefuseAfterConfirmSec;
	}

	/**
	 * Returns 0 until the server supplies a value; no range checks are done.
	 */
	public static int getRejectOrderInQueueTimeSec() {
		return rejectOrderInQueueTimeSec;
	}

	public static void setRejectOrderInQueueTimeSec(int rejectOrderInQueueTimeSec) {
		ServerSettings.rejectOrderInQueueTimeSec = rejectOrderInQueueTimeSec;
	}

	/**
	 * Defaults to false; the border variant is read through its own getter.
	 */
	public static boolean isIdentifyAddressOnCoords() {
		return identifyAddressOnCoords;
	}

	public static void setIdentifyAddressOnCoords(boolean identifyAddressOnCoords) {
		ServerSettings.identifyAddressOnCoords = identifyAddressOnCoords;
	}

	public static boolean isIdentifyAddressOnCoordsForBorder() {
		return identifyAddressOnCoordsForBorder;
	}

	/**
	 * Stores only the border variant and leaves identifyAddressOnCoords unchanged.
	 */
	public static void setIdentifyAddressOnCoordsForBorder(boolean identifyAddressOnCoordsForBorder) {
		ServerSettings.identifyAddressOnCoordsForBorder = identifyAddressOnCoordsForBorder;
	}

	/**
	 * Defaults to false and changes only through its setter.
	 */
	public static boolean isReplaceNotPaidByCallDisp() {
		return replaceNotPaidByCallDisp;
	}

	public static void setReplaceNotPaidByCallDisp(boolean replaceNotPaidByCallDisp) {
		ServerSettings.replaceNotPaidByCallDisp = replaceNotPaidByCallDisp;
	}

	/**
	 * Orders history is off by default.
	 */
	public static boolean isUseOrdersHistory() {
		return useOrdersHistory;
	}

	public static void setUseOrdersHistory(boolean useOrdersHistory) {
		ServerSettings.useOrdersHistory = useOrdersHistory;
	}

	public static boolean isUseAutoRegByCoords() {
		return useAutoRegByCoords;
	}

	/**
	 * Auto-registration by coordinates is off by default and separate from
	 * longPressRegisterOnPark.
	 */
	public static void setUseAutoRegByCoords(boolean useAutoRegByCoords) {
		ServerSettings.useAutoRegByCoords = useAutoRegByCoords;
	}

	/**
	 * Besides its own getter, this flag gates isForbidViewOrderDetailsBeforeAccept together with
	 * the fast-button and forbid flags.
	 */
	public static boolean isUseAcceptButton() {
		return useAcceptButton;
	}

	public static void setUseAcceptButton(boolean useAcceptButton) {
		ServerSettings.useAcceptButton = useAcceptButton;
	}
}
