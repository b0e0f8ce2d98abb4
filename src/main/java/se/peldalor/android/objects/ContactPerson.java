/*
 * Contact person id and name, both kept as strings and empty by default.
 */
package se.peldalor.android.objects;

public class ContactPerson {

    public String mContactPersonId;
    public String mContactPersonName;

    public ContactPerson() {
        mContactPersonId = "";
        mContactPersonName = "";
    }
}
