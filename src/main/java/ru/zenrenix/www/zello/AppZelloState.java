/*
 * Reduces the SDK's AppState to an availability flag, a busy flag and a user-facing text that
 * toString returns. The checks run in priority order: app unavailable, signed in, signing out,
 * waiting for network, reconnecting, then signing in. Only the signed-in case sets available, and
 * in that case the text stays empty.
 */
package ru.zenrenix.www.zello;

import android.content.Context;

import com.zello.sdk.AppState;
import com.zello.sdk.Status;

import ru.zenrenix.www.R;

@SuppressWarnings("CanBeFinal")
public class AppZelloState
{
    private String state = "";
    public boolean available = false;
    public boolean isBusy = false;

    public static AppZelloState parse(Context context, AppState appState)
    {
        AppZelloState appZelloState = new AppZelloState();
        // Set before the branches, so busy is reported in every state.
        appZelloState.isBusy = appState.getStatus() == Status.BUSY;

        if (!appState.isAvailable())
        {
            appZelloState.state = context.getString(R.string.ptt_app_not_installed);
        }
        else if (appState.isSignedIn())
        {
            appZelloState.available = true;
        }
        else if (appState.isSigningOut())
        {
            appZelloState.state = context.getString(R.string.ptt_app_is_signing_out);
        }
        else if (appState.isWaitingForNetwork())
        {
            appZelloState.state = context.getString(R.string.ptt_app_is_waiting_to_reconnect);
        }
        else if (appState.isReconnecting())
        {
            // The reconnect timer value is filled into the format resource.
            appZelloState.state = context.getString(R.string.ptt_app_is_reconnecting, appState.getReconnectTimer());
        }
        else
        {
            // The fallback covers signing in and any other state not matched above.
            appZelloState.state = context.getString(R.string.ptt_app_is_signing_in);
        }
        return appZelloState;
    }

    @Override
    public String toString()
    {
        return state;
    }
}
