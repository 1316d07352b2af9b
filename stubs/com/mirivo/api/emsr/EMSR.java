/*
 * Stand-in for the Mirivo SDK's magnetic stripe reader class com.mirivo.api.emsr.EMSR (device
 * driver, no served artifact). The app only switches its debug output; no card is ever read.
 */
package com.mirivo.api.emsr;

public class EMSR
{
	private static boolean debug;

	public static void setDebug(boolean on)
	{
		debug = on;
	}

	public static boolean isDebug()
	{
		return debug;
	}
}
