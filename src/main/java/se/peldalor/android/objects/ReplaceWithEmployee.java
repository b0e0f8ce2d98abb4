/*
 * Id and name of an employee to replace with; -1 and an empty string mean none is chosen.
 */
package se.peldalor.android.objects;

public class ReplaceWithEmployee {
    public int mReplaceWithEmployeeId;
    public String mReplaceWithEmployeeName;

    public ReplaceWithEmployee() {
        mReplaceWithEmployeeId = -1;
        mReplaceWithEmployeeName = "";
    }
}
