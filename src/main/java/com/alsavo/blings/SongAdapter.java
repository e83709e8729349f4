/*
 * Adapts a list of string maps, one per song, to list_row views, reusing recycled rows. Each
 * showing tags the image with its thumbnail URL and sets a placeholder at once. A pool thread then
 * fills the FileCache file from the network only if it is absent, decodes it and posts the bitmap
 * back to the UI thread. The UI thread shows it only if the row still carries that URL.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a song list: the title is shown; artist and duration carry the URLs that a tap reads.
 * The thumbnail is downloaded off the UI thread into the file FileCache names, and shown from there.
 */
public class SongAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;
	private final FileCache fileCache;

	public SongAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		this.fileCache = new FileCache(activity);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the data list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts and image until they are overwritten below, so every
		// field is set on each call.
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
		HashMap<String, String> song = data.get(position);
		((TextView) row.findViewById(R.id.title)).setText(song.get("title"));
		((TextView) row.findViewById(R.id.artist)).setText(song.get("artist"));
		((TextView) row.findViewById(R.id.duration)).setText(song.get("duration"));
		showThumbnail(row.findViewById(R.id.list_image), song.get("thumb_url"));
		return row;
	}

	private void showThumbnail(final ImageView image, final String url) {
		// The tag is set before any work starts, so a later showing of this reused view replaces
		// it and the result check can recognise a stale download.
		image.setTag(url);
		// Reset to the placeholder at once, so a reused row never shows the previous song's
		// picture while its own loads; with a null or empty URL it stays that way.
		image.setImageResource(R.drawable.thumb_placeholder);
		if (url == null || url.isEmpty())
			return;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					File file = fileCache.getCacheFile(url);
					// A file already present is taken as complete, since a failed download deletes
					// its file below.
					if (!file.exists()) {
						try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
							byte[] buffer = new byte[4096];
							int count;
							while ((count = in.read(buffer)) != -1)
								out.write(buffer, 0, count);
						} catch (IOException e) {
							// a cut-off download leaves no file, so that the next showing fetches it again
							file.delete();
							throw e;
						}
					}
					// decodeFile returns null for a file that is not a readable image, and then
					// the placeholder stays.
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// the row may have been reused for another song meanwhile
							if (bitmap != null && url.equals(image.getTag()))
								image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any network, file or decoding failure is only logged, and the row keeps the
					// placeholder.
					e.printStackTrace();
				}
			}
		});
	}
}
