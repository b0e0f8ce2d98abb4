/*
 * Data holder of an id, two strings and a flag, plus a list of Account objects that the
 * constructor creates empty.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;
import java.util.List;

public class AccountDim {
	public int mId = 0;
	public String mNr = "";
	public String mDN = "";
	public boolean mDL = false;
	public List<Account> mAccounts;

	public AccountDim() {		
		mAccounts = new ArrayList<Account>();
	}	
}
