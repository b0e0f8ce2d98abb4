/*
 * Serializable holder for one shift's times, employee, shift type, schedule type, break code and
 * status flags, all in public, mutable fields with empty, -1 or false defaults.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class ExtendedShift implements Serializable {
	public int mId = -1;
	public String mStartTime = "";
	public String mStopTime = "";
	public String mAbsenceStartTime = "";
	public String mAbsenceStopTime = "";
	public boolean mStartsAfterMidnight = false;
	public String mEmployeeName = "";
	public int mEmployeeId = -1;
	public int mShiftTypeId = -1;
	public String mShiftTypeName = "";
	public String mShiftTypeScheduleTypeName = "";
	public int mScheduleTypeId = -1;
	public String mScheduleTypeName = "";
	public int mTimeCodeBreakId = -1;
	public String mTimeCodeBreakName = "";
	public boolean mIsBreak = false;
	public boolean mIsAbsence = false;
	public boolean mIsDeleted = false;
	public boolean mIsAdded = false;
	public String mSelectedAccountId = "";
	public boolean mIsExtraShift = false;
	public boolean mIsSubStituteShift = false;
	public boolean mIsLended = false;
	public int mType = 0;

	/**
	 * True only when mType equals 4; the default mType of 0 and every other value give false.
	 */
	public boolean isOnDuty() {
		return this.mType == 4;
	}

}
