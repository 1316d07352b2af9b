/*
 * One bill line with a code, text, an optional value and a sum, which can be shown as a view or
 * encoded for Bill.getBillExtra.
 */
package ru.zenrenix.www.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.R;

public class BillRow 
{
	public String code = "";
	public String text = "";
	public String value = "";
	public String sum = "";

	public BillRow()
	{
		
	}

	public BillRow(String code)
	{
		this.code = code;
	}

	@SuppressLint("InflateParams")
	public View getRow(Activity activity)
	{
		View billRow;
		// An empty value selects the short layout, which has no value field.
		if ("".equals(value))
		{
			billRow = activity.getLayoutInflater().inflate(R.layout.bill_row_short, null);
		}
		else
		{
			billRow = activity.getLayoutInflater().inflate(R.layout.bill_row, null);
			((TextView) billRow.findViewById(R.id.valueText)).setText(value);
		}
		((TextView) billRow.findViewById(R.id.textText)).setText(text);
		((TextView) billRow.findViewById(R.id.sumText )).setText(sum);
		return billRow;
	}
	public String getBillExtra()
	{
		// '=' separates fields and '|' separates rows, so each of them is prefixed with '!' inside
		// field values.
		return  "|" + code.replace("=", "!=").replace("|", "!|")
				+ "=" + text.replace("=", "!=").replace("|", "!|")
				+ "=" + value.replace("=", "!=").replace("|", "!|")
				+ "=" + sum.replace("=", "!=").replace("|", "!|");
	}
}
