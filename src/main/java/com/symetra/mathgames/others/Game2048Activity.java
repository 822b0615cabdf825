/*
 * Runs a 2048-style sliding tile game whose state is the int grid numbers, where 0 marks an empty
 * cell, drawn as a table of buttons whose ids come from makeID. A swipe on any button calls a move
 * method, which slides tiles, merges equal neighbours and slides again. updateBoard then repaints
 * every cell and either shows the win popup or lets showNextTile add a tile or end the game.
 * Reverse mode, read from the launching intent, halves tiles instead of doubling them. Board,
 * scores and the continue flag are saved to SharedPreferences by saveGame and read back by
 * fetchValues and onResume.
 */
package com.symetra.mathgames.others;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.R;
import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Game2048Activity extends AppCompatActivity {

	/**
	 * Preference key stems; per-board keys append "_" + boardType + "_" + boardSize, so the saved
	 * state of the normal and reverse games is kept apart, e.g. "SCORE_NUMBERS_false_4".
	 */
	private static final String BEST_SCORE = "BEST_SCORE";
	private static final String CONTINUE_PLAY = "CONTINUE_PLAY";
	private static final String BOARD_SIZE = "BOARD_SIZE";
	private static final String BOARD_TYPE = "BOARD_TYPE";
	private static final String CURRENT_CELL = "CURRENT_CELL";
	private static final String TOTAL_SCORE = "TOTAL_SCORE";
	private static final String SCORE = "SCORE";
	private static final String ROW_DELIMITER = "&";
	private static final String CELL_DELIMITER = ",";
	/**
	 * Direction codes, used only by moveCell to pick which way the moved tile's animation slides.
	 */
	private static final int _LEFT = 1;
	private static final int _RIGHT = 2;
	private static final int _DOWN = 4;
	private static final int _UP = 3;
	private static final String _EMPTY_TEXT = "";

	/**
	 * Recomputed from the screen width on every initializeBoard; tiles above 1000 on boards wider
	 * than 4 use two sizes less.
	 */
	private static int _FONT_SIZE = 20;
	/**
	 * Goal value is 1024 and new tiles are 2.
	 * If the Boolean reverse value is true, the goal is 1 and new tiles are 1024.
	 */
	private static int _GOAL_VALUE = 1024;
	/**
	 * Value given to each spawned tile; static like _GOAL_VALUE, so onCreate resets both on every
	 * launch to match the intent's mode.
	 */
	private static int _TileValue = 2;
	/**
	 * Maps tile values, plus the special keys 0, -1 and -2 for the empty cell, board background
	 * and text, to colour strings read by getColorFor.
	 */
	private static HashMap<Integer, String> COLORS_MAP = new HashMap<Integer, String>();

	private static boolean isReverse = false;

	private AdClassHelper adClassHelper;
	
	private TableLayout layout;
	/**
	 * Board grid indexed [row][column]; 0 is an empty cell and any other value is a tile.
	 */
	private int[][] numbers;

	/**
	 * Set when any cell reaches _GOAL_VALUE; the win popup shows while this is true and
	 * isContinueAfterGameOver is false.
	 */
	boolean isGameOver = false;
	boolean isContinueAfterGameOver = false;
	private int currentScore = 0;
	private int bestScore = 0;
	private long totalScore = 0;
	private int boardSize;
	private final String _TAG = this.getClass().getName();
	/**
	 * Largest value produced by a merge, kept as a running maximum by updateScore and saved per
	 * board.
	 */
	private int currentCell = 2;
	private static int _MARGIN = 2;
	/**
	 * Ids, in makeID form, of the cells that were empty at the last repaint; nextTile picks the
	 * spawn cell from this list.
	 */
	ArrayList<Integer> emptyCells = new ArrayList<Integer>();

	private String boardType = "NUMBERS";

	SharedPreferences pref;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game2048);
		pref = Util.getSharedPreferences(this);
		adClassHelper = new AdClassHelper(this);
        // Mode must be settled before boardType gets its suffix and before fetchValues, since both
        // the preference keys and the goal check depend on it.
        isReverse = getIntent().getBooleanExtra("IsReverse", false);

        if(isReverse){
            _GOAL_VALUE = 1;
            _TileValue = 1024;
        }else{
            _GOAL_VALUE = 1024;
            _TileValue = 2;
        }

        // boardType becomes "NUMBERS_true" or "NUMBERS_false", keeping saved boards of the two
        // modes under different keys.
        boardType = boardType + "_"+isReverse;
		fetchValues();
		((TextView) findViewById(R.id.textMsg)).setText(getString(R.string.msg2048, _GOAL_VALUE));
		initializeBoard(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(pref==null){
			pref = Util.getSharedPreferences(this);
		}
		// Re-read here because fetchValues resets the flag to false; the saved value decides
		// whether a board already holding the goal tile shows the win popup again.
		isContinueAfterGameOver = pref.getBoolean(CONTINUE_PLAY+"_" +boardType + "_" + boardSize, false);
	}

	private static void setColorsForBoard() {
		COLORS_MAP.clear();
		COLORS_MAP.put(1, "#006666");
		COLORS_MAP.put(2, "#3d8eb9");
		COLORS_MAP.put(4, "#3946ae");
		COLORS_MAP.put(8, "#00a885");
		COLORS_MAP.put(16, "#5126ab");
		COLORS_MAP.put(32, "#b8312e");
		COLORS_MAP.put(64, "#d14840");
		COLORS_MAP.put(128, "#553983");
		COLORS_MAP.put(256, "#0175c0");
		COLORS_MAP.put(512, "#3ac2fa");
		COLORS_MAP.put(1024, "#41a85f");
		COLORS_MAP.put(2048, "#D7E4BD");
		COLORS_MAP.put(4096, "#C3D69B");
		COLORS_MAP.put(8192, "#006400");
		COLORS_MAP.put(0, "#D6CDC4");
		COLORS_MAP.put(-1, "#fdfdfd");
		COLORS_MAP.put(-2, "#ffffff");
	}

	private boolean fetchValues() {
		// The size is always 4, so the row-count check below only rejects saved strings that do
		// not have 4 rows.
		boardSize = 4;
		setColorsForBoard();
		String numbersString = pref.getString(boardType + "_" + boardSize, null);//If the board is already saved, then this value is not null
		// A fresh zeroed grid, so an early return below leaves an empty board in place.
		numbers = new int[boardSize][boardSize];

		if (numbersString != null) {
			// Saved form is rows joined by "&" and cells by ",", e.g.
			// "2,0,0,0&0,4,0,0&0,0,0,0&0,0,0,0".
			String[] rows = numbersString.split(ROW_DELIMITER);
			if(boardSize != rows.length){//if the board size changed, then the size of the array also changed, then we ignore the saved board.
				// Returning here also skips loading the scores and current cell, so those fields
				// keep their previous values.
				return false;
			}
			for (int row = 0; row <rows.length; row++) {
				String[] columns = rows[row].split(CELL_DELIMITER);
				for (int column = 0; column < columns.length; column++) {
					numbers[row][column] = Integer.parseInt(columns[column]);
					// A loaded board that already holds the goal tile counts as won, e.g. a 1 in
					// reverse mode.
					if (numbers[row][column] == _GOAL_VALUE) {
						isGameOver = true;
					}
				}
			}
		}

		isContinueAfterGameOver = false;

        currentScore = pref.getInt(SCORE+ "_"+boardType + "_" + boardSize, 0);
        bestScore = pref.getInt(BEST_SCORE+ "_"+boardType + "_" + boardSize, 0);

		// Total score has no board or mode suffix, so both modes add to one running total.
		totalScore = pref.getLong(TOTAL_SCORE, 0);
		currentCell = pref.getInt(CURRENT_CELL+ "_"+boardType + "_" + boardSize, _TileValue);
		TextView score = findViewById(R.id.txtScore);
		score.setText("Score\n" + currentScore);
		TextView bScore = findViewById(R.id.txtBestScore);
		bScore.setText("Best\n" + bestScore);
		// Above one million the score labels drop to 14sp so the longer numbers fit.
		if (currentScore > 1000000 || bestScore > 1000000) {
			score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			bScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		return true;
	}

	/**
	 * Click handler for the activity's buttons; only the new-game button is handled.
	 */
	public void doAction(View view) {
		if (view.getId() == R.id.btNewGame) {
			newGame();
			adClassHelper.showInterstitialAd();
			Util.shareAnalytics(this,"2048", "New Game");
		}
	}

    /**
     * Clears the state, saves it, then reloads it through fetchValues so the fields and score
     * labels match the saved empty board; bestScore survives because saveGame writes the current
     * field. initializeBoard(true) then places the first tile.
     */
    private void newGame() {
		isGameOver = false;
		numbers = new int[boardSize][boardSize];
		currentScore = 0;
		isContinueAfterGameOver = false;
		currentCell = 0;
		saveGame();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(SCORE, currentScore);
		editor.putBoolean(CONTINUE_PLAY+"_" +boardType + "_" + boardSize, false);
		editor.commit();
		fetchValues();
		initializeBoard(true);
	}

	/**
	 * Values missing from the map fall back to the colour of value modulo the goal; with goal
	 * 1024, 16384 % 1024 = 0 gives the empty-cell colour.
	 */
	private static int getColorFor(int index) {
		String color = COLORS_MAP.get(index);
		if (color == null) {
			color = COLORS_MAP.get(index % _GOAL_VALUE);
		}
		return Color.parseColor(color);
	}

	/**
	 * Here is the algorithm to set the font
	 * depending on the screen with and board size
	 *
	 * @param cxt
	 * @param boardSize
	 * @return
	 */
	private static int getFontSize(Context cxt, int boardSize) {
		int width = cxt.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Worked example: width 720 on a 4 board gives 720 / 5 = 144, / 10 = 14, plus 5 for narrow
		// screens = 19; width 1080 gives 216 / 10 = 21 with no bonus.
		int fontSize = (width / (boardSize + 1)) / 10;
		if (width < 1000) {
			if (boardSize < 4) {
				fontSize += 7;
			} else {
				fontSize += 5;
			}
		}
		return fontSize;
	}

	/**
	 * Generate the table ID
	 * for 3X3, --> 0 1 2 100 101 102 200 201 202 as ids
	 *
	 * @param row
	 * @param col
	 * @return
	 */
	private static int makeID(int row, int col) {
		// Row 2, column 1 gives "201" = 201 and row 0, column 3 gives "003" = 3; makeCellsFromID
		// inverts this with /100 and %100, which holds only while the column is a single digit.
		return Integer.parseInt(row + "0" + col);
	}

	/**
	 * Rebuilds the whole board view from numbers, replacing whatever the container held.
	 * freshUpdate forces a first tile even when the grid already has tiles.
	 */
	private void initializeBoard(boolean freshUpdate) {
		// Stays true only when every cell is empty, which marks a board that still needs its first
		// tile.
		boolean isCreated = true;
		layout = new TableLayout(this);
		layout.removeAllViews();//remove all the table views to recreate
		layout.setPadding(_MARGIN, _MARGIN, _MARGIN, _MARGIN);
		layout.setBackgroundColor(getColorFor(-1));
		FrameLayout frameLayout = findViewById(R.id.container);
		frameLayout.removeAllViews();
		frameLayout.addView(layout);
		int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Cell edge is screen width / (boardSize + 1) plus padding, e.g. 1080 / 5 + 7 + 20 = 243
		// px on a 4 board.
		int pixels = width / (boardSize + 1) + 7;
		if (boardSize > 5) {
			pixels += 10;
		} else if (boardSize > 4) {
			pixels += 14;
		} else {
			pixels += 20;
		}
		_FONT_SIZE = getFontSize(this, boardSize);
		System.out.println("pixels: " + pixels + ", scale: " + width + ", Fontsize: " + _FONT_SIZE);
		TableRow.LayoutParams params = new TableRow.LayoutParams(pixels, pixels);
		params.setMargins(_MARGIN, _MARGIN, _MARGIN, _MARGIN);
		for ( int i = 0; i < boardSize; i++) {
			TableRow row = new TableRow(this);
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setGravity(Gravity.CENTER);
			layout.addView(row);
			for (int j = 0; j < boardSize; j++) {
				Button btn = new Button(this);
				if (numbers[i][j] == 0) {
					btn.setText(_EMPTY_TEXT);
					// emptyCells is appended to here without being cleared first.
					emptyCells.add(makeID(i, j));
				} else {
					if (isCreated) {//a board that already has tiles is not a newly created game
						isCreated = false;
					}
					btn.setText(numbers[i][j] + _EMPTY_TEXT);
				}
				btn.setId(makeID(i, j));
				if (numbers[i][j] > 1000 && boardSize > 4) {
					btn.setTextSize(_FONT_SIZE - 2);
				}
				btn.setTextColor(getColorFor(-2));
				btn.setGravity(Gravity.CENTER);
				btn.setBackgroundResource(R.drawable.buttonoption);
				// The cast needs the buttonoption drawable to be a shape drawable so each cell can
				// be recoloured by value.
				GradientDrawable drawable = (GradientDrawable) btn.getBackground();
				drawable.setColor(getColorFor(numbers[i][j]));
				// The swipe listener sits on every button, so a swipe starting on any cell moves
				// the whole board.
				btn.setOnTouchListener(new OnSwipeTouchListener(this) {
					@Override
					public void onSwipeRight() {
						moveRight();
					}

					@Override
					public void onSwipeLeft() {
						moveLeft();
					}

					@Override
					public void onSwipeUp() {
						moveUp();
					}

					@Override
					public void onSwipeDown() {
						moveDown();
					}
				});
				// Each button is wrapped in a LinearLayout so the shared params with their margins
				// apply to the wrapper, not the button.
				LinearLayout ll = new LinearLayout(this);
				ll.setBackgroundResource(R.drawable.buttonoption);
				ll.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				row.addView(ll, params);
			}
		}
		// A loaded board that is already won shows the popup instead of spawning a tile.
		if(isGameOver && !isContinueAfterGameOver ){//win
			showPopupFragment(getString(R.string.congratulations),true);
		}else if (isCreated || freshUpdate) {
			showNextTile(true);
		}
	}

	/**
	 * Move from the non-zero to zero cells only (arrow: __<--___) or (arrow: ___-->__)
	 *
	 * @param sourceRow
	 * @param sourceCol
	 * @param targetCol
	 * @param direction: 1 for LEFT, 2 for RIGHT, 3 for UP, and 4 for down
	 * @return
	 */
	private boolean moveCell(int sourceRow, int sourceCol, int targetRow, int targetCol, int direction) {
		// The cell at [sourceRow][sourceCol] takes the tile and the one at [targetRow][targetCol]
		// gives it up. Nothing happens unless the receiver is empty and the giver is not. Only the
		// receiving button is animated, shifted by one cell width, which is screen width /
		// (boardSize + 1), e.g. 1080 / 5 = 216 px.
		boolean isMoved = false;
		if ((numbers[sourceRow][sourceCol] == 0) && (numbers[targetRow][targetCol] != 0)) {
			numbers[sourceRow][sourceCol] = numbers[targetRow][targetCol];
			numbers[targetRow][targetCol] = 0;
			// One of the four direction codes is always passed, so animation is set before
			// setDuration is called.
			Animation animation = null;
			Button source = findViewById(makeID(sourceRow, sourceCol));
			int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			width = width / (boardSize + 1);
			if (direction == _LEFT) {
				// For LEFT the tile starts one cell to the right and slides back into place, so it
				// appears to move left; the other cases do the same along their own axis.
				animation = new TranslateAnimation(width, 0, 0, 0);
			} else if (direction == _RIGHT) {
				animation = new TranslateAnimation(0, width, 0, 0);
			} else if (direction == _UP) {
				animation = new TranslateAnimation(0, 0, width, 0);
			} else if (direction == _DOWN) {
				animation = new TranslateAnimation(0, 0, 0, width);
			}
			animation.setDuration(150);
			source.startAnimation(animation);
			isMoved = true;
		}
		return isMoved;
	}

	/**
	 * Called by the move methods after the first slide, with the target cell one step behind the
	 * source in the scan order.
	 */
	private boolean combineCell(int sourceRow, int sourceCol, int targetRow, int targetCol) {
		// Merges only equal non-zero tiles. The tile at [sourceRow][sourceCol] doubles, or halves in
		// reverse mode (1024 and 1024 give 512). The other cell is emptied, so it cannot merge
		// again in the same pass. Reaching _GOAL_VALUE flags the win, and the score grows by the
		// new tile value.
		boolean isMoved = false;
		if (numbers[sourceRow][sourceCol] != 0 && numbers[sourceRow][sourceCol] == numbers[targetRow][targetCol]) {
            // Reverse mode halves, e.g. 4 and 4 give 2, so the goal of 1 is reached from below.
            numbers[sourceRow][sourceCol] = isReverse ? numbers[sourceRow][sourceCol]/2 :numbers[sourceRow][sourceCol]*2;
			numbers[targetRow][targetCol] = 0;
			if(numbers[sourceRow][sourceCol] == _GOAL_VALUE){
				isGameOver = true;
			}
			Button source = this.findViewById(makeID(sourceRow, sourceCol));
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setInterpolator(new AccelerateInterpolator());
			alpha.setRepeatMode(Animation.REVERSE);
			alpha.setDuration(350);
			source.startAnimation(alpha);
			// The score grows by the new value, so reverse-mode merges add smaller amounts as
			// tiles shrink.
			updateScore(numbers[sourceRow][sourceCol]);
			isMoved = true;
		}
		return isMoved;

	}

	/**
	 * Update the cell based on the value in the array
	 *
	 * @param row
	 * @param column
	 */
	private void updateCellOnUI(int row, int column) {
		// Repaints one cell from numbers; the background resource is set again so a fresh drawable
		// is recoloured for the new value.
		Button source = this.findViewById(makeID(row, column));
		if (numbers[row][column] == 0) {
			source.setText(_EMPTY_TEXT);
		} else {
			source.setText(numbers[row][column] + _EMPTY_TEXT);
			if (numbers[row][column] > 1000 && boardSize > 4) {
				source.setTextSize(_FONT_SIZE - 2);
			}
		}
		source.setBackgroundResource(R.drawable.buttonoption);
		GradientDrawable drawable = (GradientDrawable) source.getBackground();
		drawable.setColor(getColorFor(numbers[row][column]));
	}

	/**
	 * Each moveCell shifts a tile by only one cell, so a row is rescanned until a pass moves
	 * nothing. Row [0,0,0,2] takes three moving passes to become [2,0,0,0], then one empty pass.
	 */
	private boolean moveLeftLoop() {
		boolean moved = false;
        for (int i = 0; i < boardSize; i++) {
            boolean changed = true;
            while (changed) {
                changed = false;
                for (int j2 = 0; j2 < boardSize - 1; j2++) {
                    if (moveCell(i, j2, i, j2 + 1, _LEFT)) {
                        changed = true;
                        moved = true;
                    }
                }
            }
        }
		return moved;
	}


	/**
	 * The fragment is added to the container that holds the board, so it is drawn over it; the
	 * board is disabled first.
	 */
	private void showPopupFragment(String msg, boolean isContinuePopup) {
		disableBoard();
		getFragmentManager().beginTransaction().add(R.id.container, new BoardFragment(msg, boardSize,isContinuePopup)).commit();
		adClassHelper.showInterstitialAd();
	}

	/**
	 * boardChanged stops a swipe that moved nothing from spawning a tile, but the game-over check
	 * still runs.
	 */
	private void showNextTile(boolean boardChanged) {
		if (isMovePossible()) {
			if (boardChanged) {
				nextTile();
			}
		} else {
			showPopupFragment(getString(R.string.gameOver),false);
		}
	}

	/**
	 * 1. Logic to move the cell continuously until all the non-empty-cells are lied nearly.
	 * Move from the non-zero to zero cells only (arrow: __<--___)
	 * 2. Combine the cells, if any two cells are equal
	 * 3. Update the UI, show new tile after some stop
	 *
	 * @return
	 */
	private boolean moveLeft() {
		// Slide, merge, slide: row [2,2,2,0] slides as is, merges to [4,0,2,0], then slides to
		// [4,2,0,0]; row [2,2,2,2] merges to [4,0,4,0] and slides to [4,4,0,0].
		boolean isMoved = moveLeftLoop();

		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize - 1; j++) {
				// Merging empties the right-hand cell, so no tile merges twice in one swipe.
				if (combineCell(i, j, i, j + 1)) {
					isMoved = true;
				}
			}
		}

		// The second slide closes the gaps that merges leave.
		if (moveLeftLoop()) {
			isMoved = true;
		}

		// updateBoard returns false when it has shown the win popup, and then no tile is added.
		if (updateBoard()) {
			showNextTile(isMoved);
		}

		return isMoved;
	}

	/**
	 * Rebuilds emptyCells from the grid while repainting, so nextTile and the game-over check see
	 * the state after the swipe.
	 */
	private boolean updateBoard() {
		emptyCells.clear();
		for (int row = 0; row < boardSize; row++) {
			for (int column = 0; column < boardSize; column++) {
				updateCellOnUI(row, column);
				if (numbers[row][column] == 0)
					emptyCells.add(makeID(row, column));
			}
		}
		// Re-read so that pressing Continue in the popup, which writes the preference, stops the
		// popup from coming back.
		isContinueAfterGameOver = pref.getBoolean(CONTINUE_PLAY+"_" +boardType + "_" + boardSize, false);
		if(isGameOver && !isContinueAfterGameOver ){//win
			showPopupFragment(getString(R.string.congratulations),true);
			return false;
		}
		return true;
	}

	private boolean moveRight() {
		// Mirror of moveLeft: tiles gather on the right and merges scan from the right edge, so
		// [2,2,2,0] ends as [0,0,2,4].
		boolean isMoved = moveRightLoop();

		for (int i = 0; i < boardSize; i++) {
			for (int j = boardSize - 1; j > 0; j--) {
				if (combineCell(i, j, i, j - 1)) {
					isMoved = true;
				}
			}
		}

		if (moveRightLoop()) {
			isMoved = true;
		}

		if (updateBoard()) {
			showNextTile(isMoved);
		}
		return isMoved;
	}

	private boolean moveRightLoop() {
		boolean isMoved = false;
		for (int i = 0; i < boardSize; i++) {
			boolean changed = true;
			while (changed) {
				changed = false;
				for (int j2 = boardSize - 1; j2 > 0; j2--) {
					if (moveCell(i, j2, i, j2 - 1, _RIGHT)) {
						changed = true;
						isMoved = true;
					}
				}
			}
		}
		return isMoved;
	}

	private boolean moveUp() {
		// Works per column; merges scan from the top, so column 2,2,2 from top to bottom ends as
		// 4,2.
		boolean isMoved = moveUpLoop();//to move them toward the top

		for (int j = 0; j < boardSize; j++) {
			for (int i = 0; i < boardSize - 1; i++) {
				if (combineCell(i, j, i + 1, j)) {
					isMoved = true;
				}
			}
		}

		if (moveUpLoop()) {
			isMoved = true;
		}

		if (updateBoard()) {
			showNextTile(isMoved);
		}

		return isMoved;
	}

	/**
	 * Same repeat-until-still loop as moveLeftLoop, applied down each column.
	 */
	private boolean moveDownLoop() {
		boolean isMoved = false;
		for (int j = 0; j < boardSize; j++) {
			boolean changed = true;
			while (changed) {
				changed = false;
				for (int i2 = boardSize - 1; i2 > 0; i2--) {
					if (moveCell(i2, j, i2 - 1, j, _DOWN)) {
						changed = true;
						isMoved = true;
					}
				}
			}
		}
		return isMoved;
	}

	private boolean moveDown() {
		// Mirror of moveUp: tiles gather at the bottom and merges scan from the bottom row.
		boolean isMoved = moveDownLoop();

		for (int j = 0; j < boardSize; j++) {
			for (int i = boardSize - 1; i > 0; i--) {
				if (combineCell(i, j, i - 1, j)) {
					isMoved = true;
				}
			}
		}

		if (moveDownLoop()) {
			isMoved = true;
		}

		if (updateBoard()) {
			showNextTile(isMoved);
		}

		return isMoved;
	}

	private boolean moveUpLoop() {
		boolean isMoved = false;
		for (int j = 0; j < boardSize; j++) {
			boolean changed = true;
			while (changed) {
				changed = false;
				for (int i2 = 0; i2 < boardSize - 1; i2++) {
					if (  moveCell(i2, j, i2 + 1, j, _UP)) {
						changed = true;
						isMoved = true;
					}
				}
			}
		}
		return isMoved;
	}

	private static int getRandom(int max) {
		// Returns 0 to max - 1, since Math.random is below 1; nextTile only calls it when the list
		// is not empty.
		return (int) (Math.random() * (max));
	}

	/**
	 * 0 --> [0][0]
	 * 100 --> [1][0]
	 * 101 --> [1][1]
	 *
	 * @param n
	 * @return
	 */
	private static int[] makeCellsFromID(int n) {
		return new int[]{n / 100, n % 100};
	}

	/**
	 * Places one _TileValue tile on a random cell from emptyCells, which updateBoard or
	 * initializeBoard has filled.
	 */
	private void nextTile() {
		Date start = new Date();
		if (emptyCells.size() > 0) {
			int next = emptyCells.get(getRandom(emptyCells.size()));
			int[] rc = makeCellsFromID(next);
			int row = rc[0];
			int col = rc[1];
			numbers[row][col] = _TileValue;
			Button btn = this.findViewById(makeID(row, col));
			btn.setText(_TileValue + _EMPTY_TEXT);
			btn.setBackgroundResource(R.drawable.buttonoption);
			GradientDrawable drawable = (GradientDrawable) btn.getBackground();

			drawable.setColor(getColorFor(numbers[row][col]));

			Animation animation = new ScaleAnimation(0.0F, 2.0F, 0.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(350);
			btn.startAnimation(animation);
		}
		System.out.println("Time taken to next tile: " + (new Date().getTime() - start.getTime()));
	}

	/**
	 * True if any two side-by-side or stacked cells are equal, which includes two empty cells, or
	 * if any cell is empty; only a full board with no equal neighbours ends the game.
	 */
	private boolean isMovePossible() {
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize - 1; j++) {
				if (numbers[i][j] == numbers[i][j + 1]) {
					return true;
				}
			}
		}
		for (int j = 0; j < boardSize; j++) {
			for (int i = 0; i < boardSize - 1; i++) {
				if (numbers[i][j] == numbers[i + 1][j]) {
					return true;
				}
			}
		}
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				if (numbers[i][j] == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds val to the current and total scores and raises the best score, updating both labels.
	 */
	private void updateScore(int val) {
		currentScore += val;
		totalScore += val;
		currentCell = val > currentCell ? val : currentCell;
		TextView score = findViewById(R.id.txtScore);
		score.setText("Score\n" + currentScore);
		if (currentScore > bestScore) {
			bestScore = currentScore;
			TextView b = findViewById(R.id.txtBestScore);
			b.setText("Best\n" + bestScore);
		}
	}

	/**
	 * Disables every cell button by its makeID id and the table while a popup is shown.
	 */
	private void disableBoard() {
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				this.findViewById(makeID(i, j)).setEnabled(false);
			}
		}
		layout.setEnabled(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is written to preferences here, not to the bundle, so it survives the activity
		// being destroyed.
		saveGame();
	}

	/**
	 * Writes the grid in the "&" and "," form fetchValues parses, plus scores and flags, under the
	 * current boardType and size keys.
	 */
	private void saveGame() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(BOARD_SIZE, boardSize);
		editor.putString(BOARD_TYPE, boardType);
		String numberString = _EMPTY_TEXT;
		for (int i = 0; i < boardSize; i++) {
			if (i > 0) {
				numberString += ROW_DELIMITER;
			}
			for (int j = 0; j < boardSize; j++) {
				if (j > 0) {
					numberString += CELL_DELIMITER;
				}
				numberString += (numbers[i][j]);
			}
		}
		Log.d(_TAG, "Numbers: "+numberString);
		editor.putString(boardType + "_" + boardSize, numberString);
		editor.putInt(SCORE+"_" +boardType + "_" + boardSize, currentScore);
		editor.putInt(BEST_SCORE+"_" +boardType + "_" + boardSize, bestScore);
		editor.putLong(TOTAL_SCORE, totalScore);
		editor.putInt(CURRENT_CELL+"_" +boardType + "_" + boardSize, currentCell);
		editor.putBoolean(CONTINUE_PLAY+"_" +boardType + "_" + boardSize, isContinueAfterGameOver);
		// commit writes synchronously, so newGame's fetchValues reads back the values just saved.
		editor.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only request code 100 is handled; a denied or cancelled request shows a toast.
			case 100:
				// If request is cancelled, the result arrays are empty.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(getApplicationContext(), "Permission denied. Sorry, you can share the game.", Toast.LENGTH_SHORT).show();
				}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saves after the superclass call, while the fields still hold the board being left.
		saveGame();
		adClassHelper.showInterstitialAd();
		this.finish();
	}

	/**
	 * A simple {@link Fragment} subclass. It is static with an empty constructor, and keeps its
	 * values in the arguments, so the fragment manager can create it again when the activity is
	 * recreated.
	 */
	public static class BoardFragment extends Fragment {

		Context context;
		FrameLayout overlay;
		String text;
		int boardSize;
		boolean isContinue;

		public BoardFragment() {
		}

		/**
		 * Values go into the arguments bundle, not fields, so onCreateView can read them after the
		 * fragment is recreated.
		 */
		public BoardFragment(String text, int boardSize, boolean isContinuePopup) {
			Bundle arguments = new Bundle();
			arguments.putString("text", text);
			arguments.putInt("boardSize", boardSize);
			arguments.putBoolean("isContinue", isContinuePopup);
			setArguments(arguments);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// context is the hosting activity; the Continue listener later casts it to
			// Game2048Activity.
			context = getActivity();
			text = getArguments().getString("text");
			boardSize = getArguments().getInt("boardSize");
			isContinue = getArguments().getBoolean("isContinue");
			FrameLayout mainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_board, container, false);
			// The message block is centred over the board, and the whole view then scales up from
			// its centre.
			mainLayout.addView(overLayFrame(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			mainLayout.setBackgroundColor(context.getResources().getColor(R.color.popupTextBGColor));
			Animation animation = new ScaleAnimation(0.0F, 2.0F, 0.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(700);
			mainLayout.startAnimation(animation);
			return mainLayout;
		}

		/**
		 * Builds the message view; the Continue button is added only for the win popup, not for
		 * game over.
		 */
		private FrameLayout overLayFrame() {
			overlay = new FrameLayout(context);
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setText(text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			textView.setTextColor(context.getResources().getColor(R.color.popupTextColor));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setLayoutParams(params);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(textView);
			mainLayout.setPadding(20,20,20,20);
			if(isContinue){
				Button buttonContinue = new Button(context);
				buttonContinue.setText(context.getString(R.string.continuePlay));
				buttonContinue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets this board's continue flag, and the field that saveGame writes, so
						// updateBoard stops showing the win popup, then re-enables the board and
						// removes the overlay.
						Game2048Activity game = (Game2048Activity) context;
						game.isContinueAfterGameOver = true;
						SharedPreferences.Editor editor = Util.getSharedPreferences(context).edit();
						editor.putBoolean(CONTINUE_PLAY+"_" +game.boardType + "_" + boardSize, true);
						editor.commit();
						enableBoard();
						overlay.removeAllViews();
					}
				});
				// These params are also passed for the outer layout below, so the margins apply
				// there too.
				params.setMargins(_MARGIN, _MARGIN, _MARGIN, _MARGIN);
				mainLayout.addView(buttonContinue, params);
			}
			overlay.addView(mainLayout, params);
			return overlay;
		}

		/**
		 * Re-enables the cells by the same makeID ids that disableBoard used, so the argument
		 * boardSize must match the activity's board.
		 */
		private void enableBoard() {
			Activity activity = (Activity) context;
			for (int i = 0; i < boardSize; i++) {
				for (int j = 0; j < boardSize; j++) {
					activity.findViewById(makeID(i, j)).setEnabled(true);
				}
			}
		}
	}
}
