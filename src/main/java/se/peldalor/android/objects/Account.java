/*
 * Plain data holder with an mId int, an mAN string and an mAS flag.
 */
package se.peldalor.android.objects;

public class Account {
	public int mId = 0;
	public String mAN = "";
	public boolean mAS = false;	
}
