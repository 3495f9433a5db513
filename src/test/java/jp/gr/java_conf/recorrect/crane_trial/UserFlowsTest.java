/*
 * Drives each user flow from its starting screen under Robolectric, using helpers inherited from
 * AppTestSupport to click views, answer dialogs, follow the next started activity and count table
 * rows. Each test starts the app through startApp and then checks what the screens show, the
 * preferences, and the rows left in the program, genre, test and score tables. Several tests rely
 * on the crane-only data built at first start: five-question program slots, ten-question genre
 * practice and a forty-question mock test.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing a user does, followed from the screen the user starts at. */
@RunWith(RobolectricTestRunner.class)
public class UserFlowsTest extends AppTestSupport {

    @Test
    public void modeChangeRebuildsFromTheOtherModesFiles() {
        MainActivity main = startApp();
        // Setting the day to 3 first makes both outcomes visible: cancelling keeps it, while
        // switching modes resets it to 0.
        prefs().edit().putInt(MainActivity.KEY_DAYS, 3).commit();
        click(main, R.id.top_modeChange);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, prefs().getInt(MainActivity.KEY_DAYS, 0));

        click(main, R.id.top_modeChange);
        // Confirming restarts MainActivity and finishes the old one. The -1 default below makes
        // sure KEY_DAYS was written as 0, not just left unset.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        MainActivity restarted = follow(main, MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("限定なしに切り替わりました。", ShadowToast.getTextOfLatestToast());
        assertTrue(text(restarted, R.id.top_modeText).contains("「限定なし」です"));
        assertEquals(0, prefs().getInt(MainActivity.KEY_DAYS, -1));
        // Rows containing デリック show that the tables were rebuilt from the unlimited mode's files,
        // including program rows placed on day 2.
        assertEquals(2, count("genre", "data LIKE '%デリック%' AND genre = 'クレーン'"));
        assertEquals(3, count("test", "data LIKE '%デリック%' AND genre = '関係法令'"));
        assertEquals(2, count("program", "data LIKE '%デリック%' AND genre = 'クレーン' AND day = 2"));
    }

    @Test
    public void programSlotIsAnsweredAndMovesOn() {
        MainActivity main = startApp();
        click(main, R.id.top_startProgram);
        ProgramDescriptionActivity description = follow(main, ProgramDescriptionActivity.class);
        assertEquals(description.getString(R.string.day_1), text(description, R.id.genre_descriptionText));
        assertEquals("クレーン", text(description, R.id.programDiscription_nextprogram));
        // The calendar shown over the description marks day 1 with the today icon and runs an
        // animation on it.
        View today = overlay(R.id.cal_1_flag);
        assertEquals(R.mipmap.cal_today, image(today));
        assertNotNull(today.getAnimation());

        click(description, R.id.programDiscription_next);
        QuestionDisplayActivity question = follow(description, QuestionDisplayActivity.class);
        // Closing the first-time explanation removes its button and clears KEY_FIRSTDESCRIPTION;
        // the true default means the key must have been written as false.
        overlay(R.id.return_btn).performClick();
        idle();
        assertNull(overlay(R.id.return_btn));
        assertFalse(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, true));
        assertEquals("1 / 5", text(question, R.id.program_progress));
        // In a program slot the stock buttons stay hidden, and the answer layout appears only once
        // a question is answered.
        assertEquals(View.GONE, question.findViewById(R.id.stock_button_field).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.kaitoulayout).getVisibility());
        answer(question, true);
        assertEquals("正解", text(question, R.id.seigo_text));
        assertEquals(question.getColor(R.color.red),
                ((TextView) question.findViewById(R.id.seigo_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, question.findViewById(R.id.kaitoulayout).getVisibility());
        click(question, R.id.next_button);
        // One correct answer followed by four wrong ones in the five-question slot gives the score
        // 5問中 1問正解.
        answerAndNext(question, 4, false);

        ResultActivity result = follow(question, ResultActivity.class);
        assertEquals("クレーン", text(result, R.id.result_genre));
        assertEquals("5問中 1問正解", text(result, R.id.result_score));
        click(result, R.id.result_return);
        assertTrue(result.isFinishing());
        // Returning from the result advances KEY_ORDERNUM from 0 to 1, so the next description
        // announces the 関係法令 slot instead of クレーン.
        assertEquals(1, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));
        ProgramDescriptionActivity next = start(ProgramDescriptionActivity.class,
                new Intent(main, ProgramDescriptionActivity.class));
        assertEquals("関係法令", text(next, R.id.programDiscription_nextprogram));
    }

    @Test
    public void genrePracticeCountsAnswersAndStocks() {
        MainActivity main = startApp();
        // The genre button is disabled in the crane-only mode, so the genre screen is started
        // directly through its intent.
        assertFalse(main.findViewById(R.id.top_startGenre).isEnabled());
        GenreDescriptionActivity genres = start(GenreDescriptionActivity.class,
                new Intent(main, GenreDescriptionActivity.class));
        assertEquals("0%", text(genres, R.id.genre_crane_Progress));
        assertEquals("0問", text(genres, R.id.stock_crane_Progress));
        assertFalse(genres.findViewById(R.id.stock_crane_btn).isEnabled());

        click(genres, R.id.genre_crane_btn);
        QuestionDisplayActivity question = follow(genres, QuestionDisplayActivity.class);
        assertEquals("1 / 10", text(question, R.id.program_progress));
        answer(question, true);
        // The stock-off button appears only after stocking. The one stocked question later shows
        // as 1問 and enables the crane stock button.
        assertEquals(View.GONE, question.findViewById(R.id.stock_off_button).getVisibility());
        click(question, R.id.stock_on_button);
        assertEquals(View.VISIBLE, question.findViewById(R.id.stock_off_button).getVisibility());
        click(question, R.id.next_button);
        // One correct answer plus nine more gives 10 of 10, which the genre screen then shows as
        // 100%.
        answerAndNext(question, 9, true);

        ResultActivity result = follow(question, ResultActivity.class);
        assertEquals("10問中 10問正解", text(result, R.id.result_score));
        genres = start(GenreDescriptionActivity.class, new Intent(main, GenreDescriptionActivity.class));
        assertEquals("100%", text(genres, R.id.genre_crane_Progress));
        assertEquals("1問", text(genres, R.id.stock_crane_Progress));
        assertTrue(genres.findViewById(R.id.stock_crane_btn).isEnabled());
    }

    @Test
    public void stockReviewAsksTheStockedQuestions() {
        MainActivity main = startApp();
        QuestionDisplayActivity question = openGenre(main, R.id.genre_rikigaku_btn);
        click(question, R.id.next_button);
        answer(question, true);
        click(question, R.id.stock_on_button);
        // The stocked question's text is kept so the check below can confirm that the stock review
        // asks this same question.
        String stocked = text(question, R.id.question_text);
        // Interrupting and confirming the dialog finishes the question screen, yet the stock set
        // just before it still reaches the genre screen.
        click(question, R.id.program_interruption);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(question.isFinishing());

        GenreDescriptionActivity genres = start(GenreDescriptionActivity.class,
                new Intent(main, GenreDescriptionActivity.class));
        click(genres, R.id.stock_rikigaku_btn);
        QuestionDisplayActivity stock = follow(genres, QuestionDisplayActivity.class);
        assertEquals("1 / 1", text(stock, R.id.program_progress));
        assertEquals(stocked, text(stock, R.id.question_text));
        // The only stocked question is answered wrong, giving 1問中 0問正解 under 力学.
        answerAndNext(stock, 1, false);
        ResultActivity result = follow(stock, ResultActivity.class);
        assertEquals("力学", text(result, R.id.result_genre));
        assertEquals("1問中 0問正解", text(result, R.id.result_score));
    }

    @Test
    public void mockTestIsScoredAndStored() {
        MainActivity main = startApp();
        click(main, R.id.top_startTest);
        TestDescriptionActivity description = follow(main, TestDescriptionActivity.class);
        // Starting the test finishes the description screen before the test screen opens.
        click(description, R.id.test_start);
        assertTrue(description.isFinishing());
        TestDisplayActivity test = follow(description, TestDisplayActivity.class);
        assertEquals("1 / 40", text(test, R.id.program_progress));
        // Forty correct answers score 100 of 100 and are judged 合格.
        answerAndNext(test, 40, true);

        TestResultActivity result = follow(test, TestResultActivity.class);
        assertEquals("100点 / 100点", text(result, R.id.testresult_resultscore));
        assertEquals("合格", text(result, R.id.testresult_resultjedge));
        // After scoring, one score row holds 100, and no test row keeps round = 1 or a judge, so
        // no answer state is left in the test table.
        assertEquals(1, count("score", "score = 100"));
        assertEquals(0, count("test", "round = 1 OR judge != ''"));
    }

    @Test
    public void roadToSuccessMovesTheProgramToTheChosenDay() {
        MainActivity main = startApp();
        click(main, R.id.top_successRoad);
        SuccessMenuActivity menu = follow(main, SuccessMenuActivity.class);
        LinearLayout days = menu.findViewById(R.id.success_dayButtons);
        // There is one button per day, matching the 30 stored in KEY_DAYCOUNT; child 2 is the
        // third day.
        assertEquals(30, days.getChildCount());
        days.getChildAt(2).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        MainActivity restarted = follow(menu, MainActivity.class);
        assertEquals("「3日目」に移動しました。", ShadowToast.getTextOfLatestToast());
        click(restarted, R.id.top_startProgram);
        ProgramDescriptionActivity description = follow(restarted, ProgramDescriptionActivity.class);
        assertEquals(description.getString(R.string.day_3), text(description, R.id.genre_descriptionText));
        assertEquals(R.mipmap.cal_check, image(overlay(R.id.cal_2_flag)));
        assertEquals(R.mipmap.cal_today, image(overlay(R.id.cal_3_flag)));
        // The day column counts from 0, so the third day chosen here is stored as day = 2. An
        // unmoved program keeps its round = 1 slot at day = 0, as the update test checks.
        assertEquals(5, count("program", "day = 2 AND question_order = 0 AND round = 1"));
    }

    @Test
    public void updateRewritesQuestionTextsAndKeepsAnswers() throws Exception {
        MainActivity main = startApp();
        QuestionDisplayActivity question = openGenre(main, R.id.genre_crane_btn);
        answer(question, true);
        click(question, R.id.stock_on_button);
        click(question, R.id.next_button);
        // Overwriting row 1's text with 'old' lets the check below tell whether the update rewrote
        // it.
        database().execSQL("UPDATE genre SET data = 'old' WHERE _id = 1");

        click(main, R.id.top_successRoad);
        SuccessMenuActivity menu = follow(main, SuccessMenuActivity.class);
        click(menu, R.id.success_update);
        // QuestionData reads the crane question text from the assets, giving the line that row 1
        // is expected to hold again.
        QuestionData crane = new QuestionData(main.getAssets(), "クレーン", 0, 0, false);
        crane.setQuestion();
        // The rewritten row still carries the judge and stock that were set before the update.
        assertEquals(1, count("genre", "_id = 1 AND data = ? AND judge = 'correct' AND stock = 'true'",
                crane.getQuestionLine()));
        // The program stays on its first slot: day 0, order 0, five rows in round 1.
        assertEquals(5, count("program", "day = 0 AND question_order = 0 AND round = 1"));
    }

    @Test
    public void productsOpenTheStore() {
        MainActivity main = startApp();
        click(main, R.id.top_product);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the package id ending in crane, not the crane_trial package these
        // classes live in.
        assertEquals("market://details?id=jp.gr.java_conf.recorrect.crane", store.getDataString());
    }
}
