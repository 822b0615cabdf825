/*
 * Main menu that sends each operation button either to a practice table or to a quiz, depending on
 * a mode switch. The switch also enables the random and subtraction buttons only in test mode;
 * LearnActivity builds lines for addition, multiply and divide alone. gotoActivity records the
 * chosen operation in the static GameProps.selectedMenu before opening the next screen, which
 * reads it from there. Pressing back does not close the menu but shows a dialog offering rate,
 * share, other apps and exit.
 */
package com.symetra.mathgames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.helper.GameProps;
import com.symetra.mathgames.others.OtherGamesMenuActivity;
import com.symetra.mathgames.util.Util;

public class MenuActivity extends AppCompatActivity {

    /**
     * Kept as fields because manageMenu enables, disables and retints them whenever the switch
     * changes.
     */
    private ImageButton btRandom, btSubtraction;
    private Switch switchMenu;

    private AdClassHelper adClassHelper;
    /**
     * Holds this activity for the analytics calls inside the dialog's anonymous listeners.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        activity = this;
        adClassHelper = new AdClassHelper(this);
        switchMenu = findViewById(R.id.switch1);
        btRandom = findViewById(R.id.btRandom);
        btSubtraction = findViewById(R.id.btSubtraction);

        // Applies the switch's starting state before the listener is attached, so the buttons
        // match on first display.
        manageMenu(switchMenu.isChecked());
        switchMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                manageMenu(b);
            }
        });
    }

    private void manageMenu(boolean isTestMode) {
        // A fresh drawable is loaded on each call and shared by both buttons; the accent tint
        // marks them enabled, the light accent tint disabled.
        Drawable drawable = getResources().getDrawable(R.drawable.buttonoption);
        if (isTestMode) {
            btRandom.setEnabled(true);
            btSubtraction.setEnabled(true);
            drawable.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            btRandom.setBackground(drawable);
            btSubtraction.setBackground(drawable);
        } else {
            btRandom.setEnabled(false);
            btSubtraction.setEnabled(false);
            drawable.setColorFilter(getResources().getColor(R.color.colorAccentLight), PorterDuff.Mode.SRC_ATOP);
            btRandom.setBackground(drawable);
            btSubtraction.setBackground(drawable);
        }
    }

    private void gotoActivity(GameProps.MENU buttonType) {
        // Set before any screen opens, since each target screen reads this static value.
        GameProps.selectedMenu = buttonType;
        Intent i = null;
        // Other games ignore the switch and always open their own menu.
        if (GameProps.MENU.OTHER_GAMES == buttonType) {
            i = new Intent(this, OtherGamesMenuActivity.class);
        } else if (switchMenu.isChecked()) {
            i = new Intent(this, TestMenuActivity.class);
            // Test mode empties the shared question list and refills it before the test screen
            // opens, so questions left from an earlier test are not carried over.
            GameProps.listQuestions.clear();
            GameProps.loadQuestions();
        } else {
            i = new Intent(this, LearnActivity.class);
        }
        startActivity(i);
    }

    /**
     * Click handler for the menu buttons; an id not listed opens nothing, but an interstitial is
     * still requested after every click.
     */
    public void doMenuAction(View view) {
        switch (view.getId()) {
            case R.id.btRandom:
                gotoActivity(GameProps.MENU.RANDOM);
                break;
            case R.id.btAddition:
                gotoActivity(GameProps.MENU.ADDITION);
                break;
            case R.id.btSubtraction:
                gotoActivity(GameProps.MENU.SUBTRACTION);
                break;
            case R.id.btMultiply:
                gotoActivity(GameProps.MENU.MULTIPLY);
                break;
            case R.id.btDivide:
                gotoActivity(GameProps.MENU.DIVIDE);
                break;
            case R.id.btGames:
                gotoActivity(GameProps.MENU.OTHER_GAMES);
                break;
        }
        adClassHelper.showInterstitialAd();
    }

    /**
     * Builds the white, bold, 18 sp buttons used in the exit dialog; the padding values are in
     * pixels.
     */
    private Button createButton(String text) {
        Button btn = new Button(this);
        btn.setTextColor(Color.WHITE);
        btn.setPadding(0, 22, 0, 22);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setBackgroundResource(R.drawable.buttonoption);
        btn.setText(text);
        return btn;
    }


    /**
     * Builds the dialog content in code: a grey serif message followed by four full-width buttons
     * with 10 px margins on the sides and top.
     */
    private void showRateDialog() {
        String appName = getString(R.string.app_name);
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(appName);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(22, 10, 22, 42);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 0);

        TextView tv = new TextView(this, null, android.R.attr.textAppearanceMedium);
        tv.setText(getString(R.string.exitText));
        tv.setTextColor(Color.GRAY);
        tv.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        ll.addView(tv);

        // Captured for the listeners, where this would refer to the listener object rather than
        // the activity.
        final Context context = this;
        Button rateButton = createButton("Rate this app");
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(activity, "ExitMenu", "RatingApp");
                Util.rateThisApp(context);

            }
        });
        ll.addView(rateButton, params);

        Button shareButton = createButton("Share this app");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(activity, "ExitMenu", "Sharing");
                Util.shareThisApp(context);
            }
        });
        ll.addView(shareButton, params);

        Button otherApps = createButton("Other Apps");
        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(activity, "ExitMenu", "OtherApps");
                Util.showOtherApps(context);
            }
        });
        ll.addView(otherApps, params);

        Button exitButton = createButton("Exit");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog first, then finishes the menu activity; any exception is
                // only printed.
                try {
                    dialog.dismiss();
                    ((Activity)context).finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        ll.addView(exitButton, params);
        dialog.setContentView(ll);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the menu stays open until Exit in the dialog finishes it; the ad
        // helper's onExit runs as the dialog appears.
        showRateDialog();
        adClassHelper.onExit();
    }

}
