// Stand-in for Google Mobile Ads' initialization status (obfuscated name "a0.b").
package com.google.android.gms.ads.a0;

public class b {
}
