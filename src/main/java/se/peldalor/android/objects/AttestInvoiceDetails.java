/*
 * Gathers the data for one invoice under attest: its ids, attached image path and file type, and
 * accounting rows with debit and credit totals. It also holds permission flags and the
 * payment-block state with its comment.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;
import java.util.List;

public class AttestInvoiceDetails {

    public int mInvoiceId;
    public int mFInvoiceEdiEntryId;
    public int mAttestWorkFlowHeadId;
    public int mAttestWorkFlowRowId;
    public String mImagePath;
    public String mFileType;
    public List<AttestInvoiceAccountingRow> mAccountingRows;
    public double mTotalDebitAmount;
    public double mTotalCreditAmount;
    public boolean mAllowCA;
    public boolean mAllowCAI;
    public boolean mAllowLinkToOrder;
    public boolean mAllowLinkToProject;

    public boolean mPaymentBlocked;
    public String mPaymentBlockedComment;


    /**
     * Ids start at -1, so a check against -1 shows the object was never loaded. The row list
     * starts empty, not null, and the two totals are not computed from it.
     */
    public AttestInvoiceDetails() {
        mInvoiceId = -1;
        mFInvoiceEdiEntryId = -1;
        mAttestWorkFlowHeadId = -1;
        mAttestWorkFlowRowId = -1;
        mImagePath = "";
        mFileType = "";
        mAccountingRows = new ArrayList<>();
        mTotalDebitAmount = 0;
        mTotalCreditAmount = 0;
        mAllowCA = false;
        mAllowCAI = false;
        mAllowLinkToOrder = false;
        mAllowLinkToProject = false;
        mPaymentBlocked = false;
        mPaymentBlockedComment = "";
    }
}
