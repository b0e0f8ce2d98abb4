/*
 * Plain holder for a text block's id and text, which start at -1 and empty.
 */
package se.peldalor.android.objects;

public class TextBlock {
	public TextBlock() {
		mTextBlockId=-1;mTextBlockText="";
	}
	
	public int mTextBlockId;
	public String mTextBlockText;
}
