/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element with child properties: a request, or an answer's element that holds elements. */
public class SoapObject {
	protected final String namespace;
	protected final String name;
	protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(value);
		return addProperty(info);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property with that name, or null. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties) {
			if (info.name.equals(name)) {
				return info.value;
			}
		}
		return null;
	}

	List<PropertyInfo> getProperties() {
		return properties;
	}
}
