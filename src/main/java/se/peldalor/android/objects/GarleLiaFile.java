/*
 * Serializable data holder for one file's details; each field has a default, so unset strings read
 * empty and flags read false.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class GarleLiaFile implements Serializable {
	public int mId = -1;
	public int mTimePeriodId = 0;
	public String mName = "";
	public String mPath = "";
	public String mFileType = "";
	public String mFolder = "";
	public String mReadDate = "";
	public boolean mNeedsConfirmation = false;
	public boolean mIsGOPayrollSlip = false;
	public String mAnswerDate = "";
}
