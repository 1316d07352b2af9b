/*
 * Models a bill as an ordered list of rows. A row is added with its code, and then text, value and
 * sum are filled in on the last row added. The bill can be encoded into one string with
 * getBillExtra or rendered into a layout.
 */
package ru.zenrenix.www.misc;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.zenrenix.www.utils.Utils;

public class Bill extends ArrayList<BillRow>
{
    /**
     * Requires a non-empty list; the setters check for that before calling it.
     */
    private BillRow getLastRow() {
        return get(size() - 1);
    }
    public void addCode(String code) {
        add(new BillRow(code));
    }
    public void setText(String text) {
        if (!isEmpty()) {
            getLastRow().text = text;
        }
    }
    public void setValue(String value) {
        if (!isEmpty()) {
            getLastRow().value = value;
        }
    }
    public void setSum(String sum) {
        if (!isEmpty()) {
            getLastRow().sum = sum;
        }
    }
    public void addRow(String code, String text, float amount) {
        addRow(code, text, Utils.amnt2Str(amount));
    }
    public void addRow(String code, String text, String sum) {
        addCode(code);
        // Colons and line breaks are removed from the text before it is stored.
        setText(text.replaceAll(":", "").replaceAll("\n", "").replaceAll("\r", ""));
        setSum(sum);
    }
    public void addRow(String code, String text, String value, float amount) {
        addCode(code);
        setText(text.replaceAll(":", "").replaceAll("\n", "").replaceAll("\r", ""));
        setValue(value);
        setSum(Utils.amnt2Str(amount));
    }
    /**
     * Each row's string starts with '|', so dropping the first character leaves the rows separated
     * by '|', for example "a=b==1|c=d==2".
     */
    public String getBillExtra() {
        String extra = "";
        for (BillRow br : this) {
            extra += br.getBillExtra();
        }
        if (extra.length() > 0) {
            extra = extra.substring(1, extra.length());
        }
        return extra;
    }
    public void configureView(Activity activity, LinearLayout layout) {
        layout.removeAllViews();
        for (BillRow br : this) {
            layout.addView(br.getRow(activity));
        }
    }
}
