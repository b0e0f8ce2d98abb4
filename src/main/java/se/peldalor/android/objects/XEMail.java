/*
 * Mutable data holder for one message list entry: id (-1 until set), sender, receivers, subject,
 * date and read state as strings, answer and forward dates, and flags.
 */
package se.peldalor.android.objects;

import java.util.Date;

public class XEMail {
    public int mId = -1;
    public String mSender = "";
    public String mReceivers = "";
    public String mSubject = "";
    public String mDate = "";
    public String mRead = "";
    public String mFirstTextRow = "";
    public Date mAnswerDate = null;
    public Date mForwardDate = null;
    public Boolean mAtts = false;
    public boolean mNeedConfirmation = false;
    public boolean mIsConfirmed = false;
    public boolean mIsPayrollSlip = false;

    public XEMail() {

    }


}
