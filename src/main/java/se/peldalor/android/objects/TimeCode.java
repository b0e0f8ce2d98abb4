/*
 * Plain holder for a time code's string id, name and default flag, which start empty and false.
 */
package se.peldalor.android.objects;

public class TimeCode {
	public TimeCode() {
		mTimeCodeId="";mName="";mDefault=false;
	}
	
	public String mTimeCodeId;
	public String mName;
	public boolean mDefault;
}
