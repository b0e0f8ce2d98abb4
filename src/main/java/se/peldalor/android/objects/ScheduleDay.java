/*
 * Serializable shift for one employee and date, where shifts sharing the same non-empty mLink
 * count as linked. isLinkedWithAnotherShift checks whether any other shift in a list, told apart
 * by mId, carries the same link. getAllLinkedShifts gathers every shift in a list that has that
 * link.
 */
package se.peldalor.android.objects;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleDay implements Serializable {
    public int mId = -1;
    public String mActualDate = "";
    public String mEmpId = "";
    public String mLink = "";
    public String mTime = "";
    public String mSTN = ""; // ScheduleTypeName
    public boolean mIsAbsence = false;
    public boolean mIsBreak = false;
    public String mITB = "";
    public int mIUW = -1;
    public boolean mIW = false;
    public boolean mAvailableShift = false;
    public int mOrderId = -1;
    public int mQC = -1;
    public String mSTC = ""; // ScheduleTypeColor
    public String mDesc = "";
    public boolean mHasShiftRequest = false;
    public boolean mHasShiftRequestAnswer = false;
    public boolean mHasDescription = false;
    public boolean mIsLended = false; // Check if this employee shift is lend out
    // to someone else
    public boolean mIsOnDuty = false;
    public int mSwapShiftInitiatorId = 0;
    public int mSwapShiftReceiverId = 0;

    public ScheduleDay() {
    }

    /**
     * Returns false for a null list or an empty link; otherwise returns true as soon as a shift
     * with a different mId shares the link, so a list holding only this shift gives false.
     */
    public boolean isLinkedWithAnotherShift(ArrayList<ScheduleDay> scheduleDays) {
        if (scheduleDays == null || TextUtils.isEmpty(mLink))
            return false;

        for (ScheduleDay day : scheduleDays) {
            if (mId != day.mId && mLink.equals(day.mLink))
                return true;
        }
        return false;
    }

    /**
     * With no list or no link the result is just this shift; otherwise it holds every matching
     * entry, including this one only if it is in the list. Example: links A, A, B with this link A
     * yields the two A shifts.
     */
    ArrayList<ScheduleDay> getAllLinkedShifts(ArrayList<ScheduleDay> scheduleDays) {
        ArrayList<ScheduleDay> linkedShifts = new ArrayList<>();
        if (scheduleDays == null || TextUtils.isEmpty(mLink)) {
            linkedShifts.add(this);
            return linkedShifts;
        }

        for (ScheduleDay day : scheduleDays) {
            if (mLink.equals(day.mLink)) {
                linkedShifts.add(day);
            }
        }
        return linkedShifts;
    }
}
