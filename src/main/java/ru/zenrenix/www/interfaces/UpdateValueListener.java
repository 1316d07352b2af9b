/*
 * A callback that receives a new value as an untyped Object.
 */
package ru.zenrenix.www.interfaces;

public interface UpdateValueListener {

	void update(Object value);
}
