package com.alsavo.blings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.p;

/**
 * Loading screen. It reads the consent status, starts a single load through loadAd, and ends by
 * launching AndroidDetectInternetConnectionActivity.
 */
public class LoadActivity extends Activity {

	private RelativeLayout loadingLayout;
	public boolean adDisplayed = false;
	private l interstitial;
	private int attemptIndex = 0;
	private boolean active = true;
	private boolean waitingForAd = true;
	private boolean canProceed = true;
	private boolean showing = false;
	private boolean personalized = false;
	private boolean locationUnknown = false;

	private boolean loadStarted = false;
	private boolean proceedNow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_simple);
		requestConsent();
		p.a(this, new com.google.android.gms.ads.a0.c() {
			@Override
			public void a(com.google.android.gms.ads.a0.b initializationStatus) {
			}
		});
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void saveConsent() {
		SharedPreferences sharedPref = getSharedPreferences("consentStatus", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("consentStatus", true);
		editor.apply();
	}

	private void loadNonPersonalizedAd() {
		loadInterstitial("ca-app-pub-0000000000000000/0000000002", false);
	}

	private void loadPersonalizedAd() {
		loadInterstitial("ca-app-pub-0000000000000000/0000000002", true);
	}

	private void requestConsent() {
		ConsentInformation consentInformation = ConsentInformation.e(this);
		String[] publisherIds = { "pub-0000000000000000" };
		// When h() holds, the status chooses the request, and UNKNOWN also sets locationUnknown
		// for the next screen. Otherwise consent is saved as true and the personalized path is
		// taken. A failure leaves the status unknown, as UNKNOWN does.
		consentInformation.m(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void b(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
				if (ConsentInformation.e(getBaseContext()).h()) {
					switch (consentStatus) {
					case UNKNOWN:
						locationUnknown = true;
						loadAd(false);
						break;
					case PERSONALIZED:
						loadAd(true);
						break;
					case NON_PERSONALIZED:
						loadAd(false);
						break;
					default:
						break;
					}
				} else {
					saveConsent();
					loadAd(true);
				}
			}

			@Override
			public void a(String errorDescription) {
				// User's consent status failed to update: nothing is stored, and the list asks.
				locationUnknown = true;
				loadAd(false);
			}
		});
	}

	private void loadAd(boolean personalized) {
		if (proceedNow) {
			launchConnectionCheck();
		} else {
			// loadStarted allows only one load, even if the consent callback arrives again.
			if (loadStarted)
				return;
			loadStarted = true;
			interstitial = new l(this);
			if (personalized) {
				loadPersonalizedAd();
			} else {
				loadNonPersonalizedAd();
			}
		}
	}

	private void loadInterstitial(String unitId, boolean personalized) {
		this.personalized = personalized;

		// Attempt 0 uses the given unit and adds "npa" when not personalized. Attempt 1 creates a
		// new object with the fallback unit and a request without "npa".
		if (attemptIndex == 0) {
			interstitial.f(unitId);
			if (!this.personalized) {
				// request non-personalized ads
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				e.a builder = new e.a();
				builder.b(AdMobAdapter.class, extras);
				interstitial.c(builder.d());
			} else {
				interstitial.c(new e.a().d());
			}
		} else if (attemptIndex == 1) {
			// fallback ad unit
			interstitial = new l(this);
			interstitial.f("ca-app-pub-0000000000000000/0000000003");
			interstitial.c(new e.a().d());
		}
		interstitial.d(new com.google.android.gms.ads.c() {
			@Override
			public void I(m errorCode) {

				
				attemptIndex++;
				if (attemptIndex == 1) {
					loadInterstitial("ca-app-pub-0000000000000000/0000000003", LoadActivity.this.personalized);

				} else {
					
					canProceed = false;
					launchConnectionCheck();
				}
			}

			@Override
			public void V() {

				loadingLayout = findViewById(R.id.relativeLayout2);
				loadingLayout.setVisibility(View.GONE);

				// showing, adDisplayed and canProceed together ensure i() is called at most once.
				// If the activity is stopped or b() is false, it moves on directly.
				if (showing)
					return;
				// adDisplayed limits our presentation to one time
				if (!adDisplayed && canProceed) {
					if (active && interstitial.b()) {

						if (waitingForAd) {
							
							adDisplayed = true;
							canProceed = false;
							showing = true;
							interstitial.i();
							
						}

					} else {

						
						canProceed = false;
						launchConnectionCheck();
					}
				}
			}

			@Override
			public void E() {
				canProceed = false;
				launchConnectionCheck();
			}

			@Override
			public void T() {
				
				// do nothing.
			}

			@Override
			public void W() {
			}

			@Override
			public void l() {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		active = true;
		// What onStop held back goes on unless the ad was shown: a later V callback acts again, and
		// an ad that loaded while the screen was stopped (V hid the loading layout) is passed over.
		if (!adDisplayed) {
			canProceed = true;
			waitingForAd = true;
			if (loadingLayout != null)
				launchConnectionCheck();
		}
	}

	@Override
	protected void onStop() {
		// While stopped, canProceed and waitingForAd are false, so V callbacks show nothing until
		// onStart.
		canProceed = false;
		waitingForAd = false;
		active = false;

		super.onStop();
	}

	protected void launchConnectionCheck() {
		waitingForAd = false;

		Intent i = new Intent(this, AndroidDetectInternetConnectionActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the task, so Back does not return to this
		// screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (locationUnknown)
			i.putExtra("isLocationUnknown", 1);
		this.startActivityForResult(i, 0);

	}
}
