/*
 * Plain data holder with name, URL and type strings, empty by default.
 */
package se.peldalor.android.objects;

public class XeVideo {
    public String mName = "";
    public String mUrl = "";
    public String mType = "";

    public XeVideo() {

    }
}
