/*
 * Shows a list of songs loaded from a remote XML feed, starts ad networks under a stored consent
 * answer, and may ask for a store rating. In onCreate, the song load starts in the background,
 * Unity Ads is set up, and then either the consent form is shown or the ads start directly. The
 * consent callbacks and loadAds share the adsStarted flag, so initAds runs only once. The
 * consentStatus preference written by grantConsent and revokeConsent is read back by initAds and
 * initUnityAds. Tapping a song opens FunnyRingtones, and back navigation goes to OurApps.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomizedListView extends Activity {

    ViewFlipper flipper;
    SongAdapter songAdapter;
    ListView songList;
    /**
     * The adapter is built on this same list object, so entries the background task appends show
     * up once the adapter is attached to the ListView.
     */
    ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();

    Boolean connected = false;
    InterstitialLoader interstitialLoader = new InterstitialLoader(this);
    private com.appbrain.i interstitialAd;

    private boolean adsStarted;
    private boolean consentGiven;
    /**
     * Static, so the setting is shared by every instance of the activity; when it is false,
     * showConsentForm returns at once.
     */
    protected static boolean consentFormEnabled = true;

    private com.airbnb.lottie.LottieAnimationView progressView;

    private com.google.ads.consent.ConsentForm consentForm;

    /**
     * Fetches and parses the song feed off the main thread and fills songs with one map per song
     * element, keyed id, title, artist, duration and thumb_url. It returns null on success or the
     * exception text on failure, and onPostExecute uses that to choose whether to warn the user.
     */
    class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                RingtoneParser parser = new RingtoneParser();
                String xml = parser.getXmlFromUrl("https://songs.example/android_blingtones/music2.xml");
                // getting DOM element
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("song");

                // looping through all song nodes <song>
                for (int i = 0; i < nl.getLength(); i++) {
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    Element e = (Element) nl.item(i);

                    // adding each child node to HashMap key => value
                    map.put("id", parser.getValue(e, "id"));
                    map.put("title", parser.getValue(e, "title"));
                    map.put("artist", parser.getValue(e, "artist"));
                    map.put("duration", parser.getValue(e, "duration"));

                    String imageUrl = parser.getValue(e, "thumb_url");
                    if (!imageUrl.startsWith("https")) {
                        imageUrl = imageUrl.replace("http", "https");
                    }

                    map.put("thumb_url", imageUrl);

                    // adding HashList to ArrayList
                    songs.add(map);
                }
            } catch (Exception e) {
                // On a network or parse failure songs keeps the entries added before it;
                // onPostExecute shows them and tells the user.
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // This runs on the main thread after onCreate has returned, so progressView, songList
            // and songAdapter are already assigned here even though the task starts before they
            // are.
            progressView.setVisibility(View.GONE);
            if (error != null)
                showMessageDialog(CustomizedListView.this, getString(R.string.weak_connection_detected), getString(R.string.check_connection), false);
            runOnUiThread(new Runnable() {
                public void run() {
                    songList.setAdapter(songAdapter);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    private void grantConsent() {
        // grant consent
        SharedPreferences.Editor editor = getSharedPreferences("consentStatus", MODE_PRIVATE).edit();
        editor.putBoolean("consentStatus", true);
        editor.apply();
    }

    private void revokeConsent() {
        // revoke consent
        SharedPreferences.Editor editor = getSharedPreferences("consentStatus", MODE_PRIVATE).edit();
        editor.putBoolean("consentStatus", false);
        editor.apply();
    }

    /**
     * An isLocationUnknown extra of 1 defers ad start-up to the consent form's callbacks. Any
     * other value starts ads at once, without asking.
     */
    private void loadAds() {
        // show consent form if location unknown flag is set
        if (getIntent().getIntExtra("isLocationUnknown", 0) == 1) {
            showConsentForm();
        } else {
            // start ads if not started
            if (!adsStarted) {
                initAds();
            }
        }
    }

    private void initAds() {
        // Set first so that a later consent callback or loadAds call cannot set up the ads a
        // second time.
        adsStarted = true;
        SharedPreferences preferences = getSharedPreferences("consentStatus", MODE_PRIVATE);
        // With no stored answer, the default of true is used. On the path that skips the consent
        // form, loadInterstitial therefore receives true.
        consentGiven = preferences.getBoolean("consentStatus", true);
        interstitialLoader.loadInterstitial(consentGiven);
        // set up AppBrain; the builder is kept for the back button
        com.appbrain.f.a(this);
        com.appbrain.i factory = com.appbrain.i.f();
        factory.k(com.appbrain.b_2.j);
        factory.n(this);
        factory.j(this);
        interstitialAd = factory;
    }

    private void showListPage() {
        flipper = findViewById(R.id.ViewFlipper01);
        // Shows the fourth child of the flipper, as indices count from 0.
        flipper.setDisplayedChild(3);
    }

    private void initUnityAds() {
        // initialize unity ads
        MetaData metaData = new MetaData(this);
        // The stored answer of the consent form; no answer stored tells the network no consent.
        metaData.set("gdpr.consent", getSharedPreferences("consentStatus", MODE_PRIVATE).getBoolean("consentStatus", false));
        metaData.commit();
        UnityAds.addListener(new UnityAdsCallbacks());
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false);
    }

    private void openPlayStore() {
        // Opens the store listing for the package named in the package_url resource.
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.package_url)));
        startActivity(myAppLinkToMarket);
    }

    private void showConsentForm() {

        // Returning here leaves ads unstarted, because loadAds takes this path instead of calling
        // initAds.
        if (!consentFormEnabled)
            return;

        /* GDPR check */
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_URL));
        } catch (MalformedURLException e) {
            // the form is built without a privacy URL then
        }
        com.google.ads.consent.ConsentForm.Builder builder = new com.google.ads.consent.ConsentForm.Builder(this, privacyUrl);
        builder.h(new com.google.ads.consent.ConsentFormListener() {
            @Override
            public void a(com.google.ads.consent.ConsentStatus status, Boolean b) {
                // Only PERSONALIZED is stored as consent, and any other status is stored as
                // revoked. The answer is written before initAds so that initAds reads the new
                // value.
                if (status.equals(com.google.ads.consent.ConsentStatus.PERSONALIZED))
                    grantConsent();
                else
                    revokeConsent();

                // start ads if not started
                if (!adsStarted) {
                    initAds();
                }
            }

            @Override
            public void b(String s) {
                // The form could not load, so the user gave no consent: it is stored as not given
                // and the ads that start are non-personalized.
                revokeConsent();
                // start ads if not started
                if (!adsStarted) {
                    initAds();
                }
            }

            @Override
            public void c() {
                // Relies on consentForm already being assigned, which happens before m is called
                // on it below.
                consentForm.n();
            }

            @Override
            public void d() {
            }
        });
        builder.j();
        builder.i();
        consentForm = builder.g();
        consentForm.m();
    }

    private void setupList() {
        // The task is started before songList and songAdapter are assigned. This works because its
        // onPostExecute cannot run until onCreate has returned.
        new SongLoadTask().execute();
        songList = findViewById(R.id.list);
        songAdapter = new SongAdapter(this, songs);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the reverse of the slide used to open HelpActivity and FunnyRingtones, which are
        // both started for result with request code 0.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ads may not be set up yet while the consent form is pending
        if (interstitialAd == null || !interstitialAd.i(this)) {
            startActivity(new Intent(this, OurApps.class));
            CustomizedListView.this.finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.main2);
        // Lets the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setupList();
        progressView = findViewById(R.id.custom_progress);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unity Ads is set up before loadAds, so its consent metadata reflects the answer stored
        // on an earlier run, not the one this run's form may give.
        initUnityAds();
        loadAds();
        showListPage();
        // Counted on every launch, so the prompt can appear from the third launch on. See
        // showRatingPrompt.
        showRatingPrompt();
        Button startHelp = findViewById(R.id.start_help);
        startHelp.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent newIntent = new Intent(CustomizedListView.this, HelpActivity.class);
                startActivityForResult(newIntent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked again at tap time, since the connection may have dropped
                // after the list loaded.
                ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
                connected = connectionChecker.isConnected();
                if (connected) {
                    Intent newIntent = new Intent(CustomizedListView.this, FunnyRingtones.class);
                    newIntent.putExtra("position", position);
                    // The text shown in the row's duration view is what gets passed on as the
                    // "url" extra.
                    String clickedUrl = ((TextView) view.findViewById(R.id.duration)).getText().toString();
                    String clickTitle = ((TextView) view.findViewById(R.id.title)).getText().toString();
                    newIntent.putExtra("url", clickedUrl);
                    newIntent.putExtra("title", clickTitle);
                    startActivityForResult(newIntent, 0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Offline taps get the same warning as a failed load, and its button closes
                    // this activity.
                    showMessageDialog(CustomizedListView.this, getString(R.string.weak_connection_detected), getString(R.string.check_connection), false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.setVisible(false);

    }

    @Override
    protected void onPause() {
        // The window is hidden whenever the activity pauses or stops and shown again in onResume.
        this.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        this.setVisible(true);
        super.onResume();
    }

    @Override
    protected void onStop() {
        this.setVisible(false);
        super.onStop();
    }

    /**
     * Walk-through: launch one sees voter 0, so no prompt, and voter is saved as 1. Launch two
     * sees 1, so no prompt, and voter becomes 2. Launch three sees 2 with voted false, so voted is
     * saved as true before the dialog shows and later launches skip the prompt. The unconditional
     * increment at the end still runs, so voter becomes 3.
     */
    public void showRatingPrompt() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean voted = settings.getBoolean("voted", false);
        final int voter = settings.getInt("voter", 0);
        if ((!voted) && (voter >= 2)) {
            final SharedPreferences.Editor prompt = settings.edit();
            prompt.putBoolean("voted", true);
            prompt.apply();
            final CharSequence promptTitle = getString(R.string.pleaserate) + " " + getString(R.string.app_name);
            final CharSequence promptMessage = getString(R.string.helpmake) + " " + getString(R.string.app_name) + " " + getString(R.string.better);
            new AlertDialog.Builder(this).setTitle(promptTitle).setMessage(promptMessage).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openPlayStore();
                    SharedPreferences.Editor prompt = settings.edit();
                    prompt.putBoolean("voted", true);
                    prompt.apply();
                    dialog.dismiss();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Since the dialog is only shown when voter is at least 2, this branch saves
                    // voted as true.
                    if (voter >= 1) {
                        SharedPreferences.Editor prompt = settings.edit();
                        prompt.putBoolean("voted", true);
                        prompt.apply();
                    } else {
                        SharedPreferences.Editor prompt = settings.edit();
                        prompt.putInt("voter", voter + 1);
                        prompt.apply();
                    }
                    dialog.dismiss();
                }
            }).create().show();
        }
        // Runs whether or not the dialog was shown, so the stored count climbs by one on each
        // call.
        SharedPreferences.Editor prompt = settings.edit();
        prompt.putInt("voter", voter + 1);
        prompt.apply();
    }

    /**
     * The success flag chooses only the icon. The single button always closes this activity.
     */
    public void showMessageDialog(Context c, String title, String message, Boolean success) {
        AlertDialog builder = new AlertDialog.Builder(c).create();
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon((success) ? R.drawable.check1 : R.drawable.uncheck1);
        builder.setButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CustomizedListView.this.finish();
            }
        });
        builder.show();
    }

    /**
     * All four callbacks are empty, so Unity Ads events reach the registered listener and are
     * ignored.
     */
    private class UnityAdsCallbacks implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

        }
    }

}
