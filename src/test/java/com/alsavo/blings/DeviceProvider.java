/*
 * Tests register this provider under the MediaStore or Contacts authority, so the app's
 * content-resolver calls land here. insert and update only record their values for assertions.
 * openFile maps an inserted row's id to a file in the cache directory, which is where bytes
 * written through that Uri end up.
 */
package com.alsavo.blings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's part for MediaStore and Contacts: keeps what is inserted or updated, stores written files. */
public class DeviceProvider extends ContentProvider {

	/**
	 * Insertion order defines ids: the n-th insert returns id n, starting at 1.
	 */
	final List<ContentValues> inserted = new ArrayList<>();
	final Map<Uri, ContentValues> updated = new HashMap<>();

	/**
	 * Id 1 maps to cacheDir/media-1, so a test can read the bytes written through the Uri that the
	 * first insert returned.
	 */
	File file(long id) {
		return new File(getContext().getCacheDir(), "media-" + id);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		inserted.add(values);
		// Taking the size after adding makes ids start at 1, e.g. the first insert into
		// EXTERNAL_CONTENT_URI returns that Uri with /1 appended.
		return ContentUris.withAppendedId(uri, inserted.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A second update of the same Uri replaces the first one's values; one changed row is
		// always reported.
		updated.put(uri, values);
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return "audio/mpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// parseMode turns "w" into create, truncate and write-only flags, so the file is created
		// on the first write.
		return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
