package ru.zenrenix.www.consts;

/**
 * Метка классов, которые рассылают или принимают широковещательные сообщения приложения.
 */
public interface IBroadcast {
}
