/*
 * A crew status entry with an id, a name, one of the SYSTEM_STATE_* values and a canSet flag,
 * copyable through clone.
 */
package ru.zenrenix.www.misc;

import java.io.Serializable;

public class CrewState implements Serializable, Cloneable
{
	/**
	 * Статус экипажа: Свободен.
	 */
	public static final int SYSTEM_STATE_WAITING = 0;
	
	/**
	 * Статус экипажа: Не на линии.
	 */
	public static final int SYSTEM_STATE_NOT_AVAIL = 1;
	
	/**
	 * Статус экипажа: На заказе.
	 */
	public static final int SYSTEM_STATE_ON_ORDER = 2;
	
	/**
	 * Статус экипажа: На перерыве.
	 */
	public static final int SYSTEM_STATE_ON_BREAK = 3;

	public int id = -1;
	public String name = "";
	public int systemState = SYSTEM_STATE_WAITING;
	public boolean canSet = false;

	/**
	 * The copy is built field by field; the object returned by super.clone() is discarded, and
	 * name is shared with the original.
	 */
	public CrewState clone() throws CloneNotSupportedException
	{
		super.clone();
		CrewState clonedCrewState = new CrewState();
		clonedCrewState.id = this.id;
		clonedCrewState.name = this.name;
		clonedCrewState.systemState = this.systemState;
		clonedCrewState.canSet= this.canSet;
		return clonedCrewState;
	}
}
