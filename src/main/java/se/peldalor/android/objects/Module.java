/*
 * Holds one module entry; Gson maps each field to the JSON key in its SerializedName annotation,
 * for example "Pos" to mPos. A fresh instance has id and position -1, count 0 and is unchecked.
 */
package se.peldalor.android.objects;

import com.google.gson.annotations.SerializedName;

public class Module {
    @SerializedName("ModuleName")
    public String mModuleName;
    @SerializedName("Id")
    public int mId;
    @SerializedName("Pos")
    public int mPos;
    @SerializedName("Count")
    public int mCount;
    @SerializedName("Checked")
    public boolean mChecked;

    public Module() {
        mModuleName = "";
        mId = -1;
        mPos = -1;
        mCount = 0;
        mChecked = false;
    }
}
