/*
 * Holds one message with its text, sender and sent date as strings, plus a list of recipients that
 * starts empty.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class ShiftRequestStatus {

    /**
     * Recipient is an inner, non-static class, so creating one needs an enclosing
     * ShiftRequestStatus instance.
     */
    public class Recipient {
        public int mUserId = 0;
        public String mEmployeeName = "";
        public String mAnswerDateStr = "";
        public String mReadDateStr = "";
        public boolean mIsAccepted = false;
        public boolean mIsDenied = false;
        public boolean mIsDeleted = false;
    }

    public int mMessageId = 0;
    public String mText = "";
    public String mSentDateStr = "";
    public String mSenderName = "";
    public ArrayList<Recipient> mRecipients = new ArrayList();
}
