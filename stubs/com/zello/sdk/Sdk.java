/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. Sdk keeps the state the calls set (signed in, status, contacts, selected
 * contact, message in and out) and tells the Events listener of each change on the main thread,
 * as the Zello app would. The app counts as there once onCreate has been called. The stand-in
 * server gives the signed-in user one channel, named after the network signed in to; nobody else
 * talks on it, so no message ever comes in.
 */
package com.zello.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Sdk {

    private Events events;
    private Handler handler;
    private boolean autoRun = false;
    private boolean autoConnectChannels = false;

    private final AppState appState = new AppState();
    private final Contacts contacts = new Contacts();
    private final Contact selectedContact = new Contact();
    private final MessageIn messageIn = new MessageIn();
    private final MessageOut messageOut = new MessageOut();

    public Sdk() {
    }

    /** Connects to the Zello app of the given package; events hears of every change. */
    public synchronized void onCreate(String packageName, Activity activity, Events events) {
        this.events = events;
        handler = new Handler(Looper.getMainLooper());
        appState.available = true;
        tellAppState();
    }

    public synchronized void onDestroy() {
        events = null;
        appState.copyFrom(new AppState());
        contacts.set(new ArrayList<Contact>());
        selectedContact.clear();
        messageOut.copyFrom(new MessageOut());
    }

    /** Whether the Zello app is started along with the application. */
    public synchronized void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
    }

    /** Whether channels are connected on sign-in. */
    public synchronized void setAutoConnectChannels(boolean autoConnect) {
        autoConnectChannels = autoConnect;
    }

    public synchronized void signIn(final String network, String username, String password) {
        if (!appState.available) {
            return;
        }
        appState.signedIn = false;
        appState.signingIn = true;
        tellAppState();

        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Sdk.this) {
                    if (!appState.signingIn) {
                        return;
                    }
                    appState.signingIn = false;
                    appState.signedIn = true;

                    Contact channel = new Contact();
                    channel.name = network;
                    channel.displayName = network;
                    channel.type = ContactType.CHANNEL;
                    channel.status = autoConnectChannels ? ContactStatus.AVAILABLE : ContactStatus.OFFLINE;
                    channel.usersCount = autoConnectChannels ? 1 : 0;
                    channel.usersTotal = 1;
                    ArrayList<Contact> list = new ArrayList<>();
                    list.add(channel);
                    contacts.set(list);
                }
                tellAppState();
                tell(new Runnable() {
                    @Override
                    public void run() {
                        events.onContactsChanged();
                    }
                });
            }
        });
    }

    public synchronized void signOut() {
        if (!appState.signedIn && !appState.signingIn) {
            return;
        }
        appState.signedIn = false;
        appState.signingIn = false;
        contacts.set(new ArrayList<Contact>());
        selectedContact.clear();
        messageOut.copyFrom(new MessageOut());
        tellAppState();
        tell(new Runnable() {
            @Override
            public void run() {
                events.onContactsChanged();
                events.onSelectedContactChanged();
                events.onMessageStateChanged();
            }
        });
    }

    public synchronized void setStatus(Status status) {
        if (appState.status != status) {
            appState.status = status;
            tellAppState();
        }
    }

    public synchronized void getAppState(AppState state) {
        state.copyFrom(appState);
    }

    public synchronized Contacts getContacts() {
        return contacts;
    }

    public synchronized void getSelectedContact(Contact contact) {
        contact.copyFrom(selectedContact);
    }

    public synchronized void setSelectedContact(Contact contact) {
        if (!appState.signedIn) {
            return;
        }
        selectedContact.copyFrom(contact);
        tell(new Runnable() {
            @Override
            public void run() {
                events.onSelectedContactChanged();
            }
        });
    }

    public synchronized void getMessageIn(MessageIn message) {
        message.copyFrom(messageIn);
    }

    public synchronized void getMessageOut(MessageOut message) {
        message.copyFrom(messageOut);
    }

    /** Starts talking to the selected contact. */
    public synchronized void beginMessage() {
        if (!appState.signedIn || selectedContact.isEmpty() || selectedContact.status == ContactStatus.OFFLINE) {
            return;
        }
        messageOut.active = true;
        messageOut.connecting = true;
        messageOut.to.copyFrom(selectedContact);
        tellMessageState();

        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Sdk.this) {
                    if (!messageOut.active) {
                        return;
                    }
                    messageOut.connecting = false;
                }
                tellMessageState();
            }
        });
    }

    /** Stops talking. */
    public synchronized void endMessage() {
        if (!messageOut.active) {
            return;
        }
        messageOut.copyFrom(new MessageOut());
        tellMessageState();
    }

    private void tellAppState() {
        tell(new Runnable() {
            @Override
            public void run() {
                events.onAppStateChanged();
            }
        });
    }

    private void tellMessageState() {
        tell(new Runnable() {
            @Override
            public void run() {
                events.onMessageStateChanged();
            }
        });
    }

    /** Runs a call of the listener on the main thread, if there is a listener. */
    private void tell(final Runnable call) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (events != null) {
                    call.run();
                }
            }
        });
    }
}
