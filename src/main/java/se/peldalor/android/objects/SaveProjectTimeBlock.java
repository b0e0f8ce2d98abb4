/*
 * Holder for saving project time blocks: a validation message plus a list of blocks, each carrying
 * time, order and cause text.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class SaveProjectTimeBlock {

    /**
     * A non-static inner class, so each instance needs an enclosing SaveProjectTimeBlock to be
     * created.
     */
    public class SaveTimeBlock {
        public String mTime = "";
        public String mOrder = "";
        public String mCause = "";

        public SaveTimeBlock() {
        }
    }

    public SaveProjectTimeBlock() {
        mValidationMessage = "";
        mSaveTimeBlocks = new ArrayList<>();
    }

    public String mValidationMessage = "";
    public ArrayList<SaveTimeBlock> mSaveTimeBlocks;

}
