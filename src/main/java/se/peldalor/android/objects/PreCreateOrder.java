/*
 * Holds two flags, add template and add project, both starting false.
 */
package se.peldalor.android.objects;

public class PreCreateOrder {
    public boolean mAddTemplate;
    public boolean mAddProject;

    public PreCreateOrder() {
        mAddTemplate = false;
        mAddProject = false;
    }
}
