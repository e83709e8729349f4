/*
 * Drives QuoteDetail through preview playback and the two saving paths. DeviceProvider plays the
 * device side for MediaStore and Contacts, and shadows stand for the player, app ops, network and
 * permissions. Setup makes each test start as on a fresh install: the audio is playable, writing
 * settings is not yet allowed, and the interstitial is already loading. The app's gates are
 * flipped with writeSettings, granted permissions and the active network, and pick chooses from
 * the accept menu.
 */
package com.alsavo.blings;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import example.songs.SongServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Preview, saving as a ringtone, and saving as a contact's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailTest {

	/**
	 * Served by the song server; the same URL is registered with the player in setup.
	 */
	static final String AUDIO = ListsTest.FEEDS + "audio/church_bell.mp3";
	private final Context app = RuntimeEnvironment.getApplication();
	private DeviceProvider media;

	@Before
	public void deviceAndServer() throws Exception {
		SongServer.start();
		// MediaInfo gives a 1000 ms length and no preparation delay; without it the player could
		// not prepare this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		writeSettings(AppOpsManager.MODE_DEFAULT); // as installed: not allowed yet
		// Registered under the MediaStore authority, so inserts and file writes for Audio.Media
		// land in media.
		media = Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		// the list starts the ads before any ringtone can be opened
		new InterstitialLoader(app).loadInterstitial(true);
	}

	private QuoteDetail open() {
		return open(AUDIO);
	}

	private QuoteDetail open(String url) {
		Intent start = new Intent(app, QuoteDetail.class).putExtra("url", url).putExtra("title", "Church Bell");
		QuoteDetail quote = Robolectric.buildActivity(QuoteDetail.class, start).setup().get();
		// Idling runs work posted during setup, such as starting playback, before the test reads
		// the screen.
		shadowOf(getMainLooper()).idle();
		return quote;
	}

	/** Whether the user has let the app write settings, on the write-settings screen. */
	private void writeSettings(int mode) {
		// MODE_DEFAULT leaves the write-settings op not granted, and MODE_ALLOWED grants it, for
		// this app's uid and package.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	/**
	 * The accept button opens a menu dialog: item 0 sets the ringtone and item 1 a contact's
	 * ringtone, and item 2 also passes the write-settings gate.
	 */
	private static void pick(QuoteDetail quote, int item) {
		quote.findViewById(R.id.accept).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void previewPlaysAtOnceAndTheButtonStopsAndPlaysAgain() {
		QuoteDetail quote = open();
		Button play = quote.findViewById(R.id.play_btn);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Playback starts without a tap, and the button shows the stop image while playing.
		assertTrue(quote.player.isPlaying());
		assertEquals(R.drawable.stop, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(quote.player.isPlaying());
		// Stopping rewinds to 0 rather than pausing.
		assertEquals(0, quote.player.getCurrentPosition());
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		assertTrue(quote.player.isPlaying());

		// a pause frees the player; back on the screen, a tap prepares it again and it plays
		getInstrumentation().callActivityOnPause(quote);
		getInstrumentation().callActivityOnResume(quote);
		play.performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(quote.player.isPlaying());
		assertEquals(R.drawable.stop, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void setAsRingtonePassesTheWriteSettingsScreenThenStoresTheFileAndMakesItTheDefault() throws Exception {
		QuoteDetail quote = open();
		pick(quote, 0);
		// Writing settings is not yet allowed, so the app sends the user to the system screen with
		// request code 200 instead of saving.
		IntentForResult settings = shadowOf(quote).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
		assertEquals(200, settings.requestCode);

		writeSettings(AppOpsManager.MODE_ALLOWED); // the user allows it there
		// Saving proceeds even on RESULT_CANCELED, so it is the permission granted just above, not
		// the result code, that lets it through.
		shadowOf(quote).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Ui.await(() -> "Church Bell is now your ringtone".equals(ShadowToast.getTextOfLatestToast()));

		// The first insert is the stored ringtone row, marked as a ringtone and placed under the
		// ringtones relative path.
		ContentValues row = media.inserted.get(0);
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals("Ringtones/Blings", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// The bytes written through the returned Uri, id 1, match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/songs.example/android_blingtones/audio/church_bell.mp3")),
				Files.readAllBytes(media.file(1).toPath()));
		Uri stored = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
		// The default ringtone now points at that row; only the paths are compared.
		assertEquals(stored.getPath(), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getPath());
	}

	@Test
	public void openedOfflineTheScreenSavesOnceBackOnline() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Opened offline, then the network comes back before saving.
		shadowOf(network).setActiveNetworkInfo(null);
		writeSettings(AppOpsManager.MODE_ALLOWED);
		QuoteDetail quote = open();
		shadowOf(network).setActiveNetworkInfo(online);
		pick(quote, 0);
		Ui.await(() -> "Church Bell is now your ringtone".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRingtoneThatCannotBeHadSaysSoAndStoresNothing() throws Exception {
		String missing = ListsTest.FEEDS + "audio/missing.mp3";
		// Preparing this source throws, so opening shows unable_to_get_file at once.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
		writeSettings(AppOpsManager.MODE_ALLOWED);
		QuoteDetail quote = open(missing);
		assertEquals(app.getString(R.string.unable_to_get_file), ShadowToast.getTextOfLatestToast());
		pick(quote, 0);
		// Saving a file that cannot be fetched reports check_connection and inserts nothing.
		Ui.await(() -> app.getString(R.string.check_connection).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(media.inserted.isEmpty());
	}

	@Test
	public void setAsContactStoresTheFileAndTheChosenContactGetsIt() throws Exception {
		writeSettings(AppOpsManager.MODE_ALLOWED);
		// Contacts permissions are granted up front, so no explanation dialog comes before the
		// chooser.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
		// A second DeviceProvider under the Contacts authority records the contact update.
		DeviceProvider contacts = Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		QuoteDetail quote = open();
		pick(quote, 1);
		Ui.await(() -> shadowOf(quote).peekNextStartedActivityForResult() != null);
		IntentForResult chooser = shadowOf(quote).getNextStartedActivityForResult();
		// The audio is stored first, then the chooser starts with request code 2 and the stored
		// row's Uri, id 1, as data.
		assertEquals(2, chooser.requestCode);
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), chooser.intent.getData());

		// ChooseContactActivity is built from that same intent, as the system would build it.
		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, chooser.intent).setup().get();
		IntentForResult picker = shadowOf(choose).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
		// The picker answers with contact 7.
		shadowOf(choose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// The update on the contact's Uri carries the stored audio Uri as CUSTOM_RINGTONE.
		assertEquals(chooser.intent.getData().toString(), contacts.updated.get(contact).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());

		shadowOf(quote).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		// An OK result leaves QuoteDetail open.
		assertFalse(quote.isFinishing());
	}

	@Test
	public void refusedGatesAskAgainAndOfflineSavesOnlyToast() {
		QuoteDetail quote = open();
		// Item 2 also goes through the write-settings gate while writing is not allowed.
		pick(quote, 2);
		IntentForResult settings = shadowOf(quote).getNextStartedActivityForResult();
		shadowOf(quote).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// Cancelled with the op still not allowed, an explanation dialog appears, and its positive
		// button reopens the settings screen with code 200.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please allow Blings the access it asks for, then try again.", shadowOf(again).getMessage().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(200, shadowOf(quote).getNextStartedActivityForResult().requestCode);

		// contacts refused: the request is explained, made, and asked again after a refusal
		writeSettings(AppOpsManager.MODE_ALLOWED);
		// With write settings allowed, item 1 reaches the contacts gate: an explanation dialog
		// comes first, and its positive button requests both permissions with code 124.
		pick(quote, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(124, shadowOf(quote).getLastRequestedPermission().requestCode);
		// Both are denied, so the same explanation dialog is shown again.
		quote.onRequestPermissionsResult(124, new String[] { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals("Please allow Blings the access it asks for, then try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Offline with write settings allowed, item 0 only shows check_connection and stores
		// nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(quote, 0);
		assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(media.inserted.isEmpty());
	}
}
