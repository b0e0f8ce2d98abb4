/*
 * Carries a message box result: success, override and OK/Cancel button flags plus title, message
 * and error text, all starting false or empty.
 */
package se.peldalor.android.objects;

public class MessageBox {
    public boolean mSuccess;
    public boolean mCanOverride;
    public boolean mOKButton;
    public boolean mCancelButton;

    public String mTitle;
    public String mMessage;
    public String mErrorMessage;

    public MessageBox() {
        mSuccess = false;
        mCanOverride = false;
        mOKButton = false;
        mCancelButton = false;

        mTitle = "";
        mMessage = "";
        mErrorMessage = "";
    }
}
