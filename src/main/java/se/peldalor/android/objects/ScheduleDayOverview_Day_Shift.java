/*
 * One shift cell in the schedule overview, with in and out times, link, employee, and a set of int
 * markers and boolean flags.
 */
package se.peldalor.android.objects;

public class ScheduleDayOverview_Day_Shift {
    public String mScheduleIn = "";
    public String mScheduleOut = "";
    public String mShiftLink = "";
    public String mFirstName = "";
    public String mLastName = "";
    public String mUserId = "";
    public String mDate = "";
    public int mEmpId = -1;
    public boolean isAvailableShift = false;
    public boolean isMyShift = false;
    /**
     * These int markers default to -1, and in hasAvailability only the value 1 counts as set.
     */
    public int mPartTimeLeave = -1;
    public int mFullTimeLeave = -1;
    public int mRequestedShift = -1;
    public int mUnwantedPasses = -1;
    public int mApplicationForAbsance = -1;
    public int mEmployeeAvailable = -1;
    public int mEmployeeCanNotWork = -1;
    public int mEmployeeIsPartAvailable = -1;
    public int mEmployeeIsPartUnavailable = -1;
    public int mEmployeeIsMixedAvailability = -1;
    public boolean mHasShiftRequest = false;
    public boolean mHasShiftRequestAnswer = false;
    public boolean mHasDescription = false;
    public boolean mHasAvailabilityComment = false;
    public boolean mHasSwapShiftInitiator = false;
    public boolean mHasSwapShiftReceiver = false;
    public boolean mHasOnDuty = false;

    public ScheduleDayOverview_Day_Shift() {
    }

    /**
     * True when at least one of the five availability markers equals exactly 1. The leave,
     * request, unwanted and absence markers play no part, and -1 or 0 both read as unset.
     */
    public boolean hasAvailability() {
        return (this.mEmployeeIsMixedAvailability == 1
                || this.mEmployeeIsPartUnavailable == 1
                || this.mEmployeeIsPartAvailable == 1
                || this.mEmployeeCanNotWork == 1
                || this.mEmployeeAvailable == 1);
    }
}
