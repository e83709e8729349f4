// Stand-in for Google Mobile Ads' initialization listener (obfuscated name "a0.c").
package com.google.android.gms.ads.a0;

public interface c {
	void a(b status);
}
