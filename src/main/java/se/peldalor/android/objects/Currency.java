/*
 * Currency id and name as strings, empty by default.
 */
package se.peldalor.android.objects;

public class Currency {
	
	public String mCurrencyId;
	public String mCurrencyName;
	
	public Currency() {
		mCurrencyId = "";
		mCurrencyName = "";
	}
}
