/*
 * Shift-editing options, all off by default, with -1 breaks and an empty account dimension name
 * meaning unset.
 */
package se.peldalor.android.objects;

public class SettingsEditShift {
	public boolean mUseScheduleTypes;
	public int mNbrOfBreaks;
	public boolean mShiftTypeIsMandatory;
	public boolean mUseShiftStartsAfterMidnight;
	public String mAccountDimName;
	public boolean mUseExtraShift;
	public boolean mUseSubstituteShift;
	public boolean mUseMultipleScheduleTypes;
	
	public SettingsEditShift(){
		mUseScheduleTypes = false;
		mNbrOfBreaks = -1;
		mShiftTypeIsMandatory = false;
		mUseShiftStartsAfterMidnight = false;
		mAccountDimName = "";
		mUseExtraShift = false;
		mUseSubstituteShift = false;
		mUseMultipleScheduleTypes = false;
	}
}
