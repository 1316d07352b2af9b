/*
 * Keeps personal message chains in memory, persists them, and routes incoming and sent messages to
 * the open screens or to a popup queue. Chains live in the static chainList, which loadMessages
 * fills from the serialized file or imports once from the older XML file. send and
 * addIncomingMessage append to a chain and notify whichever UpdateListener is registered. Saves
 * after incoming messages and delivery receipts are debounced through delaySave, and every save
 * first drops messages older than the auto-delete setting. Listeners are held in static fields, so
 * a screen must set its listener to null when it closes.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.consts.IBroadcast;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.ui.IncomingMessageAct;
import ru.zenrenix.www.ui.PersonalMessagesAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class DrvMessages implements IBroadcast {

    private static final String FILE_MESSAGE = "message_chains.dat";
    private static final String FILE_OLD_MESSAGE = "messages.xml";

    /**
     * Set by the chat list screen; a non-null value also means messages arrive while the user is
     * looking at chats, so no popup is queued.
     */
    private static UpdateListener updateChainListener = null;
    private static UpdateListener updatePersonalListener = null;
    /**
     * Set by the incoming-message popup screen; while it is non-null, new notices refresh that
     * screen instead of opening it again.
     */
    private static UpdateListener updateIncomingListener = null;

    /**
     * All chains, including dispatcher and system ones, which only getMessageChains hides.
     */
    private static MessageChains chainList = new MessageChains();
    /**
     * Queue of notices shown by the incoming-message screen, filled only when no chat screen is
     * listening and the chain is not muted.
     */
    private static ArrayList<NewMessage> newMessages = new ArrayList<>();

    private static void updatePersonalMessages() {
        if(updatePersonalListener != null) {
            updatePersonalListener.update();
        }
    }

    private static void updateChain() {
        if(updateChainListener != null) {
            updateChainListener.update();
        }
    }

    private static void updateIncomingMessageAct() {
        if(updateIncomingListener != null) {
            updateIncomingListener.update();
        }
    }

    public static void setUpdateChainListener(UpdateListener updateChainListener) {
        DrvMessages.updateChainListener = updateChainListener;

        // При открытии чатов удаляем старые сообщения согласно настройкам
        if(DrvMessages.updateChainListener != null) {
            autoDeleteMsgsBySettings();
        }
    }

    public static void setUpdatePersonalListener(UpdateListener updatePersonalListener) {
        DrvMessages.updatePersonalListener = updatePersonalListener;
    }

    public static void setUpdateIncomingListener(UpdateListener updateIncomingListener) {
        DrvMessages.updateIncomingListener = updateIncomingListener;

        // Detaching the popup screen drops every queued notice, so the next popup starts with an
        // empty queue.
        if (updateIncomingListener == null) {
            newMessages.clear();
        }
    }

    /**
     * Builds a new list without dispatcher and system chains and sorts that copy newest first, so
     * the order of chainList itself is left unchanged.
     */
    public static ArrayList<MessageChain> getMessageChains() {
        if (chainList == null)
            chainList = new MessageChains();

        MessageChains list = new MessageChains();

        for (MessageChain chain : chainList) {
            if (!chain.isDisp() && !chain.isSystem())
                list.add(chain);
        }

        return list.sort();
    }

    public static MessageChain getMessageChainOrCreate(String opponent) {
        return chainList.getByOpponentOrCreate(opponent);
    }

    public static ArrayList<NewMessage> getNewMessages() {
        return newMessages;
    }

    /**
     * The setting is in hours and is turned into seconds, for example 24 becomes 86400, then each
     * chain drops older messages and empty chains are removed.
     */
    private static void autoDeleteMsgsBySettings() {
        if(Preferences.isUseAutoDeleteMessageTime()) {
            long delSec = Preferences.getAutoDeleteMessageTime();
            delSec *= 60 * 60;

            for (int i = 0; i < chainList.size(); i++) {
                MessageChain chain = chainList.get(i);
                chain.deleteMsgByTime(delSec);
                if (chain.size() == 0) {
                    chainList.remove(chain);
                    // Steps back after a removal so the chain that slid into this index is not
                    // skipped.
                    i--;
                }
            }
        }
    }

    public static void deleteAllMessageChain() {
        chainList.clear();
        saveMessages();
    }

    /**
     * With delAllMsg true the whole chain is cleared, otherwise only messages flagged del are
     * removed; a chain left empty is dropped from the list before saving.
     */
    public static void deleteMessageInChain(MessageChain chain, boolean delAllMsg) {
        chain.deleteMsg(delAllMsg);
        if(chain.size() == 0) {
            chainList.remove(chain);
        }
        saveMessages();
        updatePersonalMessages();
    }

    /**
     * Создание сообщения и отправка на сервер
     * @param ctx - контекст
     * @param opponent - получатель
     * @param text - текст
     */
    public static void send(Context ctx, String opponent, String text) {
        // The message is added locally as undelivered before the network send, so it shows at once
        // and messageDelivered can later mark it.
        PersonalMessage mes = new PersonalMessage();
        mes.setSend(ctx, text);
        getMessageChainOrCreate(opponent).addSend(mes);
        updatePersonalMessages();
        Network.getInstance().sendMessage(opponent, text);
    }

    public static void showPersonalMessages(Activity act, String opponent) {
        PersonalMessagesAct.show(act, opponent);
    }

    /**
     * Incoming messages are timestamped on arrival and counted as unread by addIncoming before
     * anyone is notified.
     */
    public static void addIncomingMessage(Context ctx, String opponent, String text) {
        PersonalMessage message = new PersonalMessage();
        message.setIncoming(ctx, text);

        MessageChain chain = getMessageChainOrCreate(opponent);
        chain.addIncoming(message);

        delaySave();

        // If a chat screen is open, it is simply refreshed; otherwise a popup notice is queued,
        // unless the chain is muted.
        if(updatePersonalListener != null || updateChainListener != null) {
            updateChain();
            updatePersonalMessages();
        } else {
            if(!chain.isMute()) {
                showNewMessage(opponent, chain.getOpponentName(ctx), text);
            }
        }

        // Sound depends only on mute, so it plays whether or not a screen is open.
        if(!chain.isMute()) {
            SoundWrapper.getInstance().playEvent(SoundEvents.Message);
        }
    }

    /**
     * The chat list is refreshed and a save scheduled even when no message changed state.
     */
    public static void messageDelivered() {
        if (chainList.messageDelivered()) {
            updatePersonalMessages();
        }

        delaySave();
        updateChain();
    }

    public static void removeUnreadedMessages(MessageChain chain) {
        // Removes only the first queued notice from this opponent; the break also ends the loop
        // before the iterator sees the modified list.
        for (NewMessage newMessage : newMessages) {
            if (newMessage.sender.equals(chain.opponent)) {
                newMessages.remove(newMessage);
                break;
            }
        }

        chain.hasNew = false;
        chain.hasNewCount = 0;
    }

    /**
     * Pruning before writing keeps expired messages out of the file; any failure is only logged,
     * so the in-memory list is unchanged.
     */
    private static void saveMessages() {
        try {
            autoDeleteMsgsBySettings();
            Utils.saveFileBySerializable(FILE_MESSAGE, chainList);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * An import from the old XML file wins and is written out at once in the new format; only when
     * nothing was imported is the serialized file read, replacing chainList.
     */
    public static void loadMessages(Context ctx) {
        try {
            if (!loadOldMessage(ctx)) {
                chainList = (MessageChains) Utils.loadFileBySerializable(FILE_MESSAGE);
            } else {
                saveMessages();
            }

            autoDeleteMsgsBySettings();
        } catch (Exception e) {
            Logger.error(e);
        }

        // A missing or unreadable file leaves chainList null from the cast, so an empty list is
        // put in its place.
        if (chainList == null) {
            chainList = new MessageChains();
        }
    }

    /**
     * Returns true only if at least one message element was read; the old file is deleted after
     * any successful parse, so the import happens once, and a missing file returns false quietly.
     */
    private static boolean loadOldMessage(Context ctx) {
        boolean result = false;

        try {
            FileInputStream fis = ctx.openFileInput(FILE_OLD_MESSAGE);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(fis, null);
                NodeList elemList = doc.getElementsByTagName("message");
                for (int i = 0; i < elemList.getLength(); i++) {
                    Element message = (Element) elemList.item(i);

                    PersonalMessage newMess = new PersonalMessage();
                    String opponent = message.getAttribute("sender");
                    // getAttribute returns an empty string for a missing attribute, so a message
                    // without sender is taken as outgoing and its chain is keyed by recipient.
                    if (opponent.equals("")) { // исходящее
                        opponent = message.getAttribute("recipient");
                        newMess.incoming = false;
                        newMess.delivered = Boolean.parseBoolean(message.getAttribute("delivered"));
                    } else { // входящее
                        newMess.incoming = true;
                        newMess.delivered = true;
                    }

                    newMess.text = message.getAttribute("text");
                    // A bad timeSec is logged and the message is kept with time 0 and no time
                    // text.
                    try {
                        newMess.timeSec = Long.parseLong(message.getAttribute("timeSec"));
                        newMess.timeStr = Utils.unixDateTime2TextWithOutTimeZone(ctx, newMess.timeSec);
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                    }

                    getMessageChainOrCreate(opponent).add(newMess);

                    result = true;
                }
            } finally {
                fis.close();
            }
            Core.getApplication().deleteFile(FILE_OLD_MESSAGE);
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    // Задержка сохранения сообщений
    private static int lastDelaySaveWhat = 0;
    private static void delaySave() {
        delaySaveHandler.sendEmptyMessageDelayed(++lastDelaySaveWhat, 5000);
    }
    /**
     * Created with no looper argument, so it runs on the looper of the thread that first loads
     * this class.
     */
    private static Handler delaySaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lastDelaySaveWhat == msg.what) {
                saveMessages();
            }
        }
    };

    /**
     * Queues the notice, then refreshes an open popup or opens one over the main activity; a toast
     * is added only when the app is in the background.
     */
    private static void showNewMessage(String sender, String senderName, String text) {
        newMessages.add(new NewMessage(sender, senderName, text));

        if (updateIncomingListener != null) {
            updateIncomingMessageAct();
        } else if (Core.getMainActivity() != null) {
            IncomingMessageAct.show(Core.getMainActivity());
        }

        if (Core.getApplication().isApplicationBroughtToBackground()) {
            Core.showToastNewMessage(senderName + ": " + text);
        }
    }

    /**
     * One queued popup notice; sender is the chain key used to remove it, senderName the display
     * name.
     */
    public static class NewMessage {
        public String sender;
        public String senderName;
        public String text;

        NewMessage(String sender, String senderName, String text) {
            this.sender = sender;
            this.senderName = senderName;
            this.text = text;
        }
    }
}
