/*
 * Plain holder for a company id and name, which start at -1 and empty.
 */
package se.peldalor.android.objects;

public class UserCompany 
{
	public UserCompany() {
		mCompanyId=-1;mName="";
	}
	
	public int mCompanyId;
	public String mName;
}
