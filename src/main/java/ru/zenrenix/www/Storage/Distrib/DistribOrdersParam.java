/*
 * One distribution parameter: a numeric type, an on/off flag and string values. setAllowedValue
 * moves the first stored value onto a server-supplied allowed list. It leaves the value alone when
 * it already matches or is not a positive number.
 */
package ru.zenrenix.www.Storage.Distrib;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.utils.Utils;

/**
 * Параметры, по которым осуществляется регулировка распределения заказов.
 */
public class DistribOrdersParam implements Serializable
{
	public int type;

	public boolean use;

	public ArrayList<String> values;

	public DistribOrdersParam()
	{
		type = 0;
		use = false;
		values = new ArrayList<>();
	}

	DistribOrdersParam(int type, Boolean isUse)
	{
		this();

		this.type = type;
		this.use = isUse;
	}

	public boolean equals(int type)
	{
		return this.type == type;
	}

	/**
	 * Example: allowed {100, 300, 500} and current 400 is not found, so the loop from the end
	 * picks 300, the last entry below 400. Current 50 matches nothing above index 0 and falls back
	 * to 100. Null, disabled or empty allowed lists change nothing.
	 */
	void setAllowedValue(DistribOrdersParam distribOrdersParamFromAllowed)
	{
		if (distribOrdersParamFromAllowed == null || !distribOrdersParamFromAllowed.use)
			return;

		if (distribOrdersParamFromAllowed.values.size() == 0)
			return;

		boolean isNeedSet = true;

		String value = values != null && values.size() > 0 ? values.get(0) : null;

		int offset = Utils.str2Int(value, 0);

		if (!TextUtils.isEmpty(value))
		{
			for (String s : distribOrdersParamFromAllowed.values)
			{
				if (s.equals(value))
				{
					isNeedSet = false;
					break;
				}
			}
		}

		if (isNeedSet && offset > 0)
		{
			values.clear();
			for (int i = distribOrdersParamFromAllowed.values.size() - 1; i > 0; i--)
			{
				if (offset > Utils.str2Int(distribOrdersParamFromAllowed.values.get(i), 0))
				{
					values.add(distribOrdersParamFromAllowed.values.get(i));
					return;
				}
			}

			values.add(distribOrdersParamFromAllowed.values.get(0));
		}
	}
}
