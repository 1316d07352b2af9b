/*
 * Stand-in for the Mirivo fiscal printer driver's FiscalResponse (device driver, no served
 * artifact): the named fields of one device answer, in the order they were put.
 */
package com.mirivo.fiscalprinter;

import java.util.LinkedHashMap;
import java.util.Map;

public class FiscalResponse
{
	private final Map<String, String> fields;

	/** @param fieldCount how many fields the answer is expected to hold */
	public FiscalResponse(int fieldCount)
	{
		fields = new LinkedHashMap<>(Math.max(fieldCount, 1));
	}

	public void put(String name, String value)
	{
		fields.put(name, value);
	}

	/** The field's value, or null when the answer had no such field. */
	public String get(String name)
	{
		return fields.get(name);
	}

	@Override
	public String toString()
	{
		return fields.toString();
	}
}
