/*
 * One no-argument callback, finish(), for whoever implements it to act on.
 */
package ru.zenrenix.www.interfaces;

public interface FinishActivityListener {

	void finish();
}
