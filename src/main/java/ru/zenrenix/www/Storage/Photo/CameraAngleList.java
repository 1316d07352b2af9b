/*
 * An ArrayList of camera angles with a version number, saved to and loaded from a fixed file by
 * serialization. It can merge plan and express angle lists and find angles by id. Its contains
 * accepts either an angle or an Integer id.
 */
package ru.zenrenix.www.Storage.Photo;

import java.util.ArrayList;

import ru.zenrenix.www.utils.Utils;

public class CameraAngleList extends ArrayList<CameraAngle> {

    /**
     * -1 marks a list that has not been received; PhotoStorage.getVersion reloads from file while
     * the value is below zero.
     */
    public int version = -1;

    private CameraAngleList() {
        super();
    }

    public CameraAngleList(int size) {
        super(size);
    }

    /**
     * With isUsePlan, the result is every plan angle followed by the express angles whose ids are
     * not already present; otherwise it is only the express angles. Both arguments must be
     * non-null when isUsePlan is true.
     */
    CameraAngleList(CameraAngleList planTasks, CameraAngleList expressTasks, boolean isUsePlan) {
        super();
        if (isUsePlan) {
            addAll(planTasks);
            for (CameraAngle task : expressTasks) {
                if (!planTasks.contains(task)) add(task);
            }
        } else {
            addAll(expressTasks);
        }
    }

    CameraAngle getById(int id) {
        for (CameraAngle task : this) {
            if (task.id == id) return task;
        }
        return null;
    }

    @Override
    public boolean contains(Object o) {
        if (o instanceof CameraAngle) {
            return super.contains(o);
        } else if (o instanceof Integer) {
            CameraAngle task = getById((Integer) o);
            return task != null;
        } else {
            return false;
        }
    }

    /**
     * Each given angle is removed by id equality; the list is then trimmed and returned for
     * chaining.
     */
    public CameraAngleList removeCheckedTasks(ArrayList<CameraAngle> arr) {
        for (CameraAngle task : arr) {
            this.remove(task);
        }
        trimToSize();
        return this;
    }

    public void save() {
        Utils.saveFileBySerializable("CameraAngleList.dat", this);
    }

    public static CameraAngleList load() {
        CameraAngleList result = (CameraAngleList) Utils.loadFileBySerializable("CameraAngleList.dat");
        // A null result from the loader yields an empty list whose version is still -1.
        if (result != null) return result;
        else return new CameraAngleList();
    }

}
