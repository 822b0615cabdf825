/*
 * Robolectric tests that walk the test-mode flow from the menu through TestMenuActivity to
 * TestActivity and ResultActivity. Each question is read through the activity's currentQuestion,
 * and the paused main looper is advanced by hand so delayed steps and the timer run. The screens
 * share the GameProps statics, which the result checks read.
 */
package com.symetra.mathgames;

import static com.symetra.mathgames.MenuActivityTest.next;
import static com.symetra.mathgames.MenuActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.symetra.mathgames.helper.GameProps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** The controller of the quiz that start opened last. */
    private ActivityController<TestActivity> controller;

    /** Menu in test mode -> operation -> TestMenuActivity -> kind of test -> TestActivity. */
    private TestActivity start(int operation, int kind, boolean timer) {
        // Each call builds a new menu, so one test can run the flow twice; controller then holds
        // the later quiz.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((Switch) menu.findViewById(R.id.switch1)).setChecked(true);
        menu.findViewById(operation).performClick();
        TestMenuActivity testMenu = open(TestMenuActivity.class, next(menu));
        ((Switch) testMenu.findViewById(R.id.switchTimer)).setChecked(timer);
        testMenu.findViewById(kind).performClick();
        // The intent that TestMenuActivity started is used, so the quiz begins as in the real
        // flow.
        controller = Robolectric.buildActivity(TestActivity.class, next(testMenu)).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward, running every posted task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tenRightAnswersOpenTheResult() {
        TestActivity test = start(R.id.btRandom, R.id.btFourChoices, false);
        int[] choices = {R.id.btChoice1, R.id.btChoice2, R.id.btChoice3, R.id.btChoice4};
        for (int question = 1; question <= 10; question++) {
            // The counter reads n/10, matching the ten questions GameProps loads.
            assertEquals(question + "/10", text(test, R.id.textQuestionCount));
            int expected = test.currentQuestion.getExpectedResult();
            Button right = null, wrong = null;
            for (int id : choices) {
                Button choice = test.findViewById(id);
                // The choice equal to the expected result is right; among the other three, the
                // last one seen is kept as the wrong one.
                if (Integer.parseInt(choice.getText().toString()) == expected) right = choice;
                else wrong = choice;
            }
            // One wrong tap on question 4 makes the expected wrong-attempt count 1; the second
            // right tap on question 5 must neither count as wrong nor skip a question.
            if (question == 4) wrong.performClick();
            right.performClick();
            if (question == 5) right.performClick();
            // 500 ms lets the delayed move to the next question run before the next round reads
            // it.
            idle(500);
        }
        // After the tenth answer the quiz starts ResultActivity and finishes itself.
        ResultActivity result = open(ResultActivity.class, next(test));
        assertTrue(test.isFinishing());
        assertEquals("Total Questions: 10", text(result, R.id.textCorrectAnswers));
        assertEquals("Wrong Attempts: 1", text(result, R.id.textWrongAnswers));
    }

    @Test
    public void trueAndFalseAreRightExactlyWhenTheStatementHoldsOrFails() {
        TestActivity test = start(R.id.btMultiply, R.id.btTrueFalse, false);
        for (int question = 1; question <= 10; question++) {
            // The statement holds when c equals the expected result; the wrong button is tapped
            // first, then the right one.
            boolean holds = test.currentQuestion.getC() == test.currentQuestion.getExpectedResult();
            assertTrue(text(test, R.id.btQuestion).endsWith(" = " + test.currentQuestion.getC()));
            test.findViewById(holds ? R.id.btChoiceFalse : R.id.btChoiceTrue).performClick();
            test.findViewById(holds ? R.id.btChoiceTrue : R.id.btChoiceFalse).performClick();
            idle(500);
        }
        open(ResultActivity.class, next(test));
        assertEquals(10, GameProps.totalQuestionsPlayed);
        // Every question got one wrong tap, so ten wrong attempts over ten questions.
        assertEquals(10, GameProps.wrongAttempts);
    }

    @Test
    public void timerEndsTheTestAfterSixtySecondsUnlessItIsLeft() {
        TestActivity test = start(R.id.btAddition, R.id.btFourChoices, true);
        // At 58 seconds nothing has started; 2 more seconds reach the 60-second limit and the
        // result opens.
        idle(58000);
        assertNull(next(test));
        idle(2000);
        open(ResultActivity.class, next(test));
        TestActivity left = start(R.id.btAddition, R.id.btFourChoices, true);
        // Leaving by back and destroying the quiz must stop its timer, so a full minute later
        // nothing starts.
        left.onBackPressed();
        controller.pause().stop().destroy();
        idle(60000);
        assertNull(next(left));
    }

    @Test
    public void rangeButtonKeepsOperandsWithinIt() {
        TestActivity test = start(R.id.btSubtraction, R.id.btFourChoices, false);
        int largest = 0;
        for (int i = 0; i < 20; i++) {
            // Picking the 15 range forms the current question again without moving on, so 20
            // clicks give 20 draws from 1 to 15, of which at least one is expected above 10.
            test.findViewById(R.id.btUpto15).performClick();
            // Splits "a - b = ?" into a, b and the question mark.
            String[] operands = text(test, R.id.btQuestion).split(" - | = ");
            largest = Math.max(largest, Math.max(Integer.parseInt(operands[0]), Integer.parseInt(operands[1])));
        }
        assertTrue(largest > 10 && largest <= 15);
        // Changing the range stays on question 1.
        assertEquals("1/10", text(test, R.id.textQuestionCount));
    }

    @Test
    public void resultActions() {
        // ResultActivity is opened directly, with no finished quiz behind it.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.btShare).performClick();
        Intent share = next(result);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        result.findViewById(R.id.btRating).performClick();
        assertEquals("market://details?id=com.symetra.mathgames", next(result).getDataString());
        result.findViewById(R.id.btHome).performClick();
        // Home opens the menu and finishes the result; back only finishes and starts nothing.
        open(MenuActivity.class, next(result));
        assertTrue(result.isFinishing());
        ResultActivity back = Robolectric.buildActivity(ResultActivity.class).setup().get();
        back.findViewById(R.id.btBack).performClick();
        assertNull(next(back));
        assertTrue(back.isFinishing());
    }
}
