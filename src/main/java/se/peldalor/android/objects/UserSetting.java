/*
 * Plain holder for a named user setting with an extra-shifts flag, which start empty and false.
 */
package se.peldalor.android.objects;

public class UserSetting {
	public UserSetting() {
		mWantsExtraShifts=false;mName="";
	}
	
	public boolean mWantsExtraShifts;
	public String mName;
}
