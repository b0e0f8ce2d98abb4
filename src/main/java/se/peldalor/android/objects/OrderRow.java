/*
 * Holds one order row: product, quantity, amounts, unit, status name and colour, delivery and
 * stock details, and copy, move and row-kind flags. Numbers and ids start at -1, strings empty,
 * flags false and the household deduction type 0.
 */
package se.peldalor.android.objects;

public class OrderRow {
    public double mAmount;
    public int mOrderRowId;
    public int mProductId;
    public String mProductName;
    public String mProductNr;
    public double mQuantity;
    public String mText;
    public String mUnit;
    public String mSumAmount;
    public boolean mIsReadOnly;
    public boolean mIsInitial;
    public String mAsName;
    public String mAsColor;

    public double mQuantityToInvoice;
    public boolean mFinalDelivery;
    public String mDeliveryNote;
    public boolean mSWORQ;

    public boolean mCanCopy;
    public boolean mCanMove;

    public boolean booleanEditRemove;
    public int mStockId;
    public String mStockCode;
    public boolean mIsTimeRow;
    public boolean mIsExpense;
    public int mHouseHoldDeductionType;

    public OrderRow() {
        // A fresh row has -1 in amount, quantity and quantity to invoice; multiplying two unset
        // values gives 1, not 0, so check for -1 before calculating.
        mAmount = -1;
        mOrderRowId = -1;
        mProductId = -1;
        mProductName = "";
        mProductNr = "";
        mQuantity = -1;
        mText = "";
        mUnit = "";
        mSumAmount = "";
        mIsReadOnly = false;
        mIsInitial = false;
        mAsName = "";
        mAsColor = "";

        mQuantityToInvoice = -1;
        mFinalDelivery = false;
        mDeliveryNote = "";
        mSWORQ = false;

        mCanCopy = false;
        mCanMove = false;

        booleanEditRemove = false;
        mStockId = -1;
        mStockCode = "";
        mIsTimeRow = false;
        mIsExpense = false;
        mHouseHoldDeductionType = 0;
    }
}
