/*
 * Checks through the real screens the rules the app relies on: how QuestionData takes its lines
 * and orders test rows, how the program advances by slot and day and holds on the last day, how
 * interrupted sessions resume after answered questions, which fields each question type shows, how
 * the mock test scores and passes, and that a second answer tap or an early tap on the calendar
 * overlay is ignored. Tests assert on shown text, preferences and counts read from crane.db.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the user flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    /**
     * Goes from the program description through its next button to the question screen.
     */
    static QuestionDisplayActivity openSlot(Activity from) {
        ProgramDescriptionActivity description = start(ProgramDescriptionActivity.class,
                new Intent(from, ProgramDescriptionActivity.class));
        click(description, R.id.programDiscription_next);
        return follow(description, QuestionDisplayActivity.class);
    }

    static void interrupt(QuestionDisplayActivity question) {
        // The interruption asks for confirmation; only the positive button closes the screen.
        click(question, R.id.program_interruption);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(question.isFinishing());
    }

    /**
     * Each value is one genre's correct count out of ten, answered before the wrong ones, so the
     * screen must show exactly ten questions per genre in this order.
     */
    static TestResultActivity mockTest(Activity from, int... correctPerGenre) {
        TestDisplayActivity test = start(TestDisplayActivity.class, new Intent(from, TestDisplayActivity.class));
        for (int correct : correctPerGenre) {
            answerAndNext(test, correct, true);
            answerAndNext(test, 10 - correct, false);
        }
        return follow(test, TestResultActivity.class);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void questionDataTakesItsLineRangeAndPutsZeroBeforeOne() throws Exception {
        QuestionData all = new QuestionData(RuntimeEnvironment.getApplication().getAssets(), "力学", 0, 0, false);
        // 0, 0 loads all ten 力学 lines; 6, 5 loads five starting at the sixth, since six
        // setQuestion calls on the full set land on the line the range shows first.
        QuestionData range = new QuestionData(RuntimeEnvironment.getApplication().getAssets(), "力学", 6, 5, false);
        assertEquals(10, all.getQuestionCount());
        assertEquals(5, range.getQuestionCount());
        for (int i = 0; i < 6; i++) all.setQuestion();
        range.setQuestion();
        assertEquals(all.getQuestionLine(), range.getQuestionLine());

        MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
        // The last tab field of each row is its common value; the expected order puts the 0 rows
        // first in row order (q1, q3), then the 1 row (q0), and q2 with 2 does not appear.
        String[] common = {"1", "0", "2", "0"};
        for (int i = 0; i < common.length; i++) {
            cursor.addRow(new Object[]{"1\tq" + i + "\ts\tc\t1\te\t" + common[i]});
        }
        QuestionData test = new QuestionData(cursor, "力学", true);
        StringBuilder order = new StringBuilder();
        while (!test.setQuestion()) order.append(test.getQuestion().get(1));
        assertEquals("q1q3q0", order.toString());
    }

    @Test
    public void programMovesToTheNextDayAndStopsAfterTheLast() {
        MainActivity main = startApp();
        // Day 0 has two slots of five questions, so finishing both moves to day 1, order 0.
        for (int slot = 0; slot < 2; slot++) {
            QuestionDisplayActivity question = openSlot(main);
            answerAndNext(question, 5, true);
            follow(question, ResultActivity.class);
        }
        assertEquals(1, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, -1));
        // The next slot's rows, genre 原動機, are put in play and no row of day 0 stays at round 1.
        assertEquals(5, count("program", "round = 1 AND day = 1 AND question_order = 0 AND genre = '原動機'"));
        assertEquals(0, count("program", "round = 1 AND day = 0"));

        // Moves the program to zero-based day 29, whose single slot has ten questions.
        new CreateDB(main, 29, false, false).execute("");
        idle();
        QuestionDisplayActivity last = openSlot(main);
        answerAndNext(last, 10, true);
        assertNotNull(follow(last, ResultActivity.class));
        // On the last slot of the last day nothing advances and its ten rows are put back in play.
        assertEquals(29, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, -1));
        assertEquals(10, count("program", "round = 1 AND day = 29"));
    }

    @Test
    public void answeringResumesAfterTheAnsweredQuestions() {
        MainActivity main = startApp();
        QuestionDisplayActivity question = openSlot(main);
        answerAndNext(question, 1, true);
        // Recorded before answering so the back step can be checked against it.
        String second = text(question, R.id.question_text);
        answerAndNext(question, 1, false);
        click(question, R.id.program_interruption);
        // Declining the interruption keeps the screen open.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(question.isFinishing());
        interrupt(question);

        question = openSlot(main);
        // Two answered questions make the slot resume on the third.
        assertEquals("3 / 5", text(question, R.id.program_progress));
        click(question, R.id.program_backone);
        assertEquals("2 / 5", text(question, R.id.program_progress));
        assertEquals(second, text(question, R.id.question_text));

        question = openGenre(main, R.id.genre_gendouki_btn);
        answerAndNext(question, 3, false);
        interrupt(question);
        GenreDescriptionActivity genres = start(GenreDescriptionActivity.class,
                new Intent(main, GenreDescriptionActivity.class));
        // Three wrong answers already give 30% of ten, so progress counts answered questions, not
        // correct ones.
        assertEquals("30%", text(genres, R.id.genre_gendouki_Progress));
        click(genres, R.id.genre_gendouki_btn);
        assertEquals("4 / 10", text(follow(genres, QuestionDisplayActivity.class), R.id.program_progress));
    }

    @Test
    public void questionTypesShowTheirOwnFields() {
        QuestionDisplayActivity question = openGenre(startApp(), R.id.genre_rikigaku_btn);
        // type 3: a setsumon image
        assertEquals(View.VISIBLE, visibility(question, R.id.setsumon_image));
        assertEquals(View.GONE, visibility(question, R.id.setsumon_text));
        assertEquals(View.GONE, visibility(question, R.id.sentakushi_image));
        assertEquals(R.mipmap.q_tension, image(question.findViewById(R.id.setsumon_image)));
        answerAndNext(question, 1, true);
        // type 4: a choices image
        assertEquals(View.GONE, visibility(question, R.id.setsumon_layout));
        assertEquals(View.GONE, visibility(question, R.id.sentakushi_text));
        assertEquals(R.mipmap.q_density, image(question.findViewById(R.id.sentakushi_image)));
        answerAndNext(question, 1, true);
        // type 1: text only
        assertEquals(View.GONE, visibility(question, R.id.setsumon_layout));
        assertEquals(View.VISIBLE, visibility(question, R.id.sentakushi_text));
        answerAndNext(question, 1, true);
        // type 2: a setsumon text
        assertEquals(View.VISIBLE, visibility(question, R.id.setsumon_text));
        assertEquals(View.GONE, visibility(question, R.id.setsumon_image));
        assertTrue(text(question, R.id.setsumon_text).contains("鋼の角材"));
    }

    @Test
    public void mockTestWeightsGenresAndNeedsFourInEach() {
        MainActivity main = startApp();
        // Four correct in the first genre still passes, so four per genre is enough; this run
        // scores 60.
        TestResultActivity pass = mockTest(main, 4, 10, 6, 5);
        assertEquals("60点 / 100点", text(pass, R.id.testresult_resultscore));
        assertEquals("合格", text(pass, R.id.testresult_resultjedge));

        // 86 points still fail because the last genre has only three correct, so the per-genre
        // minimum outweighs the total.
        TestResultActivity fail = mockTest(main, 10, 10, 10, 3);
        assertEquals("86点 / 100点", text(fail, R.id.testresult_resultscore));
        assertEquals("不合格", text(fail, R.id.testresult_resultjedge));
        // After the second test the score table holds 86, the latest test's points.
        assertEquals(1, count("score", "score = 86"));
    }

    @Test
    public void secondTapsAreIgnored() throws Exception {
        MainActivity main = startApp();
        QuestionDisplayActivity question = openGenre(main, R.id.genre_crane_btn);
        // A wrong tap followed by the right one must keep the first verdict.
        answer(question, false);
        answer(question, true);
        assertEquals("不正解", text(question, R.id.seigo_text));
        assertEquals(question.getColor(R.color.blue),
                ((TextView) question.findViewById(R.id.seigo_text)).getCurrentTextColor());
        click(question, R.id.next_button);
        // The stored judge follows the first tap as well.
        assertEquals(1, count("genre", "judge = 'incorrect'"));
        assertEquals(0, count("genre", "judge = 'correct'"));

        click(main, R.id.top_startProgram);
        follow(main, ProgramDescriptionActivity.class);
        // The calendar shows in a window of its own, found through overlay(); a tap right after it
        // opens leaves it shown.
        overlay(R.id.cal_5).performClick();
        idle();
        assertNotNull(overlay(R.id.cal_5));
        Thread.sleep(1100); // the screen reads the wall clock
        // The same tap more than a second later closes it.
        overlay(R.id.cal_5).performClick();
        idle();
        assertNull(overlay(R.id.cal_5));
    }
}
