/*
 * Holds one user on an order: id starting at -1, name, selected and main-user flags, and a ready
 * date string.
 */
package se.peldalor.android.objects;

public class OrderUser {
    public int mUserId;
    public String mName;
    public boolean mSelected;
    public boolean mMainUser;
    public String mReadyDate;

    public OrderUser() {
        mUserId = -1;
        mName = "";
        mSelected = false;
        mMainUser = false;
        mReadyDate = "";
    }
}
