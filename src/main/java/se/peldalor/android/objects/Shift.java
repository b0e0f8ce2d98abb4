/*
 * Holds one shift as plain public fields with no behaviour. Ids start at -1, the order id and mQC
 * start at 0, strings start empty and flags start false.
 */
package se.peldalor.android.objects;

public class Shift {

    public int mId = -1;
    public String mDate = "";
    public String mTime = "";
    public String mEmployeeName = "";
    public String mShiftTypeName = "";
    public boolean mIsWanted = false;
    public boolean mIsUnWanted = false;
    public String mUserId = "";
    public int mEmployeeId = -1;
    public boolean mIsAbsence = false;
    public boolean mIsBreak = false;
    public String mActualDate = "";
    public int mOrderId = 0;
    public int mQC = 0;
    public boolean mIsItemStartTimeSame = false;
    public String mStartTime = "";
    public String mEndTime = "";

}
