/*
 * Shows the our_apps layout with two buttons. One opens the store's developer page, built from the
 * developer_id string, in whatever app handles the link. The other finishes this screen.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shown when leaving the list: offers the maker's other apps on the store, or leaves.
 */
public class OurApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.our_apps);
		findViewById(R.id.more_apps).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.developer_id)))));
		findViewById(R.id.leave).setOnClickListener(v -> finish());
	}
}
