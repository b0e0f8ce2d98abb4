/*
 * Mutable holder for one double value, starting at zero.
 */
package se.peldalor.android.objects;

public class ValueResult {
    public double mDecimalValue = 0;

    public ValueResult() {

    }
}
