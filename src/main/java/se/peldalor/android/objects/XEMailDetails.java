/*
 * Serializable data holder for one message's full details: ids including a parent id, sender,
 * receivers, subject, text, date strings, answer, forward and confirm dates that stay null until
 * set, and several flags. mId starts at 0 here.
 */
package se.peldalor.android.objects;

import java.io.Serializable;
import java.util.Date;

public class XEMailDetails implements Serializable {
    public int mId = 0;
    public int mParentId = 0;
    public String mSender = "";
    public String mReceivers = "";
    public String mSubject = "";
    public String mText = "";
    public String mDate = "";
    public String mRead = "";
    public Date mAnswerDate = null;
    public Date mForwardDate = null;
    public Date mConfirmDate = null;
    /**
     * mAtts and mIsReq are boxed Boolean, so unlike the primitive flags they can hold null if
     * assigned it.
     */
    public Boolean mAtts = false;
    public Boolean mIsReq = false;
    public int mType = 0;
    public boolean mNeedConfirmation = false;
    public boolean mIsConfirmed = false;
    public boolean mIAR = false;
    public boolean mARA = false;
    public boolean mIsSwapRequest = false;
    public int mRId = 0;

    public boolean mIsPayrollSlip = false;
    public boolean mShowTimeWorkAccountOption = false;

    public XEMailDetails() {

    }
}
