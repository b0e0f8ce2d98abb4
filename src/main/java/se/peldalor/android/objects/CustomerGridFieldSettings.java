/*
 * One boolean per customer field, the same set as CustomerEditFieldSettings but without its two
 * edit flags.
 */
package se.peldalor.android.objects;

public class CustomerGridFieldSettings {

	public boolean mCustomerNr;
	public boolean mCustomerName;
	public boolean mOrganisationNr;
	public boolean mVatNr;
	public boolean mReference;
	public boolean mContactPerson;
	public boolean mEmailAddress;
	public boolean mHomePhone;
	public boolean mWorkPhone;
	public boolean mCellPhone;
	public boolean mFax;
	public boolean mInvoiceAddress;
	/**
	 * Covers only the first delivery address, the only one CustomerGrid holds.
	 */
	public boolean mDeliveryAddress1;	
	public boolean mVatType;
	public boolean mPaymentCondition;
	public boolean mSalesPriceList;	
	public boolean mStandardWholeSeller;
	public boolean mDiscountArticles;
	public boolean mDiscountServices;
	public boolean mCurrency;
	public boolean mNote;
	
	/**
	 * With all flags false, no field is marked until a caller sets one.
	 */
	public CustomerGridFieldSettings() {	
		mCustomerNr = false;
		mCustomerName = false;
		mOrganisationNr = false;
		mVatNr = false;
		mReference = false;
		mContactPerson = false;
		mEmailAddress = false;
		mHomePhone = false;
		mWorkPhone = false;
		mCellPhone = false;
		mFax = false;
		mInvoiceAddress = false;
		mDeliveryAddress1 = false;		
		mVatType = false;
		mPaymentCondition = false;
		mSalesPriceList = false;		
		mStandardWholeSeller = false;
		mDiscountArticles = false;
		mDiscountServices = false;
		mCurrency = false;
		mNote = false;
	}
}
