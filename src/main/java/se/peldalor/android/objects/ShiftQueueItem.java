/*
 * Plain data holder for one queue entry, with ids, counts and sort order defaulting to zero.
 */
package se.peldalor.android.objects;

public class ShiftQueueItem {

    public int mQueueId = 0;
    public String mQueueType = "";
    public int mSortOrder = 0;
    public int mEmployeeId = 0;
    public String mEmployeeName = "";
    public String mDate = "";
    public int mEmpDays = 0;
}
