package ru.zenrenix.www.interfaces;

public interface ResultListener {
	/**
	 * Передача в Контроллер действия, которое он должен выполнить.
	 *
	 * @param objectAction действие.
	 */
	void onResult(int codeAction, Object objectAction);

}
