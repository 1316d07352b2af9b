/*
 * List of all chains with lookup by opponent, creating a chain when none exists, plus a
 * newest-first sort and delivery marking. New chains take their mute flag from the notification
 * preference at creation time.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.Preferences;

class MessageChains extends ArrayList<MessageChain> implements Serializable {

    /**
     * Linear search by exact opponent key; a new chain is appended and muted when new-message
     * notifications are off.
     */
    MessageChain getByOpponentOrCreate(String opponent) {
        for (MessageChain mc : this) {
            if (mc.opponent.equals(opponent)) {
                return mc;
            }
        }

        MessageChain mc = new MessageChain(opponent);
        mc.mute = !Preferences.isNotificationNewMessage();
        add(mc);
        return mc;
    }

    /**
     * Sorts in place and returns the same list, so calls can be chained.
     */
    MessageChains sort() {
        if (size() > 1) {
            sortByStartFinish(0, size() - 1);
        }

        return this;
    }

    // отсоритровать
    private void sortByStartFinish(int start, int finish) {
        int s;
        int e;
        MessageChain x;
        s = start;
        e = finish;
        x = get((s + e) / 2);

        // разделение
        do {
            while (sortCompare(get(s), x) < 0) {
                s++;
            }
            while (sortCompare(get(e), x) > 0) {
                e--;
            }
            if (s <= e) {
                set(e, set(s, get(e)));
                s++;
                e--;
            }
        } while (s <= e);

        // рекурсивно сортируем левую и правую части
        if (start < e) {
            sortByStartFinish(start, e);
        }
        if (s < finish) {
            sortByStartFinish(s, finish);
        }
    }

    /**
     * Reversed comparison: a larger lastTimeSec counts as smaller, which puts the newest chains
     * first.
     */
    private int sortCompare(MessageChain mc1, MessageChain mc2) {
        if (mc1.lastTimeSec > mc2.lastTimeSec) {
            return -1;
        } else if (mc1.lastTimeSec < mc2.lastTimeSec) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * In the first chain flagged as pending that holds outgoing undelivered messages, marks all of
     * them delivered and returns true without scanning later chains; flagged chains with nothing
     * pending only get their flag cleared.
     */
    boolean messageDelivered() {
        for (MessageChain chain : this) {
            if (chain.hasNotDeliv) {
                boolean isUpdate = false;

                for (int j = 0; j < chain.size(); ++j) {
                    PersonalMessage message = chain.get(j);
                    if (!message.incoming && !message.delivered) {
                        message.delivered = true;
                        chain.hasNotDeliv = false;
                        isUpdate = true;
                    }
                }

                chain.hasNotDeliv = false;
                if (isUpdate)
                    return true;
            }
        }

        return false;
    }
}
