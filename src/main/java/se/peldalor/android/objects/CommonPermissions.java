/*
 * Message permissions for modify, send and delete; every flag starts false, so each right is off
 * until set.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class CommonPermissions implements Serializable{

	public boolean mMessageModify;
	public boolean mMessageSend;
	public boolean mMessageDelete;

	public CommonPermissions() {
		mMessageModify = false;
		mMessageSend = false;
		mMessageDelete = false;
	}
	
}
