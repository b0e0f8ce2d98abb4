/*
 * Cost transfer record tying an amount to an order, project, time code and employee. It also holds
 * a supplement charge, a total and two choice flags; every id starts at 0 and every text starts
 * empty.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class CostTransfer implements Serializable {

	public int mType;
	
	public int mRecordId;
	
	public String mOrderNumber;
	public String mOrderName;
	public int mOrderId;
	
	public String mProjectNumber;
	public String mProjectName;
	public int mProjectId;

	public String mTimeCodeName;
	public int mTimeCodeId;
	
	public String mEmployeeName;
	public int mEmployeeId;
	
	public double mAmount;
	public double mSupplementCharge;
	/**
	 * Stored as given; nothing here adds mAmount and mSupplementCharge into it.
	 */
	public double mSumAmount;
	public boolean mChargeCostToProject;
	public boolean mIncludeSupplierInvoiceImage;
	
	public CostTransfer() {
		mType = 0;
		mRecordId = 0;
		mOrderNumber = "";
		mOrderName = "";
		mOrderId = 0;
		mProjectNumber = "";
		mProjectName = "";
		mProjectId = 0;
		mTimeCodeName = "";
		mTimeCodeId = 0;
		mEmployeeName = "";
		mEmployeeId = 0;
		mAmount = 0;
		mSupplementCharge = 0;
		mSumAmount = 0;
		mChargeCostToProject = false;
		mIncludeSupplierInvoiceImage = false;
	}
}
