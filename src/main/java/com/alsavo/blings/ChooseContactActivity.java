/*
 * Has no layout of its own: on first creation it opens the system contact picker. When the pick
 * returns, it writes its own launch Uri into that contact's CUSTOM_RINGTONE and finishes with
 * RESULT_OK. Any other outcome finishes it with RESULT_CANCELED.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

/**
 * Started with ACTION_EDIT and a stored ringtone's Uri as data: lets the user pick a contact and
 * makes that Uri the contact's ringtone.
 */
public class ChooseContactActivity extends Activity {

	private static final int PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, because a recreated instance is already waiting for the picker's
		// result and would otherwise open a second picker.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
			ContentValues values = new ContentValues();
			// The contact row gets the launching intent's data as a string, so the caller must set
			// that data, e.g. EXTERNAL_CONTENT_URI with /1 appended for the first stored ringtone.
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
			getContentResolver().update(data.getData(), values, null, null);
			Toast.makeText(this, getString(R.string.setascontact), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
