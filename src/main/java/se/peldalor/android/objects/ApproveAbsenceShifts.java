/*
 * Holds one shift affected by an absence; the constructor sets the int fields to -1 and every
 * String field to empty, so none starts null.
 */
package se.peldalor.android.objects;

public class ApproveAbsenceShifts {
    public int mId;
    public String mDate;
    public String mStart;
    public String mStop;
    public String mAbsenceStart;
    public String mAbsenceStop;
    public String mShiftType;
    public int mEmployeeId;
    public int mApprovalTypeId;
    public String mEmpName;
    public String mApprovalTypeName;

    public ApproveAbsenceShifts() {
        mId = -1;
        mDate = "";
        mStart = "";
        mStop = "";
        mAbsenceStart = "";
        mAbsenceStop = "";
        mShiftType = "";
        mEmployeeId = -1;
        mApprovalTypeId = -1;
        mEmpName = "";
        mApprovalTypeName = "";
    }
}
