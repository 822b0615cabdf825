/*
 * Static helpers used across the app's screens: debug logging, screen width, centered toasts,
 * random numbers and the app's private preferences. It also builds intents for rating, sharing and
 * listing the developer's apps, and sends analytics events through one FirebaseAnalytics instance
 * created on first use.
 */
package com.symetra.mathgames.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.symetra.mathgames.R;

import java.util.Random;

public class Util {

    private static String SHARED_PREF_NAME = "MathGames";
    /**
     * Created lazily by shareAnalytics and reused for all later events.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void log(String text) {
        Log.d("MathGames", text);
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the default display's metrics through the activity's window manager, so the result
        // is the full width in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * With canZero the result lies in 0..maxNumber-1. Without it, draws repeat until one is
     * nonzero, so maxNumber 5 yields 1..4.
     */
    public static int getRandom(int maxNumber, boolean canZero) {
        // Random.nextInt throws IllegalArgumentException when maxNumber is zero or negative on
        // this path.
        if (canZero) {
            return new Random().nextInt(maxNumber);
        }

        // Guards the retry loop, because nextInt(1) only returns 0 and the loop would never end;
        // any max of 1 or less is returned as is.
        if (maxNumber <= 1) {
            return maxNumber;
        }
        int randomNumber;
        do {
            randomNumber = new Random().nextInt(maxNumber);
        } while (randomNumber == 0);

        return randomNumber;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the store app, or the store's web page where no store app is installed.
     */
    public static void rateThisApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.appSharingPath) + context.getPackageName())));
        }
    }

    private static String getSharingText(Context context, String additionalText) {
        String appUrl = context.getResources().getString(R.string.appSharingPath) + context.getPackageName();
        // A null extra adds no leading line; otherwise the extra text goes on its own line above
        // the standard sharing text and the app link.
        additionalText = additionalText == null ? "" : additionalText + "\n";
        return additionalText + context.getString(R.string.sharingText) + " " + appUrl;
    }

    public static void shareThisApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + ": ");
        intent.putExtra(Intent.EXTRA_TEXT, getSharingText(context, null));
        // The chooser lets the user pick the sending app and is titled with the shareVia string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.shareVia)));
    }

    public static void showOtherApps(Context context) {
        String developerUrl = context.getResources().getString(R.string.symetra);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(developerUrl)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.symetraWeb))));
        }
    }

    public static void shareAnalytics(Activity activity, String category, String action) {
        // Any exception, including one from a null category or action, is swallowed, so analytics
        // never interrupts the caller.
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            }
            // Spaces become underscores, so "Other Games" would be logged as "Other_Games".
            category = category.trim().replace(" ", "_");
            action = action.trim().replace(" ", "_");
            Bundle params = new Bundle();
            // Records the calling activity's class name with the event; the action string becomes
            // item_name, and the category becomes the event name.
            params.putString("screenname", activity.getLocalClassName());
            params.putString("item_name", action);
            mFirebaseAnalytics.logEvent(category, params);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }
}
