/*
 * Drives the app's start sequence under Robolectric. LegalNotice either shows a notice that can't
 * be cancelled or moves on at once, and its button leads to LoadActivity. LoadActivity asks for a
 * consent status and interstitial loads, then hands over to
 * AndroidDetectInternetConnectionActivity, which opens CustomizedListView or offers a retry. Each
 * test builds its activity fresh and reads what it started from the shadow's queue of started
 * intents. Work the app posts to the main looper runs only when a test idles it, which is why
 * clicks are followed by idle() and loading uses Ui.await.
 */
package com.alsavo.blings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.c;
import com.google.android.gms.ads.l;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch notice, loading, and the connection check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric gives each test a fresh application, so the preferences one test writes are not
	 * seen by another.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchShowsTheNoticeWhoseButtonGoesOnToLoading() {
		// No "isFirstRun" is stored yet, so setup(), which runs create, start and resume, meets a
		// first launch and leaves the notice showing.
		LegalNotice notice = Robolectric.buildActivity(LegalNotice.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A dialog that can't be cancelled can't be skipped with Back or an outside tap, so its
		// button is the way on.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(app.getString(R.string.cookie_title), shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effects may be posted to the main looper, and idling runs them before the
		// preference and the started activity are read.
		shadowOf(getMainLooper()).idle();
		// The read defaults to true, so false proves the click stored the flag.
		assertFalse(app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
		assertEquals(LoadActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void laterLaunchGoesStraightToLoading() {
		// commit() writes synchronously, so the flag is stored before LegalNotice reads it during
		// setup().
		app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
		LegalNotice notice = Robolectric.buildActivity(LegalNotice.class).setup().get();
		// Null means no dialog was built in this test at all, not just that one was hidden.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(LoadActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadingTriesPrimaryAndFallbackAdThenChecksTheConnectionWithLocationUnknown() throws Exception {
		// The static list outlives a test, so earlier loads are dropped before they are counted.
		l.loads.clear();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Loading goes on through posted callbacks, so the test polls. peek leaves the intent
		// queued for the next line to take.
		Ui.await(() -> shadowOf(load).peekNextStartedActivity() != null);
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(AndroidDetectInternetConnectionActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so 1 proves the extra was set. It matches
		// ConsentInformation.h(), which returns true.
		assertEquals(1, next.getIntExtra("isLocationUnknown", 0));
		// l answers every load with I(error), so the first load fails and a second one follows
		// with the ad unit id checked below.
		assertEquals(2, l.loads.size());
		// With the status UNKNOWN from ConsentInformation.m, the first request carries npa "1".
		assertEquals("1", l.loads.get(0).request.extras.getString("npa"));
		assertEquals("ca-app-pub-0000000000000000/0000000003", l.loads.get(1).adUnitId);
	}

	@Test
	public void loadingWhoseConsentStatusCannotBeHadStoresNoConsentAndLeavesTheStatusUnknown() throws Exception {
		// No active network makes ConsentInformation.m answer a("no network") instead of a status.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		l.loads.clear();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Ui.await(() -> shadowOf(load).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(load).getNextStartedActivity().getIntExtra("isLocationUnknown", 0));
		// The test checks for the key itself, so even a stored UNKNOWN would fail it.
		assertFalse(app.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).contains("consentStatus"));
		assertEquals("1", l.loads.get(0).request.extras.getString("npa"));
	}

	/** Answers an ad load as the network does once it fills the ad; the stand-in never fills one. */
	private static void adLoaded(l load) throws Exception {
		// The listener is private, and l itself only ever reports failure, so reflection reaches
		// the listener the app set and calls V on it.
		Field listener = l.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((c) listener.get(load)).V();
	}

	@Test
	public void loadingLeftBeforeTheAdLoadedGoesOnOnceBackWhetherTheAdLoadsMeanwhileOrAfter() throws Exception {
		// With false the ad loads after the return to the screen; with true it loads while the
		// screen is stopped.
		for (boolean meanwhile : new boolean[] { false, true }) {
			shadowOf(getMainLooper()).idle(); // what the previous screen asked for ends
			// Clears the intents the previous round started, so the check below sees only this
			// round's.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			l.loads.clear();
			// The test steps the lifecycle itself so that it can leave the screen right after the
			// ad is asked for.
			ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class).create().start().resume();
			shadowOf(getMainLooper()).runOneTask(); // the consent status arrives and the ad is asked for
			load.pause().stop();
			if (meanwhile)
				adLoaded(l.loads.get(0));
			load.restart().resume();
			if (!meanwhile)
				adLoaded(l.loads.get(0));
			// One load proves that neither the stop nor the return led to another request.
			assertEquals(1, l.loads.size());
			assertEquals(AndroidDetectInternetConnectionActivity.class.getName(), shadowOf(load.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void onlineCheckOpensTheListPassingTheLocationFlag() {
		// The extra is set directly, as LoadActivity would set it, so this test needs no loading.
		Intent start = new Intent(app, AndroidDetectInternetConnectionActivity.class).putExtra("isLocationUnknown", 1);
		AndroidDetectInternetConnectionActivity check = Robolectric.buildActivity(AndroidDetectInternetConnectionActivity.class, start).setup().get();
		// Robolectric's default active network is connected, so the check goes straight on.
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(CustomizedListView.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("isLocationUnknown", 0));
	}

	@Test
	public void offlineCheckOffersRetryWhichChecksAgain() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AndroidDetectInternetConnectionActivity check = Robolectric.buildActivity(AndroidDetectInternetConnectionActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.weak_connection_detected), shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(check.isFinishing());
		// Retry finishes this screen and starts the same activity again, so the check runs anew.
		assertEquals(AndroidDetectInternetConnectionActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}
}
