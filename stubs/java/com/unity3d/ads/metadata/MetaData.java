// Stand-in for the Unity Ads SDK's metadata: nothing is sent anywhere. What is committed is kept
// where a test can read what the network would be told.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

	/** Every value committed so far, by key; a later commit overwrites. */
	public static final Map<String, Object> committed = new HashMap<>();

	private final Map<String, Object> values = new HashMap<>();

	public MetaData(Context context) {
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public void commit() {
		committed.putAll(values);
	}
}
