/*
 * Data holder of three strings, each one empty by default.
 */
package se.peldalor.android.objects;

public class AccountSetting {
	public String mAccountOrder = "";
	public String mHeading = "";
	public String mAccountId = "";

	public AccountSetting() {

	}
}
