// Stand-in for the Google consent SDK's consent status.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN, PERSONALIZED, NON_PERSONALIZED
}
