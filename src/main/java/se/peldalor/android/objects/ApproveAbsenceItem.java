/*
 * Holds one absence to approve together with its shifts; ints start at -1, strings empty and
 * mAllowDelete false.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class ApproveAbsenceItem {
    public int mId;
    public int mEID;
    public String mENR;
    public String mFN;
    public String mLN;
    public int mCauseId;
    public String mCause;
    public String mDateF;
    public String mDateT;
    public String mNote;
    public String mStatus;
    public boolean mAllowDelete;
    /**
     * Created empty in the constructor, so callers can add shifts without a null check.
     */
    public ArrayList<ApproveAbsenceShifts> shiftArrayList;

    public ApproveAbsenceItem() {
        mId = -1;
        mEID = -1;
        mENR = "";
        mFN = "";
        mLN = "";
        mCauseId = -1;
        mCause = "";
        mDateF = "";
        mDateT = "";
        mNote = "";
        mStatus = "";
        mAllowDelete = false;
        shiftArrayList = new ArrayList<>();
    }
}
