/*
 * Builds a view model of the current push-to-talk message from the SDK's incoming and outgoing
 * message objects. If neither is active, the result has both flags false, empty text and image 0,
 * and callers use the flags to decide whether to show anything.
 */
package ru.zenrenix.www.zello;

import android.content.Context;

import com.zello.sdk.MessageIn;
import com.zello.sdk.MessageOut;

import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Utils;

public class AppZelloMessage
{
    public String displayName = "";
    public String status = "";
    public boolean incoming = false;
    public boolean outgoing = false;
    public int imageID = 0;

    public static AppZelloMessage parse(Context context, MessageIn inMessage, MessageOut outMessage)
    {
        AppZelloMessage message = new AppZelloMessage();

        // An active outgoing message takes precedence when both are active.
        if (outMessage.isActive())
        {
            message.parseMessage(context, outMessage);
        }
        else if (inMessage.isActive())
        {
            message.parseMessage(context, inMessage);
        }

        return message;
    }

    private AppZelloMessage parseMessage(Context context, MessageIn inMessage)
    {
        incoming = inMessage.isActive();

        displayName = inMessage.getFrom().getDisplayName();
        String author = inMessage.getAuthor().getDisplayName();
        if (!Utils.isEmpty(author))
        {
            // A non-empty author is appended after the sender with a backslash separator, e.g.
            // "Sender \ Author".
            displayName += " \\ " + author;
        }

        status = context.getString(R.string.message_receiving);
        imageID = R.drawable.message_in;

        return this;
    }

    private AppZelloMessage parseMessage(Context context, MessageOut outMessage)
    {
        outgoing = outMessage.isActive();
        displayName = outMessage.getTo().getDisplayName();
        // Status text tells whether the outgoing message is still connecting or already sending.
        status = outMessage.isConnecting()
                ? context.getString(R.string.message_connecting)
                : context.getString(R.string.message_sending);
        imageID = R.drawable.message_out;

        return this;
    }
}
