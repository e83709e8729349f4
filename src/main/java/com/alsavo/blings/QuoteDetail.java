/*
 * Streams a quote's audio from the "url" extra of the launching intent and lets the user save that
 * audio as the default ringtone, notification sound or alarm, or as one contact's ringtone.
 * Playback uses one MediaPlayer that is prepared asynchronously and started in onPrepared. It is
 * released on pause, when a save is chosen, and on leaving, and a null player field marks it as
 * released. A save choice first checks the system-settings write right and the runtime
 * permissions; while a settings screen or permission request is open, the choice waits in
 * pendingAction, and onActivityResult or onRequestPermissionsResult resumes it. The save then runs
 * a DownloadTask that writes the mp3 under the app's external files directory, registers it with
 * MediaStore on the main thread, and sets it as a default or hands it to a contact picker, with an
 * ad after success.
 */
package com.alsavo.blings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.l;
import com.unity3d.ads.UnityAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own listener for the play button, playback completion and preparation, so those
 * three callbacks share the player, button and progress fields.
 */
public class QuoteDetail extends Activity implements OnClickListener,
		OnCompletionListener, OnPreparedListener {

	private Button playButton;
	private LottieAnimationView progressView;
	/**
	 * Created with the activity so initViews can attach the listeners to it. releasePlayer sets it
	 * to null, and preparePlayer builds a new one when it finds null.
	 */
	MediaPlayer player = new MediaPlayer();
	/**
	 * Last result of ConnectionChecker, rewritten in onCreate and on each play tap.
	 */
	Boolean connected = false;
	ViewFlipper flipper;
	/**
	 * Read from the intent's "url" extra and used both as the stream source and as the download
	 * source for every kind of save.
	 */
	private String audioUrl;
	private String title;
	/**
	 * Set when a contact save starts, so that onActivityResult treats a later result with request
	 * code 2 as the contact picker returning and shows an ad instead of the retry prompt.
	 */
	boolean contactPending = false;
	/**
	 * Copy of the shown title. Used as the download file name, with ".mp3" appended, and as the
	 * MediaStore title and display name of the saved sound.
	 */
	private String quoteText;
	private TextView quoteView;
	/**
	 * Deleted in onDestroy when it is set.
	 */
	private File tempFile;
	/**
	 * Built in onCreate with four items whose ids, 1 to 4, are the same codes stored in
	 * pendingAction.
	 */
	private ActionMenuDialog actionMenu = null;
    /**
     * Cached permission results, refreshed before each use by the menu handler and the permission
     * callbacks. checkWriteSettings reads them to choose which request to make next.
     */
    public boolean hasStoragePermission;
    public boolean hasWriteContactsPermission;
    public boolean hasReadContactsPermission;
    public boolean canWriteSettings;
    // Menu id of the action waiting for permissions: 1 ringtone, 2 contact, 3 notification, 4 alarm
    private int pendingAction;
    /**
     * Cleared by the back button so no ad is shown while leaving the screen.
     */
    private boolean adsEnabled = true;
    /**
     * Supplies the interstitial used by showInterstitialAd.
     */
    InterstitialLoader adController = new InterstitialLoader(this);

	/**
	 * Reads the url and title extras, shows the title and starts preparing the stream. The play
	 * button stays hidden and unclickable, with the progress animation shown, until onPrepared. It
	 * runs from onCreate when online, or from the first menu choice when the screen opened
	 * offline, so progressView must already be found before it is called.
	 */
	private void initViews() {

		Intent intent = getIntent();
		audioUrl = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

        // requireNonNull throws at once if this activity has no action bar.
        Objects.requireNonNull(getActionBar()).setTitle(title);

        new PlaceholderHelper();
		
		playButton = findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		playButton.clearFocus();
		playButton.setClickable(false);
		playButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
		// The listeners go on the player made at field initialisation; preparePlayer attaches them
		// itself only to a player it rebuilds.
		player.setOnCompletionListener(this);
	    player.setOnPreparedListener(this);
		preparePlayer();

		
		quoteView = findViewById(R.id.quote);
		quoteView.setText(title);

		quoteText = quoteView.getText().toString();
		
	}
	
	/**
	 * Reached only with a player that has no data source yet: either the one made at field
	 * initialisation or one rebuilt here after releasePlayer. It sets the URL and starts
	 * asynchronous preparation, and onPrepared then begins playback.
	 */
	private void preparePlayer() {
		
		if(player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
		}
		// The stream type is set before preparing and matches setVolumeControlStream in onCreate,
		// so the volume keys control this playback.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			player.setDataSource(audioUrl);
		} catch (IOException e) {
			// On failure the progress animation is hidden, while the play button stays invisible
			// and unclickable.
			Log.e("JT", "Couldn't open file" + audioUrl);
			progressView.setVisibility(View.INVISIBLE);
			Toast.makeText(QuoteDetail.this, getString(R.string.unable_to_get_file), Toast.LENGTH_SHORT).show();	
			e.printStackTrace();
			// a player without a source can't be prepared
			return;
		}
		// Returns at once; buffering runs in the background, and onPrepared is called back on the
		// main thread.
		player.prepareAsync();
	}
	
	/**
	 * Downloads params[0] to a file, then applies it on the main thread according to params[1],
	 * which is expected to be "Ringtone", "Contact", "Notification" or "Alarm". onPostExecute
	 * receives null after any failure and the type string after success.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {
	    
	    /**
	     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
	     * write visible to the main thread.
	     */
	    File outputFile;
	    /**
	     * The switch in onPostExecute reads this field rather than its argument; after success
	     * both hold the same value.
	     */
	    String type;
	    
	    @Override
	    protected void onPreExecute(){
	        super.onPreExecute();
	        
	        Toast.makeText(QuoteDetail.this, getString(R.string.working), Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    protected String doInBackground(String... params) {
	            int count;
	            try {
	                URL url = new URL(params[0]);
	                type = params[1];
	                // This connection is used only to log the content length, which is -1 when the
	                // server does not send one. The bytes are read through a second stream from
	                // url.openStream.
	                URLConnection connection = url.openConnection();
	                connection.connect();
	                
	                Log.d("JT", "Lenght of file: " + connection.getContentLength());

	                InputStream input = new BufferedInputStream(url.openStream());
	                // requireNonNull throws when external storage is unavailable; the catch below
	                // turns that, like any I/O error, into a null result.
	                String outputPath = Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getAbsolutePath() + "/";
	                // The name comes from the quote text; for example, "Hello there" becomes
	                // "Hello there.mp3". Saving the same quote again overwrites that file, because
	                // FileOutputStream truncates it.
	                String outputFilename = quoteText + ".mp3";
	                
	                outputFile = new File(outputPath, outputFilename);
	                
	                OutputStream output = new FileOutputStream(outputFile);
	                
	                // Copies in 1 KB chunks until read returns -1 at end of stream.
	                byte data[] = new byte[1024];

	                while ((count = input.read(data)) != -1) {
	                    output.write(data, 0, count);
	                    
	                }

	                output.flush();
	                output.close();
	                input.close();
	                
	            } catch (Exception e) {
	                // a failed download leaves nothing to store
	                return null;
	            }
	            // A non-null return is the success signal checked in onPostExecute.
	            return type;
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	         Log.d("ANDRO_ASYNC",progress[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String downloaded) {
            if (downloaded == null) {
                Toast.makeText(QuoteDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (type) {
                case "Ringtone":
                    if (setAsRingtoneOrNotification(outputFile, RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(QuoteDetail.this, quoteText + " " + getString(R.string.setasringtone), Toast.LENGTH_SHORT).show();
                        showInterstitialAd();
                    } else
                        Toast.makeText(QuoteDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    break;
                // A contact save gets no toast or ad here; its ad is shown when the picker
                // returns, in onActivityResult.
                case "Contact":
                    if (!setAsContact(outputFile, RingtoneManager.TYPE_RINGTONE))
                        Toast.makeText(QuoteDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    break;
                case "Notification":
                    if (setAsRingtoneOrNotification(outputFile, RingtoneManager.TYPE_NOTIFICATION)) {
                        Toast.makeText(QuoteDetail.this, quoteText + " " + getString(R.string.setasnotification), Toast.LENGTH_SHORT).show();
                        showInterstitialAd();
                    } else
                        Toast.makeText(QuoteDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    break;
                case "Alarm":
                    if (setAsAlarm(outputFile, RingtoneManager.TYPE_ALARM)) {
                        Toast.makeText(QuoteDetail.this, quoteText + " " + getString(R.string.setasalarm), Toast.LENGTH_SHORT).show();
                        showInterstitialAd();
                    } else
                        Toast.makeText(QuoteDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    break;
                // Reached only for a type outside the four strings used by the download methods.
                default:
                    Toast.makeText(QuoteDetail.this, "Error, no type given", Toast.LENGTH_SHORT).show();
                    break;
            }
	    }
	}
	
	private void downloadAsRingtone(String source) {

	    if (!source.startsWith("https"))
	        source = source.replace("http", "https");
	    
	    new DownloadTask().execute(source, "Ringtone");           
	    
	}
	
	private void downloadAsAlarm(String source) {
	    if (!source.startsWith("https"))
	        source = source.replace("http", "https");
	    
	    new DownloadTask().execute(source, "Alarm");           
	}
	
	private void downloadAsNotification(String source) {
	    if (!source.startsWith("https"))
	        source = source.replace("http", "https");
	    
	    new DownloadTask().execute(source, "Notification");           
	}
	
    /**
     * Cancel has no listener, so it only dismisses the dialog and the pending request is not made.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", positiveListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Does nothing once adsEnabled is false. Otherwise, when b() on adController's interstitial is
     * true, i() is called on it; if not, the Unity "video" placement is shown only if it is ready,
     * and nothing is shown when neither applies.
     */
    private void showInterstitialAd() {
		if (adsEnabled) {
            l interstitialAd = adController.getInterstitialAd();

            if (interstitialAd.b()) {
                interstitialAd.i();
            } else {
           	 if (UnityAds.isReady("video"))
                 UnityAds.show(QuoteDetail.this, "video");
			}
		}
	}
    
    /**
     * Registers the downloaded file as an alarm sound and makes it the default for ringtoneType.
     * From Q it inserts a new MediaStore row under the Alarms/<app name> folder and copies the
     * file's bytes into it. Before Q it points the row at the file's own path through DATA. Only a
     * copy failure in the Q branch returns false.
     */
    private boolean setAsAlarm(File source, int ringtoneType) {
    	
		ContentValues values = new ContentValues();
	    values.put(MediaStore.MediaColumns.TITLE, quoteText);
	    values.put(MediaStore.MediaColumns.DISPLAY_NAME, quoteText);
	    values.put(MediaStore.Audio.Media.IS_ALARM, true);
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {	    	
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		    values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_ALARMS + "/" + getString(R.string.app_name_in_english));
		    
		    Uri dest = getContentResolver().insert(
		    		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		    try (
			        OutputStream os = getContentResolver().openOutputStream(dest)) {
			        // The whole file is read into one array sized by its length, then written in a
			        // single call.
			        int size = (int) source.length();
			        byte[] bytes = new byte[size];
			        try {
			            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(source));
			            buf.read(bytes, 0, bytes.length);
			            buf.close();
			            os.write(bytes);
			            os.close();
			            os.flush();
			        }catch (IOException error) {
			        	return false;
			        }
			    }
			    catch (Exception error) {
			    	return false;
			    }
	        // Setting a default needs the WRITE_SETTINGS right, which the menu handler checks
	        // before the download is started.
	        RingtoneManager.setActualDefaultRingtoneUri(QuoteDetail.this, ringtoneType, dest);

			return true;
	    }else {
	    	
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.MediaColumns.DATA, source.getAbsolutePath());
		    
	        Uri uri = MediaStore.Audio.Media.getContentUriForPath(source.getAbsolutePath());
			Uri newUri;
	        // Any earlier row for the same path is deleted before the insert. Saving "Hello.mp3"
	        // twice therefore leaves one row, not two.
	        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { source.getAbsolutePath() });
	        newUri = getContentResolver().insert(uri, values);
	        
	        RingtoneManager.setActualDefaultRingtoneUri(QuoteDetail.this, ringtoneType, newUri);
	        
			return true;
	    }
    }
	   
    
    /**
     * Works like setAsAlarm, but the flag and folder follow ringtoneType. TYPE_RINGTONE gives
     * IS_RINGTONE and the Ringtones/<app name> folder, and TYPE_NOTIFICATION gives IS_NOTIFICATION
     * and the Notifications/<app name> folder. Any other type gets neither flag nor, from Q, a
     * RELATIVE_PATH.
     */
    private boolean setAsRingtoneOrNotification(File source, int ringtoneType) {
    	
		ContentValues values = new ContentValues();
	    values.put(MediaStore.MediaColumns.TITLE, quoteText);
	    values.put(MediaStore.MediaColumns.DISPLAY_NAME, quoteText);
	    
	    if(RingtoneManager.TYPE_RINGTONE == ringtoneType) {	    	
	    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		}else if(RingtoneManager.TYPE_NOTIFICATION == ringtoneType) {
	    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		}
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		    
		    if(RingtoneManager.TYPE_RINGTONE == ringtoneType) {	    	
		    	values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/" + getString(R.string.app_name_in_english));
		    }else if(RingtoneManager.TYPE_NOTIFICATION == ringtoneType) {
		    	values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS + "/" + getString(R.string.app_name_in_english));
		    } 
		    
		    Uri dest = getContentResolver().insert(
		    		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		    try (
			        OutputStream os = getContentResolver().openOutputStream(dest)) {
			        int size = (int) source.length();
			        byte[] bytes = new byte[size];
			        try {
			            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(source));
			            buf.read(bytes, 0, bytes.length);
			            buf.close();
			            os.write(bytes);
			            os.close();
			            os.flush();
			        }catch (IOException error) {
			        	return false;
			        }
			    }
			    catch (Exception error) {
			    	return false;
			    }
	        // dest is the new content URI, so the default points at the MediaStore copy and not at
	        // the downloaded file.
	        RingtoneManager.setActualDefaultRingtoneUri(QuoteDetail.this, ringtoneType, dest);

			return true;
	    }else {
	    	
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.MediaColumns.DATA, source.getAbsolutePath());
		    
	        Uri uri = MediaStore.Audio.Media.getContentUriForPath(source.getAbsolutePath());
			Uri newUri;
	        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { source.getAbsolutePath() });
	        newUri = getContentResolver().insert(uri, values);
	        
	        RingtoneManager.setActualDefaultRingtoneUri(QuoteDetail.this, ringtoneType, newUri);
	        
	        return true;
	    }
    }
    
    /**
     * Stores the file as a ringtone the same way as setAsRingtoneOrNotification, but sets no
     * default. Instead it opens ChooseContactActivity with the new URI under request code 2, which
     * onActivityResult recognises when the picker returns.
     */
    private boolean setAsContact(File source, int ringtoneType) {
    	
		ContentValues values = new ContentValues();
	    values.put(MediaStore.MediaColumns.TITLE, quoteText);
	    values.put(MediaStore.MediaColumns.DISPLAY_NAME, quoteText);
    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {	    	
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		    values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/" + getString(R.string.app_name_in_english));
		    
		    Uri dest = getContentResolver().insert(
		    		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		    try (
			        OutputStream os = getContentResolver().openOutputStream(dest)) {
			        int size = (int) source.length();
			        byte[] bytes = new byte[size];
			        try {
			            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(source));
			            buf.read(bytes, 0, bytes.length);
			            buf.close();
			            os.write(bytes);
			            os.close();
			            os.flush();
			        }catch (IOException error) {
			        	return false;
			        }
			    }
			    catch (Exception error) {
			    	return false;
			    }

		        try{
		            Intent i = new Intent(Intent.ACTION_EDIT, dest);
		            // The component is the package_url string resource plus
		            // ".ChooseContactActivity". If it cannot be started, the exception makes this
		            // return false, and the user sees the check-connection toast.
		            i.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
		            startActivityForResult(i, 2);
		        } catch (Exception e){
		        	return false;
		        }

			return true;
	    }else {
	    	
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.MediaColumns.DATA, source.getAbsolutePath());
		    
	        Uri uri = MediaStore.Audio.Media.getContentUriForPath(source.getAbsolutePath());
			Uri newUri;
	        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { source.getAbsolutePath() });
	        newUri = getContentResolver().insert(uri, values);
	        

	        try{
	            Intent i = new Intent(Intent.ACTION_EDIT, newUri);
	            i.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
	            startActivityForResult(i, 2);
	        } catch (Exception e){
	        	return false;
	        }
	        return true;
	    }
    }
    
    /**
     * WRITE_EXTERNAL_STORAGE is checked only from M through P. Below M, permissions are granted at
     * install, and from Q the saves write through MediaStore rows, so both of those ranges report
     * true.
     */
    private boolean isStoragePermissionGranted() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion<android.os.Build.VERSION_CODES.M || currentAPIVersion>=android.os.Build.VERSION_CODES.Q)
        {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the permission is already granted, or when it is denied and the system
     * advises a rationale. It returns false only when the permission is denied with no rationale
     * flag, and any denied permission is added to permissionsList.
     */
    private boolean addPermissionIfDenied(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }else return true;
    }

    /**
     * Requests whichever of storage (M through P only), write contacts and read contacts are
     * missing, under request code 124. A missing permission without a rationale flag, as on a
     * first request, adds its label to the message. For example, with both contact permissions
     * new, the confirm dialog reads permissionallow plus "Write Contacts, Read Contacts", and the
     * request is made only after OK.
     */
    private void requestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();

        if(!isStoragePermissionGranted())
            if(!addPermissionIfDenied(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write External Storage");

        if(!addPermissionIfDenied(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contacts");

        if(!addPermissionIfDenied(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contacts");

        // When nothing is missing, no request is made and no permission callback follows.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.permissionallow) + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showConfirmDialog(message, (dialog, which) -> {
                    ActivityCompat.requestPermissions(QuoteDetail.this, permissionsList.toArray(new String[permissionsList.size()]),
                            124);
                });
                return;
            }
            // Every missing permission already carries a rationale flag here, so the request is
            // made without the dialog.
            ActivityCompat.requestPermissions(QuoteDetail.this, permissionsList.toArray(new String[permissionsList.size()]),
                    124);

        }
    }

    /**
     * Moves the permission chain one step at a time. First comes the WRITE_SETTINGS screen (result
     * code 200), then storage from M through P (125), then the contact permissions (124). The
     * result handlers move on to the next step or start the pending download. Below M it does
     * nothing.
     */
    private void checkWriteSettings() {
        Context applicationContext = getApplicationContext();
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(applicationContext);
            if (!canWriteSettings) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())), 200);
            } else if (!hasStoragePermission && currentAPIVersion < Build.VERSION_CODES.Q) {
                requestStoragePermission();
            } else if (!hasWriteContactsPermission || !hasReadContactsPermission) {
                requestPermissions();
            }
        }
    }

    /**
     * From Q no storage permission is needed, so this marks storage as granted and directly starts
     * the pending ringtone, notification or alarm download; pendingAction 2 starts nothing here.
     * Before Q it asks for WRITE_EXTERNAL_STORAGE under request code 125, with the same
     * rationale-dialog rule as requestPermissions.
     */
    private void requestStoragePermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion >= Build.VERSION_CODES.Q)
        {
            hasStoragePermission = true;
            switch (this.pendingAction) {
                case 1:
                    downloadAsRingtone(audioUrl);
                    break;
                case 3:
                    downloadAsNotification(audioUrl);
                    break;
                case 4:
                    downloadAsAlarm(audioUrl);
                    break;
            }
            return;
        }

        List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();

        if(!addPermissionIfDenied(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.permissionallow) + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showConfirmDialog(message, (dialog, which) -> {
                    ActivityCompat.requestPermissions(QuoteDetail.this, permissionsList.toArray(new String[permissionsList.size()]),
                            125);
                });
                return;
            }
            ActivityCompat.requestPermissions(QuoteDetail.this, permissionsList.toArray(new String[permissionsList.size()]),
                    125);

        }
    }
    

	/**
	 * Stops playback if running, then frees the player and sets the field to null, so repeated
	 * calls do nothing and the next play tap prepares a new player.
	 */
	public void releasePlayer() {

		if (player != null) {
			if (player.isPlaying()) {

				player.stop();
			}
			player.release();
			player = null;
		}
	}
	
	/**
	 * contactPending is set before the download so that onActivityResult can recognise the contact
	 * picker's result.
	 */
	public void downloadAsContact(String source) {
		
	    contactPending = true;

	    String newSource = source.startsWith("https") ? source : source.replace("http", "https");
	    
	    new DownloadTask().execute(newSource, "Contact");           

	}
	
	/**
	 * The icon shows success or failure, and the OK button only dismisses the dialog.
	 */
	public void showMessageDialog(Context context, String title,
			String message, Boolean success) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);

		alertDialog.setMessage(message);
		if (success)
			alertDialog.setIcon(R.drawable.check1);
		else
			alertDialog.setIcon(R.drawable.uncheck1);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

    /**
     * Handles the WRITE_SETTINGS screen (200) and the contact picker (2), and only from M. After
     * settings are granted, a contact save moves on to the contact permissions and any other save
     * moves on to storage. For any other result, a contact save in progress shows an ad for code
     * 2; otherwise a retry prompt reruns checkWriteSettings on OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(requestCode == 200 && Settings.System.canWrite(this))
            {
                if(this.pendingAction == 2)
                    requestPermissions();
                else
                    requestStoragePermission();
            }else
            {
                if(contactPending) {
                    if (requestCode == 2)
                        showInterstitialAd();
                }else {
                    showConfirmDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " " + getString(R.string.pleasetryagainend), (dialog, which) -> {
                        checkWriteSettings();
                    });
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		
		if (v == playButton) {
			
	 		// Connectivity is checked again on every tap; when offline, a dialog is shown and the
	 		// player is left as it is.
	 		connected = new ConnectionChecker(getApplicationContext()).isConnected();
			
			if (connected) {
				// "Stop" is a pause plus a rewind, so the next start plays from the beginning
				// without preparing again. A player freed by a pause or a save is prepared anew,
				// and the button waits for onPrepared.
				if (player == null) {
					playButton.setClickable(false);
					preparePlayer();
				} else if (player.isPlaying()) {
					player.pause();
					player.seekTo(0);
					playButton.setBackgroundResource(R.drawable.play);

				} else {
					playButton.setBackgroundResource(R.drawable.stop);
					player.start();
					
				}

			} else {
				showMessageDialog(QuoteDetail.this, "Can't Connect To Servers",
						"Please Try Again.", false);
			}
		}
	}

	/**
	 * Only the icon is reset. The player stays prepared, and start() after completion plays again
	 * from the beginning.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {

		playButton.setBackgroundResource(R.drawable.play);
	}

	/**
	 * progressView must be found before initViews runs, because initViews changes its visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_detail);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Resources res = getResources();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		flipper = findViewById(R.id.ViewFlipper01);
		flipper.setDisplayedChild(0);
        progressView = findViewById(R.id.custom_progress);
		
		// When offline, initViews is skipped, so playButton stays null until a menu choice loads
		// the screen.
		connected = new ConnectionChecker(getApplicationContext()).isConnected();

		if (connected) {
				initViews();
			} else {
		showMessageDialog(QuoteDetail.this, "Can't Connect To Servers",
				"Please Try Again.", false);
		}
		
	    // Make action menu
		actionMenu = new ActionMenuDialog(this, 1);	
		actionMenu.addItem(res, 
							getString(R.string.setringtone), 
							R.drawable.speaker, 
							1);
		actionMenu.addItem(res, 
							getString(R.string.setcontact), 
							R.drawable.contact, 
							2);
		actionMenu.addItem(res, 
							getString(R.string.setnotification), 
							R.drawable.notification, 
							3);
		actionMenu.addItem(res, 
							getString(R.string.setalarm), 
							R.drawable.alarm, 
							4);

		// Each choice releases the player and resets the play icon, then saves directly when
		// permitted or starts the permission chain.
		actionMenu.setItemClickListener(new ActionMenuDialog.ItemClickListener() {
			
			@Override
			public void onItemClick(int id) {

                int currentAPIVersion = Build.VERSION.SDK_INT;

                // Opened offline, the screen never loaded its quote; it loads now.
                if (playButton == null)
                    initViews();
                // The stream is freed before saving, so the next play tap goes through
                // preparePlayer again.
                releasePlayer();
                playButton.setBackgroundResource(R.drawable.play);
                // Cached here for the checks below and for checkWriteSettings.
                hasStoragePermission = isStoragePermissionGranted();
                boolean connected = new ConnectionChecker(getApplicationContext()).isConnected();
                if (!connected) {
                    Toast.makeText(QuoteDetail.this, getString(R.string.check_connection),
                            Toast.LENGTH_SHORT).show();
                } else
                    switch (id) {
                        // Below M, runtime permissions and the WRITE_SETTINGS screen do not apply,
                        // so the download starts at once. From M it needs the settings right and
                        // storage; otherwise the choice is stored in pendingAction and the chain
                        // starts.
                        case 1:
                            if(currentAPIVersion<android.os.Build.VERSION_CODES.M)
                            {
                                downloadAsRingtone(audioUrl);
                            }else {
                                canWriteSettings = Settings.System.canWrite(QuoteDetail.this);

                                if (canWriteSettings && hasStoragePermission) {
                                    downloadAsRingtone(audioUrl);
                                } else {
                                    pendingAction = 1;
                                    checkWriteSettings();
                                }
                            }
                            break;
                        case 2:
                            if(currentAPIVersion<android.os.Build.VERSION_CODES.M)
                            {
                                downloadAsContact(audioUrl);
                            }else {
                                canWriteSettings = Settings.System.canWrite(QuoteDetail.this);

                                // A contact save also needs both contact permissions before it can
                                // download directly.
                                hasWriteContactsPermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                hasReadContactsPermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                                if (canWriteSettings && hasStoragePermission && hasWriteContactsPermission && hasReadContactsPermission) {
                                    downloadAsContact(audioUrl);
                                } else {
                                    pendingAction = 2;
                                    checkWriteSettings();
                                }
                            }
                            break;

                        case 3:
                            if(currentAPIVersion<android.os.Build.VERSION_CODES.M)
                            {
                                downloadAsNotification(audioUrl);
                            }else {
                                canWriteSettings = Settings.System.canWrite(QuoteDetail.this);

                                if (canWriteSettings && hasStoragePermission) {
                                    downloadAsNotification(audioUrl);
                                } else {
                                    pendingAction = 3;
                                    checkWriteSettings();
                                }
                            }

                            break;

                        case 4:
                            if(currentAPIVersion<android.os.Build.VERSION_CODES.M)
                            {
                                downloadAsAlarm(audioUrl);
                            }else {
                                canWriteSettings = Settings.System.canWrite(QuoteDetail.this);

                                if (canWriteSettings && hasStoragePermission) {
                                    downloadAsAlarm(audioUrl);
                                } else {
                                    pendingAction = 4;
                                    checkWriteSettings();
                                }
                            }

                            break;
                    }

            }
        });

		// Releases the player and turns ads off before the default back handling finishes the
		// screen.
		Button goBackButton = findViewById(R.id.goback);
		goBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				releasePlayer();
				adsEnabled = false;

				QuoteDetail.super.onBackPressed();
			}
		});
		
		Button acceptButton = findViewById(R.id.accept);
		acceptButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Dialog id 1 is built by onCreateDialog; Activity's managed dialogs reuse the one
				// created the first time.
				showDialog(1);
	        }
		});
	    
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Only id 1 is handled here; any other id falls back to the default.
		if (id == 1) {
			return actionMenu.createDialog(getString(R.string.setas_menu));
		}
		return super.onCreateDialog(id);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the player again in case it was rebuilt after the last pause.
        releasePlayer();

        if(tempFile != null)
        {
           tempFile.delete();
        }
        
    }

	@Override
	protected void onPause() {
		
		super.onPause();
        // The player is released on every pause, so after returning the first play tap prepares
        // the stream again.
        releasePlayer();
	}

	/**
	 * Playback starts as soon as preparation ends, and only then do the button and its click
	 * handling become available.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		playButton.setBackgroundResource(R.drawable.stop);
		playButton.setClickable(true);
		progressView.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);	
	}

	/**
	 * Only the first entry of grantResults decides between going on and showing the retry prompt.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        int currentAPIVersion = Build.VERSION.SDK_INT;
        switch (requestCode) {
            // Code 124 comes from requestPermissions.
            case 124: {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // All three flags are read again rather than trusted from grantResults. When all
                // are granted the contact download starts; otherwise the contact request is made
                // again.
                if(currentAPIVersion >= android.os.Build.VERSION_CODES.M)
                {
                    hasStoragePermission = isStoragePermissionGranted();
                    hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    hasReadContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                    if(hasStoragePermission && hasWriteContactsPermission && hasReadContactsPermission){
                        downloadAsContact(audioUrl);
                    }else {
                        requestPermissions();
                    }
                }
            }else {
                // A refused or cancelled request asks the user to retry, and OK repeats the
                // contact request.
                showConfirmDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " " + getString(R.string.pleasetryagainend), (dialog, which) -> {
                    requestPermissions();
                });
            }

                return;
        }
            // A contact save (pendingAction 2) comes here only for storage before Q.
            case 125: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // From M, the stored menu choice decides which download resumes; each save
                    // except the contact one checks storage again first.
                    if(currentAPIVersion >= android.os.Build.VERSION_CODES.M)
                        switch (this.pendingAction) {
                            case 1:
                                hasStoragePermission = isStoragePermissionGranted();
                                if (hasStoragePermission)
                                    downloadAsRingtone(audioUrl);
                                break;
                            case 2:
                                // goes on as a contacts result does: all granted downloads, else asks
                                onRequestPermissionsResult(124, permissions, grantResults);
                                break;
                            case 3:
                                hasStoragePermission = isStoragePermissionGranted();
                                if (hasStoragePermission)
                                    downloadAsNotification(audioUrl);
                                break;
                            case 4:
                                hasStoragePermission = isStoragePermissionGranted();
                                if (hasStoragePermission)
                                    downloadAsAlarm(audioUrl);
                                break;
                        }
                }else {
                    // OK on the retry prompt repeats the storage request.
                    showConfirmDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " " + getString(R.string.pleasetryagainend), (dialog, which) -> {
                        requestStoragePermission();
                    });
                }

                return;
            }

        }
    }
    
    /**
     * Adds nothing to the default stop handling; playback was already released in onPause, which
     * runs before onStop.
     */
    @Override
	protected void onStop() {
		super.onStop();
	}
}
