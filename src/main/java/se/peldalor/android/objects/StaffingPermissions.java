/*
 * Plain holder of public boolean flags for staffing options; every flag starts false, so a newly
 * built instance has all of them off.
 */
package se.peldalor.android.objects;

public class StaffingPermissions {
	public boolean mShowAbsenceAnnouncement = false;
	public boolean mShowAbsenceRequest = false;
	public boolean mShowInterestRequest = false;
	public boolean mModifyOrderShift = false;
	public boolean mShowWantedOption = false;
	public boolean mShowUnWantedOption = false;
	public boolean mShowTasks = false;
	public boolean mShowIncludeNoteInMessages = false;
	public boolean mShowSwapShifts = false;
}
