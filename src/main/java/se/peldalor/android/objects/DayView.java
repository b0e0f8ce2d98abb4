/*
 * Carries one day's scheduled and actual start, stop, break and time values, plus first and last
 * time block data, as public fields; ints start at -1 and strings empty.
 */
package se.peldalor.android.objects;

public class DayView {

	public int mSchedulePeriodId = -1;

	public String mDate = "";
	
	public String mScheduleStart = "";
	
	public String mScheduleStop = "";

	/**
	 * Break length in minutes; it stays -1 until set.
	 */
	public int mScheduleBreakInMin = -1;

	public String mScheduleTime = "";
	
	public String mActualStart = "";
	
	public String mActualStop = "";

	public int mActualBreakInMin = -1;
	
	public String mActualTime = "";

	public int mFirstTimeBlockId = -1;

	public int mLastTimeBlockId = -1;

	public int mFirstTimeBlockDeviationCauseId = -1;

	public int mLastTimeBlockDeviationCauseId = -1;

	public String mPayedTime = "";

	public String mFirstTimeBlockComment = "";

	public String mLastTimeBlockComment = "";

}
