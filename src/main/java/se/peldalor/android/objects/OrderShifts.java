/*
 * Pairs a shift id, starting at -1, with its name.
 */
package se.peldalor.android.objects;

public class OrderShifts {
    public int mId;
    public String mName;

    public OrderShifts() {
        mId = -1;
        mName = "";
    }
}
