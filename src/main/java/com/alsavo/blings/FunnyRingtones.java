/*
 * Shows songs read from an XML feed, with a banner ad in a ViewFlipper, for the url and title in
 * the starting intent. onCreate checks connectivity, and only when connected does setupList start
 * LoadSongsTask. That task fills the songs list off the UI thread, then hides the progress view
 * and attaches the adapter. Tapping a row checks connectivity again and opens QuoteDetail with the
 * row's text. The ad listener switches the flipper between children 0 and 2.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.m;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunnyRingtones extends Activity {
	
	private String url;
	private String title;

	private h adView;

	Boolean connected = false;
	SongAdapter adapter;
	ListView listView;
	private boolean personalizedAds;

	// Songs list
	ArrayList<HashMap<String, String>> songs = new ArrayList<>();

	private LottieAnimationView progressView;

	ViewFlipper viewFlipper;
	/**
	 * Static, so all instances share it. The ad listener changes the flipper only while this is
	 * true and the flipper is shown.
	 */
	protected static boolean adsShowing = true;

	private void setupAds() {
		
		viewFlipper = this.findViewById(R.id.ViewFlipper01);
		
	    viewFlipper.setDisplayedChild( 0 );

       

		    adView = new h(this);

			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			
			adView.setAdListener(new com.google.android.gms.ads.c() {
				
				@Override
				public void E() {
					
				}
				
				@Override
				public void I(m errorCode) {
					
				   // On this callback child 2 replaces the ad area, and the flipper is looked up
				   // again by id before switching.
				   if ( FunnyRingtones.adsShowing && viewFlipper.isShown())
				   {
					 viewFlipper = findViewById(R.id.ViewFlipper01);
					 viewFlipper.setDisplayedChild( 2 );
					 
				   }
				}

				@Override
				public void T() {
				
				}

				@Override
				public void V() {

					
				   // This callback returns the flipper to child 0, the child setupAds starts with.
				   if ( FunnyRingtones.adsShowing && viewFlipper.isShown())
					{
						viewFlipper = findViewById(R.id.ViewFlipper01);
					 	viewFlipper.setDisplayedChild(0);
					 	
					 	
					}
				}

				@Override
				public void W() {
					
				}
			
				
			});

		LinearLayout layout = findViewById(R.id.mainLayout);
		// The ad view is added in code, so the layout must contain mainLayout as well as
		// ViewFlipper01.
		layout.addView(adView);

		// Both branches set the same width-based size and then call b with the request. Only the
		// second adds the AdMobAdapter extras bundle.
		if (personalizedAds) {
			e adRequest = new e.a().d();
			f adSize = getAdSize();
			adView.setAdSize(adSize);
			adView.b(adRequest);
		} else {
			// request non-personalized ads
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			e.a builder = new e.a();
			builder.b(AdMobAdapter.class, extras);
			e adRequest = builder.d();
			f adSize = getAdSize();
			adView.setAdSize(adSize);
			adView.b(adRequest);
		}
	}
	
	private f getAdSize() {
	    // Determine the screen width (less decorations) to use for the ad width.
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;

	    // Pixels divided by density gives the width in dp, truncated: 1080 px at density 2.75 is
	    // 392.7, so 392.
	    int adWidth = (int) (widthPixels / density);

	    // return ad size
	    return f.a(this, adWidth);
	  }

	private void setupList() {

		// Loading songs in background thread
		new LoadSongsTask().execute();

		// find the list view
		listView = findViewById(R.id.list);

		// The adapter is built before the task finishes, but it is attached to listView only in
		// onPostExecute, once songs has been filled.
		adapter = new SongAdapter(this, songs);
	}
	
	public void showAlert(Context context, String title, String message, Boolean status) {
		// The icon follows status: check1 when true, uncheck1 when false. The OK handler is empty,
		// so the button only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		if (status)
			alertDialog.setIcon(R.drawable.check1);
		else
			alertDialog.setIcon(R.drawable.uncheck1);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	  // Runs when QuoteDetail, started with request code 0, returns. It plays the slide the
	  // opposite way to the one used when the row was opened.
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	  
	  super.onActivityResult(requestCode, resultCode, data);

	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Getting intent data
		Intent intent = getIntent();

		// Get the url from intent
		url = intent.getStringExtra("url");

		// Get the title from intent
		title = intent.getStringExtra("title");

		// Needs a theme with an action bar, since getActionBar returns null otherwise.
		getActionBar().setTitle(title);

		progressView = findViewById(R.id.custom_progress);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());

		if (connectionChecker.isConnected()) {
			connected = true;
			setupList();
		} else {
			connected = false;
			showAlert(this, getString(R.string.weak_connection_detected), getString(R.string.check_connection), false);
		}

		// Ads are set up whether or not the list was.
		setupAds();

		// the list is only set up when a connection was available
		if (listView == null) {
			// When offline, listView is still null here, so no tap listener is attached.
			return;
		}

		/**
		 * Listening to single list item on click
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// view connectivity
				ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
				// Connectivity is checked again at tap time, because it may have changed since
				// onCreate.
				connected = connectionChecker.isConnected();

				if (connected) {

					Intent i = new Intent(FunnyRingtones.this, QuoteDetail.class);
				
					i.putExtra("position", position);

					// Getting Info from single list item
					TextView lblArtist = view.findViewById(R.id.artist);
					TextView lblTitle = view.findViewById(R.id.title);

					String artist = lblArtist.getText().toString();
					String title = lblTitle.getText().toString();

					// The artist label's text goes under the key url and the title label's text
					// under title, along with the tapped position.
					i.putExtra("url", artist);
					i.putExtra("title", title);
					startActivityForResult(i, 0);

					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
					
				} else {
					showAlert(FunnyRingtones.this, getString(R.string.weak_connection_detected), getString(R.string.check_connection), false);
				}

			}

		});
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// adView is set to null after a(), so the null checks in onPause and onResume skip it
			// from then on.
			adView.a();
			adView = null;
		}
		this.setVisible(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.c();
		}
		this.setVisible(false);

		super.onPause();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.d();
		}
		this.setVisible(true);

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {
		this.setVisible(false);

		super.onStop();

	}

	/**
	 * Background Async Task to load the song list
	 */
	class LoadSongsTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				RingtoneParser parser = new RingtoneParser();

				// Network and parse work runs here, off the UI thread. Any exception stops the
				// loop, so songs may keep the maps added before it.
				String xml = parser.getXmlFromUrl(url); // getting XML
				Document doc = parser.getDomElement(xml); // getting DOM element

				// When there are no song elements, the list stays empty and the result is null, so
				// no alert is shown.
				NodeList nl = doc.getElementsByTagName("song");
				// looping through all song nodes <song>
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<>();
					Element e = (Element) nl.item(i);

					// adding each child node to HashMap key => value
					map.put("id", parser.getValue(e, "id"));
					map.put("title", parser.getValue(e, "title"));
					map.put("artist", parser.getValue(e, "artist"));
					map.put("duration", parser.getValue(e, "duration"));
					map.put("thumb_url", parser.getValue(e, "thumb_url"));
					// adding HashList to ArrayList
					songs.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute tells the user
				return e.toString();
			}
			return null;
		}

		/**
		 * After completing background task; error is null when the whole feed loaded.
		 **/
		@Override
		protected void onPostExecute(String error) {
			// hide the progress view after getting all songs
			progressView.setVisibility(View.GONE);
			// Only whether error is null matters; its text is not shown. The adapter is attached
			// either way, so songs read before a failure still appear.
			if (error != null)
				showAlert(FunnyRingtones.this, getString(R.string.weak_connection_detected), getString(R.string.check_connection), false);

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// onPostExecute already runs on the UI thread, so runOnUiThread runs this at
					// once.
					listView.setAdapter(adapter);

				}
			});

		}

	}

}
