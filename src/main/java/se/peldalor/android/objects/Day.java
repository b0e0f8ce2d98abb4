/*
 * Summary of one calendar day: counts of available and own shifts, and whether interest or absence
 * requests exist. Both counts start at -1.
 */
package se.peldalor.android.objects;

public class Day {

	public String mDate;
	public int mAvailableShiftsCounter;
	public int mMyShiftsCounter;
	public boolean mInterestRequest; 
	public boolean mAbsenceRequest;
	
	public Day() {
		mDate = "";
		mAvailableShiftsCounter = -1;
		mMyShiftsCounter = -1;
		mInterestRequest = false;
		mAbsenceRequest = false;
	}
}
