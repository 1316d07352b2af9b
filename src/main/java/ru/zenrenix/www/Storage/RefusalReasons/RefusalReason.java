package ru.zenrenix.www.Storage.RefusalReasons;

import java.io.Serializable;

/**
 * Причина отказа водителя от заказа.
 */
public class RefusalReason implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name = "";
	/** К этой причине водитель должен написать комментарий. */
	public boolean needComment;

	@Override
	public String toString() {
		return name;
	}
}
