/*
 * Keeps three policy texts in fixed fields, each starting as an empty string.
 */
package se.peldalor.android.objects;

/**
 * Contains policies regarding password.
 */
public class PWDPolicies {
    public String mPolicy1;
    public String mPolicy2;
    public String mPolicy3;

    public PWDPolicies() {
        mPolicy1 = "";
        mPolicy2 = "";
        mPolicy3 = "";
    }
}
