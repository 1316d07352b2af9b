/*
 * Saves order boxes as serialized files in the app's files directory, each named by its order id
 * plus one extension for simple orders and another for border orders. A lazily created singleton
 * keeps two in-memory lists: message ids of saved orders, and border order ids in use.
 * saveOrderBox records the message id, gives a border box a free id if it has none, then writes
 * the file. loadOrderBoxes reads every order file back, and removeOrder drops the message id and
 * deletes the file.
 */
package ru.zenrenix.www.utils;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.misc.OrderBox;

public class OrderStorage {

    private static final String ORDER_TYPE_SIMPLE = ".ts";
    private static final String ORDER_TYPE_BORDER = ".tb";

    private static OrderStorage instance;

    private ArrayList<Integer> mMsgIds;
    private ArrayList<Integer> mBorderIds;

    /**
     * Reads the field once into a local, then checks again inside the class lock and creates the
     * instance only if it is still unset.
     */
    public static OrderStorage getInstance() {
        OrderStorage localInstance = instance;
        if (localInstance == null) {
            synchronized (OrderStorage.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new OrderStorage();
                }
            }
        }
        return localInstance;
    }

    /**
     * Only the simple-order extension is checked, so a border order with this id yields false.
     */
    public boolean orderExists(int orderId) {
        File fl = new File(Core.getApplication().getFilesDir(), orderId + ORDER_TYPE_SIMPLE);
        return fl.exists();
    }

    /**
     * The message id is recorded before writing, so it stays listed even when the write fails and
     * false is returned.
     */
    public synchronized boolean saveOrderBox(int msgId, OrderBox box) {
        try {
            // Запоминам уникальные идентификаторы сообщений
            addNewMsgId(msgId);
            box.setOrderMsgId(msgId);

            // Гениреруем orderId для бордюров
            if (box.isBorder() && box.getOrderId() == -1) {
                box.setOrderId(genBorderId());
            }

            // Записываем сам заказ
            ObjectOutputStream oos = Utils.openObjectOutput(Core.getApplication(), box.getOrderId() + getExtensionByOrderTyp(box.isBorder()));
            try {
                oos.writeObject(box);
                oos.flush();
            } finally {
                oos.close();
            }

            return true;
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Yields null, after logging, when the file can't be opened, read or cast to OrderBox.
     */
    private OrderBox loadOrderBox(String fileName) {
        OrderBox box = null;

        try {
            ObjectInputStream ois = Utils.openObjectInput(Core.getApplication(), fileName);
            try {
                box = (OrderBox) ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return box;
    }

    /**
     * Boxes that fail to load are left out, so the list can be shorter than the number of order
     * files.
     */
    public synchronized ArrayList<OrderBox> loadOrderBoxes() {
        ArrayList<OrderBox> boxes = new ArrayList<OrderBox>();

        for (String fileName : getFilesNames()) {
            try {
                OrderBox box = loadOrderBox(fileName);
                if (box != null) {
                    boxes.add(box);
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        return boxes;
    }

    /**
     * The message id is dropped even if no file exists; the result reports only whether the file
     * for this id and extension was deleted.
     */
    public boolean removeOrder(int msgId, int orderId, boolean isBorder) {
        removeMsgId(msgId);
        File fl = new File(Core.getApplication().getFilesDir(), orderId + getExtensionByOrderTyp(isBorder));
        return fl.delete();
    }

    /**
     * Returns bare names, not paths, of files ending in either order extension; a null files
     * directory gives an empty list.
     */
    private ArrayList<String> getFilesNames() {
        ArrayList<String> fileNames = new ArrayList<String>();
        File root = Core.getApplication().getFilesDir();
        if (root != null) {
            File[] files = root.listFiles();
            for (File f : files) {
                if (f.getPath().endsWith(ORDER_TYPE_SIMPLE) || f.getPath().endsWith(ORDER_TYPE_BORDER)) {
                    String name = f.getName();
                    fileNames.add(name);
                }
            }
        }
        return fileNames;
    }

    public int getSimpleOrderCount() {
        int count = 0;

        File[] files = Core.getApplication().getFilesDir().listFiles();
        for (File f : files) {
            if (f.getPath().endsWith(ORDER_TYPE_SIMPLE)) {
                count++;
            }
        }

        return count;
    }

    private int getBorderOrderCount() {
        int count = 0;

        File[] files = Core.getApplication().getFilesDir().listFiles();
        for (File f : files) {
            if (f.getPath().endsWith(ORDER_TYPE_BORDER)) {
                count++;
            }
        }

        return count;
    }

    private void addNewMsgId(int fileName) {
        if (mMsgIds == null) {
            mMsgIds = new ArrayList<Integer>();
        }

        mMsgIds.add(fileName);
    }

    private void removeMsgId(int fileName) {
        if (mMsgIds != null) {
            // Boxing picks remove(Object), so the value is removed rather than the element at that
            // index.
            mMsgIds.remove(new Integer(fileName));
        }
    }

    public boolean msgIdExists(int msgId) {
        return (mMsgIds != null) && mMsgIds.contains(msgId);
    }

    /**
     * Records the id it hands out so later calls in this session skip it; genNextBorderId runs
     * first because it creates mBorderIds on first use.
     */
    private int genBorderId() {
        int nextId = genNextBorderId();

        mBorderIds.add(nextId);

        return nextId;
    }

    private int genNextBorderId() {
        int nextBorderId = 1;

        // On the first call the list is filled from border boxes saved on disk; with no border
        // files the list stays empty and 1 is returned.
        if (mBorderIds == null) {
            mBorderIds = new ArrayList<Integer>();

            // Если это первый запрос в рамках текущей сессии, то пробегаемся по сохраненным не
            // отработанным заказам и если есть бордюры, то выцепляем все их orderId
            if (getBorderOrderCount() > 0) {
                // Получаем список с сохраненными не отработанными заказами
                ArrayList<OrderBox> boxes = loadOrderBoxes();

                // Пробегаемся по нему и подбираем следующий id
                if (boxes != null) {
                    for (OrderBox b : boxes) {
                        if (b.isBorder()) {
                            mBorderIds.add(b.getOrderId());
                        }
                    }
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }

        while (mBorderIds.contains(nextBorderId)) {
            nextBorderId++;
        }

        return nextBorderId;
    }

    private String getExtensionByOrderTyp(boolean isBorder) {
        if (isBorder) {
            return ORDER_TYPE_BORDER;
        } else {
            return ORDER_TYPE_SIMPLE;
        }
    }

}
