/*
 * Customer number, display name and id; the id starts at -1.
 */
package se.peldalor.android.objects;

public class Customer {
	
	public String mCustomerNr;
	public String mName;
	public int mCustomerId;
	
	public Customer() {
		mCustomerNr = "";
		mName = "";
		mCustomerId = -1;
	}
}
