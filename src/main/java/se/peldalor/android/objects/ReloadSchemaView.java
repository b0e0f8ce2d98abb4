/*
 * Callback for reloading a schema view, with a flag saying whether to show a progress bar.
 */
package se.peldalor.android.objects;

public interface ReloadSchemaView {
    void reloadSchemaView(boolean showProgressBar);
}
