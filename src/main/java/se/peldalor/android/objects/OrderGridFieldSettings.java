/*
 * Holds on/off switches for the order grid: a switch for each order field, plus switches for
 * showing the user's own orders and for hiding the status order ready option.
 */
package se.peldalor.android.objects;

public class OrderGridFieldSettings {
    public boolean mHideStatusOrderReadyOption;
    public boolean mShowMyOrders;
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
    public boolean mReAmount;
    public boolean mOwners;
    public boolean mODate;
    public boolean mDeliveryDate;

    public OrderGridFieldSettings() {
        // This is the only switch that starts true; the other sixteen start false.
        mHideStatusOrderReadyOption = true;
        mShowMyOrders = false;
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
        mReAmount = false;
        mOwners = false;
        mODate = false;
        mDeliveryDate = false;
    }
}
