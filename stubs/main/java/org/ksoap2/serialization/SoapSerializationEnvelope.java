/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Writes a SoapObject request, values typed by their registered Marshal, and reads the answer. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private final Map<Class<?>, String> typeNames = new HashMap<Class<?>, String>();
	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The namespace argument is ignored here, unlike ksoap2, which writes the mapped xsi:type in
	 * that namespace; in this stub a mapped type is always written under the xsd prefix d.
	 */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		typeNames.put(clazz, name);
		marshals.put(clazz, marshal);
	}

	public void write(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		writer.startDocument("UTF-8", null);
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writer.setPrefix("n0", request.getNamespace());
		writer.startTag(request.getNamespace(), request.getName());
		for (PropertyInfo info : request.getProperties()) {
			writer.startTag(info.namespace, info.name);
			Marshal marshal = info.value == null ? null : marshals.get(info.value.getClass());
			if (marshal != null) {
				writer.attribute(xsi, "type", "d:" + typeNames.get(info.value.getClass()));
				marshal.writeInstance(writer, info.value);
			} else if (info.value != null) {
				writer.attribute(xsi, "type", info.value instanceof Integer ? "d:int" : "d:string");
				writer.text(info.value.toString());
			}
			writer.endTag(info.namespace, info.name);
		}
		writer.endTag(request.getNamespace(), request.getName());
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/** Reads the first element of the Body into bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("No SOAP body");
			}
		}
		parser.nextTag();
		Object body = readElement(parser);
		if ("Fault".equals(parser.getName()) && body instanceof SoapObject) {
			SoapFault fault = new SoapFault();
			Object code = ((SoapObject) body).getProperty("faultcode");
			Object text = ((SoapObject) body).getProperty("faultstring");
			fault.faultcode = code == null ? null : code.toString();
			fault.faultstring = text == null ? null : text.toString();
			body = fault;
		}
		bodyIn = body;
	}

	/**
	 * Unlike ksoap2, this stub uses no registered Marshal when reading: an element with child
	 * elements becomes a SoapObject, and any other element becomes a SoapPrimitive of its text.
	 */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				object.addProperty(child, readElement(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
	}
}
