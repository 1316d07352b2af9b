/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** A Zello contact; an empty name means no contact. Filled in by Sdk. */
public class Contact {

    String name = "";
    String displayName = "";
    String statusMessage = "";
    ContactType type = ContactType.USER;
    ContactStatus status = ContactStatus.OFFLINE;
    int usersCount = 0;
    int usersTotal = 0;

    public Contact() {
    }

    void copyFrom(Contact other) {
        name = other.name;
        displayName = other.displayName;
        statusMessage = other.statusMessage;
        type = other.type;
        status = other.status;
        usersCount = other.usersCount;
        usersTotal = other.usersTotal;
    }

    void clear() {
        copyFrom(new Contact());
    }

    boolean isEmpty() {
        return name == null || name.length() == 0;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public ContactType getType() {
        return type;
    }

    public ContactStatus getStatus() {
        return status;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public int getUsersTotal() {
        return usersTotal;
    }
}
