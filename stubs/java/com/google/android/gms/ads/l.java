// Stand-in for Google Mobile Ads' interstitial ad (obfuscated name "l"). No ad is ever filled: a
// load reports failure on the main thread, to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class l {

	/** Every interstitial whose load was asked for, in order, so that a test can read what was given. */
	public static final List<l> loads = new ArrayList<>();

	public String adUnitId;
	public e request;
	private c listener;

	public l(Context context) {
	}

	public void f(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void c(e request) {
		this.request = request;
		loads.add(this);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.I(new m());
		});
	}

	public void d(c listener) {
		this.listener = listener;
	}

	/** Whether an ad is loaded: never here. */
	public boolean b() {
		return false;
	}

	/** Shows the ad; there is none. */
	public void i() {
	}
}
