/*
 * Serializable project record with id, number, name and customer number and name, defaulting to 0
 * and empty strings.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class Project implements Serializable {
    public int mProjectId = 0;
    public String mNr = "";
    public String mName = "";
    public String mCustomerNr = "";
    public String mCustomerName = "";

    public Project() {
    }
}
