/*
 * The driver's order filters and distribution params: collections added and changed, saved and
 * loaded, fitted to what the server allows (sent as uni 125 / 143 packets through Network's read
 * path) and sent back to the server for the selected collection (uni 125, 153 + 143).
 */
package ru.zenrenix.www.rules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Storage.Distrib.DistribCollection;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParam;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsEnum;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.Storage.OrderFilter.FiltersCollection;
import ru.zenrenix.www.Storage.OrderFilter.OrderFilterStorage;
import ru.zenrenix.www.Storage.OrderFilter.OrderFiltersEnum;
import ru.zenrenix.www.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.zenrenix.www.rules.Wire.Pkt;
import static ru.zenrenix.www.rules.Wire.feed;
import static ru.zenrenix.www.rules.Wire.sent;
import static ru.zenrenix.www.rules.Wire.uni;

/**
 * Works the static filter and distribution storages against a Network made by Wire.network. setUp
 * clears both storages' static collections by reflection and rebuilds their defaults. allowed
 * builds an incoming limits packet to feed through Network's read path, sent drains the queued
 * outgoing messages, and usedRows decodes the used rows out of them. Each test adds collections,
 * saves them, clears and reloads them as after a restart, feeds the server's limits, checks how
 * values are fitted, and checks what is sent when the collection is switched off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersAndDistribTest {

    private Network net;

    @Before
    public void setUp() throws Exception {
        net = Wire.network();
        // The collections live in static fields and outlast a single test, so they are cleared
        // before the defaults are recreated.
        Wire.set(OrderFilterStorage.class, null, "orderFiltersCollections", null);
        OrderFilterStorage.reCreateDefaultFiltersCollections();
        Wire.set(DistribOrdersParamsStorage.class, null, "distribOrdersParamsCollections", new ArrayList<>());
        DistribOrdersParamsStorage.createDefault();
    }

    /** An allowed-list packet (uni 125 or 143): rows of type, use, ';'-joined values. */
    private static byte[] allowed(int uniType, Object... rows) {
        // rows alternates a type and a string of values, so the row count is half the array
        // length.
        Pkt p = new Pkt().i(rows.length / 2);
        for (int r = 0; r < rows.length; r += 2)
            p.i((Integer) rows[r]).b(1).i(((String) rows[r + 1]).length()).str((String) rows[r + 1], "Cp1251");
        // The 143 packet takes one more byte, 1, after its rows.
        return uni(uniType, uniType == 143 ? p.b(1) : p);
    }

    /** The used rows of the filter or param lists Network queued (uni 125 / 143), as type:values. */
    private static String usedRows(List<byte[]> messages, int uniType) {
        StringBuilder sb = new StringBuilder();
        for (byte[] m : messages) {
            // Only messages whose first byte is 0x2B and whose short at offset 1 equals uniType
            // are read.
            if (m[0] != 0x2B || Utils.ByteaToShort(m, 1) != uniType)
                continue;
            sb.append('[');
            // The row count is the int at offset 7, and the rows start at offset 11.
            int pos = 11;
            for (int n = Utils.ByteaToInt(m, 7); n > 0; n--) {
                int type = Utils.ByteaToInt(m, pos), len = Utils.ByteaToInt(m, pos + 5);
                // Each row has a 9-byte head: the type int, the use byte, and the length int; only
                // rows whose use byte is 1 are printed.
                if (m[pos + 4] == 1)
                    sb.append(' ').append(type).append(':').append(new String(m, pos + 9, len));
                // The next row starts after the head and the value bytes.
                pos += 9 + len;
            }
            sb.append(" ]");
        }
        return sb.toString();
    }

    @Test
    public void orderFiltersAreKeptFittedAndSentForTheSelectedCollection() throws Exception {
        OrderFilterStorage.addOrderFiltersCollection();
        // The default collection plus two added ones makes the three counted after the reload.
        int index = OrderFilterStorage.addOrderFiltersCollection();
        FiltersCollection mine = OrderFilterStorage.getOrderFilterCollection(index);
        mine.setName("Near");
        mine.getOrderFilter(OrderFiltersEnum.PriorOrders.getNumber()).use = true;
        OrderFilterStorage.save();
        OrderFilterStorage.setCurrentIndex(index);
        // Clearing the static list and reloading brings back the saved collections and the
        // selected index, as a new process would.
        Wire.set(OrderFilterStorage.class, null, "orderFiltersCollections", null);
        OrderFilterStorage.reCreateDefaultFiltersCollections();
        OrderFilterStorage.load();
        assertEquals(3, OrderFilterStorage.getOrderFiltersCollectionsCount());
        mine = OrderFilterStorage.getCurrentOrderFilter();
        assertEquals("Near", mine.getName());
        assertTrue(mine.getOrderFilter(OrderFiltersEnum.PriorOrders.getNumber()).use);

        mine.getOrderFilter(OrderFiltersEnum.OrderDistances.getNumber()).setValues(new ArrayList<>(Arrays.asList("2500")));
        OrderFilterStorage.save();
        // Drains whatever has been queued so far, so the next read holds only the new messages.
        sent(net);
        feed(net, allowed(125, 3, "3000;1000;2000;", 5, ""));    // what the server allows
        assertTrue(OrderFilterStorage.isShowOrderFiltersBtn());
        // 2500 is not allowed; the nearest lower value in 3000, 1000 and 2000 is 2000.
        assertEquals("2000", mine.getOrderFilter(OrderFiltersEnum.OrderDistances.getNumber()).getValue()); // nearest lower
        sent(net);
        OrderFilterStorage.sendCurrentOrderFiltersCollection();
        assertEquals("[ 3:2000 5: ]", usedRows(sent(net), 125));

        OrderFilterStorage.onOffOrderFilters();                         // off: no filters
        // With filters off, the packet is still sent, with no used rows.
        assertEquals("[ ]", usedRows(sent(net), 125));
        OrderFilterStorage.onOffOrderFilters();                         // on again: the last one
        assertEquals("[ 3:2000 5: ]", usedRows(sent(net), 125));
        // After a collection below the current one is removed, the selection still points to
        // "Near".
        OrderFilterStorage.removeOrderFiltersCollection(1);            // one above it goes
        assertEquals("Near", OrderFilterStorage.getCurrentOrderFilter().getName());
    }

    @Test
    public void distribParamsAreKeptFittedAndSentForTheSelectedCollection() throws Exception {
        DistribOrdersParamsStorage.addDistrib();
        int index = DistribOrdersParamsStorage.addDistrib();
        DistribCollection mine = DistribOrdersParamsStorage.getDistribOrdersParamsCollections().get(index);
        mine.setName("Mine");
        DistribOrdersParam radius = mine.getDistribOrdersParams(DistribOrdersParamsEnum.SourceAddressRadius);
        radius.use = true;
        radius.values.add("500");
        mine.getDistribOrdersParams(DistribOrdersParamsEnum.OECMarket).use = true;
        DistribOrdersParamsStorage.save();
        DistribOrdersParamsStorage.setCurrentIndex(index);
        Wire.set(DistribOrdersParamsStorage.class, null, "distribOrdersParamsCollections", new ArrayList<>());
        // The storage is emptied and its defaults recreated; the saved collections come back only
        // when the limits packet arrives.
        DistribOrdersParamsStorage.createDefault();

        feed(net, allowed(143, 2, "3000;1000;2000", 4, ""));    // loads the saved ones, fits them
        mine = DistribOrdersParamsStorage.getCurrentDistribOrdersParams();
        assertEquals("Mine", mine.getName());
        // 500 is below every allowed value, and the result is 1000, the smallest, even though 3000
        // comes first in the packet.
        assertEquals(Arrays.asList("1000"), mine.getDistribOrdersParams(DistribOrdersParamsEnum.SourceAddressRadius).values); // none lower: the first
        sent(net);
        DistribOrdersParamsStorage.sendCurrentDistribCollection();
        List<byte[]> out = sent(net);
        // The first message is compared byte for byte; only its last byte but one differs from the
        // off case below.
        assertEquals("2b990002000000" + "0101", Wire.hex(out.get(0)));   // uni 153: in use, the driver's own
        assertEquals("[ 2:1000 4: ]", usedRows(out, 143));
        DistribOrdersParamsStorage.removeDistrib(2);                   // one above it goes
        assertEquals("Mine", DistribOrdersParamsStorage.getCurrentDistribOrdersParams().getName());
        // Drains the messages the removal may have queued, before the switch-off is checked.
        sent(net);

        DistribOrdersParamsStorage.onOffDistribOrders();               // off
        out = sent(net);
        assertEquals("2b990002000000" + "0001", Wire.hex(out.get(0)));
        // Switched off, the params packet is still sent, with no used rows.
        assertEquals("[ ]", usedRows(out, 143));
    }
}
