/*
 * Holds one absence to approve; the constructor sets every int field to -1 and every String field
 * to empty, so none of them starts null.
 */
package se.peldalor.android.objects;

public class ApproveAbsence {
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

    public ApproveAbsence() {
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
    }
}
