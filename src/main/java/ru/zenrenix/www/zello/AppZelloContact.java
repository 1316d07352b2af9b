/*
 * Converts an SDK Contact into a flat view model: display name, status text, a status icon
 * resource and whether the user can talk to it. A contact with a null or empty name is treated as
 * nothing selected, and all defaults are kept (selected false, empty strings, icon 0, canTalk
 * false). For a selected contact, the icon comes from its type and status, and the status text and
 * talk flag follow rules for each contact type.
 */
package ru.zenrenix.www.zello;

import android.content.Context;

import com.zello.sdk.Contact;
import com.zello.sdk.ContactStatus;
import com.zello.sdk.ContactType;

import ru.zenrenix.www.R;

public class AppZelloContact
{
    public String displayName = "";
    public String contactStatus = "";
    public boolean selected = false;
    public boolean canTalk = false;
    public int imgContactStatus = 0;

    public static AppZelloContact parse(Context context, Contact contact)
    {
        String name = contact.getName();

        AppZelloContact appContact = new AppZelloContact();
        // Selection is judged by getName, not by the display name.
        appContact.selected = !(name == null || name.length() <= 0);

        if (appContact.selected)
        {
            ContactType contactType = contact.getType();
            ContactStatus contactStatus = contact.getStatus();

            appContact.displayName = contact.getDisplayName();
            appContact.setStatusDrawableId(contactStatus, contactType);

            switch (contactType)
            {
                case USER:
                case GATEWAY:
                {
                    // Users and gateways can talk unless offline; a non-empty custom status
                    // message replaces the generic status text.
                    appContact.canTalk = contactStatus != ContactStatus.OFFLINE;
                    if (contact.getStatusMessage() == null || contact.getStatusMessage().length() == 0)
                    {
                        appContact.contactStatus = appContact.getStatusText(context, contactStatus);
                    }
                    else
                    {
                        appContact.contactStatus = contact.getStatusMessage();
                    }
                }
                break;

                case CHANNEL:
                {
                    // A channel can talk only when AVAILABLE, and its status then shows the user
                    // count through a string resource.
                    if (contactStatus == ContactStatus.AVAILABLE)
                    {
                        appContact.canTalk = true;
                        appContact.contactStatus = context.getString(R.string.status_channel_users_count, contact.getUsersCount());
                    }
                    else
                    {
                        appContact.contactStatus = appContact.getStatusText(context, contactStatus);
                    }
                }
                break;

                case GROUP:
                {
                    int usersCount = contact.getUsersCount();

                    // A group needs AVAILABLE and at least one user; e.g. 3 of 10 users are
                    // formatted into the group string. Otherwise it is shown as offline whatever
                    // its actual status.
                    if (contactStatus == ContactStatus.AVAILABLE && usersCount > 0)
                    {
                        appContact.canTalk = true;
                        int usersTotal = contact.getUsersTotal();
                        appContact.contactStatus = String.format(context.getString(R.string.status_group_users_count), usersCount, usersTotal);
                    }
                    else
                    {
                        appContact.contactStatus = appContact.getStatusText(context, ContactStatus.OFFLINE);
                    }
                }
                break;

                // Other types keep canTalk false and empty status text, though their icon was
                // already set above.
                default:
                    break;
            }
        }

        return appContact;
    }

    /**
     * Gateway and group icons are fixed whatever the status; unknown types get the user offline
     * icon.
     */
    private void setStatusDrawableId(ContactStatus contactStatus, ContactType contactType)
    {
        switch (contactType)
        {
            case USER:
                imgContactStatus = getUserStatusDrawableId(contactStatus);
            break;

            case GATEWAY:
                imgContactStatus = R.drawable.gateway_online;
            break;

            case CHANNEL:
                imgContactStatus = getChannelStatusDrawableId(contactStatus);
            break;

            case GROUP:
                imgContactStatus = R.drawable.group_online;
            break;

            default:
                imgContactStatus = R.drawable.user_offline;
            break;
        }
    }

    /**
     * Any status other than STANDBY, AVAILABLE or BUSY, including CONNECTING, gets the offline
     * icon.
     */
    private int getUserStatusDrawableId(ContactStatus contactStatus)
    {
        switch (contactStatus)
        {
            case STANDBY:
                return R.drawable.user_standby;

            case AVAILABLE:
                return R.drawable.user_online;

            case BUSY:
                return R.drawable.user_busy;

            default:
                return R.drawable.user_offline;
        }
    }

    private int getChannelStatusDrawableId(ContactStatus contactStatus)
    {
        switch (contactStatus)
        {
            case AVAILABLE:
                return R.drawable.channel_online;

            default:
                return R.drawable.channel_offline;
        }
    }

    /**
     * CONNECTING has its own text even though its icon is the offline one.
     */
    private String getStatusText(Context context, ContactStatus status)
    {
        switch (status)
        {
            case STANDBY:
                return context.getString(R.string.status_standby);

            case AVAILABLE:
                return context.getString(R.string.status_online);

            case BUSY:
                return context.getString(R.string.status_busy);

            case CONNECTING:
                return context.getString(R.string.status_connecting);

            default:
                return context.getString(R.string.status_offline);
        }
    }
}
