/*
 * Message chains: outgoing and incoming messages chained by opponent, unread counts, delivery,
 * deletion (marked, all, and by age when the chats screen opens), and saving and loading.
 */
package ru.zenrenix.www.rules;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.DriverMessage.MessageChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers DrvMessages, which keeps message chains per opponent in a static list. setUp gives
 * Network a fresh instance through Wire.network, deletes every chain, and registers a listener
 * that counts updates in shown, as the open chats screen would. Tests advance the main looper's
 * clock with later so that message times differ, then read the chains through their title rows,
 * which show the opponent and any unread count in brackets. The second test clears the static list
 * and loads it again, as a restart would, and then checks deletion by age.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.zenrenix.www.Storage.DriverMessage") // their clock is the looper's
public class MessageChainsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Network net;
    /**
     * A one-element array, so the listener lambdas can increment it.
     */
    private final int[] shown = {0};

    @Before
    public void setUp() throws Exception {
        net = Wire.network();
        DrvMessages.deleteAllMessageChain();
        DrvMessages.setUpdateChainListener(() -> shown[0]++);   // the chats screen is open
    }

    @After
    public void tearDown() {
        // The listener is static, so it is removed so that no later test counts with it.
        DrvMessages.setUpdateChainListener(null);
    }

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String chains(ArrayList<MessageChain> list, Context ctx) {
        // The title rows joined by single spaces, newest chain first.
        StringBuilder sb = new StringBuilder();
        for (MessageChain c : list)
            sb.append(c.getTitleRow(ctx)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void chainsByOpponentCountUnreadAndDelivery() throws Exception {
        DrvMessages.send(app, "17", "Where are you?");
        // The message goes out as a fixed prefix followed by the opponent, a colon and the text.
        assertEquals("0f1100" + Wire.hex("17:Where are you?".getBytes()), Wire.hex(Wire.sent(net).get(0)));
        // The pauses give each chain a different time for its latest message, and that time sets
        // the order of the list.
        later(2);
        DrvMessages.addIncomingMessage(app, "21", "Free at the station");
        later(2);
        DrvMessages.addIncomingMessage(app, "17", "Coming");
        DrvMessages.addIncomingMessage(app, "17", "In 5 min");
        DrvMessages.addIncomingMessage(app, "0", "Dispatcher here");
        // Each of the four incoming messages calls the listener once; the outgoing one does not
        // count.
        assertEquals(4, shown[0]);

        // the dispatcher's chain is apart; the latest chain first, with its unread count
        assertEquals("17(2) 21(1)", chains(DrvMessages.getMessageChains(), app));
        MessageChain c17 = DrvMessages.getMessageChainOrCreate("17");
        // One sent and two received messages.
        assertEquals(3, c17.size());
        assertEquals("In 5 min", c17.getLastText());
        assertFalse(c17.get(0).delivered);
        // The delivery confirmation marks the message sent to chain 17.
        DrvMessages.messageDelivered();
        assertTrue(c17.get(0).delivered);

        DrvMessages.removeUnreadedMessages(c17);                        // the chain was read
        assertEquals("17 21(1)", chains(DrvMessages.getMessageChains(), app));
    }

    @Test
    public void chainsAreDeletedSavedLoadedAndAgedOut() throws Exception {
        DrvMessages.addIncomingMessage(app, "17", "One");
        DrvMessages.addIncomingMessage(app, "17", "Two");
        DrvMessages.addIncomingMessage(app, "21", "Three");
        MessageChain c17 = DrvMessages.getMessageChainOrCreate("17");
        // Marks "Two" for deletion.
        c17.get(1).del = true;
        DrvMessages.deleteMessageInChain(c17, false);                    // deletes the marked, saves
        assertEquals("One", c17.getLastText());
        // With true, the whole of chain 21 is deleted, so only chain 17 is loaded back.
        DrvMessages.deleteMessageInChain(DrvMessages.getMessageChainOrCreate("21"), true);

        // Clearing the static list makes loadMessages read the saved chains again.
        Wire.set(DrvMessages.class, null, "chainList", null);          // a new process
        DrvMessages.loadMessages(app);
        assertEquals("17(2)", chains(DrvMessages.getMessageChains(), app));
        c17 = DrvMessages.getMessageChainOrCreate("17");
        assertEquals(1, c17.size());
        assertEquals("One", c17.get(0).text);

        Preferences.setValue("auto_delete_message_time", "2");           // hours
        // "One" is now three hours old, and "Fresh" will be exactly two hours old at the check.
        later(3600);
        DrvMessages.addIncomingMessage(app, "21", "Fresh");
        later(2 * 3600);
        // Setting the listener again removes messages past the limit: chain 17 goes, while
        // "Fresh", exactly at the two-hour limit, stays.
        DrvMessages.setUpdateChainListener(() -> shown[0]++);          // opening the chats again
        assertEquals("21(1)", chains(DrvMessages.getMessageChains(), app));
    }
}
