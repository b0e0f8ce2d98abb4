/*
 * Holds one on/off switch for each order edit field, covering customer, VAT type, price list,
 * addresses, references, amount, delivery date and more. Every switch starts false, so a fresh
 * instance has all fields switched off until a caller sets them.
 */
package se.peldalor.android.objects;

public class OrderEditFieldSettings {
    public boolean mCustomer;
    public boolean mVatType;
    public boolean mSalesPriceList;
    public boolean mHouseDeduction;
    public boolean mInvoiceLabel;
    public boolean mInvoiceInternalText;
    public boolean mCurrency;
    public boolean mDeliveryAddress;
    public boolean mInvoiceAddress;
    public boolean mInvoiceReference;
    public boolean mAmount;
    public boolean mWSeller;
    public boolean mYourReference;
    public boolean mDeliveryDate;

    public OrderEditFieldSettings() {
        mCustomer = false;
        mVatType = false;
        mSalesPriceList = false;
        mHouseDeduction = false;
        mInvoiceLabel = false;
        mInvoiceInternalText = false;
        mCurrency = false;
        mDeliveryAddress = false;
        mInvoiceAddress = false;
        mInvoiceReference = false;
        mAmount = false;
        mWSeller = false;
        mYourReference = false;
        mDeliveryDate = false;
    }
}
