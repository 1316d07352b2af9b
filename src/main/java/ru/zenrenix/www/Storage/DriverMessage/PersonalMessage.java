/*
 * One chat message with text, a Unix time in seconds and its formatted text, direction and
 * delivery state; the two setters stamp the current time and set the direction.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import android.content.Context;

import java.io.Serializable;

import ru.zenrenix.www.utils.Utils;

public class PersonalMessage implements Serializable {
    public String text;
    public String timeStr;
    long timeSec;
    public boolean incoming;
    /**
     * Marks a message for removal by deleteMsg when it is not deleting the whole chain.
     */
    public boolean del;
    public boolean delivered;

    void setIncoming(Context ctx, String text) {
        this.incoming = true;
        // Incoming messages count as delivered at once; only sent ones wait for a receipt.
        this.delivered = true;
        this.text = text;
        timeSec = System.currentTimeMillis() / 1000;
        timeStr = Utils.unixDateTime2TextWithOutTimeZone(ctx, timeSec);
    }

    void setSend(Context ctx, String text) {
        incoming = false;
        delivered = false;
        this.text = text;
        timeSec = System.currentTimeMillis() / 1000;
        timeStr = Utils.unixDateTime2TextWithOutTimeZone(ctx, timeSec);
    }
}
