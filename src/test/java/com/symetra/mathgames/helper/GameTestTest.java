/*
 * Plain JUnit tests of GameTest and GameProps.loadQuestions, repeated many times because operands,
 * choices and c are random. Each test sets the statics selectedTestMenu, selectedRangeUpto and
 * selectedMenu itself, since formQuestion, getQuestion and loadQuestions read them.
 */
package com.symetra.mathgames.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameTestTest {

    /**
     * Captures a, the one-character sign, b and what follows the equals sign: "12 ÷ 4 = ?" gives
     * 12, ÷, 4 and ?.
     */
    private static final Pattern QUESTION = Pattern.compile("(\\d+) (.) (\\d+) = (.+)");

    private static void inRange(int operand, int range) {
        assertTrue(operand + " out of 1.." + range, operand >= 1 && operand <= range);
    }

    @Test
    public void eachOperationHasItsWholeResultOperandsWithinTheRangeAndFourChoices() {
        GameProps.selectedTestMenu = GameProps.TESTMENU.FOURCHOICES;
        // The order matches signs and the results array, so index op selects from all three.
        GameProps.MENU[] operations = {GameProps.MENU.ADDITION, GameProps.MENU.SUBTRACTION,
                GameProps.MENU.MULTIPLY, GameProps.MENU.DIVIDE};
        String signs = "+-X÷";
        for (int range : new int[]{10, 20}) {
            GameTest.selectedRangeUpto = range;
            for (int op = 0; op < operations.length; op++) {
                for (int i = 0; i < 200; i++) {
                    GameTest question = new GameTest(operations[op]);
                    question.formQuestion();
                    Matcher m = QUESTION.matcher(question.getQuestion());
                    assertTrue(question.getQuestion(), m.matches());
                    assertEquals(signs.charAt(op), m.group(2).charAt(0));
                    assertEquals("?", m.group(4));
                    int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
                    int expected = question.getExpectedResult();
                    // Every result is computed from the shown operands; only the one at op is
                    // compared, and for division a is the dividend.
                    int[] results = {a + b, a - b, a * b, a / b};
                    assertEquals(results[op], expected);
                    // A dividend is b times the quotient and may pass the range, so the quotient
                    // is checked instead: range 10 allows 90 ÷ 9 = 10.
                    if (op == 3) {
                        assertEquals(a, b * expected);
                        inRange(expected, range);
                    } else {
                        inRange(a, range);
                    }
                    inRange(b, range);
                    assertTrue(expected >= 0);
                    Set<Integer> choices = new HashSet<Integer>();
                    for (int choice : question.getChoices()) {
                        assertTrue(choice >= 0);
                        choices.add(choice);
                    }
                    // Four distinct values show the wrong choices neither repeat nor equal the
                    // answer.
                    assertEquals(4, choices.size());
                    assertTrue(choices.contains(expected));
                    // c is either the answer or the first wrong choice, so it is always among the
                    // four.
                    assertTrue(choices.contains(question.getC()));
                }
            }
        }
    }

    @Test
    public void trueFalseStatementShowsCAndHoldsAboutHalfTheTime() {
        GameProps.selectedTestMenu = GameProps.TESTMENU.TRUEFALSE;
        int holds = 0;
        // 400 draws at one chance in two give about 200; the window from 120 to 280 allows wide
        // random swings.
        for (int i = 0; i < 400; i++) {
            GameTest question = new GameTest(GameProps.MENU.ADDITION);
            question.formQuestion();
            assertTrue(question.getQuestion().endsWith(" = " + question.getC()));
            if (question.getC() == question.getExpectedResult()) holds++;
        }
        assertTrue("holds " + holds + " of 400", holds > 120 && holds < 280);
    }

    @Test
    public void loadQuestionsFillsOnlyAnEmptyListWithTheSelectedOperation() {
        GameProps.listQuestions.clear();
        GameProps.selectedMenu = GameProps.MENU.MULTIPLY;
        GameProps.selectedTestMenu = GameProps.TESTMENU.FOURCHOICES;
        GameProps.loadQuestions();
        int loaded = GameProps.listQuestions.size();
        assertTrue(loaded > 0);
        // Removing one question and loading again leaves the list one shorter, so a list that is
        // not empty is not refilled.
        GameProps.listQuestions.remove(0);
        GameProps.loadQuestions();
        assertEquals(loaded - 1, GameProps.listQuestions.size());
        for (GameTest question : GameProps.listQuestions) {
            question.formQuestion();
            assertTrue(question.getQuestion().contains(" X "));
        }
        GameProps.listQuestions.clear();
        GameProps.selectedMenu = GameProps.MENU.RANDOM;
        Set<Character> signs = new HashSet<Character>();
        for (int i = 0; i < 20; i++) {
            // With one question removed per round, the list is loaded only in rounds 1 and 11, so
            // 20 questions mixed at random should show all four signs.
            GameProps.loadQuestions();
            GameTest question = GameProps.listQuestions.remove(0);
            question.formQuestion();
            // The second space-separated token of the question is its sign.
            signs.add(question.getQuestion().split(" ")[1].charAt(0));
        }
        assertEquals(4, signs.size());
    }
}
