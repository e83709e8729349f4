package com.alsavo.blings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

public class InterstitialLoader {

	public boolean adLoaded;

	private static l interstitialAd;

	private static int failCount = 0;

	private boolean personalized = false;

	private Context context;

	public InterstitialLoader(Context context) {
		this.context = context;
	}

	public void loadInterstitial(boolean personalized) {
		// The flag is kept in this.personalized so reloads started from the callbacks send the
		// same kind of request.
		if (personalized)
			this.personalized = true;
		else
			this.personalized = false;

		interstitialAd = new l(context);
		
		// Stays false only when failCount is above 2. Then no request is made, though the listener
		// is still set.
		boolean handled = false;
			
		// each failed attempt moves on to the next ad unit
		switch (failCount) {
		case 0:
			interstitialAd.f("ca-app-pub-0000000000000000/0000000004");
			handled = true;
			break;

		case 1:
			interstitialAd.f("ca-app-pub-0000000000000000/0000000005");
			handled = true;

			break;

		case 2:
			interstitialAd.f("ca-app-pub-0000000000000000/0000000006");
			handled = true;
			break;

		default:
			Log.d("JT", "Something went wrong, reached an end of code at switch admobFailedTimes = " + failCount);
			break;
		}
			

		e adRequest = new e.a().d();
		

		if (this.personalized) {
			if (handled)
				interstitialAd.c(adRequest);
		} else {

			if (handled) {
				// request non-personalized ads
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				e.a builder = new e.a();
				builder.b(AdMobAdapter.class, extras);
				interstitialAd.c(builder.d());

			}

		}


		interstitialAd.d(new com.google.android.gms.ads.c() {
			@Override
			public void I(m errorCode) {
				// Trace: the first failure makes the count 1 and loads the second unit, and the
				// second makes it 2 and loads the third. The third makes it 3, logs and resets.
				failCount++;
				if (failCount == 1) {
					interstitialAd = null;
					loadInterstitial(InterstitialLoader.this.personalized);
				} else if (failCount == 2) {
					interstitialAd = null;
					loadInterstitial(InterstitialLoader.this.personalized);
				} else if (failCount >= 3) {
					Log.d("JT", "NO GOOGLE TRANSITION AD AVAILABLE failed times = " + failCount);
					// the next load starts again with the first unit
					failCount = 0;
				}
			}

			@Override
			public void V() {
				failCount = 0;
				adLoaded = true;
			}

			@Override
			public void E() {
				loadInterstitial(InterstitialLoader.this.personalized);
			}

			@Override
			public void T() {

			}

			@Override
			public void W() {
				adLoaded = false;
			}

			@Override
			public void l() {
			}
		});

	}

	public l getInterstitialAd() {

		return interstitialAd;
	}

}
