/*
 * Toolbar entry that carries an id and either a text label or an image resource id. The text
 * constructor sets the image id to 0 and the image constructor sets the text to empty, so the
 * unused member always holds its blank value.
 */
package se.peldalor.android.objects;

public class ToolbarMenuItem {

	public ToolbarMenuItem(int itemId, String itemText) {
		this.mItemId = itemId;
		this.mItemText = itemText;
		this.mImageResourceId = 0;
	}
	
	public ToolbarMenuItem(int itemId, int imageResourceId) {
		mItemId = itemId;
	    mItemText = "";
	    mImageResourceId = imageResourceId;
	}
	
	public int getItemId() {
		return mItemId;
	}
	
	public String getItemText() {
		return mItemText;
	}
	
	public int getImageResourceId() {
		return mImageResourceId;
	}
	
	private int mItemId;
	private String mItemText;
	private int mImageResourceId;
}
