/*
 * A named set of order-distribution parameters. The public constructor seeds one disabled
 * parameter per enum index. Lookups by type append a new disabled parameter when none matches.
 * getList hands out only the entries with a real type, and systemType marks the kind of
 * collection.
 */
package ru.zenrenix.www.Storage.Distrib;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;

public class DistribCollection implements Serializable
{
	private String name;
	public int systemType;
	public ArrayList<DistribOrdersParam> list;

	/**
	 * Seeds types 0 through values().length - 1 by loop index, so a new collection already holds
	 * an entry for every enum number, None included; systemType stays 0.
	 */
	public DistribCollection(String name)
	{
		this.name = name;
		list = new ArrayList<>();

		for (int i = 0; i < DistribOrdersParamsEnum.values().length; i++)
		{
			list.add(new DistribOrdersParam(i, false));
		}
	}

	DistribCollection(int stringID, Enums.CollectionType collectionType)
	{
		this(Core.getString(stringID));
		systemType = collectionType.getNumber();
	}

	public boolean isSystem()
	{
		return systemType == Enums.CollectionType.System.getNumber();
	}

	public String getName()
	{
		// An empty name is shown as the localized default label, and save() writes that displayed
		// text back.
		return name.equals("") ? Core.getString(R.string.distrib) : name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setSystemStateAndName(String name)
	{
		this.name = name;
		this.systemType = Enums.CollectionType.System.getNumber();
	}

	public ArrayList<DistribOrdersParam> getList()
	{
		ArrayList<DistribOrdersParam> usedList = new ArrayList<>();

		for (DistribOrdersParam param : list)
		{
			// Leaves out type 0 (None) and the two largest int values; the result is a new list,
			// but it holds the same parameter objects.
			if (param.type > 0 && param.type < Integer.MAX_VALUE - 1)
				usedList.add(param);
		}

		return usedList;
	}

	public DistribOrdersParam getDistribOrdersParams(DistribOrdersParamsEnum type)
	{
		return getDistribOrdersParams(type.getNumber());
	}

	public DistribOrdersParam getDistribOrdersParams(int type)
	{
		// Never returns null: a missing type is appended as a new disabled parameter, which
		// changes list as a side effect.
		DistribOrdersParam result = null;

		for (DistribOrdersParam p : list)
		{
			if (p.equals(type))
			{
				result = p;
				break;
			}
		}

		if (result == null)
		{
			list.add(new DistribOrdersParam(type, false));
			result = list.get(list.size() - 1);
		}

		return result;
	}
}
