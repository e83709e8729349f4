// Stand-in for the Google consent SDK's status update listener.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
	/** The status is known. */
	void b(ConsentStatus status);

	/** The status could not be updated. */
	void a(String errorDescription);
}
