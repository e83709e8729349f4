// Stand-in for the Google consent SDK's consent information. No consent server is asked: the
// status is UNKNOWN and the user's location is unknown, as for a user who may be in the EEA.
// Without a network the update fails.
package com.google.ads.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

	private static final ConsentInformation instance = new ConsentInformation();

	private Context context;

	public static ConsentInformation e(Context context) {
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** Updates the status for the given publishers; the answer comes on the main thread. */
	public void m(String[] publisherIds, ConsentInfoUpdateListener listener) {
		if (offline(context))
			new Handler(Looper.getMainLooper()).post(() -> listener.a("no network"));
		else
			new Handler(Looper.getMainLooper()).post(() -> listener.b(ConsentStatus.UNKNOWN));
	}

	/** Whether the device has no connected network, so that nothing can be loaded. */
	static boolean offline(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network == null || !network.isConnected();
	}

	/** Whether the user is in the EEA or of unknown location. */
	public boolean h() {
		return true;
	}
}
