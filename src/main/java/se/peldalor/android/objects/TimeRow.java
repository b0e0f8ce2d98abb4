/*
 * Plain holder for one time registration row, with its date, work and invoice minutes, time code,
 * order, project, customer, notes, start and stop, lock and attest state, and validation messages.
 * Ids and minute counts start at -1 except mEmployeeChildId, which starts at 0. Strings start
 * empty and flags false.
 */
package se.peldalor.android.objects;

public class TimeRow {
	public TimeRow() {
		mDate="";mInvoiceTimeInMinutes=-1;mExternalNote="";mWorkTimeInMinutes=-1;mTimeCodeName="";mTimeCodeId="";mId=-1;mInvoiceNr="";
		mProjectName="";mCustomerName="";mOrderId=-1;mOrderClosed=false;mInternalNote="";mStart="";mStop="";mTDCId=-1;mTDC="";
		mLocked=false;mAttested=false;mValidationError="";mValidationErrorMessage="";mEmployeeChildId=0;mEmployeeChildName="";
	}
	
	public String mDate;
	public int mInvoiceTimeInMinutes;
	public String mExternalNote;
	public int mWorkTimeInMinutes;
	public String mTimeCodeName;
	public String mTimeCodeId;
	public int mId;
	public String mInvoiceNr;
	public String mProjectName;
	public String mCustomerName;
	public int mOrderId;
	public boolean mOrderClosed;
	public String mInternalNote;
	public String mStart;
	public String mStop;
	public int mTDCId;
	public String mTDC;
	public boolean mLocked;
	public boolean mAttested;
	public String mValidationError;
	public String mValidationErrorMessage;
	public int mEmployeeChildId;
	public String mEmployeeChildName;
}
