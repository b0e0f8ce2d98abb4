/*
 * Carries the outcome of validating project time blocks: separate error and info flags, each with
 * its message, plus the blocks themselves.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class SaveProjectTimeBlockValidation {

	public class SaveTimeBlock {
		public String mTime = "";
		public String mOrder = "";
		public String mCause = "";

		public SaveTimeBlock() {
		}
	}

	public SaveProjectTimeBlockValidation() {
		mValidationError = false;
		mValidationInfo = false;
		mValidationErrorMessage = "";
		mValidationInfoMessage = "";
		mSaveTimeBlocks = new ArrayList<SaveProjectTimeBlock.SaveTimeBlock>();
	}

	public boolean mValidationError;
	public boolean mValidationInfo;
	public String mValidationErrorMessage;
	public String mValidationInfoMessage;
	/**
	 * The list holds SaveProjectTimeBlock.SaveTimeBlock, not this class's nested SaveTimeBlock, so
	 * its entries are built through a SaveProjectTimeBlock instance.
	 */
	public ArrayList<SaveProjectTimeBlock.SaveTimeBlock> mSaveTimeBlocks;

}
