/*
 * One day in an overview row: date text, an index string and the shifts for that day.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class ScheduleDayOverview_Day {
    public String mDate = "";
    public String mDateIndex;
    public ArrayList<ScheduleDayOverview_Day_Shift> mScheduleDayOverviewEmp_day_shift = new ArrayList<>();

    public ScheduleDayOverview_Day() {
    }
}
