/*
 * Plain holder for one expense row, with public, mutable fields for the order link, dates,
 * amounts, time code, comments and status flags. Ids default to -1 and amounts to 0, and nothing
 * here computes or checks values such as VAT.
 */
package se.peldalor.android.objects;

public class ExpenseRow {

	public int mId = -1;
	public int mOrderId = 0;
	public String mOrderNr  = "";
	public String mStartDate = "";
	public String mStopDate = "";
	public double mAmount = 0;
	public double mVat = 0;
	public double mIAmount = 0;
	public int mTCId = -1;
	public String mTC = "";
	public int mTimeCodeExpenseType = 0;
	public String mComment = "";
	public String mEComment = "";
	public boolean mLocked = false;
	public boolean mAttested = false;
	public boolean mValidationError = false;
	public String mValidationErrorMessage = "";
	public boolean mSpecUnitPrice = false;
	public boolean mInvoiced = false;
	public double mUnitPrice = 0;
	public double mQuantity = 0;
	public boolean mHasFiles = false;
	public boolean mInclVat = false;

}
