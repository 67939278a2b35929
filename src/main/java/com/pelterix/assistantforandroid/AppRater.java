/*
 * Keeps a launch counter in the "apprater" preferences and, once it reaches three, shows a rating
 * dialog on every launch until the user picks Rate or No thanks. Both of those buttons set
 * "dontshowagain", which also stops the counting. app_launched is the entry point and passes its
 * own preferences object to showRateDialog, so the buttons write to the same store that holds the
 * counter.
 */
package com.pelterix.assistantforandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from the third on, asks the user to rate the app, until the user
 * rates it or declines.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the user has rated or declined, the count is no longer updated either.
        if (prefs.getBoolean("dontshowagain", false))
            return;
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();
        // The count reaches the threshold on the third launch (0+1, 1+1, 2+1 = 3). Later writes
        // nothing, so launch four (count 4) asks again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT)
            showRateDialog(mContext, prefs);
    }

    static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setTitle("Rate Assistant for Android");
        adb.setMessage("If you enjoy using Assistant for Android, please take a moment to rate it. Thanks for your support!");
        adb.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        });
        adb.setNeutralButton("Later", null);
        adb.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        });
        adb.show();
    }
}
