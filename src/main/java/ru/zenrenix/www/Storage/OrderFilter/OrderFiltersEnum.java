package ru.zenrenix.www.Storage.OrderFilter;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

/**
 * enum всех возможных фильтров
 */

public enum OrderFiltersEnum {
    None(0),
    YandexOrders(1), //Заказы Яндекса
    OECOrders(2), //Заказы ОЭК
    OrderDistances(3), //Фильтр по расстоянию до заказа
    CountryOrders(4), //Фильтр по заказам вне города
    PriorOrders(5), //Фильтр по предварительным заказам

    SourceZones(6), //Взятие в зонах
    SourceParks(7), //Взятие в парковках
    DestZones(8), //Подачу в зонах
    DestParks(9), //Подачу в парковках

    ShowOrdersWithoutCoords(10), //Фильтр показа заказов без координат
    HideOrdersWithoutCoords(11), //Фильтр скрытия заказов без координат

    CityCountryOrdersEnabled(12); //Параметр разрешения редактировать регион заказа

    private int number;
    OrderFiltersEnum(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static OrderFiltersEnum value(int number){
        for (OrderFiltersEnum en: values()) {
            if (en.number == number) return en;
        }
        return None;
    }

    @Override
    public String toString() {
        switch (this) {
            case OrderDistances:
                return Core.getString(R.string.filter_distance, Core.getStringMetrOrFeet());
            case HideOrdersWithoutCoords:
                return Core.getString(R.string.filter_orders_without_coords);
            case ShowOrdersWithoutCoords:
                return Core.getString(R.string.filter_show_orders_without_coords);
            case CountryOrders:
                return Core.getString(R.string.filter_country);
            case OECOrders:
                return Core.getString(R.string.filter_oec);
            case YandexOrders:
                return Core.getString(R.string.filter_yandex);
            case PriorOrders:
                return Core.getString(R.string.filter_prior);
            case SourceZones:
                return Core.getString(R.string.filter_source_zones);
            case SourceParks:
                return Core.getString(R.string.filter_source_parks);
            case DestZones:
                return Core.getString(R.string.filter_dest_zones);
            case DestParks:
                return Core.getString(R.string.filter_dest_parks);
            case CityCountryOrdersEnabled:
                return Core.getString(R.string.filter_city_country);

            default:
                return "";
        }
    }

    public String getCaptionForSettings() {
        String caption = Core.getString(R.string.filter_list_caption) + " ";
        switch (this) {
            case SourceParks:
                return caption += Core.getString(R.string.filter_list_source_parks);
            case SourceZones:
                return caption += Core.getString(R.string.filter_list_source_zones);
            case DestParks:
                return caption += Core.getString(R.string.filter_list_dest_parks);
            case DestZones:
                return caption += Core.getString(R.string.filter_list_dest_zones);

            default:
                return "";
        }
    }
}
