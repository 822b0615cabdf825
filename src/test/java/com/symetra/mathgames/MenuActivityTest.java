/*
 * Robolectric tests of the main menu and the screens it starts. Each test gets a freshly set-up
 * MenuActivity, clicks buttons, and checks the intent the shadow recorded as the next started
 * activity, building that activity from the intent when its content must be inspected. The static
 * helpers open and next are also used by TestActivityTest.
 */
package com.symetra.mathgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.symetra.mathgames.others.Game2048Activity;
import com.symetra.mathgames.others.GameNumberActivity;
import com.symetra.mathgames.others.OtherGamesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Checks first that the intent names the expected class, then builds the activity from that
     * intent so its extras reach it.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(android.app.Activity activity) {
        // Takes the next recorded start; each call consumes one, so calls must follow the starts
        // in order, and it returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * JUnit creates a new instance for each test, so this initializer gives every test its own
     * menu.
     */
    private final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

    @Test
    public void launcherOpensTheMenu() {
        Intent launch = menu.getPackageManager().getLaunchIntentForPackage(menu.getPackageName());
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Test mode", ((TextView) menu.findViewById(R.id.switch1)).getText().toString());
        assertEquals("Addition", ((TextView) menu.findViewById(R.id.btAddition)).getText().toString());
    }

    @Test
    public void switchEnablesRandomAndSubtractionOnlyInTestMode() {
        Switch mode = menu.findViewById(R.id.switch1);
        // With the switch off the menu is in learn mode, where Random and Subtraction are
        // disabled.
        assertFalse(menu.findViewById(R.id.btRandom).isEnabled());
        assertFalse(menu.findViewById(R.id.btSubtraction).isEnabled());
        mode.setChecked(true);
        assertTrue(menu.findViewById(R.id.btRandom).isEnabled());
        assertTrue(menu.findViewById(R.id.btSubtraction).isEnabled());
        // In test mode an operation leads to TestMenuActivity, not LearnActivity.
        menu.findViewById(R.id.btSubtraction).performClick();
        assertEquals(TestMenuActivity.class.getName(), next(menu).getComponent().getClassName());
        mode.setChecked(false);
        assertFalse(menu.findViewById(R.id.btRandom).isEnabled());
    }

    private String learn(int buttonId, int number) {
        menu.findViewById(buttonId).performClick();
        LearnActivity learn = open(LearnActivity.class, next(menu));
        ViewGroup table = learn.findViewById(R.id.tableNumbers);
        ((ViewGroup) table.getChildAt(number > 10 ? 1 : 0)).getChildAt((number - 1) % 10).performClick();
        // Joins the two result columns so a whole table can be checked as one string.
        return ((TextView) learn.findViewById(R.id.textResult1)).getText() + ""
                + ((TextView) learn.findViewById(R.id.textResult2)).getText();
    }

    @Test
    public void learnModeShowsTheTappedNumbersTable() {
        String multiply = learn(R.id.btMultiply, 7);
        // A table runs from 1 to 20, one line per entry, so 20 lines ending with 7 X 20 = 140.
        assertTrue(multiply.startsWith("7 X 1 = 7\n"));
        assertTrue(multiply.endsWith("7 X 20 = 140\n"));
        assertEquals(20, multiply.split("\n").length);
        // Division lines are built from products: 21 ÷ 7 = 3 appears because 7 X 3 = 21.
        assertTrue(learn(R.id.btDivide, 7).contains("21 ÷ 7 = 3\n"));
        assertTrue(learn(R.id.btAddition, 12).contains("12 + 20 = 32\n"));
    }

    @Test
    public void learnStartsWithTheTableOfOne() {
        menu.findViewById(R.id.btAddition).performClick();
        LearnActivity learn = open(LearnActivity.class, next(menu));
        // Before any number is tapped, the table of one is shown.
        assertTrue(((TextView) learn.findViewById(R.id.textResult1)).getText().toString().startsWith("1 + 1 = 2\n"));
    }

    @Test
    public void backOpensTheExitDialog() {
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first child of the dialog's content holds its buttons in order; children 1 to 4 are
        // rating, share, a view intent and exit.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertEquals("market://details?id=com.symetra.mathgames", next(menu).getDataString());
        buttons.getChildAt(2).performClick();
        Intent share = next(menu);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        buttons.getChildAt(3).performClick();
        assertEquals(Intent.ACTION_VIEW, next(menu).getAction());
        // The first three buttons only start intents; only exit finishes the menu and closes the
        // dialog.
        assertFalse(menu.isFinishing());
        buttons.getChildAt(4).performClick();
        assertTrue(menu.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gamesMenuStartsEachGame() {
        menu.findViewById(R.id.btGames).performClick();
        OtherGamesMenuActivity games = open(OtherGamesMenuActivity.class, next(menu));
        int[] puzzles = {R.id.btGame8, R.id.btGame15, R.id.btGame24, R.id.btGame35};
        for (int i = 0; i < puzzles.length; i++) {
            games.findViewById(puzzles[i]).performClick();
            Intent intent = next(games);
            assertEquals(GameNumberActivity.class.getName(), intent.getComponent().getClassName());
            // Board sizes follow button order: the 8, 15, 24 and 35 puzzles pass 3, 4, 5 and 6.
            assertEquals(i + 3, intent.getIntExtra("SelectedBoardSize", 0));
        }
        games.findViewById(R.id.btGame1024).performClick();
        Intent intent = next(games);
        assertEquals(Game2048Activity.class.getName(), intent.getComponent().getClassName());
        // Plain 1024 carries no IsReverse extra at all; only the reverse button sets it, to true.
        assertFalse(intent.hasExtra("IsReverse"));
        games.findViewById(R.id.btGameReverse1024).performClick();
        assertTrue(next(games).getBooleanExtra("IsReverse", false));
    }
}
