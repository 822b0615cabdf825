/*
 * Starts a game from the tapped button's id. Four buttons open the number puzzle with board sizes
 * 3 to 6, and two open Game2048Activity, one of them with the IsReverse flag set.
 */
package com.symetra.mathgames.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.R;

public class OtherGamesMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_games_menu);
    }

    public void doOtherGamesMenuAction(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btGame8:
                intent = new Intent(this, GameNumberActivity.class);
                // Size 3 gives a 3x3 board of 8 tiles and a gap; the next cases give 15, 24 and 35
                // tiles.
                intent.putExtra("SelectedBoardSize", 3);
                break;
            case R.id.btGame15:
                intent = new Intent(this, GameNumberActivity.class);
                intent.putExtra("SelectedBoardSize", 4);
                break;
            case R.id.btGame24:
                intent = new Intent(this, GameNumberActivity.class);
                intent.putExtra("SelectedBoardSize", 5);
                break;
            case R.id.btGame35:
                intent = new Intent(this, GameNumberActivity.class);
                intent.putExtra("SelectedBoardSize", 6);
                break;
            case R.id.btGame1024:
                // Started without the IsReverse extra, which only the reverse button below sets to
                // true.
                intent = new Intent(this, Game2048Activity.class);
                break;
            case R.id.btGameReverse1024:
                intent = new Intent(this, Game2048Activity.class);
                intent.putExtra("IsReverse", true);
                break;
        }
        startActivity(intent);
    }
}
