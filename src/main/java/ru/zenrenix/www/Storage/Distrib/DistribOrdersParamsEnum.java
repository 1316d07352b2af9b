package ru.zenrenix.www.Storage.Distrib;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

/**
 *  Типы возможных параметров для регулировки распределения заказов.
 */
public enum DistribOrdersParamsEnum
{
	None(0),
	/**
	 * Класс подачи для рыночных заказов.
	 */
	MarketOrderClass(1),
	/**
	 * Радиус адреса подачи. Для ЯндексТакси
	 */
	SourceAddressRadius(2),
	/**
	 * Лимиты времени ожидания клиента при подаче. Для ЯндексТакси
	 */
	SourceTimeLimit(3),
	/**
	 * Рыночные заказы ОЭС.
	 */
	OECMarket(4),
	/**
	 * Рыночные заказы Яндекс.
	 */
	YandexMarket(5),
	/**
	 * Признак исключения заказов в/за городом из регулировки Авторесурс, Рыночные заказы.
	 */
	CityCountryOrders(6),
	/**
	 * Входящие парковки.
	 */
	SourceParks(7),
	/**
	 * Входящие зоны.
	 */
	SourceZones(8),
	/**
	 * Исходящие парковки.
	 */
	DestParks(9),
	/**
	 * Исходящие зоны.
	 */
	DestZones(10);

	private int number;
	DistribOrdersParamsEnum(int num)
	{
		number = num;
	}

	public int getNumber()
	{
		return number;
	}

	public static DistribOrdersParamsEnum value(int type)
	{
		for (DistribOrdersParamsEnum distribOrdersParamsEnum : DistribOrdersParamsEnum.values())
		{
			if(distribOrdersParamsEnum.number == type)
			{
				return distribOrdersParamsEnum;
			}
		}

		return None;
	}

	@Override
	public String toString()
	{
		switch (DistribOrdersParamsEnum.value(number))
		{
			case MarketOrderClass:
				return Core.getString(R.string.distrib_market_class_order);
			case OECMarket:
				return Core.getString(R.string.distrib_oec_market);
			case YandexMarket:
				return Core.getString(R.string.distrib_yandex_market);
			case CityCountryOrders:
				return Core.getString(R.string.distrib_city_country_orders) + Core.getString(R.string.order_str_in_city) + ", " + Core.getString(R.string.order_str_country);
			case SourceAddressRadius:
				return Core.getString(R.string.distrib_yandex_source_address_radius, Core.getStringMetrOrFeet());
			case SourceTimeLimit:
				return Core.getString(R.string.distrib_yandex_source_time_limit);
			case SourceParks:
				return Core.getString(R.string.distrib_source_parks);
			case DestParks:
				return Core.getString(R.string.distrib_dest_parks);
			case SourceZones:
				return Core.getString(R.string.distrib_source_zones);
			case DestZones:
				return Core.getString(R.string.distrib_dest_zones);
			default:
				return super.toString();
		}
	}
}
