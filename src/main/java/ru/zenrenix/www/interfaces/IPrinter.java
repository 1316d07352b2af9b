package ru.zenrenix.www.interfaces;

import java.io.IOException;

import ru.zenrenix.www.printer.Check;

/**
 * Общий интерфейс для всех принтеров
 */
public interface IPrinter {
    /**
     * Проверка установки соединения между принтером и устройством
     * @return  boolean
     */
    boolean isConnected();

    /**
     * Отправка чека на печать
     * @param check {@link Check} Чек для печати
     * @return      boolean
     * @throws IOException
     */
    boolean printCheck(Check check) throws IOException;

    /**
     * Закрытие соединения
     * @throws IOException
     */
    void close() throws IOException;
}
