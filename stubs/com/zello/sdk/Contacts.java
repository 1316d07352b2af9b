/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

import java.util.ArrayList;

/** The contacts of the signed-in user. */
public class Contacts {

    private final ArrayList<Contact> items = new ArrayList<>();

    Contacts() {
    }

    void set(ArrayList<Contact> contacts) {
        items.clear();
        items.addAll(contacts);
    }

    public int getCount() {
        return items.size();
    }

    public Contact getItem(int index) {
        return items.get(index);
    }
}
