// Stand-in for the Unity Ads SDK's metadata: nothing is sent anywhere.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

	public MetaData(Context context) {
	}

	public void set(String key, Object value) {
	}

	public void commit() {
	}
}
