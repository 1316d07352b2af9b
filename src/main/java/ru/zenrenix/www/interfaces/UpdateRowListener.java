/*
 * A callback that hands over one row, as an untyped Object, for updating.
 */
package ru.zenrenix.www.interfaces;

public interface UpdateRowListener {

	void updateRow(Object row);
}
