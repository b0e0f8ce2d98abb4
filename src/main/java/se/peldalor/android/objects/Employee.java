package se.peldalor.android.objects;

/**
 * Class used to store employee values
 */
public class Employee {
	
	/** Prefs file name for employee */
	private String mPrefsName = "Employee";
	
	/** EmployeeId - Employee identifier id field (int). */
	public int mEmployeeId;
	
	/** EmployeeName - Employee name field (String). */
	public String mEmployeeName;
	
	/** EmployeeFirstName - Employee first name field (String). */
	public String mEmployeeFirstName;

	/** EmployeeLastName - Employee last name field (String). */
	public String mEmployeeLastName;

	/** EmployeeNr - Employee nr field (String). */
	public String mEmployeeNr;
	
	/** EmployeeGroupId - Employee group identifier id field (int). */
	public int mEmployeeGroupId;

	/** Employee user e-mail. */
	public String mEmail;

	/** Employee user mobile. */
	public String mMobile;

	/** Employee user id. */
	public String mUserId;

	/** CloseRelativeIdOne - Employee first close relative id field (int). */
	public int mCloseRelativeIdOne;
	
	/** CloseRelativeOne - Employee first close relative field (String). */
	public String mCloseRelativeOne;
	
	/** CloseRelativeIdTwo - Employee second close relative id field (int). */
	public int mCloseRelativeIdTwo;
	
	/** CloseRelativeTwo - Employee second close relative field (String). */
	public String mCloseRelativeTwo;
	
	/** Constructor. */
	public Employee() {
		// Ids default to -1 and strings to "", so an Employee built with no arguments never has
		// null fields.
		mEmployeeId = -1;
		mEmployeeName = "";
		mEmployeeFirstName = "";
		mEmployeeLastName = "";
		mEmployeeNr = "";
		mEmployeeGroupId = -1;
		mEmail = "";
		mMobile = "";
		mUserId = "";
		mCloseRelativeIdOne = -1;
		mCloseRelativeOne = "";
		mCloseRelativeIdTwo = -1;
		mCloseRelativeTwo = "";
	}
	
	/** Constructor. */
	public Employee(int id, String name, String firstName, String lastName, String nr, int group, int relativeOneId, String relativeOne, int relativeTwoId, String relativeTwo) {
		// This constructor does not take e-mail, mobile or user id. Those three fields always
		// start as "" and must be set separately.
		mEmployeeId = id;
		mEmployeeName = name;
		mEmployeeFirstName = firstName;
		mEmployeeLastName = lastName;
		mEmployeeNr = nr;
		mEmployeeGroupId = group;
		mEmail = "";
		mMobile = "";
		mUserId = "";
		mCloseRelativeIdOne = relativeOneId;
		mCloseRelativeOne = relativeOne;
		mCloseRelativeIdTwo = relativeTwoId;
		mCloseRelativeTwo = relativeTwo;
	}
	

}
