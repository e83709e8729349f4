// Stand-in for Google Mobile Ads' load error (obfuscated name "m"): no ad is ever filled here.
package com.google.android.gms.ads;

public class m {
}
