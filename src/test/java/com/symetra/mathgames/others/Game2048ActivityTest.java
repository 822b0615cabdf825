/*
 * Robolectric tests of the 2048-style game opened from the other-games menu. Each test stores a
 * starting board in shared preferences under the key the game reads for its mode, opens the game,
 * then drives it with synthetic flings and checks tiles, scores and the texts of the popup
 * fragment. Tiles are found by view id, and an empty tile shows empty text.
 */
package com.symetra.mathgames.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetra.mathgames.R;
import com.symetra.mathgames.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Game2048ActivityTest {

    /**
     * Three empty rows, each led by '&'; appended to a first row they make a 4 by 4 board, rows
     * split by '&' and cells by commas.
     */
    private static final String EMPTY_ROWS = "&0,0,0,0&0,0,0,0&0,0,0,0";

    /** The controller of the game that open last started. */
    private static ActivityController<Game2048Activity> controller;

    /** Saves a board as the game stores it, then opens the game from the other-games menu. */
    private static Game2048Activity open(int button, String savedBoard) {
        if (savedBoard != null) {
            // The reverse game and the plain game read their boards from different keys.
            String key = button == R.id.btGameReverse1024 ? "NUMBERS_true_4" : "NUMBERS_false_4";
            Util.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, savedBoard).commit();
        }
        OtherGamesMenuActivity menu = Robolectric.buildActivity(OtherGamesMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // Built from the intent the menu started, so extras such as IsReverse reach the game.
        controller = Robolectric.buildActivity(Game2048Activity.class, shadowOf(menu).getNextStartedActivity()).setup();
        Game2048Activity game = controller.get();
        // Runs posted work so the board is drawn before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static String tile(Game2048Activity game, int row, int column) {
        // A tile's id is row * 100 + column, so row 2, column 3 is 203.
        return ((TextView) game.findViewById(row * 100 + column)).getText().toString();
    }

    private static List<String> tiles(Game2048Activity game) {
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < 16; i++) {
            // Walks the 16 cells row by row: i = 6 is row 1, column 2.
            if (!tile(game, i / 4, i % 4).isEmpty()) tiles.add(tile(game, i / 4, i % 4));
        }
        return tiles;
    }

    private static String text(Game2048Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** A fling sent as real touch events to the top-left tile. */
    private static void swipe(Game2048Activity game, float dx, float dy) {
        // Id 0 is the top-left tile, whose swipe listener gets these events.
        View tile = game.findViewById(0);
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves over 40 ms give the gesture detector a speed; 300 px in 50 ms is far
            // above the 100 px and 100 speed limits of the swipe listener.
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / 4, 200 + dy * i / 4, 0));
        }
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        // Idles so the move's posted updates finish before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text views of the popup fragment over the board. */
    private static List<TextView> popup(Game2048Activity game) {
        List<TextView> views = new ArrayList<TextView>();
        // Reads the platform fragment manager, where the popup fragment is found.
        for (Fragment fragment : game.getFragmentManager().getFragments()) {
            collect(fragment.getView(), views);
        }
        return views;
    }

    private static List<String> popupTexts(Game2048Activity game) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : popup(game)) texts.add(view.getText().toString());
        return texts;
    }

    private static void collect(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            // Recurses into groups so nested text views are found in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    @Test
    public void swipeSlidesMergesAddsATileAndScoresAndNewGameClears() {
        // Row 2, 0, 2 swiped left merges into a 4 at the left and one new tile appears, giving two
        // tiles, the new one a 2.
        Game2048Activity game = open(R.id.btGame1024, "0,2,0,2" + EMPTY_ROWS);
        assertEquals("Join the tiles to get 1024", text(game, R.id.textMsg));
        swipe(game, -300, 0);
        assertEquals("4", tile(game, 0, 0));
        assertEquals(2, tiles(game).size());
        assertTrue(tiles(game).contains("2"));
        // The score grows by the merged tile's value, 4, and the best score follows.
        assertEquals("Score\n4", text(game, R.id.txtScore));
        assertEquals("Best\n4", text(game, R.id.txtBestScore));
        game.findViewById(R.id.btNewGame).performClick();
        assertEquals(List.of("2"), tiles(game));
        assertEquals("Score\n0", text(game, R.id.txtScore));
        // New game leaves a single 2 and score 0, while the best score keeps its value.
        assertFalse(text(game, R.id.txtBestScore).equals("Best\n0"));
    }

    @Test
    public void boardAndScoresSurviveLeavingAndReopening() {
        Game2048Activity game = open(R.id.btGame1024, "2,0,0,0&2,0,0,0&4,0,0,0&4,0,0,0");
        // Swiping up merges column 0: 2 + 2 into 4 in row 0 and 4 + 4 into 8 in row 1, so the
        // score is 4 + 8 = 12.
        swipe(game, 0, -300);
        assertEquals("4", tile(game, 0, 0));
        assertEquals("8", tile(game, 1, 0));
        List<String> board = new ArrayList<String>();
        for (int i = 0; i < 16; i++) board.add(tile(game, i / 4, i % 4));
        game.onBackPressed();
        assertTrue(game.isFinishing());
        Game2048Activity reopened = open(R.id.btGame1024, null);
        // Back keeps board and scores, so reopening without a stored board shows the same cells.
        for (int i = 0; i < 16; i++) assertEquals(board.get(i), tile(reopened, i / 4, i % 4));
        assertEquals("Score\n12", text(reopened, R.id.txtScore));
        assertEquals("Best\n12", text(reopened, R.id.txtBestScore));
    }

    @Test
    public void fullBoardWithNoEqualNeighboursIsGameOverEvenAfterRecreation() {
        Game2048Activity game = open(R.id.btGame1024, "2,4,2,4&4,2,4,2&2,4,2,4&4,2,4,2");
        // A full board shows no popup until a move is tried.
        assertTrue(popupTexts(game).isEmpty());
        swipe(game, -300, 0);
        // With no merge possible the swipe ends the game and the tiles are disabled.
        assertEquals(List.of("Game over"), popupTexts(game));
        assertFalse(game.findViewById(0).isEnabled());
        // Recreating the activity keeps the game-over popup.
        controller.recreate();
        assertEquals(List.of("Game over"), popupTexts(controller.get()));
    }

    @Test
    public void reachingTheGoalShowsTheWinPopupWhoseContinuePlaysOnInThatModeOnly() {
        Game2048Activity game = open(R.id.btGame1024, "512,512,0,0" + EMPTY_ROWS);
        swipe(game, -300, 0);
        // 512 + 512 reach the 1024 goal; the win popup appears and no new tile is added.
        assertEquals(List.of("1024"), tiles(game));
        assertEquals(List.of("You win!", "Continue"), popupTexts(game));
        assertFalse(game.findViewById(0).isEnabled());
        // The second text is Continue; clicking it enables the tiles again.
        popup(game).get(1).performClick();
        assertTrue(game.findViewById(0).isEnabled());
        // After a stop and restart the game plays on past the goal: a right swipe moves 1024 to
        // column 3 and adds one tile.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        swipe(game, 300, 0);
        assertEquals("1024", tile(game, 0, 3));
        assertEquals(2, tiles(game).size());
        // In reverse mode 2 + 2 halves into 1, which is that mode's goal.
        Game2048Activity reverse = open(R.id.btGameReverse1024, "2,0,0,0&2,0,0,0&0,0,0,0&0,0,0,0");
        swipe(reverse, 0, -300);
        assertEquals(List.of("1"), tiles(reverse));
        assertEquals(List.of("You win!", "Continue"), popupTexts(reverse));
    }

    @Test
    public void reverseStartsWith1024HalvesOnMergeAndAimsAtOne() {
        // Merging two 1024 tiles in reverse mode gives 512, and one new 1024 appears.
        Game2048Activity game = open(R.id.btGameReverse1024, "1024,1024,0,0" + EMPTY_ROWS);
        assertEquals("Join the tiles to get 1", text(game, R.id.textMsg));
        swipe(game, -300, 0);
        assertEquals("512", tile(game, 0, 0));
        List<String> tiles = tiles(game);
        assertEquals(2, tiles.size());
        assertTrue(tiles.contains("1024"));
        game.findViewById(R.id.btNewGame).performClick();
        // A new reverse game starts with a single 1024.
        assertEquals(List.of("1024"), tiles(game));
    }
}
