package ru.zenrenix.www.Storage.OrderFilter;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

public class OrderFiltersCollection implements Serializable {
    private String name; //Имя коллекции фильтров
    public ArrayList<OrderFilter> filters; //Набор фильтров

    public String getName() {
        return name.equals("") ? Core.getString(R.string.filter) : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //Получение определенного фильтра
    public OrderFilter getOrderFilter(int type) {
        for (OrderFilter of : filters) {
            if (of.equals(type)) return of;
        }
        filters.add(new OrderFilter(type, false));
        return filters.get(filters.size() - 1);
    }

    public OrderFiltersCollection(String name) {
        //Создаем пустой набор фильтров
        this.name = name;
        filters = new ArrayList<>();
        for (int i = 0; i < OrderFiltersEnum.values().length; i++) {
            filters.add(new OrderFilter(i, false));
        }
    }
}
