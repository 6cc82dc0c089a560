/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2.serialization;

/** A named, typed value of a SoapObject. */
public class PropertyInfo {
	public String name;
	public String namespace;
	public Object value;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
