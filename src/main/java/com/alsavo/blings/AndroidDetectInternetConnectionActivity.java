/*
 * Checks connectivity once, at launch. When connected, it opens CustomizedListView with the
 * isLocationUnknown flag passed along and closes itself. Otherwise a dialog offers retry, which
 * restarts this activity, or exit.
 */
package com.alsavo.blings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class AndroidDetectInternetConnectionActivity extends Activity {

    Boolean connected = false;
    ConnectionChecker connectionChecker;

    /**
     * Reduces the incoming extra to 1 or 0. Only an extra of exactly 1 gives 1, so a missing extra
     * gives 0 and a value of 2 also gives 0.
     */
    private int getLocationUnknownFlag() {
        return (((getIntent().getIntExtra("isLocationUnknown", 0) == 1)) ? 1 : 0);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        connectionChecker = new ConnectionChecker(getApplicationContext());
        connected = connectionChecker.isConnected();
        if (connected) {
            Intent i = new Intent(this, CustomizedListView.class);
            i.putExtra("isLocationUnknown", getLocationUnknownFlag());
            startActivity(i);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.weak_connection_detected));
            builder.setMessage(getString(R.string.click_retry_or_exit));

            builder.setPositiveButton(getString(R.string.retry), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Restarting with getIntent() keeps the original extras, so the flag survives
                    // a retry, and the zero transition hides the restart.
                    finish();
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                }
            });

            builder.setNegativeButton(getString(R.string.exit), new AlertDialog.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
            builder.create().show();
        }
    }
}
