package ru.zenrenix.www.Storage.Tariff;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Список тарифов с версией списка: так он пишется в файл и передаётся в Bundle.
 */
public class PreservingClassTariffs implements Serializable {
	private static final long serialVersionUID = 1L;

	public int version;
	public ArrayList<Tariff> tariffsList;

	public PreservingClassTariffs(int version, ArrayList<Tariff> tariffsList) {
		this.version = version;
		this.tariffsList = tariffsList;
	}
}
