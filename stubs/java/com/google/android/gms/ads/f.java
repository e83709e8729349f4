// Stand-in for Google Mobile Ads' ad size (obfuscated name "f").
package com.google.android.gms.ads;

import android.content.Context;

public class f {

	public final int width;

	private f(int width) {
		this.width = width;
	}

	/** An adaptive banner size for the given width in dp. */
	public static f a(Context context, int width) {
		return new f(width);
	}
}
