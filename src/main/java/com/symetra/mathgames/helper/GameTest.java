package com.symetra.mathgames.helper;

import com.symetra.mathgames.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One question "a op b". Its operands are drawn by formQuestion, within the range picked on the
 * test screen at the time the question is shown.
 */
public class GameTest {

    public static int selectedRangeUpto = 10;

    private final GameProps.MENU operation;
    private int a, b, expectedResult, c;
    private int[] choices;

    public GameTest(GameProps.MENU operation) {
        this.operation = operation;
    }

    /**
     * Operands run from 1 to the range. Subtraction puts the larger first so the result is not
     * negative, and a division's dividend is a product, as LearnActivity builds it, so the
     * quotient is whole.
     */
    public void formQuestion() {
        a = Util.getRandom(selectedRangeUpto + 1, false);
        b = Util.getRandom(selectedRangeUpto + 1, false);
        switch (operation) {
            case SUBTRACTION:
                if (a < b) {
                    int temp = a;
                    a = b;
                    b = temp;
                }
                expectedResult = a - b;
                break;
            case MULTIPLY:
                expectedResult = a * b;
                break;
            case DIVIDE:
                expectedResult = a;
                a = a * b;
                break;
            default:
                expectedResult = a + b;
                break;
        }
        // Wrong choices lie within 5 of the right result and are never negative.
        List<Integer> list = new ArrayList<Integer>();
        list.add(expectedResult);
        while (list.size() < 4) {
            int wrong = expectedResult + Util.getRandom(11, true) - 5;
            if (wrong >= 0 && !list.contains(wrong)) {
                list.add(wrong);
            }
        }
        // The statement shown for true/false holds about half the time.
        c = Util.getRandom(2, true) == 0 ? expectedResult : list.get(1);
        Collections.shuffle(list);
        choices = new int[4];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = list.get(i);
        }
    }

    private String getSign() {
        switch (operation) {
            case SUBTRACTION:
                return " - ";
            case MULTIPLY:
                return " X ";
            case DIVIDE:
                return " ÷ ";
            default:
                return " + ";
        }
    }

    /**
     * "a + b = ?" for four choices, or the statement "a + b = c" for true/false.
     */
    public String getQuestion() {
        String result = GameProps.TESTMENU.TRUEFALSE == GameProps.selectedTestMenu ? c + "" : "?";
        return a + getSign() + b + " = " + result;
    }

    public int[] getChoices() {
        return choices;
    }

    public int getExpectedResult() {
        return expectedResult;
    }

    public int getC() {
        return c;
    }

    @Override
    public String toString() {
        return "GameTest{" + a + getSign() + b + " = " + expectedResult + ", c=" + c
                + ", choices=" + Arrays.toString(choices) + "}";
    }
}
