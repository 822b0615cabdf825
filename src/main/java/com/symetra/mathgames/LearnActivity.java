package com.symetra.mathgames;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.mathgames.helper.AdClassHelper;
import com.symetra.mathgames.helper.GameProps;
import com.symetra.mathgames.util.Util;

public class LearnActivity extends AppCompatActivity {

    private AdClassHelper adClassHelper;
    private TableLayout tableNumbers;
    private TextView textResult1;
    private TextView textResult2;
    /**
     * Starts at 1, so the table shown on opening is for base 1.
     */
    private int selectedNumber = 1;
    /**
     * Counts table builds, including the one made in onCreate, so it is at least 1 when back is
     * pressed.
     */
    private int learnCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        adClassHelper = new AdClassHelper(this);
        tableNumbers = findViewById(R.id.tableNumbers);
        textResult1 = findViewById(R.id.textResult1);
        textResult2 = findViewById(R.id.textResult2);
        createNumbersTable();
        createResult();

    }

    private void createNumbersTable() {
        TableRow row = new TableRow(this);
        tableNumbers.addView(row);
        // Each button is a square one tenth of the screen width, so ten fit across a row.
        int width = Util.getWidth(this) / 10;
        TableRow.LayoutParams llp = new TableRow.LayoutParams(width, width);
        // One tinted drawable instance is set as the background of all twenty buttons.
        Drawable drawable = getResources().getDrawable(R.drawable.buttonoption);
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.StyleNumberButton);
        int maxNumber = 20;
        for (int i = 1; i <= maxNumber; i++) {
            // Starts a second row at 11, giving rows of 1–10 and 11–20.
            if (i == 11) {
                row = new TableRow(this);
                tableNumbers.addView(row);
            }
            Button btn = new Button(contextThemeWrapper);
            btn.setBackground(drawable);
            row.addView(btn, llp);
            btn.setText(i + "");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The base is read back from the button label, which was set from the loop
                    // counter as text.
                    selectedNumber = Integer.parseInt(((Button)view).getText().toString());
                    createResult();
                }
            });
        }
    }

    private void createResult() {
        StringBuilder sb = new StringBuilder();
        learnCount++;
        // Requests an interstitial on every build, including the first, unless the helper's static
        // flag says a full-screen ad is already shown.
        if (!AdClassHelper.isFullScreenAdShown) adClassHelper.showInterstitialAd();
        for (int i = 1; i <= 20; i++) {
            String append = "";
            // Any other menu value, such as SUBTRACTION or RANDOM, leaves append empty, so each
            // line is only a newline.
            switch (GameProps.selectedMenu) {
                case ADDITION:
                    append = selectedNumber + " + " + i + " = " + (selectedNumber + i);
                    break;
                case MULTIPLY:
                    append = selectedNumber + " X " + i + " = " + (selectedNumber * i);
                    break;
                case DIVIDE:
                    // Built backwards from the product so the quotient is always whole: for base 3
                    // and i = 4 the line reads 12 ÷ 3 = 4.
                    append = (selectedNumber * i) + " ÷ " + selectedNumber + " = " + i;
                    break;
            }
            sb = sb.append(append + "\n");
            if (i == 10) {
                textResult1.setText(sb.toString());
                sb = new StringBuilder();
            }
        }
        textResult2.setText(sb.toString());
        Util.shareAnalytics(this, "Learn", "Learn_" + GameProps.selectedMenu + "_" + selectedNumber);
    }

    @Override
    public void onBackPressed() {
        // Reports the operation together with the number of tables built during this visit.
        Util.shareAnalytics(this, "Learn", "Count_" + GameProps.selectedMenu + "_" + learnCount);
        super.onBackPressed();
    }
}
