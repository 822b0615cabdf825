/*
 * Robolectric tests for the sliding-number puzzle screen, which is reached by clicking a game
 * button on the menu and starting the intent that the menu recorded. Tests read and overwrite the
 * screen's numbersOnBoard list directly, with 0 as the gap and each tile's view id equal to its
 * number. They then click tiles and advance the main looper's clock to check the move count, the
 * elapsed time, the win dialog and replay.
 */
package com.symetra.mathgames.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.symetra.mathgames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameNumberActivityTest {

    private ActivityController<GameNumberActivity> controller;
    /**
     * JUnit builds a new instance for each test, so every test starts on a fresh 3x3 game.
     */
    private GameNumberActivity game = open(R.id.btGame8);

    private GameNumberActivity open(int button) {
        OtherGamesMenuActivity menu = Robolectric.buildActivity(OtherGamesMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // Reusing the menu's started intent passes on whatever the chosen button put in it; each
        // call also replaces controller.
        controller = Robolectric.buildActivity(GameNumberActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void tap(int number) {
        game.findViewById(number).performClick();
    }

    /** The tile at a board index, row by row. */
    private int at(int index) {
        return game.numbersOnBoard.get(index);
    }

    @Test
    public void aTileNextToTheGapMovesAndCountsAndTheTimerRuns() {
        int gap = game.numbersOnBoard.indexOf(0);
        // Picks the gap's neighbour in the same column: below it when the gap is in the top two
        // rows, else above it, so the gap at 7 gives 4.
        int next = gap < 6 ? gap + 3 : gap - 3;
        int far = 0;
        while (Math.abs(far / 3 - gap / 3) + Math.abs(far % 3 - gap % 3) < 2) far++;
        int farTile = at(far), nextTile = at(next);
        tap(farTile);
        assertEquals(farTile, at(far));
        assertEquals("Moves: 0", text(R.id.txtMoves));
        idle(2);
        assertEquals("Time: 00:03", text(R.id.txtTime));
        tap(nextTile);
        assertEquals(nextTile, at(gap));
        assertEquals(0, at(next));
        assertEquals("Moves: 1", text(R.id.txtMoves));
    }

    /** Lays the given tiles out on the 3x3 board, row by row. */
    private void arrange(int... board) {
        // All buttons are fetched before any id changes, since renaming one could make a later
        // lookup find the wrong view.
        Button[] tiles = new Button[9];
        for (int i = 0; i < 9; i++) {
            tiles[i] = game.findViewById(at(i));
        }
        for (int i = 0; i < 9; i++) {
            tiles[i].setId(board[i]);
            tiles[i].setText(board[i] == 0 ? "" : board[i] + "");
            game.numbersOnBoard.set(i, board[i]);
        }
    }

    @Test
    public void onlyTheSolvedBoardShowsTheDialogAndReplayDealsANewBoard() {
        // Tile 8 sits right of the gap, so one tap solves the board.
        arrange(1, 2, 3, 4, 5, 6, 7, 0, 8);
        tap(8);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 0), game.numbersOnBoard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("by taking 1 moves."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero seconds runs the pending main-looper tasks without moving the clock.
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("Moves: 0", text(R.id.txtMoves));
        assertEquals("Time: 00:00", text(R.id.txtTime));
        assertNotEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 0), game.numbersOnBoard);
        assertTrue(game.findViewById(1).isEnabled());
        // The gap at 1 with tile 1 beside it checks that a move after replay still works and does
        // not end the game.
        arrange(1, 0, 2, 3, 4, 5, 6, 7, 8);
        tap(1);
        assertEquals(0, at(0));
        assertFalse(game.isGameOver);
    }

    /** Sliding keeps the parity of the tiles' order, counted with the gap's row on even boards. */
    @Test
    public void everyDealtBoardCanBeSolved() {
        for (int size = 3; size <= 4; size++) {
            for (int deal = 0; deal < 20; deal++) {
                // For even sizes, counting starts from the gap's row counted from the bottom; 4x4
                // with the gap in the top row starts at 3. Odd sizes start at 0.
                int parity = size % 2 == 0 ? size - 1 - game.numbersOnBoard.indexOf(0) / size : 0;
                for (int i = 0; i < size * size; i++) {
                    for (int j = i + 1; j < size * size; j++) {
                        // The gap is skipped as the later tile and, being 0, never counts as the
                        // larger one.
                        if (at(j) != 0 && at(i) > at(j)) parity++;
                    }
                }
                assertEquals(0, parity % 2);
                game.findViewById(R.id.btReplay).performClick();
            }
            game = open(R.id.btGame15);
        }
    }

    @Test
    public void replayAndLeavingStopTheTimer() {
        int gap = game.numbersOnBoard.indexOf(0);
        tap(at(gap < 6 ? gap + 3 : gap - 3));
        idle(1);
        game.findViewById(R.id.btReplay).performClick();
        idle(2);
        assertEquals("Moves: 0", text(R.id.txtMoves));
        assertEquals("Time: 00:00", text(R.id.txtTime));
        // Whether or not tile 1 moves, the clock must stay at 00:00 once the screen is closed and
        // destroyed.
        tap(1);
        game.onBackPressed();
        controller.pause().stop().destroy();
        idle(2);
        assertEquals("Time: 00:00", text(R.id.txtTime));
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
