/*
 * Plain holder for one line of a weekly time sheet, keyed by project, customer, invoice and time
 * code. For each weekday and for the whole week it holds work time, invoice time, and internal and
 * external notes, plus an attest name and color. The four ids start at -1, and every other field
 * is a string that starts empty, including the times.
 */
package se.peldalor.android.objects;

public class TimeSheetRow {
	public TimeSheetRow() {
		mProjectId=-1;mProjectName="";mCustomerId=-1;mCustomerName="";mInvoiceId=-1;mInvoiceNr="";
		mTimeCodeId=-1;mTimeCodeName="";		
		mMonWork="";mMonInv="";mMonNoteInt="";mMonNoteExt="";
		mTueWork="";mTueInv="";mTueNoteInt="";mTueNoteExt="";
		mWedWork="";mWedInv="";mWedNoteInt="";mWedNoteExt="";
		mThuWork="";mThuInv="";mThuNoteInt="";mThuNoteExt="";
		mFriWork="";mFriInv="";mFriNoteInt="";mFriNoteExt="";
		mSatWork="";mSatInv="";mSatNoteInt="";mSatNoteExt="";
		mSunWork="";mSunInv="";mSunNoteInt="";mSunNoteExt="";
		mWeekWork="";mWeekInv="";mWeekNoteInt="";mWeekNoteExt="";
		mAttestStateColor="";mAttestName="";
	}
	
	public int mProjectId;
	public String mProjectName;
	public int mCustomerId;
	public String mCustomerName;
	public int mInvoiceId;
	public String mInvoiceNr;
	/**
	 * mTimeCodeId is an int here, whereas TimeRow and TimeCode keep time code ids as strings.
	 */
	public int mTimeCodeId;
	public String mTimeCodeName;
	public String mMonWork;
	public String mMonInv;
	public String mMonNoteInt;
	public String mMonNoteExt;
	public String mTueWork;
	public String mTueInv;
	public String mTueNoteInt;
	public String mTueNoteExt;
	public String mWedWork;
	public String mWedInv;
	public String mWedNoteInt;
	public String mWedNoteExt;
	public String mThuWork;
	public String mThuInv;
	public String mThuNoteInt;
	public String mThuNoteExt;
	public String mFriWork;
	public String mFriInv;
	public String mFriNoteInt;
	public String mFriNoteExt;
	public String mSatWork;
	public String mSatInv;
	public String mSatNoteInt;
	public String mSatNoteExt;
	public String mSunWork;
	public String mSunInv;
	public String mSunNoteInt;
	public String mSunNoteExt;
	public String mWeekWork;
	public String mWeekInv;
	public String mWeekNoteInt;	
	public String mWeekNoteExt;
	/**
	 * The attest color is kept as text, and its format is not checked here.
	 */
	public String mAttestStateColor;
	public String mAttestName;
}
