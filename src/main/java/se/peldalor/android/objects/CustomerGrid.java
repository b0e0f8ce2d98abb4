/*
 * Full customer record: names and numbers, contact channels each paired with an id, and invoice
 * and delivery addresses with their postal parts. It also holds lookup names paired with ids, two
 * discounts and a note. toCustomer reduces it to the smaller Customer object.
 */
package se.peldalor.android.objects;

public class CustomerGrid {
	
	public int mCustomerId;
	public String mCustomerNr;
	public String mCustomerName;
	public String mOrganisationNr;
	public String mVatNr;
	public String mReference;
	public String mContactPerson;
	public String mContactPersonId;
	public String mEmailAddress;
	public String mEmailAddressId;
	public String mHomePhone;
	public String mHomePhoneId;
	public String mWorkPhone;
	public String mWorkPhoneId;
	public String mCellPhone;
	public String mCellPhoneId;
	public String mFax;
	public String mFaxId;
	public String mInvoiceAddress;
	public String mInvoiceAddressId;
	public String mIAPostalCode;
	public String mIAPostalAddress;
	public String mDeliveryAddress1;
	public String mDeliveryAddress1Id;
	public String mDA1PostalCode;
	public String mDA1PostalAddress;
	public String mVatTypeName;
	/**
	 * Lookup ids are strings here, while the customer id itself is an int.
	 */
	public String mVatTypeId;
	public String mPaymentConditionName;
	public String mPaymentConditionId;
	public String mSalesPriceListName;	
	public String mSalesPriceListId;	
	public String mStandardWholeSellerName;
	public String mStandardWholeSellerId; 
	public double mDiscountArticles;
	public double mDiscountServices;
	public String mCurrencyName;
	public String mCurrencyId;
	public String mNote;
	
	/**
	 * Strings start empty and the id starts at -1, matching the default id of Customer.
	 */
	public CustomerGrid() {	
		mCustomerId = -1;
		mCustomerNr = "";
		mCustomerName = "";
		mOrganisationNr = "";
		mVatNr = "";
		mReference = "";
		mContactPerson = "";
		mContactPersonId = "";
		mEmailAddress = "";
		mEmailAddressId = "";
		mHomePhone = "";
		mHomePhoneId = "";
		mWorkPhone = "";
		mWorkPhoneId = "";
		mCellPhone = "";
		mCellPhoneId = "";
		mFax = "";
		mFaxId = "";
		mInvoiceAddress = "";
		mInvoiceAddressId = "";
		mIAPostalCode = "";
		mIAPostalAddress = "";
		mDeliveryAddress1 = "";
		mDeliveryAddress1Id = "";
		mDA1PostalCode = "";
		mDA1PostalAddress = "";
		mVatTypeName = "";
		mVatTypeId = "";
		mPaymentConditionName = "";
		mPaymentConditionId = "";
		mSalesPriceListName = "";
		mSalesPriceListId = "";
		mStandardWholeSellerName = "";
		mStandardWholeSellerId = "";
		mDiscountArticles = 0;
		mDiscountServices = 0;
		mCurrencyName = "";
		mCurrencyId = "";
		mNote = "";
	}
	
	/**
	 * Copies the number and the id, and builds the display name from name and number. For example,
	 * name "Shop" and number "1001" give "Shop (1001)". Empty fields still produce the
	 * parentheses, so two empty fields give " ()".
	 */
	public Customer toCustomer() {
		Customer customer = new Customer();
		customer.mCustomerNr = mCustomerNr;
		customer.mName = mCustomerName + " (" + mCustomerNr + ")" ;
		customer.mCustomerId = mCustomerId;
		return customer;
	}
}
