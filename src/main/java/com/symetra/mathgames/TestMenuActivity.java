package com.symetra.mathgames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.helper.GameProps;

/**
 * Picks the kind of test, four choices or true/false, and the timer, then starts TestActivity.
 * MenuActivity has already set the operation and loaded the questions.
 */
public class TestMenuActivity extends AppCompatActivity {

    private Switch switchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_menu);
        switchTimer = findViewById(R.id.switchTimer);
    }

    public void doTestMenuAction(View view) {
        switch (view.getId()) {
            case R.id.btFourChoices:
                GameProps.selectedTestMenu = GameProps.TESTMENU.FOURCHOICES;
                break;
            case R.id.btTrueFalse:
                GameProps.selectedTestMenu = GameProps.TESTMENU.TRUEFALSE;
                break;
        }
        GameProps.IS_TIMER_ON = switchTimer.isChecked();
        startActivity(new Intent(this, TestActivity.class));
    }
}
