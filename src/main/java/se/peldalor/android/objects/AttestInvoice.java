/*
 * Holds one invoice for attest; it implements Serializable, so instances can go into Bundle or
 * Intent extras, and each field starts at -1, empty or false.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class AttestInvoice implements Serializable {
    public int mInvoiceId = -1;
    public String mInvoiceNr = "";
    public String mSupplier = "";
    public String mText = "";
    public String mCurrency = "";
    public String mAttestComments = "";
    public String mAmount = "";
    public String mExpiryDate = "";
    public String mInvoiceDate = "";
    public boolean mPaymentBlocked = false;

    public AttestInvoice() {

    }
}
