// Stand-in for the AppBrain SDK's initializer (obfuscated name "f"): no ad service is reached.
package com.appbrain;

import android.content.Context;

public class f {
	public static void a(Context context) {
	}
}
