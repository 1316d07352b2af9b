/*
 * Order lists: the order the server asks for (distance or pickup time), the history's finish-time
 * order, and the change detection Orders runs when a new list for the queue arrives.
 */
package ru.zenrenix.www.rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ru.zenrenix.www.OrderList;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.Enums.GPRSOrderStateEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * sourceTime and finishTime both take time, so one value drives both the pickup sort and the
     * history sort. destAddress is built from the id so that copies match.
     */
    private static OrderListItem order(int id, int time, float dist, GPRSOrderStateEnum state) {
        OrderListItem o = new OrderListItem();
        o.id = id;
        o.sourceTime = time;
        o.finishTime = time;
        o.distFromCrew = dist;
        o.destAddress = "Dest " + id;
        o.gprsState = state;
        return o;
    }

    private static ArrayList<OrderListItem> list(OrderListItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String ids(OrderList l) {
        StringBuilder sb = new StringBuilder();
        for (OrderListItem o : l.getList())
            sb.append(o.id).append(' ');
        return sb.toString().trim();
    }

    /**
     * Rebuilds a separate item with equal fields. isChanged compares content, which the changed
     * destination at 270 shows.
     */
    private static OrderListItem copy(OrderListItem o) {
        return order(o.id, o.sourceTime, o.distFromCrew, o.gprsState);
    }

    @Test
    public void listsAreSortedAsTheServerAndTheHistoryAsk() {
        GPRSOrderStateEnum c = GPRSOrderStateEnum.Confirmed;
        // Example: distances 3.0, -1, 1.5 and 0 give 4 (0), 3 (1.5), 1 (3.0), then 2, since -1 is
        // unknown.
        ServerSettings.setOrdersSortType(Enums.OrdersSortType.ByDistance);
        OrderList park = new OrderList(7);
        park.setList(list(order(1, 300, 3.0f, c), order(2, 100, -1, c), order(3, 200, 1.5f, c), order(4, 50, 0f, c)));
        // The list is sorted by the sort type current when it is set, so setting it again after
        // the type changes re-sorts it.
        Orders.setParkingOrderList(park);
        assertEquals("4 3 1 2", ids(Orders.getParkingOrderList(7)));     // unknown distance last

        ServerSettings.setOrdersSortType(Enums.OrdersSortType.BySourceTime);
        Orders.setParkingOrderList(park);
        // Times 300, 100, 200 and 50 give 4 (50), 2, 3, 1.
        assertEquals("4 2 3 1", ids(Orders.getParkingOrderList(7)));

        OrderList history = new OrderList(park.getList());
        // false sorts latest first (300, 200, 100, 50) and true earliest first.
        history.sortByFinishTime(false);
        assertEquals("1 3 2 4", ids(history));
        history.sortByFinishTime(true);
        assertEquals("4 2 3 1", ids(history));
    }

    @Test
    public void queueChangesAndNewUnconfirmedOrdersAreTold() {
        OrderListItem confirmed = order(1, 100, 1, GPRSOrderStateEnum.Confirmed);
        OrderListItem waiting = order(2, 200, 1, GPRSOrderStateEnum.UnConfirmed);
        OrderList queue = new OrderList(-4);
        queue.setList(list(confirmed, waiting));
        // The second isChanged argument, the orders the driver refused, is empty here.
        ArrayList<OrderListItem> none = new ArrayList<>();

        ArrayList<OrderListItem> same = list(copy(confirmed), copy(waiting));
        assertFalse(queue.isChanged(same, none));
        assertFalse(queue.isHasNewUnConfirmed(same));

        ArrayList<OrderListItem> plusUnconfirmed = list(copy(confirmed), copy(waiting), order(3, 300, 1, GPRSOrderStateEnum.UnConfirmed));
        assertTrue(queue.isHasNewUnConfirmed(plusUnconfirmed));
        assertFalse(queue.isChanged(plusUnconfirmed, none));         // told as new, not as a change

        OrderListItem back = copy(confirmed);
        back.gprsState = GPRSOrderStateEnum.UnConfirmed;               // asks for confirmation again
        // An order that falls from Confirmed back to UnConfirmed also counts as new unconfirmed.
        assertTrue(queue.isHasNewUnConfirmed(list(back, copy(waiting))));

        // An added confirmed order is reported as a change, unlike an added unconfirmed one.
        assertTrue(queue.isChanged(list(copy(confirmed), copy(waiting), order(4, 400, 1, GPRSOrderStateEnum.Confirmed)), none));

        OrderListItem moved = copy(confirmed);
        moved.destAddress = "Elsewhere";
        assertTrue(queue.isChanged(list(moved, copy(waiting)), none));

        ArrayList<OrderListItem> without = list(copy(waiting));
        // Order 1 missing from the new list is a change unless it is among the refused orders.
        assertTrue(queue.isChanged(without, none));
        assertFalse(queue.isChanged(without, list(copy(confirmed))));  // the driver refused it himself
    }
}
