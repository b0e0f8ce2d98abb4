/*
 * Groups a list of attest days with two total strings; Vector methods are synchronized on the
 * instance.
 */
package se.peldalor.android.objects;

import java.util.Vector;

public class AttestEmployeeDays {

    public String mTOTWT = "";
    public String mTOTPT = "";
    public Vector<AttestEmployeeDay> mList = new Vector<AttestEmployeeDay>();

    public AttestEmployeeDays() {

    }

}
