/*
 * Plain data holder pairing an id string with a name string.
 */
package se.peldalor.android.objects;

public class WholeSeller {
    public String mWholeSellerId = "";
    public String mWholeSellerName = "";

    public WholeSeller() {

    }
}
