package se.peldalor.android.objects;

import java.util.Date;

/**
 * A row in the delegates history.
 */
public class DelegateHistoryRow {

	/** Id of the delegation head. */
	public int mHeadId = 0;
	
	/** User delegating from. */
	public String mFromUser = "";
	
	/** User delegating to. */
	public String mToUser = "";
	
	/** User who made the delegation. */
	public String mByUser = "";
	
	/** Start date of the delegation. */
	public Date mDateFrom = null;

	/** End date of the delegation. */
	public Date mDateTo = null;

	/** Creation date of the delegation. */
	public Date mDateCreated = null;
	
	/** Attest role of the delegation. */
	public String mAttestRole = "";
	
	/** Whether the delegation is deleted. */
	public boolean mIsDeleted = false;
	
	/** Whether the delegation is single in its batch. */
	public boolean mIsSingleInBatch = false;

	/** Whether the delete option is shown. */
	public boolean mShowDelete = false;

}
