/*
 * Puts a one-time notice, remembered in the localPreferences file under isFirstRun, in front of
 * LoadActivity.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * On the first run, shows a dialog that cannot be cancelled; its button is the only way on, through
 * proceedToLoad. Later runs go on through proceedToLoad at once.
 */
public class LegalNotice extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A missing key reads as true, so a fresh install shows the notice.
		if (!getSharedPreferences("localPreferences", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
			proceedToLoad();
			// Returning here stops the dialog from being built after proceedToLoad has called
			// finish.
			return;
		}

		final SpannableString s = new SpannableString(this.getString(R.string.cookie_message));
		// Linkify.ALL turns web addresses, emails and phone numbers in the message into links. The
		// movement method set after show makes them tappable.
		Linkify.addLinks(s, Linkify.ALL);

		AlertDialog dialog = new AlertDialog.Builder(LegalNotice.this)
						.setTitle(this.getString(R.string.cookie_title))
						.setMessage(s)
						.setCancelable(false)
						.setPositiveButton(R.string.cookie_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								proceedToLoad();
							}
						})
						.create();
		// The message TextView is looked up after show, since the dialog's views exist only once
		// it is shown.
		dialog.show();
		((TextView)dialog.findViewById(android.R.id.message)).setTextSize(12);
		((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected void proceedToLoad() {
		SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("isFirstRun", false);
		// Clearing isFirstRun here means later runs skip the notice.
		edit.apply();

		Intent i = new Intent(this, LoadActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, 0);

		// finish follows at once, so this activity receives no result for request code 0.
		finish();
	}

}
