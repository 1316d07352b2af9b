/*
 * Uploads one part of a photo task on a background thread. It first checks that the task's file
 * still matches its recorded hash, and that plan data or undelivered express data remains. It then
 * marks the task as sending and passes the next part, with the listener, to Network. Any failure
 * marks the task with an exception and reports false to the listener.
 */
package ru.zenrenix.www.Storage.Photo;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileNotFoundException;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.interfaces.NetworkResultListener;
import ru.zenrenix.www.utils.Logger;

class PhotoSender extends AsyncTask<PhotoTask, Void, Void> {

    /**
     * Inspection type codes sent with each part to say whether it belongs to the plan or the
     * express upload.
     */
    private final static byte PLAN_INSP = 0;
    private final static byte EXPRESS_INSP = 1;


    private Context context;
    private NetworkResultListener listener;

    PhotoSender(Context context, NetworkResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(PhotoTask... params) {
        // Only the first task passed to execute is processed.
        PhotoTask task = params[0];
        try {
            if (!task.isValid()) {
                return error(context, new FileNotFoundException("Not Valid URI"), task);
            }
            // Because && binds tighter than ||, this reads plan || (express && express not yet
            // delivered); a task whose only data is an already delivered express upload is
            // rejected.
            if (!(task.isNeedSendPlanTask() || (task.isNeedSendExpressTask()) && task.isNotSuccessSendExpress())) {
                return error(context, new FileNotFoundException("This task don't need send"), task);
            }
            task.setSending();
            return sendPhotoUploadReq(task);
        } catch (Exception e) {
            Logger.error(e);
            return error(context, e, task);
        }
    }

    /**
     * Returns null so that doInBackground can return its result directly.
     */
    private Void error(Context context, Exception e, PhotoTask task) {
        task.setException(context, e);
        listener.onResult(false);
        return null;
    }

    private Void sendPhotoUploadReq(PhotoTask task) throws InterruptedException, NullPointerException, NetworkErrorException {
        if (!Network.getInstance().isConnectionServer()) throw new NetworkErrorException("not connected");
        // the express inspection is sent first, until it has been delivered
        int inspectorType = (task.isNeedSendExpressTask() && task.isNotSuccessSendExpress()) ? EXPRESS_INSP : PLAN_INSP;
        // Parts are numbered from 1, and getReceivedParts is the number of the part being sent
        // now.
        Network.getInstance().sendPhotoUploadReq(task.getNextParts(), task.hash, task.camera.id, (byte) inspectorType, task.getReceivedParts(), task.getPartsCount(), listener);
        return null;
    }

}
