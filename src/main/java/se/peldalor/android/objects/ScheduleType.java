/*
 * Schedule type id and name, with -1 and an empty string meaning unset.
 */
package se.peldalor.android.objects;

public class ScheduleType {
	public int mScheduleTypeId;
	public String mName;

	public ScheduleType() {
		mScheduleTypeId = -1;
		mName = "";
	}
}
