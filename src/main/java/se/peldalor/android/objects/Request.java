/*
 * Holder for a request with its cause, date range, note, status and flags.
 */
package se.peldalor.android.objects;

public class Request {
    public int mId = 0;
    public int mCauseId = 0;
    public int mECId = 0;
    public String mCause = "";
    public String mDateFrom;
    public String mDateTo;
    public String mNote;
    public String mStatus;
    public boolean mReadOnly;
    public boolean mAvailable;
    public boolean mWholeDay;
    public boolean mOnlyWholeDay;

    public Request() {
        mDateFrom = "";
        mDateTo = "";
        mNote = "";
        mStatus = "";
        // A new request starts read-only and not available; ids default to 0 and text fields to
        // empty strings.
        mReadOnly = true;
        mAvailable = false;
        mWholeDay = false;
        mOnlyWholeDay = false;
    }
}
