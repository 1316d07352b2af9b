/*
 * A plain pair of an order id and whether the driver can take it.
 */
package ru.zenrenix.www.misc;

public class ParkingOrder {
    public int id = 0;
    public boolean canGet = false;
}
