package se.peldalor.android.objects;

public class StaffingSettings {
	// INTEGER - If there is a customer employee that is hidden in mobile staffing module. 0=hidden isn't exist
	public int mHiddenEmployeeId = 0;
}
