/*
 * Receiver with id, type and name; -1 and an empty string mean unset.
 */
package se.peldalor.android.objects;

public class Receiver {
	public int mId;
	public int mType;
	public String mName;
	
	public Receiver() {
		mId = -1;
		mType = -1;
		mName = "";
	}
}
