/*
 * Plain holder for one attendance time stamp: time, name, type, start and mTTN are strings, and
 * the missing flag starts false.
 */
package se.peldalor.android.objects;

public class TimeStampAttendence {
	public TimeStampAttendence() {
		mTime="";mName="";mType="";mTTN="";mIsMissing=false;mStart="";
	}
	
	public String mTime;
	public String mName;
	public String mType;
	public String mTTN;
	public boolean mIsMissing;
	public String mStart;
}
