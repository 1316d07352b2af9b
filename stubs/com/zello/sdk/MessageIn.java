/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** The voice message being received. Filled in by Sdk.getMessageIn. */
public class MessageIn {

    boolean active = false;
    final Contact from = new Contact();
    final Contact author = new Contact();

    public MessageIn() {
    }

    void copyFrom(MessageIn other) {
        active = other.active;
        from.copyFrom(other.from);
        author.copyFrom(other.author);
    }

    public boolean isActive() {
        return active;
    }

    /** The contact (user or channel) the message comes from. */
    public Contact getFrom() {
        return from;
    }

    /** The user who speaks in a channel message; empty for a direct message. */
    public Contact getAuthor() {
        return author;
    }
}
