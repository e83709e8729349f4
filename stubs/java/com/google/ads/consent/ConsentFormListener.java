// Stand-in for the Google consent SDK's form listener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	/** The form was closed with the user's choice. */
	public void a(ConsentStatus status, Boolean userPrefersAdFree) {
	}

	/** The form failed. */
	public void b(String errorDescription) {
	}

	/** The form is loaded. */
	public void c() {
	}

	/** The form is shown. */
	public void d() {
	}
}
