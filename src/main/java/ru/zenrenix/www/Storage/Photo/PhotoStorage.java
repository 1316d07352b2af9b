/*
 * Singleton that holds the photo inspection state and the list of per-angle photo tasks, and
 * uploads those tasks one at a time. setData takes new inspection state, rebuilds the task list
 * from the plan and express angle lists against the known camera angles, re-queues failed photos
 * that are still valid, and starts sending. setParts applies server acknowledgements and resumes
 * sending. Each part goes through a new PhotoSender whose listener sends the next part, moves on
 * to the next task, or records a network error, and then refreshes that row through the row
 * listener.
 */
package ru.zenrenix.www.Storage.Photo;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.interfaces.NetworkResultListener;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.interfaces.UpdateRowListener;
import ru.zenrenix.www.utils.Utils;

public class PhotoStorage {

    /**
     * volatile together with the double-checked lock in getInstance ensures a single instance is
     * created across threads.
     */
    private static volatile PhotoStorage instance;

    private CameraAngleList cameraAngleList = null;
    private CameraAngleList planTasks       = null;
    private CameraAngleList expressTasks;

    private PhotoTaskList tasksList = null;

    private boolean needPlan;
    private boolean needExpress;
    private boolean usePlan;
    private int     planState;
    private long    nextPlanTime;
    /**
     * When set, refreshTasksList builds the task list from the plan angles even though no
     * inspection is needed; it is cleared once planState is nonzero.
     */
    private boolean force;

    private UpdateListener    updateListener    = null;
    private UpdateRowListener updateRowListener = null;

    private PhotoSender photoSender;

    private PhotoStorage() {
        planState = 0;
        nextPlanTime = 0;
        force = false;
        tasksList = new PhotoTaskList();
    }

    public static PhotoStorage getInstance() {
        PhotoStorage localInstance = instance;
        if (localInstance == null) {
            synchronized (PhotoStorage.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new PhotoStorage();
            }
        }
        return localInstance;
    }

    public int getVersion() {
        // Reloads from file when no list is held or its version is negative; if no saved list
        // exists the result is still -1.
        if (cameraAngleList == null || cameraAngleList.version < 0) cameraAngleList = CameraAngleList.load();
        return cameraAngleList.version;
    }

    public boolean isUsePlan() {
        return usePlan;
    }

    public boolean isNeedPlanOrExpress() {
        return needPlan || needExpress;
    }

    public String getTextForMenu(Context context) {
        // The server time delta is divided by 1000 to bring it into seconds like the unix times.
        // For example, nextPlanTime 10000, now 9000 and delta 0 give 1000 seconds remaining.
        int nextPlanSec = (int) (nextPlanTime - Utils.date2UnixTime(new Date()) - Core.getServerTimeDelta() / 1000L);
        // The text is "checked" when planState is nonzero and no express inspection is needed.
        // Otherwise it is a countdown when nothing is needed and time remains, and "need to pass"
        // in every other case. The result is wrapped in parentheses.
        return "(" + (planState != 0 && !needExpress ? context.getString(R.string.s_checked)
                : !needPlan && !needExpress && nextPlanSec > 0
                ? (context.getString(R.string.s_next_plan) + " " + Utils.sec2HhMm(context, nextPlanSec))
                : context.getString(R.string.s_need_to_pass)) + ")";
    }

    public String getTextForWarning(Context context) {
        // The type is empty when nothing is needed, and express takes precedence over plan when
        // both are needed.
        return context.getString(R.string.s_need_to_pass_type,
                isNeedPlanOrExpress() ? context.getString(needExpress ? R.string.s_type_express : R.string.s_type_plane) : "");
    }

    public PhotoTask getTaskByID(int id) {
        return tasksList.getByCameraID(id);
    }

    /**
     * An empty list while no inspection is needed and planState is 0 forces a rebuild from the
     * plan angles. That path needs planTasks, expressTasks and cameraAngleList to be non-null.
     */
    public PhotoTaskList getTasksList() {
        if (tasksList == null) {
            tasksList = new PhotoTaskList();
        }
        if (tasksList.size() == 0 && !isNeedPlanOrExpress() && planState == 0) {
            force = true;
            refreshTasksList();
        }
        return tasksList;
    }

    /**
     * The argument must be non-null. The list is saved first, then any task whose angle id is no
     * longer listed is dropped.
     */
    public void setCameraAngleList(CameraAngleList cameraAngleList) {
        this.cameraAngleList = cameraAngleList;
        this.cameraAngleList.save();
        tasksList.removeNotExistTask(cameraAngleList);
        updateAct();
    }

    public void setListener(UpdateListener listener, UpdateRowListener listenerRow) {
        updateListener = listener;
        updateRowListener = listenerRow;
    }

    public void setData(PhotoExams exams) {
        usePlan = exams.usePlan;
        needPlan = exams.needPlan;
        needExpress = exams.needExpress;
        planState = exams.planState;
        nextPlanTime = exams.nextPlanTime;
        planTasks = exams.planTasks;
        expressTasks = exams.expressTasks;
        ServerSettings.setMaxPhotoSize(exams.maxPhotoSize);

        // The rebuild must come first, because re-queueing failed photos and choosing the next
        // send both work on the rebuilt list.
        refreshTasksList();
        setNeedSendForReadyPhoto();
        checkNeedSendTask();
        if (isNeedPlanOrExpress()) Core.updateRefreshParkingHandler();

        updateAct();
    }

    public void setParts(String guid, int receivedParts, int partsCount) {
        // The server's count is converted to the 1-based number of the next part: a count of 2
        // makes part 3 the next one sent. The matched task also becomes NeedSend, so the following
        // check can resume it.
        tasksList.setParts(guid, (receivedParts + 1), partsCount);
        checkNeedSendTask();
    }

    /**
     * Builds the merged angle list, then drops tasks for angles outside it. For each merged angle
     * that is known in cameraAngleList, it creates a task or updates the existing one's flags.
     * Angles not known are skipped. For example, with needPlan false, needExpress true, plan {1,2}
     * and express {2,3}, only 2 and 3 are used, and angle 2 gets isPlan false and isExpress true
     * unless its task already had isPlan set.
     */
    private void refreshTasksList() {
        CameraAngleList tasks;
        // force only applies while no plan state exists.
        if (planState != 0) force = false;
        if (isNeedPlanOrExpress() || force) {
            tasks = new CameraAngleList(planTasks, expressTasks, (needPlan || force));
            tasksList.removeNotExistTask(tasks);
            for (CameraAngle checked : tasks) {
                CameraAngle cameraAngleItem = cameraAngleList.getById(checked.id);
                if (cameraAngleItem == null) continue;
                // The flags are recomputed on every refresh; PhotoTask.setPlanAndExpress still
                // keeps isPlan once it has been true.
                boolean isPlan = (needPlan || force) && planTasks.contains(cameraAngleItem);
                boolean isExpress = needExpress && expressTasks.contains(cameraAngleItem);
                PhotoTask task = tasksList.getByCameraID(checked.id);
                if (task == null)
                    tasksList.add(cameraAngleItem, isPlan, isExpress);
                else
                    task.setPlanAndExpress(isPlan, isExpress);
            }
        } else tasksList.clear();
    }

    /**
     * A send starts only when a task needs sending, no task past its first part is mid-send, and
     * the previous PhotoSender has finished; otherwise the screen is just refreshed.
     */
    public void checkNeedSendTask() {
        PhotoTask task = tasksList.getNext();
        if (task != null && tasksList.isNotSending() && (photoSender == null || photoSender.getStatus() == AsyncTask.Status.FINISHED)) {
            send(Core.getApplication(), task);
        } else {
            updateAct();
        }
    }

    private void setNeedSendForReadyPhoto() {
        tasksList.setNeedSendForReadyPhoto();
    }

    private void send(final Context context, final PhotoTask task) {
        NetworkResultListener listener = new NetworkResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The upload is finished when the view counters meet. For example, plan plus
                    // express with 3 parts gives a view total of 6, and plan part 3 after the
                    // express upload is delivered shows 3 + 3 = 6.
                    if (task.getReceivedPartsForView() == task.getPartsCountForView()) {
                        task.setWaitingConfirm();
                        checkNeedSendTask();
                    } else {
                        // after the last express part the plan upload starts again from the first part
                        if (task.isNeedSendExpressTask() && task.getReceivedParts() == task.getPartsCount()) {
                            task.setSuccessExpressTask();
                        } else {
                            // Otherwise the next part of the current upload is sent.
                            task.incReceivedParts();
                        }
                        // Each part uses a new PhotoSender, so the photoSender field always refers
                        // to the latest one.
                        send(context, task);
                    }
                } else {
                    // Nothing is resent here. When PhotoSender.error already marked the task, its
                    // message stays, because setException ignores a second call. setData re-queues
                    // the task only while its receivedParts is at most 1.
                    task.setException(context, new NetworkErrorException());
                }

                updateRow(task);
            }
        };
        photoSender = new PhotoSender(context, listener);
        photoSender.execute(task);
    }

    private void updateAct() {
        if (updateListener != null) updateListener.update();
    }

    private void updateRow(PhotoTask task) {
        if (updateRowListener != null) updateRowListener.updateRow(task);
    }

}
