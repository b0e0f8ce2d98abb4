/*
 * Plain holder for a role id and name, which start at -1 and empty.
 */
package se.peldalor.android.objects;

public class UserCompanyRole {
	public UserCompanyRole() {
		mRoleId=-1;mName="";
	}
	
	public int mRoleId;
	public String mName;
}
