/*
 * Builds the topic list from string resources when it is created. It passes the chosen topic's
 * text resource id to TopicActivity in the text_id extra.
 */
package com.alsavo.blings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the help topics; a tap opens TopicActivity with that topic's text.
 */
public class HelpActivity extends ListActivity {

	/**
	 * TOPIC_TITLES and TOPIC_TEXTS are parallel: the row at position i opens TOPIC_TEXTS[i], so a
	 * new topic must be appended to both at the same index.
	 */
	private static final int[] TOPIC_TITLES = { R.string.help_title_set, R.string.help_title_contact, R.string.help_title_permissions };
	private static final int[] TOPIC_TEXTS = { R.string.help_text_set, R.string.help_text_contact, R.string.help_text_permissions };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TOPIC_TITLES.length];
		for (int i = 0; i < titles.length; i++)
			titles[i] = getString(TOPIC_TITLES[i]);
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent topic = new Intent(this, TopicActivity.class);
		// The extra holds a string resource id, not the text itself.
		topic.putExtra("text_id", TOPIC_TEXTS[position]);
		startActivity(topic);
	}
}
