/*
 * Serializable record of one information item with its type, severity, texts, folder, read and
 * answer dates and a confirmation flag. Dates are kept as strings, and the constructor sets empty
 * strings, zeros and false, so nothing starts as null.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class Information implements Serializable {
    public int mId;
    public int mType;
    public String mDate;
    public int mSeverity;
    public String mTitle;
    public String mShortText;
    public String mText;
    public String mFolder;
    public String mReadDate;
    public String mAnswerDate;
    public boolean mNeedsConfirmation;

    public Information() {
        super();
        mId = 0;
        mType = 0;
        mDate = "";
        mSeverity = 0;
        mTitle = "";
        mShortText = "";
        mText = "";
        mFolder = "";
        mReadDate = "";
        mAnswerDate = "";
        mNeedsConfirmation = false;
    }

}
