/*
 * An ArrayList of photo tasks, looked up by camera id or by file hash. It picks the next task to
 * upload and applies server part acknowledgements to the matching task.
 */
package ru.zenrenix.www.Storage.Photo;

import java.util.ArrayList;

public class PhotoTaskList extends ArrayList<PhotoTask> {

    /**
     * Returns null when no task needs sending; otherwise the first match in list order wins within
     * each pass.
     */
    PhotoTask getNext() {
        // tasks with an upload already in progress go first
        for (PhotoTask task : this) {
            if (task.getReceivedParts() > 1 && task.isNeedSend()) return task;
        }
        for (PhotoTask task : this) {
            if (task.isNeedSend()) return task;
        }
        return null;
    }

    /**
     * True unless a task past its first part is sending; a task still on part 1 is not counted.
     */
    boolean isNotSending() {
        for (PhotoTask task : this) {
            if (task.getReceivedParts() > 1 && task.isSending()) return false;
        }
        return true;
    }

    /**
     * Re-queues failed tasks whose file still matches its hash and that never got past part 1.
     */
    void setNeedSendForReadyPhoto() {
        for (PhotoTask task : this) {
            if (task.isException() && task.isValid() && task.getReceivedParts() <= 1) task.setNeedSend();
        }
    }

    PhotoTask getByCameraID(int ID) {
        for (PhotoTask task : this) {
            if (task.camera != null && task.camera.id == ID) return task;
        }
        return null;
    }

    /**
     * Only the first task whose hash matches is updated.
     */
    void setParts(String guid, int receivedParts, int partsCount) {
        for (PhotoTask task : this) {
            if (task.equalsGuid(guid)) {
                task.setParts(receivedParts, partsCount);
                break;
            }
        }
    }

    @Override
    public PhotoTask get(int index) {
        // An index at or past the end gives null instead of an exception; a negative index still
        // throws.
        return (index < size())? super.get(index): null;
    }

    void add(CameraAngle cam, boolean isPlan, boolean isExpress) {
        add(new PhotoTask(cam, isPlan, isExpress));
    }

    /**
     * i advances only when nothing is removed, because remove shifts the later items down;
     * matching is by angle id through CameraAngleList.contains.
     */
    void removeNotExistTask(CameraAngleList tasks) {
        int i = 0;
        while (i < size()) {
            CameraAngle camera = get(i).camera;
            if (!tasks.contains(camera)) remove(i);
            else i++;
        }
    }

}
