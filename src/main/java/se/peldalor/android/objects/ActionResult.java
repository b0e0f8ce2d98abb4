/*
 * Carries a success flag and an optional message for the result of an action.
 */
package se.peldalor.android.objects;

import android.text.TextUtils;

public class ActionResult {
	private boolean mSuccess;
	private String mSuccessMessage;
	
	public ActionResult() {
	
	}

	public boolean getSuccess() {
		return mSuccess;
	}
	
	public String getSuccessMessage() {
		// A null or empty message comes back as "", so callers never receive null.
		if (TextUtils.isEmpty(mSuccessMessage)) return "";
		return mSuccessMessage;
	}
	
	public void setSuccess(boolean success) {
		mSuccess = success;
	}
	
	public void setSuccessMessage(String successMessage) {
		mSuccessMessage = successMessage;
	}		
}
