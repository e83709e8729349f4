/*
 * Constructing it calls init, which does nothing; the class holds no state.
 */
package com.alsavo.blings;

public class PlaceholderHelper {

	public PlaceholderHelper() {
		init();
	}
	private void init() {
	}

}
