package se.peldalor.android.objects;

import android.graphics.Color;

/**
 * This class has all static definitions of the values used in this application.
 * 
 */
public class Defines {

	/** The entity type customer invoice. */
	public static final int ENTITYTYPE_CUSTOMER_INVOICE = 2;
	
	/** The order file attachments. */
	public static final int RECORDTYPE_ORDER_INVOICE_FILE_ATTACHMENT = 53;
	
	/** Expense. */
	public static final int ENTITYTYPE_EXPENSE = 59;

	/** Expense attachments. */
	public static final int RECORDTYPE_EXPENSE_ATTACHMENTS = 150;

	/** Version of application. */
	public static final int VERSION_OF_APP = 0;
	
	/** Web service version. */
	public static final String WEB_SERVICE_VERSION = "32.0";
	
	/** Web service namespace. */
	public static final String WEB_SERVICE_NAMESPACE = "http://xe.example/soe/WebServices/External/Mobile";
	
	/** Web service datetime default. */
	public static final String WEBSERVICE_DATETIME_DEFAULT = "1900-01-01T00:00:00";

	/** Web service date default. */
	public static final String WEBSERVICE_DATE_DEFAULT = "1900-01-01";

	/** The oval border color. */
	public static final int OVAL_BORDER_COLOR = Color.parseColor("#80000000");

	/** Serializable ids for copying or moving orders and order rows. */
	public static long SERIALIZABLE_COPY_MOVE_ORDER = 10000;
	/**
	 * These are not final, so any code can change them at runtime. Each value must stay distinct
	 * from the other for the two copy and move cases to be told apart.
	 */
	public static long SERIALIZABLE_COPY_MOVE_ORDER_ROW = 10002;

	/** The google play google maps */
	public static String GOOGLE_PLAY_GOOGLE_MAPS = "com.google.android.apps.maps";

	/** The save time for hours. */
	public static int SAVE_TIME_FOR_HOURS = 12;
	
	/** The week day calender. */
	public static String WEEK_DAY_CALENDER = "weekdaycalendar";
	
	/** Is new shift. */
	public static final String IS_NEW_SHIFT = "is_new_shift";
	
	/** Is shift empty cell. */
	public static final String IS_SHIFT_EMPTY_CELL = "is_shift_empty_cell";
	
	/** The order detail stock location. */
	public static String ORDER_DETAIL_STOCK_LOCATION = "showStockLocation";

	/** The order detail stock id. */
	public static String ORDER_DETAIL_STOCK_ID = "orderdetailstockid";

	/** The open url. */
	public static String OPEN_URL = "OpenUrl";

	/** The skip view. */
	public static String SKIP_VIEW = "SkipView";

	/** My schedule day. */
	public static int MY_SCHEDULE_DAY = 0;
	
	/** My schedule month. */
	public static int MY_SCHEDULE_MONTH = 1;
	
	/** My schedule week. */
	public static int MY_SCHEDULE_WEEK = 2;
	
	/** My schedule coming shift. */
	public static int MY_SCHEDULE_COMING_SHIFT = 3;

	/** My schedule template. */
	public static int MY_SCHEDULE_TEMPLATE = 4;
	
	/** My schedule filter preference name. */
	public static final String SHARED_PREFS_MY_SCHEDULE_FILTER = "MyScheduleFilter";

	/** Schedule filter preference name. */
	public static final String SHARED_PREFS_SCHEDULE_FILTER = "ScheduleFilter";
	
	/** The Group attest time preference name. */
	public static final String SHARED_PREFS_GROUP_ATTEST_TIME_FILTER = "GroupAttestTime";
	
	/** Order details order list favourites. */
	public static final String SHARED_PREFS_ORDER_LIST_FAVOURITES = "OrderDetailsFavourites";

	/** The schemas week type. */
	public static int schemaMonthWeekType = -1;
	/**
	 * Starts at -1. It is mutable and shared across the whole process, so a value written by one
	 * screen is still seen by every other screen.
	 */
	public static int mySchemaMonthWeekType = -1;

	/** Schedule day and week view types. */
	public static int SCHEDULE_DAY = 0;
	/**
	 * Matches the SCHEDULE_DAY value above. The two must stay different, because they select
	 * between the day view and the week view.
	 */
	public static int SCHEDULE_WEEK = 1;

	/** Web service call types */
	public static final int WEB_SERVICE_TYPE = 1;
	
	/** The ROT & RUT values */
	public static final int ROT_NEW_ID = 1;
	/**
	 * The new and existing ROT ids are both 1, and the RUT ids are both 2. A new ROT id therefore
	 * cannot be told apart from an existing one by value alone.
	 */
	public static final int ROT_EXISTING_ID = 1;
	public static final int RUT_NEW_ID = 2;
	public static final int RUT_EXISTING_ID = 2;
	
	/** The Green Tech existing id */
	public static final int GREEN_TECH_EXISTING_ID = 3;
	
	/** The module types */
	public static final int PIST = 1;
	/**
	 * Module ids are compared against the mId values of the loaded modules. EmployeeDayDataAdapter
	 * uses EXPENSES to decide whether it offers sending mail.
	 */
	public static final int AT = 3;
	public static final int EXPENSES = 5;
	public static final int POST = 2;
	public static final int ST = 4;

	/** The module ids that the server's modules carry in mId */
	public static final int ModuleOrders = 1;
	public static final int ModuleMyTime = 2;
	public static final int ModuleMySchema = 3;
	public static final int ModuleCustomers = 4;
	public static final int ModuleEmail = 5;
	public static final int ModuleInformation = 6;
	public static final int ModuleSettings = 7;
	public static final int ModuleFileArchive = 8;
	public static final int ModuleColleagues = 9;
	public static final int ModuleSalarySpecifications = 10;
	public static final int ModuleInvCert = 11;
	public static final int ModuleStateAnalysis = 12;
	public static final int ModuleWeekTime = 13;
	public static final int ModuleExternalProducts = 14;
	public static final int ModuleSchemaAdmin = 16;
	public static final int ModuleAttestTime = 17;
	public static final int ModuleTimeStamp = 18;
	public static final int ModuleApproveAbsence = 19;
	public static final int ModuleBalance = 21;
	public static final int ModuleTimeStampTerminal = 22;
	public static final int ModuleEvacuation = 23;

	/**
	 * Routes that are opened in the Flutter part of the app. UNKNOWN is the first constant.
	 */
	public enum FlutterRoute {
		UNKNOWN,
		INFORMATION_DETAILS,
		ORDER_TIME_REGISTRATION,
		SWAP_SHIFTS,
		SWAP_SHIFTS_APPROVE,
		INVOICE_BLOCK_PAYMENT,
		SALARY_SPECIFICATION,
		SALARY_SPECIFICATIONS,
		SALARY_SPECIFICATIONS_MODULE,
		EMPLOYEE_CONTACT_INFORMATION,
		INFORMATIONS_MODULE,
		EVACUATION_MODULE,
		WORKTIMEACCOUNT_OPTION,
		EMPLOYEE_USER_SETTINGS;
	}
}
