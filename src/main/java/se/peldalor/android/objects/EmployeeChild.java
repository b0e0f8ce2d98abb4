package se.peldalor.android.objects;

/**
 * This class stores info about child of employee
 */
public class EmployeeChild {
	
	/** mId - Employee close relative id (int). */
	public int mId;

	/** mName - Employee close relative name (string). */
	public String mName;

	/** Constructor. */
	public EmployeeChild() {
		// The id defaults to 0 here, while other objects use -1 to mean unset.
		mId = 0;
		mName = "";
	}
}
