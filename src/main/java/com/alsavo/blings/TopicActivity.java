/*
 * Shows an HTML string resource, chosen by the text_id extra, in a TextView with tappable links.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TopicActivity extends Activity {
	int textId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		
		this.textId = getIntent().getIntExtra("text_id", 0);
		// A missing extra reads as 0, and any id of 0 or less falls back to no_help_available.
		if (textId <= 0) {
			textId = R.string.no_help_available;
		}
		TextView txt = findViewById(R.id.topic_text);
		txt.setMovementMethod(LinkMovementMethod.getInstance());
		txt.setText(Html.fromHtml(getString(textId)));
	}

}
