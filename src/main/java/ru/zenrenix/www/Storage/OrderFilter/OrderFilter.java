package ru.zenrenix.www.Storage.OrderFilter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.utils.Utils;

public class OrderFilter implements Serializable {
    public int type;
    public boolean use;
    public ArrayList<String> values;

    public OrderFilter() {
        this.type = 0;
        this.use = false;
        this.values = new ArrayList<String>();
    }

    public OrderFilter(int type, Boolean use) {
        this.type = type;
        this.use = use;
        this.values = new ArrayList<String>();
    }

    public boolean equals(int filterType) {
        return this.type == filterType;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
        this.use = !values.isEmpty();
    }

    public String getValue() {
        return this.values != null && this.values.size() > 0 ? this.values.get(0) : "";
    }

    void setAllowedValue(OrderFilter allowedFilter) {
        if (allowedFilter == null || !allowedFilter.use || allowedFilter.values.size() == 0) {
            return;
        }

        String cur = null;
        if (this.values != null && this.values.size() > 0) {
            cur = this.values.get(0);
        }

        int curVal = Utils.str2Int(cur, 0);

        boolean contain = false;
        if (!TextUtils.isEmpty(cur)) { // ищем текущее значение среди разрешенных
            for (String allowed : allowedFilter.values) {
                if (allowed.equals(cur)) {
                    contain = true;
                    break;
                }
            }
        }

        if (contain == false && curVal > 0) {

            this.values.clear();

            // выбираем ближайшее меньшее разрешенное значение, иначе первое
            for (int i = allowedFilter.values.size() - 1; i > 0; i--) {
                if (curVal > Utils.str2Int(allowedFilter.values.get(i), 0)) {
                    this.values.add(allowedFilter.values.get(i));
                    return;
                }
            }

            this.values.add(allowedFilter.values.get(0));
        }
    }

}
