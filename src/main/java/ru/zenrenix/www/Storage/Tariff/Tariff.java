package ru.zenrenix.www.Storage.Tariff;

import java.io.Serializable;

/**
 * Тариф: скрипт расчёта (exec) с номером версии, по которой сверяется со списком сервера.
 */
public class Tariff implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public byte[] exec;
	public int version;
}
