/*
 * Plain data holder for a named task with a time and a description, all strings.
 */
package se.peldalor.android.objects;

public class ShiftTask {

    public String mName = "";
    public String mTime = "";
    public String mDescription = "";
}
