/*
 * Plain holder for one product's prices, margin figures, purchase unit and wholesaler, where the
 * constructor sets every number to -1 and every string to empty to mark values not yet filled.
 */
package se.peldalor.android.objects;

public class SysProductPrice {
	public SysProductPrice() {
		mCustomerPrice=-1;mGNP=-1;mMarginalIncome=-1;mMarginalIncomeRatio=-1;mNettoNettoPrice=-1;mPurchaseUnit="";
		mSysProductId=-1;mWholeseller="";mWholesellerId=-1;
	}

	public double mCustomerPrice;
	public double mGNP;
	public double mMarginalIncome;
	public double mMarginalIncomeRatio;
	public double mNettoNettoPrice;
	public String mPurchaseUnit;
	public int mSysProductId;
	public String mWholeseller;
	public int mWholesellerId;
}
