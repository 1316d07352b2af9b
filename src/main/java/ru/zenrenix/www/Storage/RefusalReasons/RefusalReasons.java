package ru.zenrenix.www.Storage.RefusalReasons;

import java.util.ArrayList;

/**
 * Список причин отказа от заказа с версией, по которой он сверяется с сервером.
 */
public class RefusalReasons extends ArrayList<RefusalReason> {
	private static final long serialVersionUID = 1L;

	private int version = -1;

	public RefusalReasons() {
		super();
	}

	public RefusalReasons(int size) {
		super(size);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
