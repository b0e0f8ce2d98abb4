/*
 * Describes one order image or file: id, path, file type, description and a thumbnail Drawable
 * that starts null. The type starts at -1 and the file flag starts false.
 */
package se.peldalor.android.objects;

import android.graphics.drawable.Drawable;

public class OrderImage {
    public String mImageId;
    public String mPath;
    public String mFileType;
    public String mDescription;
    public Drawable mThumbDrawable;

    public boolean mIsFile;
    public int mType;

    public OrderImage() {
        mImageId = "";
        mPath = "";
        mFileType = "";
        mDescription = "";
        mThumbDrawable = null;
        mType = -1;
        mIsFile = false;
    }
}
