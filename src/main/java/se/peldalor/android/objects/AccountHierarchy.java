/*
 * Serializable data holder with an id, a name and a selection flag.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class AccountHierarchy implements Serializable {
	public String mId = "";
	public String mName = "";
	public boolean mSelected = false;
}
