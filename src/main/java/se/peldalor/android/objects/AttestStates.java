/*
 * Describes one selectable attest state with id, name, sort order, colour and a selection flag;
 * toString returns the name, so adapters that print items through toString show it.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class AttestStates implements Serializable {

    public int mId;
    public String mName;
    public boolean mSelected;
    public int  mSort;
    public String  mColor;

    /**
     * No constructor sets mSort or mColor, so they stay 0 and null until assigned.
     */
    public AttestStates() {
        mId = -1;
        mName = "";
        mSelected = false;
    }

    public AttestStates(int id, String name) {
        mId = id;
        mName = name;
        mSelected = false;
    }

    public AttestStates(int id, String name, boolean selected) {
        mId = id;
        mName = name;
        mSelected = selected;
    }

    @Override
    public String toString() {
        return mName;
    }
}
