/*
 * One row of a filled-in checklist: row identity, text, type, mandatory flag, the answer value,
 * comment and date. For multiple-choice rows it also holds the selected answer id and the
 * available answers.
 */
package se.peldalor.android.objects;

import java.util.Vector;

public class ChecklistContent {

    public int mRowRecordId;
    public int mRowId;
    public String mRowNr;
    public String mText;
    public int mRowType;
    public boolean mMandatory;
    public int mDataType;
    public String mValue;
    public String mComment;
    public String mDate;
    public int mMultipleChoiceAnswerHeadId;
    public int mSelectedMultipleId;
    public Vector<MultipleChoiceAnswer> mMultipleSelect;

    /**
     * Ids and types start at -1, strings start empty and the answer list starts empty, so no field
     * is null after construction.
     */
    public ChecklistContent() {
        mRowRecordId = -1;
        mRowId = -1;
        mRowNr = "";
        mText = "";
        mRowType = -1;
        mMandatory = false;
        mDataType= -1;
        mValue = "";
        mComment = "";
        mDate = "";
        mMultipleChoiceAnswerHeadId = -1;
        mSelectedMultipleId = -1;
        mMultipleSelect = new Vector<>();
    }
}
