/*
 * Plain serializable data holder for a validation outcome: a success flag, an override flag, two
 * button flags and a title and message, all settable at once through the six-argument constructor.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class ValidateAbsence implements Serializable {
    public boolean mSuccess = false;
    public boolean mCanOverride = false;
    public boolean mOkButton = false;
    public boolean mCancelButton = false;
    public String mTitle = "";
    public String mMessage = "";

    public ValidateAbsence() {

    }

    public ValidateAbsence(boolean success, boolean canOverride, boolean okButton, boolean cancelButton, String title, String message) {
        mSuccess = success;
        mCanOverride = canOverride;
        mOkButton = okButton;
        mCancelButton = cancelButton;
        mTitle = title;
        mMessage = message;
    }
}
