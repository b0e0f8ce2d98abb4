/*
 * Holds one time code's fields; ids start at -1, the name empty, flags false and both prices 0
 * until filled.
 */
package se.peldalor.android.objects;

public class AdditionDeductionTimeCode {
    public int mTimeCodeId = -1;
    public int mExpenseType = -1;
    public String mName = "";
    public boolean mHasInvoiceProduct = false;
    public boolean mHasFetchedProductPrice = false;
    public boolean mCommentMandatory = false;
    public double mProductPrice = 0;
    public boolean mIsRegistrationTypeQuantity = false;
    public double mSalesPrice = 0;

    public AdditionDeductionTimeCode() {

    }
}
