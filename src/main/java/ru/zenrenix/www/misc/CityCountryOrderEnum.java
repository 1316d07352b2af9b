package ru.zenrenix.www.misc;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

public enum CityCountryOrderEnum
{

	None(0),
	City(1),
	Country(2);

	private int number;

	CityCountryOrderEnum(int number)
	{
		this.number = number;
	}

	public int getNumber()
	{
		return number;
	}

	public static CityCountryOrderEnum value(int n)
	{
		for (CityCountryOrderEnum cityCountryOrderEnum : CityCountryOrderEnum.values())
			if (cityCountryOrderEnum.number == n)
				return cityCountryOrderEnum;
		return None;
	}

	/**
	 * Переопределяем стандартный метод, чтобы он возвращал не английский текст как name(), а локализованное значение по ключу из ресурсов
	 * @return Локализованное значение enum
	 */
	@Override
	public String toString()
	{
		switch (value(this.number))
		{
			case City    : return Core.getString(R.string.order_str_in_city);
			case Country : return Core.getString(R.string.order_str_country);
			default      : return super.toString();
		}

	}

}
