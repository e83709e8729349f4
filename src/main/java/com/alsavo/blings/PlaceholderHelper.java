package com.alsavo.blings;

import java.util.ArrayList;

public class PlaceholderHelper {

	/**
	 * Keeps no fields, so construction leaves no state behind.
	 */
	public PlaceholderHelper() {
		new ArrayList<>();
		init();
	}
	private void init() {
	}

}
