/*
 * Plain record with public, mutable fields for one employee name entry; mWes defaults to -1.
 */
package se.peldalor.android.objects;

public class EmployeesName {
	// Variables
	public int mId = 0;
	public String mName = "";
    public int mWes = -1;
	public boolean isTitle = false;
	public boolean isChecked = false;
}
