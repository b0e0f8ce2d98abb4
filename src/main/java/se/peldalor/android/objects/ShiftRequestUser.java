/*
 * Plain data holder for a user, with an id of -1 and an mSelected flag that starts false.
 */
package se.peldalor.android.objects;

public class ShiftRequestUser {

    public int mUserId = -1;
    public String mColor = "";
    public String mUname = "";
    public String mName = "";
    public boolean mSelected = false;
}
