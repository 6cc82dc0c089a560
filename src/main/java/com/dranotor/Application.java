package com.dranotor;

/**
 * Application definitions.
 * 
 */
public class Application {

	/** Application name to customize. **/
	public static final String NAME = "Vitrasa";

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private Application() {
	}

}
