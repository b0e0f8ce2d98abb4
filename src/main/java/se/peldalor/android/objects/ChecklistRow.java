/*
 * Header entry for one checklist, pairing its head id and record id with a name and description;
 * both ids start at -1.
 */
package se.peldalor.android.objects;

public class ChecklistRow {

    public int mCheckListHeadId;
    public String mName;
    public String mDescription;
    public int mCheckListHeadRecordId;

    public ChecklistRow() {
        mCheckListHeadId = -1;
        mName = "";
        mDescription = "";
        mCheckListHeadRecordId = -1;
    }
}
