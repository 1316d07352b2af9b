/*
 * Stand-in for the Zello SDK (com.zello.sdk): the Zello push-to-talk app and its server, which
 * can't be had here. See Sdk for what the stand-in does.
 */
package com.zello.sdk;

/** The state of the Zello app. Filled in by Sdk.getAppState. */
public class AppState {

    boolean available = false;
    boolean signedIn = false;
    boolean signingIn = false;
    boolean signingOut = false;
    boolean waitingForNetwork = false;
    boolean reconnecting = false;
    int reconnectTimer = 0;
    Status status = Status.AVAILABLE;

    public AppState() {
    }

    void copyFrom(AppState other) {
        available = other.available;
        signedIn = other.signedIn;
        signingIn = other.signingIn;
        signingOut = other.signingOut;
        waitingForNetwork = other.waitingForNetwork;
        reconnecting = other.reconnecting;
        reconnectTimer = other.reconnectTimer;
        status = other.status;
    }

    /** Whether the Zello app is there to talk to. */
    public boolean isAvailable() {
        return available;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public boolean isSigningIn() {
        return signingIn;
    }

    public boolean isSigningOut() {
        return signingOut;
    }

    public boolean isWaitingForNetwork() {
        return waitingForNetwork;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /** Seconds until the next reconnect. */
    public int getReconnectTimer() {
        return reconnectTimer;
    }

    public Status getStatus() {
        return status;
    }
}
