/*
 * One employee row in a schedule overview, with name, ids, shift count and holiday flag, holding
 * its per-day entries in mScheduleDayOverviewEmpDay.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleDayOverview {
    public int mEmployeeId = -1;
    /**
     * -1 in the counts and ids means not yet filled in, and mDate stays null until set.
     */
    public int mShiftCount = -1;
    public String mEmployeeNr = "";
    public String mDay = "";
    public String mFirstName = "";
    public String mLastName = "";
    public int mAvailableShift = -1;
    public boolean mMyShift = false;
    public String mUserId = "";
    public String mTextUnderSurname = "";
    public ArrayList<ScheduleDayOverview_Day> mScheduleDayOverviewEmpDay = new ArrayList<>();
    public boolean mIsHoliday = false;
    public Date mDate = null;

    public ScheduleDayOverview() {
    }
}
