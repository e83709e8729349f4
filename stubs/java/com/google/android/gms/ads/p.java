// Stand-in for Google Mobile Ads' initializer (obfuscated name "p"): it reports completion on the
// main thread and starts nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a0.b;
import com.google.android.gms.ads.a0.c;

public class p {
	public static void a(Context context, c listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.a(new b()));
	}
}
