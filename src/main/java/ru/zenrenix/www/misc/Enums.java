/*
 * Groups the app's small enumerations of order, payment, collection, navigator and access states
 * in one holder class. Most of the numbered enums keep a private integer code and turn incoming
 * integers back into constants with a static lookup that scans values(). Each lookup returns a
 * fallback constant when no code matches, so it never returns null. Several enums add predicate
 * helpers or localized labels: CollectionType reads its strings through Core, and NavigatorAppEnum
 * through a passed Context. CommonAccessEnum.isHaveAccess checks its own rule against an
 * OrderState, so those two enums are read together.
 */
package ru.zenrenix.www.misc;

import android.content.Context;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

/**
 * Serves only as a namespace with no fields or methods of its own, so callers reach the constants
 * as Enums.X.
 */
public class Enums {

    public enum OrdersSortType {
        BySourceTime,
        ByDistance;
    }

    /**
     * Codes run from -1 to 7, and Unknown (-1) is also the lookup fallback, so a code of -1 and an
     * unrecognized code such as 9 both map to Unknown.
     */
    public enum AutoPayStatusEnum {
        Unknown(-1),
        None(0),
        SendReq(1),
        Create(2),
        WaitConfirm(3),
        WaitPay(4),
        Success(5),
        Error(6),
        Cancel(7);

        private int number;

        AutoPayStatusEnum(int number) {
            this.number = number;
        }

        /**
         * Linear scan over the constants: value(4) returns WaitPay, and value(42) finds no match
         * and returns Unknown.
         */
        public static AutoPayStatusEnum value(int autoPayStatus) {
            for (AutoPayStatusEnum op : AutoPayStatusEnum.values()) {
                if (op.number == autoPayStatus)
                    return op;
            }
            return Unknown;
        }

        /**
         * equals on an enum compares identity, so this is true only for the Success constant
         * itself.
         */
        public boolean isSuccess() {
            return equals(Success);
        }

        public boolean isError() {
            return equals(Error);
        }

        public boolean isNone() {
            return equals(None);
        }
    }

    /**
     * Button carries -1, but unmatched codes fall back to User (0), not Button; for example
     * value(5) gives User.
     */
    public enum CollectionType {
        Button(-1),
        User(0),
        System(1),
        Default(2);


        private int number;

        CollectionType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static CollectionType value(int type) {
            for (CollectionType ct : CollectionType.values()) {
                if (ct.number == type)
                    return ct;
            }
            return User;
        }

        @Override
        public String toString() {
            // value(number) always resolves back to this constant because the codes are distinct,
            // so the switch returns a localized label from Core instead of the constant name. Code
            // that relies on toString therefore gets translated text.
            switch (value(number)) {
                case Button:
                    return Core.getString(R.string.btn_add);
                case User:
                    return Core.getString(R.string.s_user);
                case System:
                    return Core.getString(R.string.s_system);
                case Default:
                    return Core.getString(R.string.s_default);
            }
            // Every current constant has a case, so this line runs only for a constant that has no
            // matching case in the switch.
            return super.toString();
        }

        /**
         * Compares codes rather than identity, which gives the same answer here because no two
         * constants share a code.
         */
        public boolean isSystem() {
            return getNumber() == CollectionType.System.getNumber();
        }

        public boolean isDefault() {
            return getNumber() == CollectionType.Default.getNumber();
        }
    }

    /**
     * The negative codes -3 to -1 sit below None (0), and value() maps any unknown code to None;
     * for example value(10) gives None.
     */
    public enum GPRSOrderStateEnum {
        UnConfirmed(-3),
        CancelledDisp(-2),
        CancelledDrv(-1),
        None(0),
        Confirmed(1),
        Accepted(2),
        AtPlace(3),
        Inside(4);

        private int number;

        GPRSOrderStateEnum(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static GPRSOrderStateEnum value(int gprsOrderState) {
            for (GPRSOrderStateEnum os : GPRSOrderStateEnum.values()) {
                if (os.number == gprsOrderState)
                    return os;
            }
            return None;
        }
    }

    public enum ButtonColorEnum {
        green,
        yellow,
        blue,
        simple,
        red;
    }

    public enum OrderViewActEnum {
        None(0),
        GetOrder(1),
        CurrentOrder(2),
        TakePreOrder(3),
        MyPreOrder(4),
        InsideOrder(5),
        InQueueOrder(6),
        RequestOrder(7),
        OrderHistory(8);

        private int number;

        OrderViewActEnum(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static OrderViewActEnum value(int ovae) {
            for (OrderViewActEnum state : OrderViewActEnum.values()) {
                if (state.number == ovae)
                    return state;
            }
            return None;
        }

        // Special park ids: -4 queue, -3 own pre-orders, -2 free pre-orders
        public static OrderViewActEnum getOrderViewActEnumByParkId(int currentParkId) {
            // Any park id other than the three special negatives gives GetOrder, including -1, 0
            // and any positive id.
            switch (currentParkId) {
                case -4:
                    return InQueueOrder;
                case -3:
                    return MyPreOrder;
                case -2:
                    return TakePreOrder;
            }

            return GetOrder;
        }

        /**
         * The helpers compare with == because each enum constant is a single instance.
         */
        public boolean isGetOrder() {
            return this == GetOrder;
        }

        public boolean isCurrentOrder() {
            return this == CurrentOrder;
        }

        public boolean isMyPreOrder() {
            return this == MyPreOrder;
        }

    }

    public enum StatusPoint {
        start,
        finish,
        stop,
        release,
    }

    public enum MPosReaderEnum {
        None(0),
        LifePay(1),
        TwoCan(2);

        private int number;

        MPosReaderEnum(int number) {
            this.number = number;
        }

        /**
         * Unknown reader ids fall back to None; for example parseOf(3) gives None.
         */
        public static MPosReaderEnum parseOf(int mPosReaderId) {
            for (MPosReaderEnum mPosReader : MPosReaderEnum.values()) {
                if (mPosReader.number == mPosReaderId) {
                    return mPosReader;
                }
            }
            return None;
        }

        @Override
        public String toString() {
            // The labels match the constant names except for TwoCan, which is shown as "2Can".
            switch (MPosReaderEnum.parseOf(number)) {
                case None:
                    return "None";
                case LifePay:
                    return "LifePay";
                case TwoCan:
                    return "2Can";
            }
            return super.toString();
        }
    }

    /**
     * Exposes codes 0 and 1 through getNumber but has no reverse lookup from a code.
     */
    public enum NetworkStateEnum {
        connected(0),
        disconected(1);

        private int number;

        NetworkStateEnum(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    public enum MeetOrderExtraInfoForEnum {
        PARKING_ORDERS,
        INCOMING_ORDER,
        CHANGED_ORDER
    }

    /**
     * These constants store no codes; the integer mapping exists only inside value().
     */
    public enum NavigatorAppEnum {
        None,
        TMNavigator,
        CityGuide,
        YandexNavigator,
        GoogleMaps,
        Waze,
        DGis;

        public static NavigatorAppEnum value(String appCode) {
            // Starts at 1, so a null or non-numeric appCode falls back to TMNavigator rather than
            // None, because Integer.parseInt throws NumberFormatException in both cases and the
            // assignment is skipped.
            int intAppCode = 1;
            try {
                intAppCode = Integer.parseInt(appCode);
            } catch (NumberFormatException ignore) {
            }

            // Only 1 and 3 to 7 have cases; "2" or "99" return None, while "abc" returns
            // TMNavigator through the default of 1.
            switch (intAppCode) {
                case 1:
                    return TMNavigator;
                case 3:
                    return CityGuide;
                case 4:
                    return YandexNavigator;
                case 5:
                    return GoogleMaps;
                case 6:
                    return Waze;
                case 7:
                    return DGis;
                default:
                    return None;
            }
        }

        public boolean isUseTMNavigator() {
            return equals(TMNavigator);
        }

        public String getSummary(Context context) {
            // Every constant other than None builds the use_app text, a space and that app's
            // label; the default branch repeats the None text.
            switch (this) {
                case None:
                    return context.getString(R.string.pref_route_not_use);
                case TMNavigator:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_tm_navigate);
                case CityGuide:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_city_guide);
                case YandexNavigator:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_yandex_navigate);
                case GoogleMaps:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_google_maps);
                case Waze:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_waze);
                case DGis:
                    return context.getString(R.string.pref_route_use_app) + " " + context.getString(R.string.pref_route_app_dgis);
                default:
                    return context.getString(R.string.pref_route_not_use);
            }
        }
    }

    /**
     * Codes run from -2 to 4, and there is no lookup from a code, so instances come from the
     * constants directly.
     */
    public enum OrderState {
        Border(-2),
        None(-1),
        NewOrder(0),
        Confirmed(1),
        Accepted(2),
        AtPlace(3),
        Inside(4);

        private int number;

        OrderState(int number) {
            this.number = number;
        }

        /**
         * Package-private, so only classes in this package can read the raw code.
         */
        int getNumber() {
            return number;
        }

        public boolean isBorder() {
            return number == Border.number;
        }

        public boolean isNone() {
            return number == None.number;
        }

        public boolean isInside() {
            return number == Inside.number;
        }

        public boolean isAtPlace() {
            return number == AtPlace.number;
        }

        public boolean isInsideOrAtPlace() {
            return isAtPlace() || isInside();
        }

        /**
         * Groups Border together with Inside, unlike isInsideOrAtPlace.
         */
        public boolean isInsideOrBorder() {
            return isInside() || isBorder();
        }

        public boolean isAccepted() {
            return number == Accepted.number;
        }

        public boolean isConfirmed() {
            return number == Confirmed.number;
        }

        public boolean isNewOrder() {
            return number == NewOrder.number;
        }

        public boolean isConfirmedOrAccepted() {
            return isConfirmed() || isAccepted();
        }

        /**
         * True for None, NewOrder and Confirmed, and false for Border and for Accepted onward.
         */
        public boolean isBeforeAccepted() {
            return isNone() || isNewOrder() || isConfirmed();
        }
    }


    public enum AmountModify {
        Always(0),
        IfZero(1),
        Never(2);

        private int number;

        AmountModify(int number) {
            this.number = number;
        }

        /**
         * Unmatched codes fall back to Always (0); for example parseOf(3) gives Always.
         */
        public static AmountModify parseOf(int amountModify) {
            for (AmountModify am : values()) {
                if (am.number == amountModify)
                    return am;
            }
            return Always;
        }

        public boolean isNever() {
            return this == Never;
        }

        public boolean isIfZero() {
            return this == IfZero;
        }
    }

    public enum OrderCreationWayEnum {
        /**
         * None is declared last with code -1, so the ordinal order differs from the code order.
         */
        Oper(1), SMS(2), Market(3), CommonAPI(4), TMTAPI(5), TaxoPhone(6), Driver(7), DailyOrder(8), None(-1);

        private int number;

        OrderCreationWayEnum(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static OrderCreationWayEnum parseOf(final int number) {
            // Uses an explicit switch instead of a scan, so parseOf(-1) reaches None only through
            // the fallback.
            switch (number) {
                case 1:
                    return Oper;
                case 2:
                    return SMS;
                case 3:
                    return Market;
                case 4:
                    return CommonAPI;
                case 5:
                    return TMTAPI;
                case 6:
                    return TaxoPhone;
                case 7:
                    return Driver;
                case 8:
                    return DailyOrder;
            }
            return None;
        }

        public boolean isFromTaxophone() {
            return this == TaxoPhone;
        }
    }

    public enum ParkColor {
        NoParking,
        NoOrders,
        HasOrdersNoCars,
        HasOrdersAndCars,
        CurrentPark;
    }

    /**
     * The lookup falls back to Always, which grants access unconditionally, so an unrecognized
     * code such as 9 behaves like Always.
     */
    public enum CommonAccessEnum {
        Always(0),
        FreeOrdersParking(1),
        AfterAtPlace(2),
        AfterInCar(3),
        Never(4),
        AfterAccepted(5),
        AfterClientAbsent(6); // clientAbsent

        private int number;

        CommonAccessEnum(int number) {
            this.number = number;
        }

        public static CommonAccessEnum parseOf(final int commonAccess) {
            for (CommonAccessEnum ca : values()) {
                if (ca.number == commonAccess)
                    return ca;
            }
            return Always;
        }

        /**
         * AfterAccepted passes for Accepted, AtPlace or Inside, AfterAtPlace for AtPlace or
         * Inside, and AfterInCar only for Inside. FreeOrdersParking ignores orderState and passes
         * when isChangeParking is false. Never has no branch and always returns false. With a null
         * orderState only Always and FreeOrdersParking can pass, because every other check
         * compares orderState with ==.
         */
        public boolean isHaveAccess(OrderState orderState, boolean isChangeParking, boolean isClientAbsentOrder) {
            if (this == Always)
                return true;

            if (this == AfterAtPlace && (orderState == OrderState.AtPlace || orderState == Enums.OrderState.Inside))
                return true;

            if (this == AfterInCar && orderState == Enums.OrderState.Inside)
                return true;

            if (this == AfterAccepted && (orderState == OrderState.AtPlace || orderState == OrderState.Inside || orderState == Enums.OrderState.Accepted))
                return true;

            if (this == FreeOrdersParking && !isChangeParking)
                return true;

            // Both conditions are required, so an AtPlace order with isClientAbsentOrder false is
            // refused.
            if (this == AfterClientAbsent && (orderState == OrderState.AtPlace && isClientAbsentOrder))
                return true;

            return false;
        }


    }

    public enum DriverStates {
        None(0), AtPlace(1), InCar(2), All(3);

        private int number;

        DriverStates(int number) {
            this.number = number;
        }

        /**
         * Unmatched values fall back to None; for example parseOf(7) gives None.
         */
        public static DriverStates parseOf(final int value) {
            for (DriverStates ds : values()) {
                if (ds.number == value)
                    return ds;
            }
            return None;
        }
    }
}
