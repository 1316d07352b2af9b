package ru.zenrenix.www.Storage.RefusalReasons;

import ru.zenrenix.www.utils.Utils;

/**
 * Причины отказа от заказа, полученные с сервера. Список хранится в файле, чтобы при
 * неизменной версии сервер его не присылал заново.
 */
public class RefusalReasonManager {

	private static final String FILE_NAME = "RefusalReasons.dat";

	private static RefusalReasonManager instance;

	private RefusalReasons refusalReasons;

	private RefusalReasonManager() {
		Object saved = Utils.loadFileBySerializable(FILE_NAME);
		refusalReasons = saved instanceof RefusalReasons ? (RefusalReasons) saved : new RefusalReasons();
	}

	public static synchronized RefusalReasonManager getInstance() {
		if (instance == null)
			instance = new RefusalReasonManager();
		return instance;
	}

	/** Версия известного списка, -1 - список не получен. */
	public int getVersion() {
		return refusalReasons.getVersion();
	}

	public void setRefusalReasons(RefusalReasons reasons) {
		refusalReasons = reasons != null ? reasons : new RefusalReasons();
		Utils.saveFileBySerializable(FILE_NAME, refusalReasons);
	}

	public RefusalReasons getRefusalReasons() {
		return refusalReasons;
	}

	/** Перед отказом водитель выбирает причину, если сервер их задал. */
	public boolean isNeedShowReasonsDialog() {
		return refusalReasons.size() > 0;
	}
}
