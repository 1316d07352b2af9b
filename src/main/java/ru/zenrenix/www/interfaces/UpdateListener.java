/*
 * A single no-argument callback signalling that something should refresh.
 */
package ru.zenrenix.www.interfaces;

public interface UpdateListener {

	void update();
}
