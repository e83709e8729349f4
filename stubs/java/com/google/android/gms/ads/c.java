// Stand-in for Google Mobile Ads' ad listener (obfuscated name "c"): every callback is empty.
package com.google.android.gms.ads;

public abstract class c {
	public void E() {
	}

	public void I(m error) {
	}

	public void T() {
	}

	public void V() {
	}

	public void W() {
	}

	public void l() {
	}
}
