// Stand-in for the part of ksoap2 that this app calls: one named value of a SOAP request
// (or of a parsed reply).
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
