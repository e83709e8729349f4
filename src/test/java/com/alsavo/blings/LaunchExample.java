/*
 * Drives the whole app under Robolectric from the launcher intent to a playing ringtone, printing
 * a line per screen. follow turns the intent an activity started into a set-up instance of the
 * named class. printDialog reports and clears the latest dialog, and the ListsTest helpers read
 * and tap list rows. The steps must run in this order because each screen is reached only from the
 * one before it.
 */
package com.alsavo.blings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import example.songs.SongServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: launches the app from its launcher entry as Android would, follows each activity it
 * starts, answers its dialogs and taps the first row of each list, printing what each screen shows.
 * Run with: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	private Activity follow(Activity from) throws Exception {
		// peek leaves the intent queued and get removes it, so the next call only sees activities
		// started after this one.
		Ui.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		System.out.println("== " + next.getComponent().getShortClassName());
		// The player cannot prepare a source it does not know, so the ringtone's url is given a
		// 1000 ms length before QuoteDetail is created.
		if (next.getComponent().getClassName().equals(QuoteDetail.class.getName()))
			// the device's part: it can stream the ringtone
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		@SuppressWarnings("unchecked")
		Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static AlertDialog printDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("   dialog: " + shadowOf(dialog).getTitle() + (TextUtils.isEmpty(shadowOf(dialog).getMessage()) ? "" : " | " + shadowOf(dialog).getMessage())
				+ (dialog.getListView() == null ? "" : " | " + Arrays.toString(shadowOf(dialog).getItems())));
		// Clearing the record makes the next getLatestAlertDialog return only a dialog shown after
		// this point; without it, the check on the list's dialog would match the notice's dialog.
		ShadowAlertDialog.reset();
		return dialog;
	}

	@Test
	public void launch() throws Exception {
		SongServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== " + launcher.getComponent().getShortClassName());
		Activity notice = Robolectric.buildActivity(LegalNotice.class, launcher).setup().get();
		printDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Three started activities lie between the notice and the list screen, and each follow
		// returns the next one.
		Activity list = follow(follow(follow(notice)));
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The list's dialog appears after setup, so its presence is checked first; it is then
		// answered with its second item.
		shadowOf(printDialog()).clickOnItem(1);
		System.out.println("   rows: " + ListsTest.titles(list));

		ListsTest.tap(list, 0);
		Activity ringtones = follow(list);
		System.out.println("   title: " + ringtones.getActionBar().getTitle());
		System.out.println("   rows: " + ListsTest.titles(ringtones));

		ListsTest.tap(ringtones, 0);
		QuoteDetail ringtone = (QuoteDetail) follow(ringtones);
		Ui.await(() -> ringtone.player.isPlaying());
		System.out.println("   title: " + ((TextView) ringtone.findViewById(R.id.quote)).getText() + ", playing");
	}
}
