/*
 * Holds one conversation as an ordered list of messages together with per-chain state: unread
 * count, pending-delivery flag, mute, and the last message's text and time. Every add goes through
 * the overridden add, which keeps the last-message fields current, and each delete ends in
 * setLastText, which recomputes them. Opponent keys "0", "@" and "*" get localized names, and the
 * first two are never muted.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.R;

public class MessageChain extends ArrayList<PersonalMessage> implements Serializable {

    public boolean hasNew = false;
    /**
     * Unread count shown in the title row, for example 3 gives "Name(3)"; reset by
     * removeUnreadedMessages.
     */
    int hasNewCount; // Количество не прочитано
    /**
     * Set by addSend and cleared by MessageChains.messageDelivered, which only scans chains that
     * have it.
     */
    boolean hasNotDeliv = false;

    public boolean mute = true;

    private String lastText;
    private String lastTimeStr;
    /**
     * Used by MessageChains to sort chains newest first.
     */
    long lastTimeSec;

    public final static String DISPETCHER = "0";
    public final static String ALL = "*";
    public final static String SYSTEM = "@";

    public String opponent;

    MessageChain(String opponent) {
        this.opponent = opponent;
    }

    public String getTitleRow(Context ctx) {
        String result = getOpponentName(ctx);

        if (hasNewCount > 0) {
            result += "(" + hasNewCount + ")";
        }

        return result;
    }

    public String getLastText() {
        return lastText;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    public String getOpponentName(Context ctx) {
        String result = opponent;

        if (DISPETCHER.equalsIgnoreCase(result)) {
            result = ctx.getString(R.string.opponent_name_disp);
        } else if (SYSTEM.equals(result)) {
            result = ctx.getString(R.string.opponent_name_system);
        } else if (ALL.equalsIgnoreCase(result)) {
            result = ctx.getString(R.string.opponent_name_all);
        }

        return result;
    }

    public boolean isSystem() {
        return opponent.equals(SYSTEM);
    }

    public boolean isDisp() {
        return opponent.equals(DISPETCHER);
    }

    public boolean isAll() {
        return opponent.equals(ALL);
    }

    /**
     * Dispatcher and system chains always notify, whatever the mute flag says.
     */
    public boolean isMute() {
        return !isDisp() && !isSystem() && mute;
    }

    @Override
    public PersonalMessage get(int location) {
        if (location < size()) {
            return super.get(location);
        }

        return null;
    }

    boolean addSend(PersonalMessage e) {
        hasNotDeliv = true;

        return add(e);
    }

    boolean addIncoming(PersonalMessage e) {
        hasNew = true;
        hasNewCount++;

        return add(e);
    }

    @Override
    public boolean add(PersonalMessage e) {
        lastTimeStr = e.timeStr;
        lastTimeSec = e.timeSec;
        lastText = e.text;

        return super.add(e);
    }

    void deleteMsg(boolean delAllMsg) {
        if (delAllMsg) {
            clear();
        } else {
            for (int i = 0; i < size(); i++) {
                PersonalMessage message = get(i);
                if (message.del) {
                    remove(message);
                    i--;
                }
            }
        }

        setLastText();
    }

    /**
     * Removes messages whose age in seconds exceeds delSec; with delSec 86400 a message 90000
     * seconds old is removed.
     */
    void deleteMsgByTime(long delSec) {
        for (int i = 0; i < size(); i++) {
            PersonalMessage message = get(i);
            if((System.currentTimeMillis() / 1000) - message.timeSec > delSec) {
                remove(message);
                i--;
            }
        }

        setLastText();
    }

    /**
     * An empty chain gets empty text and time 0, so it sorts after all chains that hold messages.
     */
    private void setLastText() {
        if (size() > 0) {
            PersonalMessage message = get(size() - 1);
            lastTimeStr = message.timeStr;
            lastTimeSec = message.timeSec;
            lastText = message.text;
        } else {
            lastTimeStr = "";
            lastTimeSec = 0;
            lastText = "";
        }
    }
}
