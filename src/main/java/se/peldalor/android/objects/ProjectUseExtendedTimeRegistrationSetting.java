/*
 * Project time-registration options; -1 marks the deviation cause id and the start-stop setting as
 * unset, and both flags start false.
 */
package se.peldalor.android.objects;

public class ProjectUseExtendedTimeRegistrationSetting {
    public boolean mUseExtendedTimeRegistration = false;
    public int mDefaultTimeDeviationCauseId = -1;
    public int mUseStartStopTime = -1;
    public boolean mShowInvoicedTime = false;

    public ProjectUseExtendedTimeRegistrationSetting() {
    }
}
