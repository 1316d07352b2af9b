/*
 * Decodes binary server messages held in inBuffer into lists, fields and Bundles, and passes the
 * results on through sendDataHandler under numeric codes, sometimes queuing a reply with
 * writeCache. Each receive handler walks inBuffer with a running offset i, reading 4-byte ints,
 * single-byte flags and length-prefixed strings decoded with charsetName. Handlers that carry rows
 * read a count first and check it with checkedLength before allocating, then loop. Parsed lists
 * are kept in fields, while the handler signal carries only a version or flags. Most handlers
 * catch and log any exception, so a malformed message is dropped instead of propagating. The
 * others let it reach their caller.
 */
package ru.zenrenix.www.Network;

import android.os.Bundle;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.SoundStorage;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilter;
import ru.zenrenix.www.Storage.OrderFilter.OrderFiltersEnum;
import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.TariffShifts;
import ru.zenrenix.www.misc.ClientGroupsAccess;
import ru.zenrenix.www.misc.DelayCounter;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.SaveFileParam;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.SaveFileAT;
import ru.zenrenix.www.utils.Utils;

public class Network
{
    //<editor-fold desc="Fields">
    private byte[] inBuffer;
    /**
     * Replaced only by recvResendChangedOrder, and only when the incoming id matches the order
     * held by Orders.
     */
    private OrderListItem currentOrder;
    /**
     * Both flags are set to true by the order-finished and crew-on-break handlers; nothing in this
     * class clears or reads them.
     */
    private boolean ignoreNextOrderCancelDispMsg, ignoreNextOrderAnotherDriverMsg;
    /**
     * Rebuilt from scratch on every tariff message, so the previous list is discarded rather than
     * merged.
     */
    private ArrayList<Tariff> tariffsList;
    /**
     * Filled only when a sounds message is a short list; in full-list mode it stays empty because
     * bodies go to files instead.
     */
    private ArrayList<SoundStorage.Sound> soundList;
    private ArrayList<SoundStorage.SoundPlayRule> soundPlayRuleList;
    private String charsetName;
    /**
     * extraServerTimeReceived becomes true only after the server-time bundle has been dispatched;
     * useDelayPingStatistics comes from the statistics options message.
     */
    private boolean extraServerTimeReceived, useDelayPingStatistics;
    /**
     * Reset to null before reallocation, so a count rejected by checkedLength leaves it null
     * instead of holding the previous groups.
     */
    private int[] zonePathsGroupsId;
    private Enums.MeetOrderExtraInfoForEnum meetOrderExtraInfoFor;
    /**
     * Each entry pairs a crew id with a group id read from the park cars message.
     */
    private ArrayList<TMDriverClasses.CarListItem> parkingCrews;
    private DelayCounter delayCounterPing;
    /**
     * Array slots are filled in order, so an exception mid-message leaves the later slots null.
     */
    private OrderFilter[] orderFilters;
    private ArrayList<TMDriverClasses.TariffShift> tariffShiftsList;
    private ArrayList<ClientGroupsAccess> clientNameAccess;
    private ArrayList<TMDriverClasses.TermAccount> termAccounts;
    //</editor-fold>

    //<editor-fold desc="Receive handlers">
    private void recvResendChangedOrder() {
        meetOrderExtraInfoFor = Enums.MeetOrderExtraInfoForEnum.CHANGED_ORDER;
        int id = Utils.ByteaToInt(inBuffer, 0);
        int messageLength = Utils.ByteaToInt(inBuffer, 4);
        String message = Utils.ByteaToString(inBuffer, 8, messageLength, charsetName);

        // A message for any other order, or when there is no current order, is ignored and no
        // reply is queued.
        if ((Orders.getCurrentOrder() != null) && (((OrderListItem) Orders.getCurrentOrder()).id == id)) {
            // A fresh item is built, so nothing from the previous currentOrder object carries over
            // into the parsed result.
            currentOrder = new OrderListItem();
            ((OrderListItem) currentOrder).id = id;

            parseOrder(message, currentOrder);

            // Queued only after parseOrder returns; this handler has no catch, so a parse failure
            // sends no reply and propagates.
            writeCache(new OutMessage((short) 12, 0));
        }
    }
    private void recvOrderFinishedByDisp() {
        ignoreNextOrderCancelDispMsg = true;
        Bundle b = new Bundle();
        // Any nonzero byte counts as success, unlike the other flag handlers, which accept only
        // the value 1.
        b.putBoolean("success", inBuffer[0] != 0);
        sendDataHandler(52, b);
        writeCache(new OutMessage((short) 57, 0));
    }
    private void recvCantGetOrderCrewOnBreak() {
        // The flag is set before the handler is notified and the reply is queued; the message
        // carries no payload that is read.
        ignoreNextOrderAnotherDriverMsg = true;
        sendDataHandler(55, null);
        writeCache(new OutMessage((short) 44, 0));
    }
    private void recvBlockTime() {
        // No try block here, so a body shorter than four bytes makes the exception reach the
        // caller.
        int blockPeriod = Utils.ByteaToInt(inBuffer, 0);
        Bundle b;
        b = new Bundle();
        b.putInt("blockPeriodSeconds", blockPeriod);
        sendDataHandler(56, b);
    }
    /**
     * Layout is row count, version, then per row an id, a length-prefixed name and length-prefixed
     * exec bytes. A row with name length 3 and exec length 2 advances i by 4+4+3+4+2 = 17.
     */
    private void recvTariffs() {
        int i = 0;
        int rows = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        int version = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        // Rejects a negative count or one larger than the bytes left after offset 8, throwing out
        // of this handler since it has no catch.
        rows = checkedLength(rows, i);
        tariffsList = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            Tariff tariff = new Tariff();

            tariff.id = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            int nameLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariff.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
            i += nameLength;

            int execLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The exec length is checked before allocation, so a bad value throws before arraycopy
            // runs.
            tariff.exec = new byte[checkedLength(execLength, i)];
            System.arraycopy(inBuffer, i, tariff.exec, 0, execLength);
            i += execLength;

            tariffsList.add(tariff);
        }

        Bundle b = new Bundle();
        b.putInt("version", version);
        // Only the version travels in the bundle; receivers must read the list from tariffsList.
        sendDataHandler(40, b);
    }
    private void recvTermAccounts() {
        // Layout has no version: a row count at 0, then per row two length-prefixed strings, pay
        // system first and account second.
        int rows = Utils.ByteaToInt(inBuffer, 0);
        int i = 4;
        rows = checkedLength(rows, i);
        termAccounts = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            TMDriverClasses.TermAccount acc = new TMDriverClasses.TermAccount();
            int paySystemL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            acc.paySystem = Utils.ByteaToString(inBuffer, i, paySystemL, charsetName);
            i += paySystemL;

            int accL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            acc.account = Utils.ByteaToString(inBuffer, i, accL, charsetName);
            i += accL;

            termAccounts.add(acc);
        }

        sendDataHandler(59);
    }
    private void recvTariffShiftsVersion() {
        int version = Utils.ByteaToInt(inBuffer, 0);
        // A version different from the one held by TariffShifts queues request 81. The id at
        // offset 4 is forwarded whether or not the versions match.
        if (version != TariffShifts.getVersion()) {
            writeCache(new OutMessage((short) 81, 0));
        }

        int id = Utils.ByteaToInt(inBuffer, 4);
        Bundle b = new Bundle();
        b.putInt("id", id);
        sendDataHandler(61, b);
    }
    /**
     * Same layout and checks as recvTariffs, storing rows in tariffShiftsList and signalling code
     * 62.
     */
    private void recvTariffShifts() {
        int i = 0;
        int rows = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        int version = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        rows = checkedLength(rows, i);
        tariffShiftsList = new ArrayList<>(rows);

        for (int j = 0; j < rows; j++) {
            TMDriverClasses.TariffShift tariffShift = new TMDriverClasses.TariffShift();

            tariffShift.id = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            int nameLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariffShift.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
            i += nameLength;

            int execLength = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            tariffShift.exec = new byte[checkedLength(execLength, i)];
            System.arraycopy(inBuffer, i, tariffShift.exec, 0, execLength);
            i += execLength;

            tariffShiftsList.add(tariffShift);
        }

        Bundle b = new Bundle();
        b.putInt("version", version);
        sendDataHandler(62, b);
    }
    private void recvDriverReleaseParkAndTime() {
        try {
            TMDriverClasses.DriverRelease driverRelease = new TMDriverClasses.DriverRelease();
            int i = 0;
            driverRelease.parkId = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The time is the millisecond value of the Date that Utils.unixTime2Date builds from
            // the int at offset 4.
            driverRelease.time = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime();
            i += 4;
            Bundle b = new Bundle();
            b.putSerializable("driverRelease", driverRelease);
            sendDataHandler(71, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvExtraServerTime() {
        try {
            int i = 0;

            // Delta is the server time minus the local clock in milliseconds. If the server Date
            // is 5000 ms ahead of System.currentTimeMillis, serverTimeDelta is 5000, and it is
            // negative when the local clock runs ahead.
            long val1 = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime() - System.currentTimeMillis();
            i += 4;

            int val2 = Utils.ByteaToInt(inBuffer, i);

            Bundle b = new Bundle();
            b.putLong("serverTimeDelta", val1);
            b.putInt("serverTimeZone", val2);
            sendDataHandler(72, b);
            // Set last, so any exception while reading or dispatching leaves the flag false.
            extraServerTimeReceived = true;
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvExtraDriverSourceTime() {
        int i = 0;

        // Unlike recvExtraServerTime, the raw converted time is sent with no local-clock
        // subtraction and no exception handling.
        long val1 = Utils.unixTime2Date(Utils.ByteaToInt(inBuffer, i)).getTime();
        i += 4;

        Bundle b = new Bundle();
        b.putLong("val1", val1);
        sendDataHandler(146, b);
    }
    private void recvDontShowParks() {
        try {
            Bundle b = new Bundle();
            // Only the exact byte value 1 means true; any other value, including 2, reads as
            // false.
            b.putBoolean("dontShowParks", inBuffer[0] == 1);
            sendDataHandler(77, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvFastGetOrderButton() {
        try {
            Bundle b = new Bundle();
            b.putBoolean("useFastGetOrderButton", inBuffer[0] == 1);
            // Passed on as a raw Java byte, so a minute value above 127 arrives negative.
            b.putByte("fastGetOrderButtonMinute", inBuffer[1]);
            sendDataHandler(78, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvTemplateForFreeOrder() {
        try {
            int i = 0;
            // Two length-prefixed strings follow each other: the normal-order template first, then
            // the prior-order template.
            int templateNormalOrderL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            String templateNormalOrder = Utils.ByteaToString(inBuffer, i, templateNormalOrderL, charsetName);
            i += templateNormalOrderL;

            int templatePriorOrderL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            String templatePriorOrder = Utils.ByteaToString(inBuffer, i, templatePriorOrderL, charsetName);
            i += templatePriorOrderL;

            Bundle b = new Bundle();
            b.putString("templateNormalOrder", templateNormalOrder);
            b.putString("templatePriorOrder", templatePriorOrder);
            sendDataHandler(79, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvClientGroupsAccessSettings() {
        try {
            int i = 0;
            // Each row is a fixed 8 bytes: client group id, then an access int that
            // Enums.CommonAccessEnum.parseOf converts.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            clientNameAccess = new ArrayList<>(rows);

            int clientGroupId, access;
            ClientGroupsAccess cna;

            for (int j = 0; j < rows; j++) {
                cna = new ClientGroupsAccess();
                clientGroupId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                access = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                cna.clientGroupId = clientGroupId;
                cna.access = Enums.CommonAccessEnum.parseOf(access);
                clientNameAccess.add(cna);
            }

            sendDataHandler(80);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvAtPlaceButtonSetting() {
        try {
            int i = 0;
            // Fixed layout of flag, int, flag, int at offsets 0, 1, 5 and 6, ten bytes in total.
            boolean useEnableButtonAtPlaceInTime = inBuffer[i] == 1;
            i++;

            int enableButtonAtPlaceInTime = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            boolean useEnableButtonAtPlaceInRadius = inBuffer[i] == 1;
            i++;

            int enableButtonAtPlaceInRadius = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            Bundle b = new Bundle();
            b.putBoolean("useEnableButtonAtPlaceInTime", useEnableButtonAtPlaceInTime);
            b.putInt("enableButtonAtPlaceInTime", enableButtonAtPlaceInTime);
            b.putBoolean("useEnableButtonAtPlaceInRadius", useEnableButtonAtPlaceInRadius);
            b.putInt("enableButtonAtPlaceInRadius", enableButtonAtPlaceInRadius);
            sendDataHandler(81, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvTaximetrSoundPlayRules() {
        try {
            int i = 0;
            // Two ints at offsets 0 and 4.
            int startSoundPlayRules = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            int finishSoundPlayRules = Utils.ByteaToInt(inBuffer, i);

            Bundle b = new Bundle();
            b.putInt("startSoundPlayRules", startSoundPlayRules);
            b.putInt("finishSoundPlayRules", finishSoundPlayRules);
            sendDataHandler(82, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    /**
     * Layout is version, a full-list flag and a row count. Each row holds an id and a
     * length-prefixed hash, and in full-list mode a length-prefixed sound body follows.
     */
    private void recvSounds() {
        try {
            int version, val1, j, hashL;
            String hash;

            int i = version = 0;
            version = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            boolean fullList = inBuffer[i] == 1;
            i++;

            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            soundList = new ArrayList<>(rows);
            SoundStorage.Sound sound;

            for (j = 0; j < rows; j++) {
                // id is final so the UI-thread Runnable below can capture it.
                final int id = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                hashL = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                hash = Utils.ByteaToString(inBuffer, i, hashL, charsetName);
                i += hashL;

                // In full-list mode each body is saved as a file named id plus ".s" through
                // SaveFileAT on the UI thread instead of being added to soundList.
                if (fullList) {
                    val1 = Utils.ByteaToInt(inBuffer, i);
                    i += 4;

                    // The body length is checked before allocation; body is final for capture by
                    // the Runnable.
                    final byte[] body = new byte[checkedLength(val1, i)];
                    System.arraycopy(inBuffer, i, body, 0, val1);
                    i += val1;

                    try {
                        if(Core.getMainActivity()!=null) {
                            Core.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new SaveFileAT().execute(new SaveFileParam(id, id + ".s", SoundStorage.getHandler(),
                                            body));
                                }
                            });
                        } else {
                            version = -1;
                        }
                    } catch (ExceptionInInitializerError ignore) {
                        version = 0;
                    }
                } else {
                    sound = new SoundStorage.Sound();
                    sound.id = id;
                    sound.hash = hash;
                    soundList.add(sound);
                }
            }

            // Code 83 is signalled only for the short list. A full list is handled entirely by the
            // file saves queued above.
            if (!fullList) {
                Bundle b = new Bundle();
                b.putInt("version", version);
                sendDataHandler(83, b);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvSoundPlayRules() {
        try {
            int i, version, rows;

            i = 0;
            version = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            // The short form carries only a version and a flag. If the version differs from
            // SoundStorage, the full rule list is requested instead of being parsed here.
            boolean fullList = inBuffer[i] == 1;
            i++;

            if (!fullList) {
                if (version != SoundStorage.getVersionSoundPlayRule()) {
                    getInstance().sendSoundPlayRuleListReq();
                }
                // Returns without notifying the handler; notification happens when the full list
                // arrives.
                return;
            }

            // Full rules use the same row layout as tariffs: id, length-prefixed name,
            // length-prefixed exec bytes.
            rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            soundPlayRuleList = new ArrayList<>(rows);
            SoundStorage.SoundPlayRule soundPlayRule;

            for (int j = 0; j < rows; j++) {
                soundPlayRule = new SoundStorage.SoundPlayRule();

                soundPlayRule.id = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                int nameLength = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                soundPlayRule.name = Utils.ByteaToString(inBuffer, i, nameLength, charsetName);
                i += nameLength;

                int execLength = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                soundPlayRule.exec = new byte[checkedLength(execLength, i)];
                System.arraycopy(inBuffer, i, soundPlayRule.exec, 0, execLength);
                i += execLength;

                soundPlayRuleList.add(soundPlayRule);
            }

            Bundle b = new Bundle();
            b.putInt("version", version);
            sendDataHandler(85, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvStatisticsOptions() {
        try {
            int i = 0;
            // The flag byte at offset 4 is read only when the first int equals exactly 1; any
            // other value leaves the setting and the ping counter untouched.
            if (Utils.ByteaToInt(inBuffer, i) == 1) {
                i += 4;
                useDelayPingStatistics = inBuffer[i] == 1;
                // Recorded ping delays are cleared whenever the setting is received, even if its
                // value is unchanged.
                delayCounterPing.clearList();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvOrderFilters() {
        try {
            int i = 0;
            // Each row is a type int, a use flag byte and a length-prefixed string, so a row with
            // string length l takes 9 + l bytes.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            orderFilters = new OrderFilter[rows];

            OrderFilter orderFilter;

            int l;
            String s;

            for (int j = 0; j < rows; j++) {
                orderFilter = new OrderFilter();
                orderFilter.type = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                orderFilter.use = inBuffer[i] == 1;
                i++;

                l = Utils.ByteaToInt(inBuffer, i);
                i += 4;

                s = Utils.ByteaToString(inBuffer, i, l, charsetName);
                i += l;

                // Only OrderDistances rows use the string. All other filter types read it to
                // advance i and then drop it.
                switch (OrderFiltersEnum.value(orderFilter.type)) {
                    case OrderDistances:
                        // String.split drops trailing empty strings, so "5;1;3;" yields three
                        // items, "5", "1" and "3", which Utils.sortDistance then orders.
                        String[] ss = s.split(";");
                        for (String item : ss) {
                            orderFilter.values.add(item.replaceAll(";", ""));
                        }
                        orderFilter.values = Utils.sortDistance(orderFilter.values);
                        break;
                    default:
                        break;
                }

                orderFilters[j] = orderFilter;
            }

            sendDataHandler(88);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvZonePathsGroups() {
        try {
            int i = 0;

            // A count followed by that many 4-byte group ids.
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            zonePathsGroupsId = null;
            rows = checkedLength(rows, i);
            zonePathsGroupsId = new int[rows];

            for (int j = 0; j < rows; j++) {
                zonePathsGroupsId[j] = Utils.ByteaToInt(inBuffer, i);
                i += 4;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvPriority(int len) {
        int i = 0;

        // Three priority ints always sit at offsets 0, 4 and 8.
        int staticPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        int dynPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        int commonPriority = Utils.ByteaToInt(inBuffer, i);
        i += 4;
        // the rating priority is present only in longer messages
        int ratingPriority = 0;
        // With len 12 the rating stays 0. With len 16 it is read from offset 12.
        if (i < len) {
            ratingPriority = Utils.ByteaToInt(inBuffer, i);
            i += 4;
        }

        Bundle b = new Bundle();
        b.putInt("staticPriority", staticPriority);
        b.putInt("dynPriority", dynPriority);
        b.putInt("commonPriority", commonPriority);
        b.putInt("ratingPriority", ratingPriority);
        sendDataHandler(89, b);
    }
    private void recvParkCarsExtraInfo() {
        try {
            int i = 0;
            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            rows = checkedLength(rows, i);
            parkingCrews = new ArrayList<>(rows);
            int crewId, groupId;
            for (int j = 0; j < rows; j++) {
                // On the wire crew id comes before group id, but the CarListItem constructor takes
                // group id first.
                crewId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                groupId = Utils.ByteaToInt(inBuffer, i);
                i += 4;
                parkingCrews.add(new TMDriverClasses.CarListItem(groupId, crewId));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvShowOtherCrewsPriorityAndState() {
        try {
            Bundle b = new Bundle();
            // Two flag bytes, each true only for the value 1.
            b.putBoolean("showOtherCrewsPriority", inBuffer[0] == 1);
            b.putBoolean("showOtherCrewsState", inBuffer[1] == 1);
            sendDataHandler(90, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvConfirmPayment() {
        try {
            int i = 0;
            int descriptionL = Utils.ByteaToInt(inBuffer, i);
            i += 4;
            // The text is a single length-prefixed string, passed on under the key "payment".
            String description = Utils.ByteaToString(inBuffer, i, descriptionL, charsetName);
            i += descriptionL;
            Bundle b = new Bundle();
            b.putString("payment", description);
            sendDataHandler(91, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvOrderTypeAccessAndAutoCloseBillTime() {
        int i = 0;

        // Layout is byte, int, byte, six bytes in total. The first byte goes through unchanged,
        // and there is no catch.
        byte orderTypeAccess = inBuffer[i];
        i++;

        int autoCloseBillTime = Utils.ByteaToInt(inBuffer, i);
        i += 4;

        boolean autoCloseBillEnabled = inBuffer[i] == 1;
        i ++;

        Bundle b = new Bundle();
        b.putByte("orderTypeAccess", orderTypeAccess);
        b.putInt("autoCloseBillTime", autoCloseBillTime);
        b.putBoolean("autoCloseBillEnabled", autoCloseBillEnabled);
        sendDataHandler(93, b);
    }
    private void recvDriverReleaseAddressAndCoords() {
        try {
            int i = 0;

            int l = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            RoutePoint p = new RoutePoint();
            // A length-prefixed address followed by latitude and longitude, each read as a 4-byte
            // float.
            p.name = Utils.ByteaToString(inBuffer, i, l, charsetName);
            i += l;

            p.lat = Utils.ByteaToFloat(inBuffer, i);
            i += 4;

            p.lon = Utils.ByteaToFloat(inBuffer, i);

            Bundle b = new Bundle();
            b.putSerializable("routePoint", p);
            sendDataHandler(94, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void recvDriverReleaseSettings() {
        try {
            int i = 0;

            // A flag byte, then a count and that many 4-byte minute values starting at offset 5.
            boolean useDriverReleasePark = (inBuffer[i] == 1);
            i++;

            int rows = Utils.ByteaToInt(inBuffer, i);
            i += 4;

            rows = checkedLength(rows, i);
            int[] driverReleaseMinutesTemplates = new int[rows];
            for (int j = 0; j < rows; j++) {
                driverReleaseMinutesTemplates[j] = Utils.ByteaToInt(inBuffer, i);
                i += 4;
            }

            Bundle b = new Bundle();
            b.putBoolean("useDriverReleasePark", useDriverReleasePark);
            b.putIntArray("driverReleaseMinutesTemplates", driverReleaseMinutesTemplates);
            sendDataHandler(96, b);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    //</editor-fold>

    private int checkedLength(int length, int offset) {
        // Rejects negative values and any length larger than the bytes left after offset. With a
        // 100-byte buffer and offset 8 the largest accepted value is 92. Used as a row count, it
        // limits allocation to one element per remaining byte.
        if (length < 0 || length > inBuffer.length - offset) {
            throw new IndexOutOfBoundsException("Length " + length + " at offset " + offset);
        }
        return length;
    }



}
