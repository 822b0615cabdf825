/*
 * Runs an n-by-n sliding-tile puzzle whose size comes from the launching intent, defaulting to 3.
 * init shuffles the tiles into numbersOnBoard, builds one row of buttons per board row with each
 * button's id set to the tile it shows, and then fixes the shuffle's parity so the board can be
 * solved. Each click moves a tile next to the gap through swap, which keeps the list and the
 * button labels and ids in step, and checkOrder then tests for a win. A Handler re-posts a
 * one-second tick for the clock, and reset and onDestroy cancel it. newGame must run reset before
 * init, so that the parity swap is not counted as a move.
 */
package com.symetra.mathgames.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.symetra.mathgames.R;
import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.util.Util;

import java.util.ArrayList;
import java.util.Random;

public class GameNumberActivity extends Activity implements View.OnClickListener {

    private AdClassHelper adClassHelper;
    private int totalMoves = 0;
    private TableLayout layout;
    private Handler customHandler = new Handler();
    int min = 0;
    int sec = 0;
    private int[] numbers;
    private int selectedBoardSize;
    private final int SPACE = 32;
    boolean isGameStarted = false;
    boolean isGameOver = false;
    private final String LABEL_NUMBERS = "Numbers";
    private final String TAG_ACTION = "OtherGames";
    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_number);
        adClassHelper = new AdClassHelper(this);
        thisActivity = this;
        // The menu passes 3 to 6, and the value sets both the board width and the tile count n*n.
        selectedBoardSize = getIntent().getIntExtra("SelectedBoardSize", 3);
        // This first pass draws a disabled board in the light accent color, and newGame right
        // after replaces it with an enabled, freshly shuffled one.
        init(false);
        newGame();
        Button btReplay = findViewById(R.id.btReplay);
        btReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.shareAnalytics(thisActivity, TAG_ACTION, LABEL_NUMBERS + "_Replay_" + selectedBoardSize);
                newGame();
                adClassHelper.showInterstitialAd();
            }
        });
        Util.shareAnalytics(thisActivity, TAG_ACTION, LABEL_NUMBERS + "_" + selectedBoardSize);
    }

    // Fills the board with 1..n-1 followed by 0, which marks the empty cell.
    private void generateNumbers() {
        numbers = new int[selectedBoardSize * selectedBoardSize];
        int i = 0;
        while (i < numbers.length - 1) {
            // Java takes the index before ++i runs, so slot i gets i+1: for size 3 the array
            // becomes 1..8 with 0 in slot 8.
            numbers[i] = ++i;
        }
        numbers[numbers.length - 1] = 0;
    }

    public void newGame() {
        sec = 0;
        min = 0;
        totalMoves = 0;
        // Cleared before init because swap returns at once while isGameOver is set, and the parity
        // fix in init would then be skipped.
        isGameOver = false;
        reset();
        init(true);
    }

    /**
     * Holds the tile number at each slot in row-major order, with 0 for the gap; init rebuilds it,
     * and swap and onClick read it.
     */
    ArrayList<Integer> numbersOnBoard;

    /**
     * During play each call adds one before showing the count. Before the first click or after
     * reset it only shows the current count, so the parity swap in init is not counted.
     */
    private void setMoves() {
        TextView txtMoves = findViewById(R.id.txtMoves);
        if (isGameStarted) {
            txtMoves.setText("Moves: " + (++totalMoves));
        } else {
            txtMoves.setText("Moves: " + totalMoves);
        }
    }

    private void setTime() {
        TextView txtTime = findViewById(R.id.txtTime);
        // Pads both parts to two digits, so 3 minutes 7 seconds shows as 03:07.
        txtTime.setText("Time: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
    }

    private void init(boolean gameStarted) {
        generateNumbers();
        layout = findViewById(R.id.numberBoard);
        layout.removeAllViews();
        Random random = new Random();
        numbersOnBoard = new ArrayList<Integer>();
        TableRow row = null;
        int scale = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        System.out.println("scale: " + scale);
        System.out.println("selectedBoardSize: " + selectedBoardSize);
        // Each cell gets the screen width divided by n+1, so on a 1080-pixel-wide screen a 4x4
        // board uses 216-pixel cells, and the spare cell's width absorbs the margins.
        scale = scale / (selectedBoardSize + 1);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(scale, scale);
        int margin = 5;
        // Boards larger than 4x4 get thinner margins so the cells keep more of their size.
        if (selectedBoardSize > 4) {
            margin = 2;
        }
        lp.setMargins(margin, margin, margin, margin);
        // Draw random numbers until every number has been placed once
        for (int index = 0, length = numbers.length; index < length; ) {
            // Picks a random slot of the ordered array and retries when that number is already
            // placed, so the loop ends only after all n*n numbers appear once.
            int number = numbers[random.nextInt(length)];
            if (numbersOnBoard.contains(number)) {
                continue;
            }
            // A new row starts at every multiple of n, so row is never null when a button is added
            // below.
            if (index % selectedBoardSize == 0) {
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setGravity(Gravity.CENTER);
                layout.addView(row);
            }
            numbersOnBoard.add(number);
            Button button = new Button(this, null, android.R.attr.button);
            if (number == 0) {
                button.setText("");
                button.setBackgroundResource(R.drawable.buttonoption);
            } else {
                button.setText(number + "");
                button.setBackgroundResource(R.drawable.buttonoption);
            }
            // The id equals the tile number, and onClick and swap find buttons by this id; the gap
            // button carries id 0.
            button.setId(number);
            button.setTextSize(25);
            if (gameStarted) {
                button.setTextColor(getResources().getColor(R.color.colorText));
            } else {
                button.setTextColor(getResources().getColor(R.color.colorAccentLight));
            }
            // Buttons stay disabled on the first pass made from onCreate.
            button.setEnabled(gameStarted);
            button.setOnClickListener(this);
            button.setTypeface(null, Typeface.BOLD);
            button.setGravity(Gravity.CENTER);

            row.addView(button, lp);
            index++;
        }
        // Sliding keeps the parity of the tiles' order, counted with the gap's row from the bottom
        // on even boards, and the solved board's parity is even. Exchanging two tiles flips it, so
        // an odd board becomes solvable.
        int parity = selectedBoardSize % 2 == 0 ? selectedBoardSize - 1 - numbersOnBoard.indexOf(0) / selectedBoardSize : 0;
        // Worked example: the 3x3 shuffle 1 2 3 4 5 6 8 7 gap has one inversion (8 before 7), so
        // parity 1 is odd, and swap(1, 2) turns it into 2 1 3 4 5 6 8 7 with two inversions, which
        // is even. The gap never counts, since 0 > x never holds and 0 is skipped as the later
        // tile.
        for (int i = 0; i < numbersOnBoard.size(); i++) {
            for (int j = i + 1; j < numbersOnBoard.size(); j++) {
                if (numbersOnBoard.get(j) != 0 && numbersOnBoard.get(i) > numbersOnBoard.get(j)) {
                    parity++;
                }
            }
        }
        if (parity % 2 != 0) {
            swap(1, 2);
        }

        // The animation starts 100 ms later on the main thread, after the new rows have been
        // added.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation));
            }
        }, 100);
    }

    /**
     * Buttons never move: the two buttons trade labels and ids, so findViewById(number) still
     * returns the button showing that number. It works for any two tile numbers, which is how init
     * exchanges 1 and 2 directly.
     */
    private void swap(int selectedName, int emptyName) {
        // After a win every move is ignored until newGame clears the flag.
        if (isGameOver) {
            return;
        }
        int selectedIndex = numbersOnBoard.indexOf(selectedName);
        int emptyIndex = numbersOnBoard.indexOf(emptyName);
        numbersOnBoard.set(selectedIndex, emptyName);
        numbersOnBoard.set(emptyIndex, selectedName);
        Button btSelectedName = findViewById(selectedName);
        Button btEmptyName = findViewById(emptyName);
        String tempText = btSelectedName.getText().toString();
        int tempId = btSelectedName.getId();
        btSelectedName.setText(btEmptyName.getText());
        btSelectedName.setId(btEmptyName.getId());
        btEmptyName.setText(tempText);
        btEmptyName.setId(tempId);
        if (btSelectedName.getText() != "" && btSelectedName.getText() != " ") {
            btSelectedName.setBackgroundResource(R.drawable.buttonoption);
            btEmptyName.setBackgroundResource(R.drawable.buttonoption);
        } else {
            btSelectedName.setBackgroundResource(R.drawable.buttonoption);
            btEmptyName.setBackgroundResource(R.drawable.buttonoption);
        }


        // The move is counted only once the game is running.
        setMoves();
    }

    private Runnable updateTimerThread;

    /**
     * The first tick runs with no delay, so the clock shows 00:01 at once, and each tick re-posts
     * itself one second later.
     */
    public void showTimer() {
        updateTimerThread = new Runnable() {
            public void run() {
                sec += 1;
                // sec/60 equals 1 only when sec reaches 60, so 00:59 rolls over to 01:00.
                if (sec / 60 == 1) {
                    sec = 0;
                    ++min;
                }
                setTime();
                customHandler.postDelayed(this, 1000);
            }
        };
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Stops the clock and refreshes both labels with the current values. newGame zeroes min, sec
     * and totalMoves before calling it, while the win path calls it only after the dialog message
     * is built.
     */
    private void reset() {
        customHandler.removeCallbacks(updateTimerThread);
        setTime();
        isGameStarted = false;
        setMoves();
    }

    /**
     * The board is solved when 1..n-1 run in order with the gap last. Fails on a 0 in the current
     * slot or on the first descending pair. Only pairs up to (size-3, size-2) are compared. For 3x3
     * that is pairs (0,1) through (6,7), and a gap in slot 7 fails its pair with slot 6.
     */
    private boolean checkOrder() {
        for (int index = 0; index < numbersOnBoard.size() - 2; index++) {
            if (numbersOnBoard.get(index) == 0) {
                return false;
            } else if (numbersOnBoard.get(index) > numbersOnBoard.get(index + 1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The first tile click starts the clock; once isGameOver is set, clicks no longer restart
        // it.
        if (!isGameOver && !isGameStarted) {
            isGameStarted = true;
            showTimer();
        }
        int clickedNo = v.getId();
        int length = selectedBoardSize * selectedBoardSize;
        // The lookup works because swap keeps each button's id equal to the number it shows. The
        // row-end tests below stop moves from wrapping: on a 3x3 board the right neighbor of slot
        // 2 is slot 3, which starts the next row, and 3 % 3 == 0 rejects it.
        int clickedIndex = numbersOnBoard.indexOf(clickedNo);
        // Move the clicked tile if the empty cell is below, right, left or above it
        if (((clickedIndex + selectedBoardSize) < length) && numbersOnBoard.get(clickedIndex + selectedBoardSize) == 0) {
            swap(clickedNo, 0);
        } else if (((clickedIndex + 1) < length) && ((clickedIndex + 1) % selectedBoardSize != 0)
                && numbersOnBoard.get(clickedIndex + 1) == 0) {
            swap(clickedNo, 0);
        } else if (((clickedIndex - 1) >= 0) && (clickedIndex % selectedBoardSize != 0)
                && numbersOnBoard.get(clickedIndex - 1) == 0) {
            swap(clickedNo, 0);
        } else if (((clickedIndex - selectedBoardSize) >= 0) && (numbersOnBoard.get(clickedIndex - selectedBoardSize) == 0)) {
            swap(clickedNo, 0);
        }
        // isGameStarted is false again once reset has run after a win, so later clicks on the
        // solved board do not reopen the dialog.
        if (checkOrder() && isGameStarted) {
            isGameOver = true;
            // The clock stops before the message reads min and sec, so the time shown is final.
            customHandler.removeCallbacks(updateTimerThread);
            adClassHelper.showInterstitialAd();
            showDialog(this, "Congratulations...", "You finished the game in " + min + "min, " + sec + "sec by taking " + totalMoves + " moves.");

            reset();
        }
    }

    /**
     * The dialog is not cancelable, so the player must choose Replay, which logs the replay and
     * starts a new game, or Exit, which finishes the activity.
     */
    private void showDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Replay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Util.shareAnalytics(activity, TAG_ACTION, LABEL_NUMBERS + "_Replay_" + selectedBoardSize);
                        newGame();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is requested after the default back handling has started finishing the activity.
        adClassHelper.showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick so it no longer re-posts itself after the activity is gone.
        customHandler.removeCallbacks(updateTimerThread);
    }
}
