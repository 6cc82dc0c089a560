/*
 * Stand-in for ksoap2-android (org.ksoap2), which Maven Central does not serve: SOAP 1.1 calls
 * over HttpURLConnection with only the members this app calls.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP fault answered by the service. */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
