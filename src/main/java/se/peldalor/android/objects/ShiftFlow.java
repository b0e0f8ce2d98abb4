/*
 * Plain data holder; mIsWDAbsence defaults to -1, while mIsPTAbsence is a string.
 */
package se.peldalor.android.objects;

public class ShiftFlow {

    public String mActualDate = "";
    public String mTime = "";
    public String mEmpId = "";
    public String mIsPTAbsence = "";
    public int mIsWDAbsence = -1;
}
