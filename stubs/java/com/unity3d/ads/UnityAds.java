// Stand-in for the Unity Ads SDK: no ad is ever ready. initialize keeps the application context
// where ClientProperties hands it out, as the SDK does.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import com.unity3d.services.core.properties.ClientProperties;

public class UnityAds {

	public enum UnityAdsError {
	}

	public enum FinishState {
	}

	public static void initialize(Context context, String gameId, boolean testMode) {
		ClientProperties.setApplicationContext(context.getApplicationContext());
	}

	/**
	 * The listener is dropped, so no Unity Ads callback ever comes.
	 */
	public static void addListener(IUnityAdsListener listener) {
	}

	public static boolean isReady(String placementId) {
		return false;
	}

	public static void show(Activity activity, String placementId) {
	}
}
