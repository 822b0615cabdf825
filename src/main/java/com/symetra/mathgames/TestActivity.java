/*
 * Runs a quiz on questions taken from the shared GameProps.listQuestions. Each question is shown
 * either with four numeric choices or as a true/false statement, depending on
 * GameProps.selectedTestMenu. Questions are consumed from the head of the list: a correct tap
 * moves on after a short delay, while a wrong tap is counted and the same question stays. The game
 * ends after TOTAL_QUESTIONS correct answers, or, with GameProps.IS_TIMER_ON, when a 60-second
 * countdown driven by a Handler runs out. gameOver then copies the counts into GameProps and opens
 * ResultActivity.
 */
package com.symetra.mathgames;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.helper.GameProps;
import com.symetra.mathgames.helper.GameTest;
import com.symetra.mathgames.util.Util;

public class TestActivity extends AppCompatActivity {
    private Button btRange1, btRange2, btRange3;
    private Button btChoice1, btChoice2, btChoice3, btChoice4, btChoiceTrue, btChoiceFalse, btQuestion;
    private TableLayout tableChoices, tableTrueFalse;
    private TextView textQuestionCount;
    private ProgressBar progressTimer;
    /**
     * Applies only when the timer is off; timed games run until the countdown reaches zero.
     */
    private final int TOTAL_QUESTIONS = 10;
    /**
     * questionsCount is the number of the question on screen, one more than the correct answers so
     * far; timer holds the seconds left and also sets the progress bar's maximum.
     */
    private int questionsCount = 1, wrongAttempts = 0, timer = 60;
    GameTest currentQuestion = null;

    private AdClassHelper adClassHelper;

    private Handler handlerTimer;
    private Runnable runnableTimer;
    /**
     * True from a correct answer until the delayed move to the next question.
     */
    private boolean isNextQuestionPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        adClassHelper = new AdClassHelper(this);
        // range
        btRange1 = findViewById(R.id.btUpto10);
        btRange2 = findViewById(R.id.btUpto15);
        btRange3 = findViewById(R.id.btUpto20);

        // Choices
        btChoice1 = findViewById(R.id.btChoice1);
        btChoice2 = findViewById(R.id.btChoice2);
        btChoice3 = findViewById(R.id.btChoice3);
        btChoice4 = findViewById(R.id.btChoice4);
        btChoiceTrue = findViewById(R.id.btChoiceTrue);
        btChoiceFalse = findViewById(R.id.btChoiceFalse);

        // Question
        btQuestion = findViewById(R.id.btQuestion);

        // table
        tableChoices = findViewById(R.id.tableChoices);
        tableTrueFalse = findViewById(R.id.tableTrueFalse);

        textQuestionCount = findViewById(R.id.textQuestionCount);
        progressTimer = findViewById(R.id.progressTimer);
        // Selecting range 10 also shows the first question, so this call must come after all the
        // view lookups.
        rangeSelection(10);

        // Only the answer table for the chosen test type stays visible.
        if (GameProps.selectedTestMenu == GameProps.TESTMENU.TRUEFALSE) {
            tableChoices.setVisibility(View.GONE);
        } else
            tableTrueFalse.setVisibility(View.GONE);

        // mutate gives this bar its own drawable state, so the tint does not spread to other users
        // of the same resource.
        Drawable progressDrawable = progressTimer.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.OVERLAY);
        progressTimer.setProgressDrawable(progressDrawable);
        progressTimer.setMax(timer);
        if (handlerTimer == null)
            handlerTimer = new Handler();
        if (runnableTimer == null) {
            runnableTimer = new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the seconds left, then decrements: the first tick shows 60,
                    // and the tick that shows 1 drops timer to 0 and ends the game instead of
                    // reposting.
                    progressTimer.setProgress(timer);
                    timer--;
                    if (timer > 0) {
                        handlerTimer.postDelayed(runnableTimer, 1000);
                    } else {
                        // The question on screen was not answered, so it is not counted.
                        questionsCount--;
                        gameOver();
                    }
                }
            };
        }

        // In timed mode the question counter is hidden and the first tick is posted at once;
        // otherwise the runnable is never posted.
        if (GameProps.IS_TIMER_ON) {
            textQuestionCount.setVisibility(View.GONE);
            progressTimer.setProgress(timer);
            handlerTimer.post(runnableTimer);
        }
        Util.shareAnalytics(this, "Test", GameProps.selectedMenu + "_" + GameProps.selectedTestMenu + "_" + GameProps.IS_TIMER_ON);

    }

    /**
     * Stores the range in the static GameTest.selectedRangeUpto, tints the matching button with
     * the primary colour and the other two with the dark one, then shows a new question; any other
     * value changes no backgrounds.
     */
    private void rangeSelection(int upTo) {
        GameTest.selectedRangeUpto = upTo;
        Drawable drawable = getResources().getDrawable(R.drawable.buttonoption);
        Drawable drawable1 = getResources().getDrawable(R.drawable.buttonoption);
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        drawable1.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        switch (upTo) {
            case 10:
                btRange1.setBackground(drawable);
                btRange2.setBackground(drawable1);
                btRange3.setBackground(drawable1);
                break;
            case 15:
                btRange2.setBackground(drawable);
                btRange1.setBackground(drawable1);
                btRange3.setBackground(drawable1);
                break;
            case 20:
                btRange3.setBackground(drawable);
                btRange1.setBackground(drawable1);
                btRange2.setBackground(drawable1);
                break;
        }
        Util.shareAnalytics(this, "Test", "Range_" + upTo);
        nextQuestion();
    }

    /**
     * Refills the shared list, then waits until it holds at least one question before taking the
     * first.
     */
    private void nextQuestion() {
        GameProps.loadQuestions();
        // Busy-wait until questions are available
        while (true) {
            if (GameProps.listQuestions.size() > 0) {
                break;
            }
        }
        Util.log("questionsCount: " + questionsCount);
        // Untimed: after ten correct answers the count is 11, so it is stepped back to 10 before
        // the results open.
        if (!GameProps.IS_TIMER_ON && questionsCount > TOTAL_QUESTIONS) {
            questionsCount--;
            gameOver();
            return;
        }
        textQuestionCount.setText(questionsCount + "/" + TOTAL_QUESTIONS);
        // Taking and removing the head consumes this question, so the next call shows the one
        // after it.
        currentQuestion = GameProps.listQuestions.get(0);
        GameProps.listQuestions.remove(0);
        currentQuestion.formQuestion();
        Util.log(currentQuestion.toString());
        btQuestion.setText(currentQuestion.getQuestion());
        btQuestion.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation));
        // A fresh, untinted drawable clears whatever tint the last answer left on the buttons.
        Drawable drawable = getResources().getDrawable(R.drawable.buttonoption);
        if (GameProps.TESTMENU.TRUEFALSE != GameProps.selectedTestMenu) {
            btChoice1.setBackground(drawable);
            btChoice2.setBackground(drawable);
            btChoice3.setBackground(drawable);
            btChoice4.setBackground(drawable);
            // Reads indexes 0 to 3, so getChoices must return at least four values.
            btChoice1.setText(currentQuestion.getChoices()[0]+"");
            btChoice2.setText(currentQuestion.getChoices()[1]+"");
            btChoice3.setText(currentQuestion.getChoices()[2]+"");
            btChoice4.setText(currentQuestion.getChoices()[3]+"");

            tableChoices.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation));
        } else {
            btChoiceTrue.setBackground(drawable);
            btChoiceFalse.setBackground(drawable);
            tableTrueFalse.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation));
        }
    }

    /**
     * A correct answer advances after 500 ms so its tint and bubble animation stay visible. A
     * wrong answer keeps the same question and only increments wrongAttempts. Taps in those 500 ms
     * are ignored, since they would count the answered question again.
     */
    private void checkAnswer(int answer, int id) {
        if (isNextQuestionPending) {
            return;
        }
        Button selectedBtn = findViewById(id);
        Drawable drawable = getResources().getDrawable(R.drawable.buttonoption);
        if (currentQuestion.getExpectedResult() == answer) {
            questionsCount++;
            isNextQuestionPending = true;
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            // The handler is created on the click thread, so the delayed nextQuestion runs on the
            // UI thread as well.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    isNextQuestionPending = false;
                    nextQuestion();
                }
            }, 500);
        } else {
            wrongAttempts++;
            drawable.setColorFilter(getResources().getColor(R.color.colorAccentLight), PorterDuff.Mode.SRC_ATOP);
        }
        selectedBtn.setBackground(drawable);
        selectedBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bubble));
    }

    private void gameOver() {
        // Stored in static fields because ResultActivity reads them in its own onCreate.
        GameProps.totalQuestionsPlayed = questionsCount;
        GameProps.wrongAttempts = wrongAttempts;
        Intent i = new Intent(this, ResultActivity.class);
        startActivity(i);
        adClassHelper.showInterstitialAd();
        finish();
    }

    /**
     * Called after rangeSelection, so the question already on screen came from the list before
     * this reload; later questions come from the reloaded list.
     */
    private void reloadQuestion() {
        GameProps.listQuestions.clear();
        GameProps.loadQuestions();
    }

    /**
     * Choice labels are parsed back to numbers; they were set from the values in getChoices.
     */
    public void doTestAction(View view) {
        switch (view.getId()) {
            case R.id.btUpto10:
                rangeSelection(10);
                reloadQuestion();
                break;
            case R.id.btUpto15:
                rangeSelection(15);
                reloadQuestion();
                break;
            case R.id.btUpto20:
                rangeSelection(20);
                reloadQuestion();
                break;
            case R.id.btChoice1:
                checkAnswer(Integer.parseInt(btChoice1.getText().toString()), R.id.btChoice1);
                break;
            case R.id.btChoice2:
                checkAnswer(Integer.parseInt(btChoice2.getText().toString()), R.id.btChoice2);
                break;
            case R.id.btChoice3:
                checkAnswer(Integer.parseInt(btChoice3.getText().toString()), R.id.btChoice3);
                break;
            case R.id.btChoice4:
                checkAnswer(Integer.parseInt(btChoice4.getText().toString()), R.id.btChoice4);
                break;
            case R.id.btChoiceTrue:
                // True passes the statement's shown value c, so it counts as correct only when c
                // equals the expected result.
                checkAnswer(currentQuestion.getC(), R.id.btChoiceTrue);
                break;
            case R.id.btChoiceFalse:
                // False is built to match only a wrong statement: with expected 7 and c 8 it
                // passes 7 and is correct; with expected 7 and c 7 it passes 8 and is wrong.
                if (currentQuestion.getExpectedResult() != currentQuestion.getC())
                    checkAnswer(currentQuestion.getExpectedResult(), R.id.btChoiceFalse);
                else // the statement holds, so False is wrong
                    checkAnswer(currentQuestion.getC() + 1, R.id.btChoiceFalse);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the test without opening the results, then requests an interstitial.
        adClassHelper.showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown left running would end the game and open the result screen after leaving.
        handlerTimer.removeCallbacks(runnableTimer);
    }
}
