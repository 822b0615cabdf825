/*
 * Shows the score of the last finished test and offers back, home, share and rate actions. The
 * totals are read from the static GameProps fields that TestActivity writes just before opening
 * this screen. Every action is logged to analytics under the ResultPage category.
 */
package com.symetra.mathgames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.helper.GameProps;
import com.symetra.mathgames.util.Util;

public class ResultActivity extends AppCompatActivity {
    private TextView tvTotalQuestions, tvWrongAttempts;
    private AdClassHelper adClassHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        adClassHelper = new AdClassHelper(this);
        tvTotalQuestions = findViewById(R.id.textCorrectAnswers);
        tvWrongAttempts = findViewById(R.id.textWrongAnswers);
        // Read once in onCreate, so the screen shows the totals of the test that ended just before
        // it opened.
        tvTotalQuestions.setText("Total Questions: " + GameProps.totalQuestionsPlayed);
        tvWrongAttempts.setText("Wrong Attempts: " + GameProps.wrongAttempts);
    }

    /**
     * Back logs an event and closes this screen. Home starts a new menu and finishes this screen.
     * An unmatched id logs an empty event name.
     */
    public void doResultAction(View view) {
        String event = "";
        switch (view.getId()) {
            case R.id.btBack:
                finish();
                event = "OnBack";
                break;
            case R.id.btHome:
                startActivity(new Intent(this, MenuActivity.class));
                finish();
                event = "OnHome";
                break;
            case R.id.btShare:
                Util.shareThisApp(this);
                event = "AppSharing";
                break;
            case R.id.btRating:
                Util.rateThisApp(this);
                event = "AppRating";
                break;
        }
        // Runs after every branch; for back and home, finish only schedules the close, so this
        // call still executes.
        Util.shareAnalytics(this, "ResultPage", event);
    }
}
