/*
 * Serializable snapshot of inspection state that PhotoStorage.setData copies field by field: which
 * inspections are needed, plan state and next plan time, the photo size limit, and the plan and
 * express angle lists.
 */
package ru.zenrenix.www.Storage.Photo;

import java.io.Serializable;

public class PhotoExams implements Serializable {

    public boolean           usePlan          = false;
    public boolean           needPlan         = false;
    public boolean           needExpress      = false;
    public int               planState        = 0;
    public int               nextPlanTime     = 0;
    public float             maxPhotoSize     = 0;
    public CameraAngleList   planTasks        = null;
    public CameraAngleList   expressTasks     = null;

}
