package se.peldalor.android.objects;

/**
 * Represents a multiple choice answer, row id and text.
 */
public class MultipleChoiceAnswer {
    public int mRowId;
    public String mText;

    /**
     * A row id of -1 marks an answer not yet tied to a row.
     */
    public MultipleChoiceAnswer() {
        mRowId = -1;
        mText = "";
    }
}
