/*
 * Declares an empty class with no fields, methods or behavior.
 */
package se.peldalor.android.Views;

public class ProgressDialog {
}
