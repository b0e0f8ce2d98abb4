/*
 * Holds an employee id, name and selection flag, created either empty or with all three values in
 * one call.
 */
package se.peldalor.android.objects;

public class FilterEmployee {

	public int mId = -1;
	public String mName = "";
	public boolean mSelected = false;
	
	// Constructors
	public FilterEmployee() {
    }
    public FilterEmployee(int id, String name, boolean selected) {
    	this.mId = id;
    	this.mName = name;
    	this.mSelected = selected;
    }
	
}
