/*
 * Holds an invoice address and its id, which is also a string; both start empty.
 */
package se.peldalor.android.objects;

public class InvoiceAddress {
    public String mInvoiceAddressId;
    public String mInvoiceAddress;

    public InvoiceAddress() {
        super();
        mInvoiceAddressId = "";
        mInvoiceAddress = "";
    }
}
