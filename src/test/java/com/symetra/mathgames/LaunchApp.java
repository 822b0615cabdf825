/*
 * Launches the app under Robolectric and prints its first screen: start finds the launcher
 * activity through the package manager, drives it to resumed, and print walks the window's view
 * tree depth first, writing one line per visible leaf. Nothing is asserted, so it fails only if
 * launching throws.
 */
package com.symetra.mathgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): Robolectric opens the activity that the manifest names as
 * launcher and prints the text or word of each visible view.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this follows whichever
        // activity is declared there.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, so the views are inflated
        // and filled before printing.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden group hides its whole subtree, so returning here skips its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            // Switches and check boxes are TextViews that also implement Checkable, so their state
            // is appended, e.g. "Test mode [off]".
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(((TextView) view).getText() + state + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
