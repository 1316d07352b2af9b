/*
 * Describes one parking area with its car count and known orders, and builds notification text
 * from it. Each configure method appends a "\nname: count" line to a shared StringBuilder and adds
 * the matching orders to a shared list, but only when at least one order matches. Callers can
 * therefore run them over many parkings and collect a single message. "Free" orders are those with
 * canGet set. "New" orders are those in a fresh snapshot whose ids are absent from this item's
 * orders.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;

public class ParkingItem implements Cloneable {

    public int id;
    public String name;
    public int carsCount;
    public ParkingOrder[] orders;

    private final static String NOTIFICATION_FORMAT = "\n%s: %d";

    public ParkingItem clone()  throws CloneNotSupportedException {
        // The object returned by super.clone is not used; the copy is built field by field, and
        // orders refers to the same array, so changes to its elements show in both.
        super.clone();
        ParkingItem item = new ParkingItem();
        item.id = id;
        item.name = name;
        item.carsCount = carsCount;
        item.orders = orders;
        return item;
    }

    public boolean isCars() {
        return carsCount > 0;
    }

    public void configureFreeOrdersNotification(StringBuilder text,
                                                ArrayList<ParkingOrder> notifyOrders) {
        ArrayList<ParkingOrder> availableOrders = getOrdersCanGetDriver();
        if (!availableOrders.isEmpty()) {
            text.append(formatNotification(name, availableOrders.size()));
            notifyOrders.addAll(availableOrders);
        }
    }

    public void configureNewOrdersNotification(StringBuilder text, ParkingOrder[] actualOrders,
                                               ArrayList<ParkingOrder> notifyOrders) {
        ArrayList<ParkingOrder> newOrders = calcNewOrdersCount(actualOrders);
        if (!newOrders.isEmpty()) {
            text.append(formatNotification(name, newOrders.size()));
            notifyOrders.addAll(newOrders);
        }
    }

    private String formatNotification(String name, int count) {
        // For example, name "North" with count 2 gives "\nNorth: 2".
        return String.format(NOTIFICATION_FORMAT, name, count);
    }

    private ArrayList<ParkingOrder> getOrdersCanGetDriver() {
        ArrayList<ParkingOrder> result = new ArrayList<>();
        // orders must be non-null here; a null array makes the loop throw.
        for (ParkingOrder order : orders) {
            if (order.canGet)
                result.add(order);
        }
        return result;
    }

    // orders from the given array that are missing in this item's orders
    private ArrayList<ParkingOrder> calcNewOrdersCount(ParkingOrder[] actualOrders) {
        ArrayList<ParkingOrder> result = new ArrayList<>();
        // Orders are matched by id only. For example, old ids {1,2} and actual ids {2,3} give [3].
        // A duplicate new id in actualOrders is added once for each occurrence.
        for (ParkingOrder newOrder : actualOrders) {
            boolean isNew = true;
            for (ParkingOrder oldOrder : orders) {
                if (newOrder.id == oldOrder.id) {
                    isNew = false;
                    break;
                }
            }
            if (isNew)
                result.add(newOrder);
        }
        return result;
    }
}
