/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** The status the signed-in user shows to others. */
public enum Status {
    AVAILABLE,
    BUSY
}
