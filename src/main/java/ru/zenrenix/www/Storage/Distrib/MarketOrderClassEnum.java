package ru.zenrenix.www.Storage.Distrib;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

/**
 *  Возможное значение типа для параметра регулировки распределения заказов DistribOrdersParamsEnum.MarketOrderClass.
 */
public enum MarketOrderClassEnum
{
	None(0),
	/**
	 * Рыночные заказы с классом подачи автомобилей Автомобиль Эконом.
	 */
	Economy(1),
	/**
	 * Рыночные заказы с классом подачи автомобилей Автомобиль Комфорт.
	 */
	Comfort(2),
	/**
	 * Рыночные заказы с классом подачи автомобилей Автомобиль Бизнес.
	 */
	Business(3);


	private int number;
	MarketOrderClassEnum(int num)
	{
		number = num;
	}

	public int getNumber()
	{
		return number;
	}

	public static MarketOrderClassEnum value(int type)
	{
		for (MarketOrderClassEnum marketOrderClassEnum : MarketOrderClassEnum.values())
		{
			if(marketOrderClassEnum.number == type)
			{
				return marketOrderClassEnum;
			}
		}

		return None;
	}

	@Override
	public String toString()
	{
		switch (MarketOrderClassEnum.value(number))
		{
			case Economy:
				return Core.getString(R.string.distrib_market_order_class_economy);
			case Comfort:
				return Core.getString(R.string.distrib_market_order_class_comfort);
			case Business:
				return Core.getString(R.string.distrib_market_order_class_business);
			case None:
				return "";
			default:
				return super.toString();
		}
	}
}
