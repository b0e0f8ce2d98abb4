/*
 * Plain data holder pairing an id string with a name string.
 */
package se.peldalor.android.objects;

public class VatType {
    public String mVatTypeId = "";
    public String mVatTypeName = "";

    public VatType() {

    }
}
