/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** What the Zello app tells the application; called on the main thread. */
public interface Events {

    void onAppStateChanged();

    void onMessageStateChanged();

    void onSelectedContactChanged();

    void onContactsChanged();

    void onAudioStateChanged();

    void onLastContactsTabChanged(Tab lastTab);
}
