/*
 * One break in a schedule block, with its current and new length in minutes; all ids and minutes
 * start at -1 until set.
 */
package se.peldalor.android.objects;

public class Break {

    public int mOrder;
    public int mScheduleBlockId;
    public int mTimeCodeBreakId;
    public String mName;
    public int mCurrentMinutes;
    public int mNewMinutes;

    public Break() {
        mOrder = -1;
        mScheduleBlockId = -1;
        mTimeCodeBreakId = -1;
        mName = "";
        mCurrentMinutes = -1;
        mNewMinutes = -1;
    }
}
