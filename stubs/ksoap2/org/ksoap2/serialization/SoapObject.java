// Stand-in for the part of ksoap2 that this app calls: a SOAP element with a namespace, a name
// and ordered properties. Used for the request (one property per parameter) and for the parsed
// reply (one SoapPrimitive per child element of the response element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a property; properties are written in the order they were added. */
    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    /** Returns the value of the property at index; throws IndexOutOfBoundsException if absent. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    List<PropertyInfo> getProperties() {
        return properties;
    }

    /** For logging: the name followed by the properties, e.g. "Login{type=1; cultureCode=sv-SE}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < properties.size(); i++) {
            if (i > 0) {
                text.append("; ");
            }
            text.append(properties.get(i));
        }
        return text.append('}').toString();
    }
}
