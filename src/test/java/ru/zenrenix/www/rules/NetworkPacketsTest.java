/*
 * Parsing of server packets: bytes as the dispatch server sends them go through Network's own
 * read loop into the objects the app reads afterwards; the answers Network queues are checked too.
 */
package ru.zenrenix.www.rules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.Market.MarketsStorage;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.zenrenix.www.rules.Wire.Pkt;
import static ru.zenrenix.www.rules.Wire.feed;
import static ru.zenrenix.www.rules.Wire.hex;
import static ru.zenrenix.www.rules.Wire.sent;
import static ru.zenrenix.www.rules.Wire.uni;

@RunWith(RobolectricTestRunner.class)
public class NetworkPacketsTest {

    /**
     * The charset the server's texts are in unless a uni 147 frame switches it; packet texts are
     * written in it and their lengths are counted in its bytes.
     */
    private static final String CP = "Cp1251";
    private Network net;

    @Before
    public void setUp() throws Exception {
        // Wire.network clears Network's singleton and binds a new TMService with a taximeter and
        // city ranges, so each test parses into a Network without the previous test's connection
        // state.
        net = Wire.network();
    }

    /**
     * Builds a 0x0A order-list packet: short count, int byte length of the joined text, every id,
     * then the texts. Ids pair with texts by position, so 101 gets the first text.
     */
    private static byte[] orders(int[] ids, String... texts) {
        // Within one order, control characters open the fields. By the assertions below, \1 is the
        // pickup address, \2 the customer, \3 the destination, \5 the pickup time, \6 and \7 the
        // counter name and tariff, \10 the comments, \t the amount, \n the flag letters and \13
        // the phone.
        String text = String.join("\4", texts);
        Pkt p = new Pkt().b(10).s(ids.length).i(Utils.getStringLength(text, CP));
        for (int id : ids)
            p.i(id);
        return p.str(text, CP).bytes();
    }

    @Test
    public void parkingsAndTheirOrdersArriveThroughLegacyAndUniFrames() throws Exception {
        // Parking packet 0x06: short count, short text length, one int id per name, then the names
        // split by \4 in the same order, so 11 is Station and 12 is Airport.
        String names = "Station\4Airport";
        // readThreadProc reads these in order. The 0x2B frame with size -1 ends the read loop, so
        // the Dock packet after it is never applied.
        feed(net,
                new Pkt().b(6).s(2).s(names.length()).i(11).i(12).str(names, CP).bytes(),
                uni(84, new Pkt().b(0)),                              // sort by source time
                uni(144, new Pkt().i(7)),                             // the list is parking 7's
                uni(4000, new Pkt().i(-1).b(9)),                      // unknown uni type: skipped
                orders(new int[]{101, 102},
                        "\1Lenina 1\2Ivanov\3Airport\5" + "02.03.25 10:30\6Meter\7Town\10Child seat\r\nno pets\t250,50\nH\13+70001112233",
                        "\1Mira 5\3Station\5" + "01.03.25 09:00\nG"),
                uni(32, new Pkt().s(1).i(101).b(1).f(10f).f(5f)),      // extra info: the list reaches the app
                new Pkt().b(43).s(4000).i(-1).bytes(),                // negative size: the session ends
                new Pkt().b(6).s(1).s(4).i(13).str("Dock", CP).bytes());

        // Two parkings, not three, shows the loop stopped before the Dock packet.
        List<ParkingItem> parks = Core.getParkingList();
        assertEquals(2, parks.size());
        assertEquals(11, parks.get(0).id);
        assertEquals("Station", parks.get(0).name);
        assertEquals("Airport", parks.get(1).name);

        // Found under parking 7 because uni 144 came just before the order list; uni 32 then hands
        // that list to the app.
        List<OrderListItem> list = Orders.getParkingOrderList(7).getList();
        assertEquals(2, list.size());
        OrderListItem first = list.get(0), second = list.get(1);
        // Sorting by source time puts 01.03.25 09:00 (id 102) before 02.03.25 10:30 (id 101).
        assertEquals(102, first.id);                                  // earlier pickup first
        assertFalse(first.isCountry || first.isHourly);
        assertEquals("Station", first.destAddress);
        assertEquals(101, second.id);
        assertEquals("Lenina 1", second.sourceAddress);
        assertEquals("Ivanov", second.customer);
        assertEquals("Airport", second.destAddress);
        assertEquals("Meter", second.counterName);
        assertEquals("Town", second.counterTariff);
        // The CRLF inside the comments field arrives as a single \n, and its \n is not taken as
        // the flag field.
        assertEquals("Child seat\nno pets", second.comments);
        // "250,50" is read with a comma as the decimal separator.
        assertEquals(250.5f, second.amount, 0f);
        assertTrue(second.isHourly && !second.isCountry);
        assertEquals("+70001112233", second.clientPhone);
        // The expected value goes through the same date2UnixTime conversion in the default time
        // zone, so it does not depend on where the test runs.
        assertEquals(Utils.date2UnixTime(new SimpleDateFormat("dd.MM.yy HH:mm").parse("02.03.25 10:30")), second.sourceTime);
        assertTrue(second.isPrior);
        // From the uni 32 payload: one entry (short 1) for order 101, a byte 1, then floats 10 and
        // 5 as the absolute and relative discounts.
        assertEquals(10f, second.totalAbsDisc, 0f);
        assertEquals(5f, second.totalRelDisc, 0f);
    }

    /**
     * Packet 0x14: order id, int text length, bytes 1 and 0, then the text.
     */
    private static byte[] incoming(int id, String text) {
        return new Pkt().b(20).i(id).i(Utils.getStringLength(text, CP)).b(1).b(0).str(text, CP).bytes();
    }

    @Test
    public void incomingOrderIsTakenAndAckedExceptDuringAStreetTrip() throws Exception {
        // "\nO" is the flag that sets isCountry, and "\t300" is the amount.
        feed(net, incoming(555, "\1Gagarina 3\3Centre\t300\nO"));
        OrderListItem order = (OrderListItem) Wire.get(Network.class, net, "currentOrder");
        assertEquals(555, order.id);
        assertEquals("Gagarina 3", order.sourceAddress);
        assertEquals("Centre", order.destAddress);
        assertEquals(300f, order.amount, 0f);
        assertTrue(order.isCountry);
        // sent drains the queue, so later get(0) calls see only messages queued after this one.
        // The only answer here is the single byte 0x14.
        assertEquals("14", hex(sent(net).get(0)));

        // tmService is a static field of Network, so it is read with a null target.
        TMService service = (TMService) Wire.get(Network.class, null, "tmService");
        service.getTaximeterData().setOrderState(Enums.OrderState.Border);
        feed(net, incoming(556, "\1Mira 1"));
        assertEquals(555, ((OrderListItem) Wire.get(Network.class, net, "currentOrder")).id);
        // Traced through Wire.uni: 0x2B, type 21 as little-endian short 1500, then size 0 as
        // 00000000. The second order is not taken.
        assertEquals("2b150000000000", hex(sent(net).get(0)));       // uni 21: busy with a street order
    }

    /**
     * Properties packet 0x1B. The phone comes last as a byte length plus Cp1251 text.
     */
    private static byte[] properties(String phone) {
        return new Pkt().b(27).i(0).b(0).i(3).i(2).b(1).b(4).b(2).i(5)
                .b(phone.length()).str(phone, CP).bytes();
    }

    @Test
    public void propertiesAreAppliedAndAnsweredByProtocolVersion() throws Exception {
        // tariffs differ: uni 68 before version 141; city ranges differ: 0x24; ack 0x1B;
        // then the order lists -3 and, above version 99, -4
        String[][] answers = {
                {"150", "24 1b 0afdffffff 0afcffffff "},
                {"120", "2b440000000000 24 1b 0afdffffff 0afcffffff "},
                {"90", "2b440000000000 24 1b 0afdffffff "}};
        // Each round first reports a protocol version in a uni 1 frame, then sends properties.
        // Example: at 120, which is below 141 and above 99, the uni 68 request comes first and
        // both the -3 and -4 list requests (0x0A plus a little-endian int, fdffffff being -3)
        // follow.
        for (String[] a : answers) {
            // A different phone in each round lets the dispPhone check prove that each round's
            // properties were applied.
            feed(net, uni(1, new Pkt().s(Integer.parseInt(a[0]))), properties("+7 495 " + a[0]));
            StringBuilder sb = new StringBuilder();
            for (byte[] m : sent(net))
                sb.append(hex(m)).append(' ');
            assertEquals(a[1], sb.toString());
            assertEquals("+7 495 " + a[0], Wire.get(Core.class, null, "dispPhone"));
        }
        assertEquals(Enums.AmountModify.IfZero, ((TMService) Wire.get(Network.class, null, "tmService")).getTaximeterData().getAmountModify());
    }

    @Test
    public void charsetSwitchAppliesToTheTextsThatFollow() throws Exception {
        // A one-element array works as a counter the lambda can change.
        final int[] updates = {0};
        DrvMessages.setUpdateChainListener(() -> updates[0]++);   // the chats screen is open
        // The length is taken from the UTF-8 bytes: "0:Привет, €" is 11 chars but 19 bytes (2 +
        // 6×2 + 2 + 3). The part before the colon names the chain, here "0".
        String text = "0:Привет, \u20ac";
        byte[] utf8 = text.getBytes("UTF-8");
        feed(net, uni(147, new Pkt().i(8)), new Pkt().b(15).s(utf8.length).str(text, "UTF-8").bytes());
        assertEquals("Привет, \u20ac", DrvMessages.getMessageChainOrCreate("0").getLastText());
        assertEquals(1, updates[0]);
        assertEquals("12", hex(sent(net).get(0)));
        // The listener is static, so it is cleared to keep it out of later tests.
        DrvMessages.setUpdateChainListener(null);
    }

    @Test
    public void marketListsSentInFullAreStoredBeforeAnyIsRead() throws Exception {
        // Names in these payloads are an int length followed by the text, so i(4) comes before
        // "Town" and "Ring". Group id 8 is the one queried below.
        feed(net,
                uni(89, new Pkt().b(1).i(1).i(5).i(3).i(0)),                 // market 5's tariffs, none
                uni(96, new Pkt().i(0)),                                      // no extra info: the list is set
                uni(159, new Pkt().b(1).i(1).i(5).i(2).i(1)                   // market 5's zones
                        .i(4).i(4).str("Town", CP).i(1).i(0)),
                uni(160, new Pkt().b(1).i(1).i(5).i(2).i(1)                   // and its zone path groups
                        .i(8).i(4).str("Ring", CP).i(1).i(4).i(4).f(150f)));
        // Version 3 comes from the third int of the uni 89 payload, even though the tariff list is
        // empty.
        assertEquals(3, MarketsStorage.getMarketTariffs().get(0).marketTariffsVersion);
        assertEquals("Town", MarketsStorage.getZonesByMarketId(5).get(0).name);
        assertEquals("Ring", MarketsStorage.getZonesPathsGroupNameById(5, 8));
        assertEquals(150f, MarketsStorage.getZonesPathsById(5, 8).get(0).cost, 0f);
    }
}
