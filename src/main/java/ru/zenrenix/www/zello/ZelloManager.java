/*
 * A lazily created singleton that wraps the Zello SDK, signs in with the app's login and passes
 * SDK events to one optional listener as parsed state objects. SDK callbacks arrive through the
 * Events interface, and each refresh reads fresh state into SDK holder objects before parsing it.
 * Without a listener, message changes appear as a toast instead. Whenever no contact is selected,
 * the first channel in the contact list is selected.
 */
package ru.zenrenix.www.zello;

import android.app.Activity;

import com.zello.sdk.AppState;
import com.zello.sdk.Contact;
import com.zello.sdk.ContactType;
import com.zello.sdk.Events;
import com.zello.sdk.MessageIn;
import com.zello.sdk.MessageOut;
import com.zello.sdk.Sdk;
import com.zello.sdk.Status;
import com.zello.sdk.Tab;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.ui.MainAct;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;

public class ZelloManager implements Events
{
    public interface IZelloActListener
    {
        void updateAppState(AppZelloState zelloState);
        void updateMessageState(AppZelloMessage appZelloMessage);
        void updateSelectedContact(AppZelloContact appZelloContact);
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ZelloManager instance;
    private Sdk sdk;
    private String zelloLogin = "";
    /**
     * Refreshed only in updateAppState, so selectContact sees the state from the last refresh.
     */
    private AppState appState = new AppState();
    private IZelloActListener zelloActListener = null;

    private ZelloManager()
    {
        sdk = new Sdk();
        MainAct activity = Core.getMainActivity();

        // Without a main activity the SDK object exists, but onCreate, auto-run setup and sign-in
        // are all skipped.
        if (activity == null)
            return;

        // The net.loudtalks package wins when both are installed; if neither is installed,
        // onCreate is skipped but auto-run settings and sign-in still run.
        if (isExistTeleratsia(activity) || isExistZello(activity)) {
            sdk.onCreate(isExistZello(activity) ? "net.loudtalks" : "net.teleratsia", activity, this);
        }

        sdk.setAutoRun(true);
        sdk.setAutoConnectChannels(true);
        signInZello();
    }

    public static ZelloManager getInstance()
    {
        ZelloManager localInstance = instance;
        // The first read is unlocked for speed; the second, under the lock, ensures only one
        // instance is created.
        if (localInstance == null)
        {
            synchronized (ZelloManager.class)
            {
                localInstance = instance;
                if (localInstance == null)
                {
                    instance = localInstance = new ZelloManager();
                }
            }
        }
        return localInstance;
    }

    public void setStatusBusy(boolean isBusy)
    {
        sdk.setStatus(isBusy ? Status.BUSY : Status.AVAILABLE);
    }

    public void setZelloActListener(IZelloActListener zelloActListener)
    {
        this.zelloActListener = zelloActListener;
    }

    private AppZelloContact getSelectedContact()
    {
        Contact contact = new Contact();
        sdk.getSelectedContact(contact);
        return AppZelloContact.parse(Core.getApplication(), contact);
    }

    private boolean isContactSelected()
    {
        return getSelectedContact().selected;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        destroy();
    }

    @Override
    public void onAppStateChanged()
    {
        updateAppState();
    }

    @Override
    public void onMessageStateChanged()
    {
        updateMessageState();
    }

    @Override
    public void onSelectedContactChanged()
    {
        Contact sel = new Contact();
        sdk.getSelectedContact(sel);

        updateSelectedContact();

        // Falls back to the first channel whenever the selection becomes empty.
        if (!isContactSelected())
        {
            connectToDefChannel();
        }
    }

    @Override
    public void onContactsChanged()
    {
        if (!isContactSelected())
        {
            connectToDefChannel();
        }
    }

    @Override
    public void onAudioStateChanged()
    {
    }

    @Override
    public void onLastContactsTabChanged(Tab lastTab)
    {
    }

    public void signInZello()
    {
        // When the preference is off, any session is signed out and nothing else happens.
        if (!Preferences.useZello())
        {
            signOutZello();
            return;
        }

        // A local holder, separate from the shared appState field, so the field is not changed
        // here.
        AppState appState = new AppState();
        sdk.getAppState(appState);

        // Skipped when already signed in or signing in with no recorded login or the same login;
        // e.g. recorded "a" and current "b" falls through, signs out, then signs in as "b".
        if ((appState.isSignedIn() || appState.isSigningIn()) && (zelloLogin.equals("") || zelloLogin.equals(Preferences.getLogin())))
        {
            return;
        }

        if (!zelloLogin.equals("") && !zelloLogin.equals(Preferences.getLogin()))
        {
            signOutZello();
        }

        // The login is recorded even when no host is configured, so sign-in is attempted again
        // once one is.
        zelloLogin = Preferences.getLogin();
        if (!ServerSettings.getZelloHost().isEmpty())
        {
            // The password is derived from the login plus a fixed suffix.
            sdk.signIn(ServerSettings.getZelloHost(), zelloLogin, zelloLogin + "000");
        }
    }

    private void signOutZello()
    {
        sdk.signOut();
    }

    public void onTouchTalk(boolean state)
    {
        if (state)
        {
            sdk.beginMessage();
        }
        else
        {
            sdk.endMessage();
        }
    }

    /**
     * Full refresh for a screen that has just attached: sign-in check, then app state, contact and
     * message.
     */
    public void updateZelloAct()
    {
        signInZello();
        updateAppState();
        updateSelectedContact();
        updateMessageState();
    }

    public void selectContact(Activity activity)
    {
        if (appState.isSignedIn())
        {
            openContactList(activity);
        }
    }

    private void updateSelectedContact()
    {
        if (zelloActListener != null)
        {
            zelloActListener.updateSelectedContact(getSelectedContact());
        }
    }

    private void updateMessageState()
    {
        MessageIn inMessage = new MessageIn();
        sdk.getMessageIn(inMessage);
        MessageOut outMessage = new MessageOut();
        sdk.getMessageOut(outMessage);

        AppZelloMessage message = AppZelloMessage.parse(Core.getApplication(), inMessage, outMessage);
        // With no listener, a toast is shown only while a message is active.
        if (zelloActListener == null)
        {
            if (message.incoming || message.outgoing)
            {
                Core.showZelloToast(message.imageID, message.displayName, message.status);
            }
        }
        else
        {
            zelloActListener.updateMessageState(message);
        }
    }

    private void updateAppState()
    {
        sdk.getAppState(appState);
        AppZelloState state = AppZelloState.parse(Core.getApplication(), appState);
        if (zelloActListener != null)
        {
            zelloActListener.updateAppState(state);
        }
    }

    private void destroy()
    {
        if (sdk != null)
        {
            sdk.signOut();
            sdk.onDestroy();
        }
    }

    /**
     * Builds the contact names and marks the one matching the selected contact by case-insensitive
     * name; selectedPos stays -1 if none match, and no dialog opens for an empty list.
     */
    private void openContactList(Activity activity)
    {
        int count = sdk.getContacts().getCount();
        String[] names = new String[count];

        int selectedPos = -1;
        for (int i = 0; i <= count - 1; ++i)
        {
            names[i] = sdk.getContacts().getItem(i).getDisplayName();

            if (getSelectedContact().displayName.equalsIgnoreCase(names[i]))
            {
                selectedPos = i;
            }
        }

        if (count > 0)
        {
            new DialogMsg(activity).showSpinner(R.string.select_contact, names, selectedPos,
                new DialogMsg.IDialogSpinnerListener()
                {
                    @Override
                    public boolean onResult(boolean status, int position)
                    {
                        if (status)
                        {
                            sdk.setSelectedContact(sdk.getContacts().getItem(position));
                        }
	                    return status;
                    }
                }
            );
        }
    }

    /**
     * Selects the first channel in list order; if there is none, the selection is left unchanged.
     */
    private void connectToDefChannel()
    {
        int count = sdk.getContacts().getCount();
        for (int i = 0; i < count; i++)
        {
            if (sdk.getContacts().getItem(i).getType() == ContactType.CHANNEL)
            {
                sdk.setSelectedContact(sdk.getContacts().getItem(i));
                break;
            }
        }
    }

    private static boolean isExistZello(Activity context)
    {
        return isExistApp(context, "net.loudtalks");
    }

    private static boolean isExistTeleratsia(Activity context)
    {
        return isExistApp(context, "net.teleratsia");
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity; any
     * exception is logged and counted as not installed.
     */
    private static boolean isExistApp(Activity context, String packageName)
    {
        try
        {
            return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        }
        catch (Exception e)
        {
            Logger.error(e);
            return false;
        }
    }
}
