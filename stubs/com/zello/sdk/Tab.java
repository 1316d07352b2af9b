/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** A tab of the Zello app's contact list; the stand-in has no contact list of its own to show, so none is ever named. */
public enum Tab {
}
