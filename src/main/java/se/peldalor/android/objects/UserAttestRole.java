/*
 * Pair of an attest-role user id and a name, whose getName returns an empty string in place of a
 * null name.
 */
package se.peldalor.android.objects;

public class UserAttestRole {
	private int mAttestRoleUserId = -1;
	private String mName = "";

	public UserAttestRole(int attestRoleUserId,String name) {
		this.mAttestRoleUserId = attestRoleUserId;
		this.mName = name;
	}
	
	public int getAttestRoleUserId() {
		return mAttestRoleUserId;
	}
	
	public String getName() {
		if(this.mName==null)
			return "";
		return mName;
	}
}
