/*
 * Same fields and defaults as MessageBox plus a data string that also starts empty; it is a
 * separate class, not a subclass, so neither can stand in for the other.
 */
package se.peldalor.android.objects;

public class MessageBoxWithData {
    public boolean mSuccess;
    public boolean mCanOverride;
    public boolean mOKButton;
    public boolean mCancelButton;

    public String mTitle;
    public String mMessage;
    public String mErrorMessage;
    public String mData;

    public MessageBoxWithData() {
        mSuccess = false;
        mCanOverride = false;
        mOKButton = false;
        mCancelButton = false;

        mTitle = "";
        mMessage = "";
        mErrorMessage = "";
        mData = "";
    }
}
