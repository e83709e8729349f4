/*
 * Exercises the two list screens against the song server started before each test: the category
 * list from the default feed, and the ringtone list for one category's feed. titles and tap are
 * shared with other tests. titles first confirms that every row is laid out. tap clicks a row and
 * runs the main looper, so the started intent can be read back with getNextStartedActivity.
 */
package com.alsavo.blings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import example.songs.SongServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The category list and the ringtone list, fed by the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	static final String FEEDS = "https://songs.example/android_blingtones/";

	@Before
	public void startSongServer() throws Exception {
		SongServer.start();
	}

	/** Waits for the list to show its rows, then returns their titles. */
	static String titles(Activity activity) throws InterruptedException {
		ListView list = activity.findViewById(R.id.list);
		// Rows come from a background fetch, so the list is ready only once the adapter exists and
		// every row is a child. getChildCount counts laid-out rows only, so this assumes that all
		// rows fit on screen.
		Ui.await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		StringBuilder titles = new StringBuilder();
		// Joined with ", " and no leading separator, e.g. "Classic Bells, Retro Beeps".
		for (int i = 0; i < list.getChildCount(); i++)
			titles.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
		return titles.toString();
	}

	static void tap(Activity activity, int row) {
		ListView list = activity.findViewById(R.id.list);
		// The row index serves as both position and id, matching adapters whose ids are positions.
		list.performItemClick(list.getChildAt(row), row, row);
		// Idling runs what the click posted, such as starting an activity or showing a dialog.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void categoryListShowsTheFeedAndATapOpensThatCategory() throws Exception {
		// Built with no intent, so the list loads its default category feed.
		CustomizedListView categories = Robolectric.buildActivity(CustomizedListView.class).setup().get();
		assertEquals("Classic Bells, Retro Beeps", titles(categories));
		// each thumbnail is fetched into the file FileCache names and shown from there
		ImageView thumb = ((ListView) categories.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.list_image);
		// Passes once the row shows a bitmap whose top-left pixel is rgb(212, 175, 55), the served
		// thumbnail's colour, rather than the placeholder.
		Ui.await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(212, 175, 55));
		// The cache file is keyed by the thumbnail URL, so a new FileCache over the same context
		// finds the same file.
		assertTrue(new FileCache(categories).getCacheFile(FEEDS + "thumbs/bells.png").length() > 0);

		// Row 1 is Retro Beeps, so the extras carry its feed URL and title.
		tap(categories, 1);
		Intent next = shadowOf(categories).getNextStartedActivity();
		assertEquals(FunnyRingtones.class.getName(), next.getComponent().getClassName());
		assertEquals(FEEDS + "beeps.xml", next.getStringExtra("url"));
		assertEquals("Retro Beeps", next.getStringExtra("title"));
	}

	@Test
	public void offlineTapOnACategoryShowsAMessage() throws Exception {
		CustomizedListView categories = Robolectric.buildActivity(CustomizedListView.class).setup().get();
		// Rows are waited for first so that the tap below hits a real row, and only then is the
		// network cut.
		titles(categories);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		tap(categories, 0);
		// Offline, the tap starts nothing and explains why in a dialog.
		assertEquals(null, shadowOf(categories).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.check_connection), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void ringtoneListShowsTheCategoryFeedAndATapOpensThatRingtone() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FunnyRingtones.class)
				.putExtra("url", FEEDS + "bells.xml").putExtra("title", "Classic Bells");
		FunnyRingtones ringtones = Robolectric.buildActivity(FunnyRingtones.class, start).setup().get();
		assertEquals("Church Bell, Bike Bell", titles(ringtones));
		// the banner stand-in never fills: the flipper shows the page for a failed banner
		assertEquals(2, ((ViewFlipper) ringtones.findViewById(R.id.ViewFlipper01)).getDisplayedChild());

		// Row 1 is Bike Bell, whose audio URL and title are handed to QuoteDetail.
		tap(ringtones, 1);
		Intent next = shadowOf(ringtones).getNextStartedActivity();
		assertEquals(QuoteDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(FEEDS + "audio/bike_bell.mp3", next.getStringExtra("url"));
		assertEquals("Bike Bell", next.getStringExtra("title"));
	}
}
