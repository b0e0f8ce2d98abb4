package se.peldalor.android.objects;

/**
 * Object class for the startup response
 */
public class Startup {
	// INTEGER, 1=OK, 0=Not OK
	public int mSuccess = 0;
	/**
	 * Strings start empty, so callers can compare them without null checks.
	 */
	public String mUrl = "";
	public String mPNId = "";
	// INTEGER - 1 if user has one or more organization level assigned, otherwise 0
	public int mUAH = 0;
	// STRING - Returns the organization level concatenated so that the last area/department is always visible
	public String mAHSV = "";
}
