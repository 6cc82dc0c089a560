/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2;

/** A SOAP envelope: the object sent and the body read back. */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The answer: a SoapObject, or a SoapFault. */
	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public String xsd = "http://www.w3.org/2001/XMLSchema";
	public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
