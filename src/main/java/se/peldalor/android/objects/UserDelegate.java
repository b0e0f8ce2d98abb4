/*
 * Describes a user by id, name, last name and attest roles. The getters turn a null name into an
 * empty string and a null role list into an empty list. A non-null list is returned as the very
 * object the constructor received, so changes made through it affect this delegate.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class UserDelegate {
	private int mUserId = -1;
	private String mLastName = "";
	private String mName = "";
	private ArrayList<UserAttestRole> mUserAttestRoles;
	
	public UserDelegate(int userId,String lastName,String name,ArrayList<UserAttestRole> userAttestRoles) {
		this.mUserId = userId;
		this.mLastName = lastName;
		this.mName = name;
		this.mUserAttestRoles = userAttestRoles;
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	public String getName() {
		if(this.mName==null)
			return "";
		return mName;
	}
	
	public String getLastName() {
		if(this.mLastName==null)
			return "";
		return mLastName;
	}
	
	public ArrayList<UserAttestRole> getUserAttestRoles() {
		if(mUserAttestRoles==null)
			return new ArrayList<UserAttestRole>();
		return mUserAttestRoles;
	}
}
