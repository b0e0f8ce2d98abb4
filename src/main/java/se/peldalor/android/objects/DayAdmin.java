/*
 * Summary of one day with counts of available, absence, unwanted and wanted shifts. Each count
 * starts at -1, which keeps an unset count apart from a real zero.
 */
package se.peldalor.android.objects;

public class DayAdmin {

	public String mDate;
	public int mAvailableShiftsCounter;
	public int mAbsenceShiftsCounter;
	public int mUnwantedShiftsCounter;
	public int mWantedShiftsCounter;
	
	public DayAdmin() {
		mDate = "";
		mAvailableShiftsCounter = -1;
		mAbsenceShiftsCounter = -1;
		mUnwantedShiftsCounter = -1;
		mWantedShiftsCounter = -1;
	}
}
