package ru.zenrenix.www.Storage.Priority;

import java.io.Serializable;

/**
 * A priority the dispatch server sells: for cost from the driver's balance the driver's priority
 * rises by value for duration minutes.
 */
public class Priority implements Serializable {
	public int id;
	public String name = "";
	public int value;
	public int duration;
	public float cost;
}
