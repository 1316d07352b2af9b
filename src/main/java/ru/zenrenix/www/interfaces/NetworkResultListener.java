/*
 * Callback that receives a single boolean outcome from its caller.
 */
package ru.zenrenix.www.interfaces;

public interface NetworkResultListener {
	void onResult(boolean result);
}
