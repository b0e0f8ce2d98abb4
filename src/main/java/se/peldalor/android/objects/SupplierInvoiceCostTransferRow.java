/*
 * Data row for a supplier invoice cost transfer, with order, project and time-code text plus
 * amounts, all defaulting to zero or empty.
 */
package se.peldalor.android.objects;

public class SupplierInvoiceCostTransferRow {
	public int mType = 0;
	public int mRecordId = 0;
	public String mOrderNumber = "";
	public String mOrderName = "";
	public String mProjectNumber = "";
	public String mProjectName = "";
	public String mTimeCodeName = "";
	public double mAmount = 0;
	public double mSumAmount = 0;
	public double mSupplementCharge = 0;
}
