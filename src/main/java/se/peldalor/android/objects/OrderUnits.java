/*
 * Pairs a unit id, starting at -1, with its name.
 */
package se.peldalor.android.objects;

public class OrderUnits {
    public int mId;
    public String mName;

    public OrderUnits() {
        mId = -1;
        mName = "";
    }
}
