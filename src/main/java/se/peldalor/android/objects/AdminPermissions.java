/*
 * Holds a set of admin permission flags; every flag starts false, so a new instance has none set
 * until the caller assigns them.
 */
package se.peldalor.android.objects;

public class AdminPermissions {
    public boolean mSendShiftRequest = false;
    public boolean mApplyAbsenceOnShift = false;
    public boolean mModifyShift = false;
    public boolean mShowQueue = false;
    public boolean mAssignShiftFromQueue = false;
    public boolean mAssignShift = false;
    public boolean mShowTasks = false;
    public boolean mShowSortByLas = false;
    public boolean mShowIncludeNoteInMessages = false;
    public boolean mEditAvailability = false;
    public boolean mRestoreToSchedule = false;
    public boolean mModifyOnDutyShifts = false;

    public AdminPermissions() {

    }
}
