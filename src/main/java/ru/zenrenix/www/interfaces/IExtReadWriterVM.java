/*
 * Declares typed read and write callbacks for int, float and string values, each addressed by a
 * section name plus a value name.
 */
package ru.zenrenix.www.interfaces;

public interface IExtReadWriterVM {
    int onReadI(String section_name, String valueName);

    float onReadF(String section_name, String valueName);

    String onReadS(String section_name, String valueName);

    void onWriteI(String section_name, String valueName, int value);

    void onWriteF(String section_name, String valueName, float value);

    void onWriteS(String section_name, String valueName, String value);
}
