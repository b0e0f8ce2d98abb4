/*
 * Holds one news item: attachment flag, subject, text and date strings, and an id starting at -1.
 */
package se.peldalor.android.objects;

public class News {
    public boolean mAtts;
    public String mSubject;
    public String mText;
    public String mDate;
    public int mId;

    public News() {
        mAtts = false;
        mSubject = "";
        mText = "";
        mDate = "";
        mId = -1;
    }
}
