package ru.zenrenix.www;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Список заказов одной стоянки. Особые стоянки: -1 заказы без стоянки, -2 свободные предзаказы,
 * -3 мои предзаказы, -4 очередь заказов, -5 запрошенные заказы; 0 - список вне стоянок (история).
 */
@SuppressWarnings("serial")
public class OrderList implements Serializable {

	private final int parkId;
	private ArrayList<OrderListItem> list;

	public OrderList(int parkId) {
		this.parkId = parkId;
		this.list = new ArrayList<OrderListItem>();
	}

	public OrderList(ArrayList<OrderListItem> list) {
		this.parkId = 0;
		this.list = list != null ? list : new ArrayList<OrderListItem>();
	}

	public int getParkId() {
		return parkId;
	}

	public ArrayList<OrderListItem> getList() {
		return list;
	}

	/** Новый список занимает место старого (сам объект списка, без копирования). */
	public void setList(ArrayList<OrderListItem> list) {
		this.list = list != null ? list : new ArrayList<OrderListItem>();
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void add(OrderListItem item) {
		list.add(item);
	}

	/** Убрать заказ с данным id. */
	public void remove(int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id) {
				list.remove(i);
				return;
			}
		}
	}

	public OrderListItem getByID(int id) {
		for (OrderListItem item : list) {
			if (item.id == id)
				return item;
		}
		return null;
	}

	public OrderListItem getByIndex(int index) {
		if (index >= 0 && index < list.size())
			return list.get(index);
		return null;
	}

	public boolean isExist(int id) {
		return getByID(id) != null;
	}

	/** Первый заказ, ещё не подтверждённый водителем, или null. */
	public OrderListItem getUnConfirmed() {
		int index = getUnConfirmedIndex();
		return index >= 0 ? list.get(index) : null;
	}

	/** Индекс первого заказа, ещё не подтверждённого водителем, или -1. */
	public int getUnConfirmedIndex() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isUnConfirmed())
				return i;
		}
		return -1;
	}

	/**
	 * В новом списке есть неподтверждённый заказ, которого в этом списке не было
	 * или который был здесь уже подтверждён.
	 */
	public boolean isHasNewUnConfirmed(ArrayList<OrderListItem> newList) {
		for (OrderListItem item : newList) {
			if (item.isUnConfirmed()) {
				OrderListItem old = getByID(item.id);
				if (old == null || !old.isUnConfirmed())
					return true;
			}
		}
		return false;
	}

	/**
	 * Диспетчер изменил список: заказ этого списка пропал из нового или изменился,
	 * либо в новом списке появился заказ, не ждущий подтверждения (о новых неподтверждённых
	 * сообщает isHasNewUnConfirmed). Заказы, от которых отказался сам водитель, не в счёт.
	 */
	public boolean isChanged(ArrayList<OrderListItem> newList, ArrayList<OrderListItem> rejectList) {
		for (OrderListItem old : list) {
			if (isInList(rejectList, old.id))
				continue;

			OrderListItem item = findById(newList, old.id);
			if (item == null || !item.equals(old))
				return true;
		}

		for (OrderListItem item : newList) {
			if (!item.isUnConfirmed() && !isInList(rejectList, item.id) && getByID(item.id) == null)
				return true;
		}

		return false;
	}

	/** Порядок, заданный сервером: по расстоянию до экипажа или по времени подачи. */
	public void sort() {
		if (ServerSettings.isSortedByDistance()) {
			Collections.sort(list, new Comparator<OrderListItem>() {
				@Override
				public int compare(OrderListItem o1, OrderListItem o2) {
					// Заказы с неизвестным расстоянием - в конце списка.
					boolean known1 = o1.distFromCrew >= 0;
					boolean known2 = o2.distFromCrew >= 0;
					if (known1 != known2)
						return known1 ? -1 : 1;
					return Float.compare(o1.distFromCrew, o2.distFromCrew);
				}
			});
		} else {
			Collections.sort(list, new Comparator<OrderListItem>() {
				@Override
				public int compare(OrderListItem o1, OrderListItem o2) {
					return compareInt(o1.sourceTime, o2.sourceTime);
				}
			});
		}
	}

	public void sortByFinishTime(final boolean ascending) {
		Collections.sort(list, new Comparator<OrderListItem>() {
			@Override
			public int compare(OrderListItem o1, OrderListItem o2) {
				return ascending ? compareInt(o1.finishTime, o2.finishTime)
						: compareInt(o2.finishTime, o1.finishTime);
			}
		});
	}

	private static int compareInt(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private static OrderListItem findById(ArrayList<OrderListItem> items, int id) {
		if (items != null) {
			for (OrderListItem item : items) {
				if (item.id == id)
					return item;
			}
		}
		return null;
	}

	private static boolean isInList(ArrayList<OrderListItem> items, int id) {
		return findById(items, id) != null;
	}
}
