// Stand-in for Google Mobile Ads' ad request (obfuscated name "e"); no ad service is reached.
package com.google.android.gms.ads;

import android.os.Bundle;

public class e {

	/** The extras given to the builder for the mediation adapter, e.g. "npa"; empty when none. */
	public final Bundle extras;

	e(Bundle extras) {
		this.extras = extras;
	}

	/** The request builder. */
	public static class a {
		private final Bundle extras = new Bundle();

		public a b(Class<?> adapter, Bundle networkExtras) {
			// The adapter class is ignored, while the SDK keeps extras per adapter.
			extras.putAll(networkExtras);
			return this;
		}

		public e d() {
			return new e(extras);
		}
	}
}
