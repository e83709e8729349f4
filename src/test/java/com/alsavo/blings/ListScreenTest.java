/*
 * Checks the list screen's start-up behaviour under Robolectric. This covers the ad-consent form
 * and how its answer decides personalized or non-personalized loads, the rating prompt by start
 * count, the help screens and the exit offer. Each test builds CustomizedListView through
 * startList and compares the unit-id strings from loadedUnits. freshAds runs before each test so
 * that counts begin at zero.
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
import android.text.method.LinkMovementMethod;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.l;
import com.unity3d.ads.metadata.MetaData;

import example.songs.SongServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Consent and ads, the rating prompt, help, and leaving the list. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshAds() throws Exception {
		SongServer.start();
		// the loader counts failed ad units for the whole process; each test is a fresh process
		Field failCount = InterstitialLoader.class.getDeclaredField("failCount");
		failCount.setAccessible(true);
		// setInt with a null target writes the static field; 0 means no unit has failed yet.
		failCount.setInt(null, 0);
		l.loads.clear();
	}

	private CustomizedListView startList(Intent start) {
		CustomizedListView list = Robolectric.buildActivity(CustomizedListView.class, start).setup().get();
		// Idling the main looper runs work the activity posted during setup, such as showing a
		// dialog, before the test looks.
		shadowOf(getMainLooper()).idle();
		return list;
	}

	private Intent withLocationUnknown() {
		// With this extra set to 1 the list shows the consent form; without it, the tests below
		// see no form and the stored answer is used.
		return new Intent(app, CustomizedListView.class).putExtra("isLocationUnknown", 1);
	}

	private boolean storedConsent() {
		// Defaults to true when nothing is stored, so assertFalse proves that false was written,
		// not merely that no answer exists.
		return app.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).getBoolean("consentStatus", true);
	}

	private static List<String> loadedUnits() {
		List<String> units = new ArrayList<>();
		// One string per entry: its adUnitId, followed by " npa=" and the value when the request
		// extras hold an npa key, e.g. a unit id then " npa=1"; without the key only the id is
		// listed.
		for (l load : l.loads)
			units.add(load.adUnitId + (load.request.extras.containsKey("npa") ? " npa=" + load.request.extras.getString("npa") : ""));
		return units;
	}

	@Test
	public void nonPersonalizedConsentIsStoredAndAdsTryTheirThreeUnitsWithoutPersonalization() {
		startList(withLocationUnknown());
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Personalized ads, Non-personalized ads]", Arrays.toString(shadowOf(form).getItems()));
		// Nothing may load before the user answers.
		assertTrue(l.loads.isEmpty());
		assertEquals(false, MetaData.committed.get("gdpr.consent")); // not asked yet

		// Item 1 is the second choice, Non-personalized ads.
		shadowOf(form).clickOnItem(1);
		shadowOf(getMainLooper()).idle();
		assertFalse(storedConsent());
		// With no unit filling, all three are tried in order, each with npa=1.
		assertEquals(List.of("ca-app-pub-0000000000000000/0000000004 npa=1", "ca-app-pub-0000000000000000/0000000005 npa=1",
				"ca-app-pub-0000000000000000/0000000006 npa=1"), loadedUnits());

		// three failed units don't end ads for the process: a later start asks from the first again
		startList(null);
		// Index 3 because the entries were not cleared: the first three belong to the earlier
		// start, and the fourth is the new start's first try.
		assertEquals("ca-app-pub-0000000000000000/0000000004 npa=1", loadedUnits().get(3));
	}

	@Test
	public void aConsentFormThatCannotLoadStoresNoConsentAndAdsAreNotPersonalized() {
		// With no active network the consent form cannot load.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startList(withLocationUnknown());
		// The failed form stores false rather than leaving the default true.
		assertFalse(storedConsent());
		assertEquals("ca-app-pub-0000000000000000/0000000004 npa=1", loadedUnits().get(0));
	}

	@Test
	public void personalizedConsentIsStoredAndWithoutTheFlagAdsStartAtOnceWithTheStoredConsent() throws Exception {
		startList(withLocationUnknown());
		// Item 0 is Personalized ads.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(getMainLooper()).idle();
		assertTrue(storedConsent());
		// A personalized request carries no npa extra, so only the unit id is listed.
		assertEquals("ca-app-pub-0000000000000000/0000000004", loadedUnits().get(0));

		// Resets the failure count and the recorded entries as if a new test began.
		freshAds();
		// commit writes synchronously, so the next start reads false.
		app.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).edit().putBoolean("consentStatus", false).commit();
		ShadowAlertDialog.reset();
		startList(null);
		// Without the isLocationUnknown extra no consent form is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("ca-app-pub-0000000000000000/0000000004 npa=1", loadedUnits().get(0));
	}

	@Test
	public void ratingPromptShowsOnTheThirdStartOnlyAndYesOpensTheStorePage() {
		startList(null);
		startList(null);
		// The latest dialog was never reset across the first two starts, so null proves that
		// neither of them showed a prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		CustomizedListView third = startList(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please rate Blings", shadowOf(prompt).getTitle().toString());

		// The positive button starts a view intent for the store's details page of the app's
		// package.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent store = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.alsavo.blings", store.getDataString());

		// Clearing first makes the null check cover only the fourth start, which shows no prompt.
		ShadowAlertDialog.reset();
		startList(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void helpListsTopicsAndATopicShowsItsTextWithClickableLinks() {
		CustomizedListView list = startList(null);
		// The help button starts HelpActivity; the intent is taken off the queue and built by hand
		// below.
		list.findViewById(R.id.start_help).performClick();
		Intent help = shadowOf(list).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

		HelpActivity topics = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		shadowOf(getMainLooper()).idle();
		ListView rows = topics.getListView();
		// Row 2 is the third topic, whose title is help_title_permissions.
		assertEquals(app.getString(R.string.help_title_permissions), ((TextView) rows.getChildAt(2)).getText().toString());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent topic = shadowOf(topics).getNextStartedActivity();

		TopicActivity shown = Robolectric.buildActivity(TopicActivity.class, topic).setup().get();
		TextView text = shown.findViewById(R.id.topic_text);
		assertTrue(text.getText().toString().contains("See our privacy policy."));
		// getUrls lists the URL spans in the text, so the link survives as a span, and
		// LinkMovementMethod makes it respond to taps.
		assertEquals("https://songs.example/privacy.html", text.getUrls()[0].getURL());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void topicWithoutATextIdShowsThatNoHelpIsAvailable() {
		// Built with no intent extras, so there is no text_id to show.
		TopicActivity shown = Robolectric.buildActivity(TopicActivity.class).setup().get();
		assertEquals(app.getString(R.string.no_help_available), ((TextView) shown.findViewById(R.id.topic_text)).getText().toString());
	}

	@Test
	public void backOnTheListOpensOurAppsWhichOffersTheMakersStorePageOrLeaves() {
		CustomizedListView list = startList(null);
		// Back finishes the list and starts OurApps in its place.
		list.onBackPressed();
		assertTrue(list.isFinishing());
		Intent ourApps = shadowOf(list).getNextStartedActivity();
		assertEquals(OurApps.class.getName(), ourApps.getComponent().getClassName());

		OurApps offer = Robolectric.buildActivity(OurApps.class, ourApps).setup().get();
		offer.findViewById(R.id.more_apps).performClick();
		// The button's intent carries the developer page address built from developer_id.
		assertEquals("https://play.google.com/store/apps/developer?id=Alsavo", shadowOf(offer).getNextStartedActivity().getDataString());
		offer.findViewById(R.id.leave).performClick();
		assertTrue(offer.isFinishing());
	}
}
