/*
 * Holds one accounting row of an invoice under attest. It has up to six account dimensions, each
 * with the same six fields: caption, name, number, account id, and disabled and mandatory flags.
 * It also has credit and debit amounts and flags saying which side the row is on. It is a plain
 * Serializable holder, so a row can be passed whole between Android components; the logic that
 * fills and reads it lives in its callers.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class AttestInvoiceAccountingRow implements Serializable {

    public int mRowId;
    public String mDim1Caption;
    public String mDim1Name;
    public String mDim1Nr;
    public int mDim1AccountId;
    public boolean mDim1Disabled;
    public boolean mDim1Mandatory;

    public String mDim2Caption;
    public String mDim2Name;
    public String mDim2Nr;
    public int mDim2AccountId;
    public boolean mDim2Disabled;
    public boolean mDim2Mandatory;

    public String mDim3Caption;
    public String mDim3Name;
    public String mDim3Nr;
    public int mDim3AccountId;
    public boolean mDim3Disabled;
    public boolean mDim3Mandatory;

    public String mDim4Caption;
    public String mDim4Name;
    public String mDim4Nr;
    public int mDim4AccountId;
    public boolean mDim4Disabled;
    public boolean mDim4Mandatory;

    public String mDim5Caption;
    public String mDim5Name;
    public String mDim5Nr;
    public int mDim5AccountId;
    public boolean mDim5Disabled;
    public boolean mDim5Mandatory;

    public String mDim6Caption;
    public String mDim6Name;
    public String mDim6Nr;
    public int mDim6AccountId;
    public boolean mDim6Disabled;
    public boolean mDim6Mandatory;

    /**
     * Both amounts are stored independently; nothing here ties them to mIsCreditRow or
     * mIsDebitRow, so a caller sets each one on its own.
     */
    public double mCreditAmount;
    public double mDebitAmount;

    public boolean mIsCreditRow;
    public boolean mIsDebitRow;

    /**
     * Sets every string to empty rather than null, so callers can compare or display any dimension
     * without null checks. Ids and amounts start at 0 and all flags start false, so an unset row
     * counts as neither credit nor debit.
     */
    public AttestInvoiceAccountingRow() {
        mRowId = 0;
        mDim1Caption = "";
        mDim1Name = "";
        mDim1Nr = "";
        mDim1AccountId = 0;
        mDim1Disabled = false;
        mDim1Mandatory = false;

        mDim2Caption = "";
        mDim2Name = "";
        mDim2Nr = "";
        mDim2AccountId = 0;
        mDim2Disabled = false;
        mDim2Mandatory = false;

        mDim3Caption = "";
        mDim3Name = "";
        mDim3Nr = "";
        mDim3AccountId = 0;
        mDim3Disabled = false;
        mDim3Mandatory = false;

        mDim4Caption = "";
        mDim4Name = "";
        mDim4Nr = "";
        mDim4AccountId = 0;
        mDim4Disabled = false;
        mDim4Mandatory = false;

        mDim5Caption = "";
        mDim5Name = "";
        mDim5Nr = "";
        mDim5AccountId = 0;
        mDim5Disabled = false;
        mDim5Mandatory = false;

        mDim6Caption = "";
        mDim6Name = "";
        mDim6Nr = "";
        mDim6AccountId = 0;
        mDim6Disabled = false;
        mDim6Mandatory = false;

        mCreditAmount = 0;
        mDebitAmount = 0;

        mIsCreditRow = false;
        mIsDebitRow = false;
    }
}
