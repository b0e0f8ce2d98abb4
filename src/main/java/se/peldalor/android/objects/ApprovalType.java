/*
 * Holds an approval type's id and name, starting at -1 and empty.
 */
package se.peldalor.android.objects;

public class ApprovalType {
    public int mId;
    public String mName;

    public ApprovalType() {
        mId = -1;
        mName = "";
    }
}
