/*
 * Holds a price list's id and name as strings, both starting empty.
 */
package se.peldalor.android.objects;

public class PriceList {
    public String mPriceListId;
    public String mPriceListName;

    public PriceList() {
        mPriceListId = "";
        mPriceListName = "";
    }
}
