package ru.zenrenix.www.consts;

/**
 * Флаги плавающих окон StandOut (битовая маска, которую возвращает getFlags).
 */
public class StandOutFlags {

	/** Окно можно перетаскивать за любую часть тела окна. */
	public static final int FLAG_BODY_MOVE_ENABLE = 1;

	/** У окна нет выпадающего меню дополнительных действий. */
	public static final int FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE = 1 << 1;

	/** Окно не получает фокус ввода. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;

	/** Для окна не показывается уведомление. */
	public static final int FLAG_WINDOW_NOTIFICATION_DISABLE = 1 << 3;
}
