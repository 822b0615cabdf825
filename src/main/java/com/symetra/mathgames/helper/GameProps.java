package com.symetra.mathgames.helper;

import com.symetra.mathgames.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the menu, test and result screens through statics.
 */
public class GameProps {

    public enum MENU {RANDOM, ADDITION, SUBTRACTION, MULTIPLY, DIVIDE, OTHER_GAMES}

    public enum TESTMENU {FOURCHOICES, TRUEFALSE}

    private static final int QUESTIONS_TO_LOAD = 10;
    private static final MENU[] OPERATIONS = {MENU.ADDITION, MENU.SUBTRACTION, MENU.MULTIPLY, MENU.DIVIDE};

    public static MENU selectedMenu = MENU.RANDOM;
    public static TESTMENU selectedTestMenu = TESTMENU.FOURCHOICES;
    public static boolean IS_TIMER_ON = false;
    public static List<GameTest> listQuestions = new ArrayList<GameTest>();
    public static int totalQuestionsPlayed = 0;
    public static int wrongAttempts = 0;

    /**
     * Fills an empty list at once with questions of the selected operation; RANDOM mixes the four.
     * A list that still holds questions is left as it is.
     */
    public static void loadQuestions() {
        if (!listQuestions.isEmpty()) {
            return;
        }
        for (int i = 0; i < QUESTIONS_TO_LOAD; i++) {
            MENU operation = selectedMenu;
            if (MENU.RANDOM == operation) {
                operation = OPERATIONS[Util.getRandom(OPERATIONS.length, true)];
            }
            listQuestions.add(new GameTest(operation));
        }
    }
}
