package ru.zenrenix.www.Storage.OrderFilter;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCollectionOrderFilters implements Serializable {
    public ArrayList<OrderFiltersCollection> listFilters;

    public UserCollectionOrderFilters(ArrayList<OrderFiltersCollection> listFilters) {
        this.listFilters = listFilters;
    }
}
