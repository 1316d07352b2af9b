/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** The voice message being sent. Filled in by Sdk.getMessageOut. */
public class MessageOut {

    boolean active = false;
    boolean connecting = false;
    final Contact to = new Contact();

    public MessageOut() {
    }

    void copyFrom(MessageOut other) {
        active = other.active;
        connecting = other.connecting;
        to.copyFrom(other.to);
    }

    public boolean isActive() {
        return active;
    }

    /** Whether the message is still being connected to its recipient. */
    public boolean isConnecting() {
        return connecting;
    }

    public Contact getTo() {
        return to;
    }
}
