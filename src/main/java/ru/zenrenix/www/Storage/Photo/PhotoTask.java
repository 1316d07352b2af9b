/*
 * Tracks one camera angle's photo and its upload: a TaskStatus, the file uri and its hash, whether
 * it belongs to the plan and/or express inspection, and part counters. setExecution assigns a new
 * file path; setWaitingSend hashes, shrinks and splits that file. PhotoSender then reads parts
 * through getNextParts while PhotoStorage advances receivedParts, and server acknowledgements set
 * the task back to NeedSend through setParts. When both plan and express apply, the file is
 * uploaded twice, express first and plan second, and the view counters span both uploads. isValid
 * makes every send depend on the file still matching its recorded hash.
 */
package ru.zenrenix.www.Storage.Photo;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class PhotoTask implements Serializable {

    /**
     * Package-visible so that PhotoSender and PhotoTaskList can read camera and hash directly.
     */
    CameraAngle camera;
    String      hash;

    private TaskStatus status    = TaskStatus.WaitingExecution;
    private String     exceptionText;

    private boolean isPlan            = false;
    private boolean isExpress         = false;
    /**
     * True when express is not needed or has already been delivered.
     */
    private boolean isSuccessExpress = false;

    private Uri uri;

    /**
     * The 1-based number of the next part to send, not a count of delivered parts; clearData and
     * several setters reset it to 1.
     */
    private int receivedParts;
    private int partsCount;
    /**
     * 0 means the whole file goes as a single part.
     */
    private int partsSize;

    /**
     * clearData runs before the camera is set; a new task starts as one part, numbered 1.
     */
    PhotoTask(CameraAngle task, boolean isPlan, boolean isExpress) {
        clearData();
        camera = task;
        setPlanAndExpress(isPlan, isExpress);
        this.receivedParts = 1;
        this.partsCount = 1;
        this.partsSize = 0;
    }

    /**
     * isPlan can only be set, never cleared, by this method. Passing isExpress true marks express
     * as undelivered again, and false marks it as done.
     */
    void setPlanAndExpress(boolean isPlan, boolean isExpress) {
        if (!this.isPlan) this.isPlan = isPlan;
        this.isExpress = isExpress;
        isSuccessExpress = !isExpress;
    }

    /**
     * Returns camera.name, which can be null; the fallback string is used only if an exception is
     * thrown, such as when camera is null.
     */
    public String getName(Context context) {
        try {
            return camera.name;
        } catch (Exception e) {
            return context.getString(R.string.s_unknown_angle);
        }
    }

    public String getStatusText(Context context) {
        switch (this.status) {
            case Sending:
                // Integer percentage: for example, 4 of 6 gives 400 / 6 = 66 %.
                return getReceivedPartsForView()*100/ getPartsCountForView() +" %";
            case WaitingSend: case NeedSend:
                return context.getString(R.string.s_waiting) + " " + context.getString(R.string.s_wait_send);
            case WaitingConfirm:
                return context.getString(R.string.s_waiting) + " " + context.getString(R.string.photo_wait_confirm);
            case Exception:
                return exceptionText;
            default:
                return context.getString(R.string.s_waiting) + " " + context.getString(R.string.s_wait_exec);
        }
    }

    public int getStatusIcon() {
        switch (this.status) {
            case Sending: case WaitingSend: case NeedSend: case Exception:
                return R.drawable.ic_send;
            case WaitingConfirm:
                return R.drawable.ic_order_minutes;
            default:
                return R.drawable.ic_photo;
        }
    }

    int getPartsCount() {
        return partsCount;
    }

    int getReceivedParts() {
        return receivedParts;
    }

    public int getPartsCountForView() {
        // When both flags are set the count is doubled, because the file is sent once for express
        // and once for plan.
        return (isPlan && isExpress) ? partsCount * 2 : partsCount;
    }

    public int getReceivedPartsForView() {
         // During the plan upload that follows a delivered express upload, one full upload is
         // added: partsCount 3 and receivedParts 2 give 5.
         return (isNeedSendPlanTask() && isNeedSendExpressTask() && isSuccessExpress) ? receivedParts + this.partsCount : this.receivedParts;
    }

    /**
     * Any status, including Exception, becomes NeedSend.
     */
    void setParts(int receivedParts, int partsCount) {
        this.receivedParts = receivedParts;
        this.partsCount = partsCount;
        this.status = TaskStatus.NeedSend;
    }

    public int getId() {
        return camera.id;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isValid() {
        // Requires a uri and a hash equal to the file's current hash, so a file changed after its
        // hash was recorded is refused.
        return uri != null && !TextUtils.isEmpty(hash) && hash.equals(Utils.getHash(uri));
    }

    private String getPath() {
        return uri != null ? uri.getPath() : "";
    }

    public void setWaitingExecution() {
        clearData();
        this.status = TaskStatus.WaitingExecution;
    }

    public boolean isExecution() {
        return status == TaskStatus.Execution;
    }

    /**
     * Each call drops the old uri and hash and creates a new path with a millisecond timestamp in
     * its file name.
     */
    public void setExecution() {
        clearData();
        uri = getNewFileUri();
        this.status = TaskStatus.Execution;
    }

    /**
     * The first error is kept and later ones are ignored. A network error keeps the file and
     * progress, so the upload can resume. Missing-file, null-pointer and other errors clear uri
     * and hash, so a new photo is needed. getName still works after clearData because camera is
     * not cleared.
     */
    void setException(Context context, Exception e) {
        if (this.status == TaskStatus.Exception) return;
        this.status = TaskStatus.Exception;
        if (e instanceof NetworkErrorException)
            exceptionText = context.getString(R.string.connection_error) + "\n" + context.getString(R.string.photo_disconnect_hint);
        else if (e instanceof FileNotFoundException || e instanceof NullPointerException) {
            clearData();
            exceptionText = context.getString(R.string.s_photo_corrupted, getName(context)) + "\n" + context.getString(R.string.photo_need_new_photo);
        } else {
            clearData();
            exceptionText = context.getString(R.string.photo_unknown_error) + " " + context.getString(R.string.photo_need_new_photo);
        }
    }

    public void setWaitingSend() {
        // The hash must be set before initPhotoFile, because it checks isValid; scale may rewrite
        // the file and store a new hash.
        hash = Utils.getHash(uri);
        this.receivedParts = 1;
        status = TaskStatus.WaitingSend;
        initPhotoFile();
    }

    void setSending() {
        status = TaskStatus.Sending;
    }

    void setWaitingConfirm() {
        status = TaskStatus.WaitingConfirm;
    }

    /**
     * Restarts the upload from the first part.
     */
    public void setNeedSend() {
        status = TaskStatus.NeedSend;
        this.receivedParts = 1;
    }

    boolean isNeedSend() {
        return status.equals(TaskStatus.NeedSend);
    }

    boolean isException() {
        return status.equals(TaskStatus.Exception);
    }

    public boolean isWaitingConfirm() {
        return status.equals(TaskStatus.WaitingConfirm);
    }

    public boolean isSending() {
        return status.equals(TaskStatus.Sending);
    }

    /**
     * Leaves status, flags, partsCount and partsSize untouched.
     */
    private void clearData() {
        receivedParts = 1;
        hash = "";
        uri = null;
    }

    private Uri getNewFileUri() {
        return Uri.fromFile(new File(getDirPath() + "/" + "photo_" + System.currentTimeMillis() + ".jpg"));
    }

    private String getDirPath() {
        File sdPath = new File(Environment.getExternalStorageDirectory(), "TMDriver" + "/photo");
        // Falls back to the storage root when the subdirectory cannot be created.
        if (!sdPath.exists() && !sdPath.mkdirs()) sdPath = Environment.getExternalStorageDirectory();
        return sdPath.getPath();
    }

    boolean isNeedSendPlanTask() {
        return isPlan;
    }

    boolean isNeedSendExpressTask() {
        return isExpress;
    }

    /**
     * Switches to the plan upload starting again from part 1.
     */
    void setSuccessExpressTask() {
        isSuccessExpress = true;
        this.receivedParts = 1;
    }

    boolean isNotSuccessSendExpress() {
        return !isSuccessExpress;
    }

    byte[] getNextParts() throws NullPointerException {
        // A null uri throws a NullPointerException here.
        File file = new File(uri.getPath());
        int size = (int) file.length();
        byte[] bytes = new byte[0];
        try {
            // receivedParts is 1-based; partsSize 0 means the whole file is sent at once
            int start = (this.receivedParts - 1) * this.partsSize;
            int finish = this.partsSize;
            // For example, partsSize 10240, receivedParts 3 and a 25000-byte file give start 20480
            // and finish 10240; that runs past the end, so finish becomes 4520.
            if ((start + finish) > size || this.partsSize == 0)
                finish = size - start;
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            bytes = new byte[finish];
            buf.skip(start);
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
            bytes = new byte[0];
        }

        // A missing file or a read error leaves the array empty, and the exception thrown here
        // leads PhotoSender to report a corrupted photo.
        if (bytes.length == 0)
            throw new NullPointerException("Null size parts " + this.receivedParts);
        return bytes;
    }

    /**
     * Two tasks are equal when their camera ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PhotoTask) {
            return this.camera.id == ((PhotoTask) o).camera.id;
        } else {
            return super.equals(o);
        }
    }

    /**
     * Compares the server's identifier with the file hash; hash is "" after clearData.
     */
    boolean equalsGuid(String guid) {
        return guid.equals(hash);
    }

    @Override
    public String toString() {
        return (camera != null ? camera.name + " " : "unknown ") + status;
    }

    private void initPhotoFile() {
        // Scaling runs before the part split, so the parts are computed on the final file size;
        // with parts enabled, each part is 10 KiB.
        if (!isValid()) return;
        scale(ServerSettings.getMaxPhotoSize());
        if (ServerSettings.isUsePartsPhoto()) calcParts(10 * 1024);
        else {
            this.partsCount = 1;
            this.partsSize = 0;
        }
    }

    // shrinks the photo when the file is larger than maxSize megabytes
    private void scale(float maxSize) {
        byte[] bytes = Utils.fileToBytea(uri.getPath());
        // sizeMB is the ratio of the file size to the limit. Its square root is the side factor,
        // because dividing width and height by r divides the pixel count by r squared. For
        // example, a 4 MiB file with a 1 MB limit gives 4, so r is 2 and each side is halved.
        double sizeMB =  bytes.length / ((maxSize) * Math.pow(2, 20));
        double ratio = Math.sqrt(sizeMB);
        // Files up to about 1.21 times the limit, where the square root is 1.1, are left
        // unchanged.
        if (ratio > 1.1f) {
            byte[] result = loadScaledJpegFile(uri.getPath(), ratio);
            Utils.byteToFile(uri.getPath(), result);
            hash = Utils.getHash(uri);
        }
    }

    /**
     * Reads only the bounds, then delegates the decoding. It returns null if reading the bounds
     * throws, and an empty array if no bitmap is produced.
     */
    private byte[] loadScaledJpegFile(String path, double ratio) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
            return null;
        }
        // The target size is the original size divided by ratio; RGB_565 drops alpha and uses half
        // the memory of ARGB_8888.
        Bitmap bmp = getScaledBitmapFromFile(path, (int) (opts.outWidth / ratio), (int) (opts.outHeight / ratio), Bitmap.Config.RGB_565);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bmp != null) {
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                bmp.recycle();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return stream.toByteArray();
    }

    /**
     * Fits the photo inside a 512 by 512 box while keeping its aspect ratio.
     */
    public Bitmap getPreviewPhoto() {
        return getScaledBitmapFromFile(getPath(), 512, 512, Bitmap.Config.RGB_565);
    }

    private Bitmap getScaledBitmapFromFile(String srcPath, int dstWidth, int dstHeight, Bitmap.Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(srcPath, options);
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
            return null;
        }

        // inSampleSize doubles while both halved dimensions still exceed the target. For example,
        // 4000 by 3000 into 512 gives 2, then 4, and stops because 4000 / 8 = 500, so the image is
        // decoded at about 1000 by 750.
        options.inSampleSize = 1;
        if (options.outHeight > dstHeight || options.outWidth > dstWidth) {
            while ((options.outHeight / (2 * options.inSampleSize)) > dstHeight
                    && (options.outWidth / (2 * options.inSampleSize)) > dstWidth) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = inPreferredConfig;

        Bitmap unscaledBitmap = BitmapFactory.decodeFile(srcPath, options);
        if (unscaledBitmap == null) return null;

        // The exact scale then fits the box: min(512/1000, 512/750) = 0.512 gives 512 by 384.
        double ratio = Math.min(((double) dstWidth) / unscaledBitmap.getWidth(), ((double) dstHeight) / unscaledBitmap.getHeight());
        try {
            return Bitmap.createScaledBitmap(unscaledBitmap, (int) (unscaledBitmap.getWidth() * ratio), (int) (unscaledBitmap.getHeight() * ratio), true);
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        } finally {
            // The intermediate decoded bitmap is recycled whether or not scaling succeeds.
            unscaledBitmap.recycle();
        }
        return null;
    }

    private void calcParts(int size) {
        // Integer division rounds down, so Math.round has no effect. For example, 25000 bytes
        // gives 24999 / 10240 = 2, plus 1 = 3 parts. Subtracting 1 handles exact multiples, so
        // 20480 bytes gives 2 parts; an empty file gives 1 part.
        this.partsCount =  Math.round(((int)new File(uri.getPath()).length() - 1)/size) + 1;
        this.partsSize = size;
    }

    void incReceivedParts() {
        this.receivedParts += 1;
    }

}
