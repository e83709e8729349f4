// Stand-in for the AppBrain SDK's interstitial builder (obfuscated name "i"). No ad is ever
// available: showing one does nothing and answers false.
package com.appbrain;

import android.content.Context;

public class i {

	public static i f() {
		return new i();
	}

	public i k(b_2 placement) {
		return this;
	}

	public void n(Context context) {
	}

	public void j(Context context) {
	}

	/** Shows an interstitial if one is ready; returns whether one was shown. */
	public boolean i(Context context) {
		return false;
	}
}
