/*
 * Pairs a numeric id with display text; both are public and mutable.
 */
package se.peldalor.android.objects;

public class HouseHoldDeductionType {
	
	public int mId = 0;
	public String mText = "";
}
