/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/** Reads and writes values of one XML schema type. */
public interface Marshal {
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
