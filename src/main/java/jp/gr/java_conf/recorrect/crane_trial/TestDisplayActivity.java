/*
 * Runs a full mock test that goes through the genres one after another. onCreate clears the "test"
 * table, starts at genre index "0", and calls preparationNextGenre, which records the round and
 * builds a QuestionData from that round's cursor. displayQuestion asks questionData for the next
 * question and lays it out. When questionData has no more questions, showResult moves to the next
 * genre through the database, or opens TestResultActivity after the last genre. The answer buttons
 * set judge, and the next button stores that judge before the next question is shown. The fields
 * order, genre, questionData, judge and answer_flag are shared across these steps.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TestDisplayActivity extends Activity implements View.OnClickListener {
    /**
     * Source of questions for the current genre only; preparationNextGenre replaces it each time
     * the genre changes.
     */
    private QuestionData questionData;
    private Cursor cursor;
    private ArrayList<String> question;

    private DBAdapter dbAdapter;
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;

    private TextView answerText;
    private TextView commentaryText;
    public ScrollView scrollView;
    private FrameLayout programView;

    private DrawNoteView drawNoteView;

    private double width;
    private double height;
    private double inch;

    private final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";

    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;

    private String order;
    private String genre;

    private boolean transitionResult = false;

    /**
     * Fixed denominator for the progress text; it is not derived from the data.
     */
    private String testAllQuestionCount = "40";
    /**
     * Never reset when the genre changes, so the progress count runs across all genres of the
     * test.
     */
    private int testQuestionNum = 0;

    private static long startTime;
    private static final long CLICK_DELAY = 100;

    private String judge;

    /**
     * First key passed to setTestRound and saveProgramJudge; it stays "0" throughout.
     */
    private String day = "0";

    private final String SEIKAI = "正解";
    private final String FUSEIKAI = "不正解";

    public static final String FROM_PROGRAM = "program";
    public static final String FROM_GENRE = "genre";

    /**
     * Set by the first answer to a question so that later taps are ignored; nextQuestion clears
     * it.
     */
    private boolean answer_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 画面サイズを取得
        Point display = DisplaySizeCheck.getDisplayPixel(this);
        width = display.x;
        height = display.y;
        inch = DisplaySizeCheck.getDisplayInch(this);

        saveProgram = getSharedPreferences("crane", Context.MODE_PRIVATE);

        // テーブル初期化
        DBAdapter adapter = new DBAdapter(this, "test");
        adapter.open();
        adapter.resetTest();
        adapter.close();

        // 最初の分野
        genre = MainActivity.allGenre[0];
        // 分野順序
        order = "0";

        editor = saveProgram.edit();

        setContentView(R.layout.activity_questiondisplay);

        programView = (FrameLayout)findViewById(R.id.program_view);
        programView.setBackgroundResource(R.mipmap.test_question_background);

        // ×，休憩ボタンを非表示
        findViewById(R.id.program_interruption).setVisibility(View.INVISIBLE);
        findViewById(R.id.program_backone).setVisibility(View.INVISIBLE);

        // 解答ボタンにリスナーをセット
        findViewById(R.id.answer1_button).setOnClickListener(this);
        findViewById(R.id.answer2_button).setOnClickListener(this);
        findViewById(R.id.answer3_button).setOnClickListener(this);
        findViewById(R.id.answer4_button).setOnClickListener(this);
        findViewById(R.id.answer5_button).setOnClickListener(this);
        findViewById(R.id.answerbatsu_button).setOnClickListener(this);

        findViewById(R.id.stock_on_button).setOnClickListener(this);
        findViewById(R.id.stock_off_button).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);

        // Must run before displayQuestion, because displayQuestion reads questionData, which this
        // call creates.
        preparationNextGenre();

        displayQuestion();
    }

    /**
     * 分野を移るときの準備メソッド
     */
    private void preparationNextGenre(){

        // クレーン，関係法令，原動機，力学のときは0じゃなく10
        String start = "0";
        // Picks the start value passed to setTestRound: "10" for these four genres and "0" for any
        // other, e.g. "力学" gives "10".
        switch (genre) {

            case "クレーン":
                start = "10";
                break;
            case "関係法令":
                start = "10";
                break;
            case "原動機":
                start = "10";
                break;
            case "力学":
                start = "10";
                break;
        }

        // 最初に'開始'設定を行う
        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        dbAdapter.setTestRound(day, order, genre, start);
        cursor = dbAdapter.getRound(order, genre);


        questionData = new QuestionData(cursor, genre,true);
        dbAdapter.close();
    }

    private void displayQuestion(){

        // 問題の分野名を取得
        TextView genre = (TextView)findViewById(R.id.program_title);
        // 取得したテキストを表示する
        genre.setText(questionData.getGenre());
        // 分野名のフォントサイズを設定する
        genre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 8));
        // 分野名のフォント設定（太字）
        genre.setTypeface(Typeface.DEFAULT_BOLD);
        // 分野名のフォントカラーを設定する
        genre.setTextColor(Color.BLACK);

        // A true result means the genre has no further question, so the result or genre-change
        // path runs instead of rendering a question.
        transitionResult = questionData.setQuestion();

        if(transitionResult){
            showResult();
        } else{
            // Counted only when a question is actually shown, so a genre change does not advance
            // the progress.
            testQuestionNum++;
            TextView programProgress = (TextView)findViewById(R.id.program_progress);
            programProgress.setText(testQuestionNum + " / " + testAllQuestionCount);
            programProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.3));
            programProgress.setTextColor(Color.BLACK);

            // Indexes used below: 0 is the layout pattern, 1 the question text, 2 the setsumon
            // text or image name, 3 the choice text or image name, 4 the answer, 5 the
            // explanation.
            question = questionData.getQuestion();

            scrollView = (ScrollView)findViewById(R.id.scroll);
            // Posted to the view queue so the jump to the top happens after the new content is
            // laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            //全表示する
            findViewById(R.id.setsumon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_text).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_image).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);
            findViewById(R.id.answer_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);
            //ストックボタンを無効化
            findViewById(R.id.stock_on_button).setEnabled(false);
            findViewById(R.id.stock_off_button).setEnabled(false);
            findViewById(R.id.stock_on_button).setAlpha(0.4f);
            findViewById(R.id.stock_off_button).setAlpha(0.4f);
            findViewById(R.id.sentakushi_text).setVisibility(View.VISIBLE);
            findViewById(R.id.sentakushi_image).setVisibility(View.VISIBLE);

            //拡大画像をリセット
            ((ScaleAnimationImageView)findViewById(R.id.setsumon_image)).resetScale();

            //使いまわし時に初期化
            //問題文の設定と，フォントのセット
            TextView question_text = (TextView)findViewById(R.id.question_text);
            // "///" in stored text marks a line break.
            question_text.setText(question.get(1).replaceAll("///", "\n"));
            question_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.7));
            //ここで問題パターンに従いレイアウトを配置
            switch(question.get(0)){
                //全て文章
                case "1":
                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                //設問文章，選択肢文章
                case "2":
                    ((TextView)findViewById(R.id.setsumon_text)).setText(question.get(2).replaceAll("///", "\n"));
                    ((TextView)findViewById(R.id.setsumon_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.7));

                    findViewById(R.id.setsumon_image).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                //設問画像，選択肢文章
                case "3":
                    ((ImageView)findViewById(R.id.setsumon_image)).setImageResource(getResources().getIdentifier(question.get(2), "mipmap", getPackageName()));

                    findViewById(R.id.setsumon_text).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                //本文文字，選択肢画像
                case "4":
                    ((ImageView)findViewById(R.id.sentakushi_image)).setImageResource(getResources().getIdentifier(question.get(3),"mipmap",getPackageName()));

                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_text).setVisibility(View.GONE);
                    break;
            }
            TextView sentakushi_text = (TextView)findViewById(R.id.sentakushi_text);
            // Set for every pattern; under pattern "4" this view is hidden, so the image name
            // placed here is not seen.
            sentakushi_text.setText(question.get(3).replaceAll("///", "\n"));
            sentakushi_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.7));
            sentakushi_text.setTypeface(Typeface.DEFAULT);
            //答えと解説文をセット
            TextView answer = (TextView)findViewById(R.id.answer);
            // This value is compared as a string with the button values "1" to "5" or "×" in
            // clickAnswerButton.
            answer.setText(question.get(4));
            answer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*4.5));
            TextView kaisetsu_text = (TextView)findViewById(R.id.kaisetsu_text);
            kaisetsu_text.setText(question.get(5).replaceAll("///", "\n"));
            kaisetsu_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.7));


            // The answer and explanation stay hidden until clickAnswerButton shows them.
            findViewById(R.id.kaitoulayout).setVisibility(View.GONE);
        }

        //タイマースタート
        startTime = System.currentTimeMillis();
    }

    /**
     * 次の問題へ
     */
    private void nextQuestion(){
        //解答データを保存
        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        // The judge is stored per day, order, genre and question line, and TestResultActivity
        // later reads it back by genre index.
        dbAdapter.saveProgramJudge(day, order, genre, questionData.getQuestionLine(), judge);
        dbAdapter.close();

        // Cleared before the next question is drawn so that its first answer is accepted.
        answer_flag = false;

        displayQuestion();

    }



    private void showResult(){
        // order indexes allGenre. For example, with 4 genres and order "3", 3 + 1 equals the
        // length, so the results screen opens. The buttons are disabled first, and finish removes
        // this screen from the back stack.
        if(Integer.parseInt(order) + 1 == MainActivity.allGenre.length){
            findViewById(R.id.next_button).setEnabled(false);
            findViewById(R.id.stock_on_button).setEnabled(false);
            findViewById(R.id.stock_off_button).setEnabled(false);
            Intent intent = new Intent(this, TestResultActivity.class);
            startActivity(intent);
            finish();
        } else{
            // The index advances, and the next genre name is read from the database for that index
            // instead of from allGenre.
            order = Integer.toString(Integer.parseInt(order) + 1);

            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            genre = dbAdapter.getGenre(order);
            dbAdapter.close();

            preparationNextGenre();

            displayQuestion();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.answer1_button:
                clickAnswerButton("1");
                break;
            case R.id.answer2_button:
                clickAnswerButton("2");
                break;
            case R.id.answer3_button:
                clickAnswerButton("3");
                break;
            case R.id.answer4_button:
                clickAnswerButton("4");
                break;
            case R.id.answer5_button:
                clickAnswerButton("5");
                break;
            case R.id.answerbatsu_button:
                clickAnswerButton("×");
                break;
            case R.id.stock_off_button:
                //暗記済みを解除して
                dbAdapter = new DBAdapter(this, "genre");
                dbAdapter.open();
                dbAdapter.saveStock("0", genre, questionData.getQuestionLine(), "false");

                //暗記済みボタンを表示
                findViewById(R.id.stock_off_button).setVisibility(View.GONE);
                findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);

                dbAdapter.close();
                break;
            case R.id.stock_on_button:
                //暗記済みを保存して
                dbAdapter = new DBAdapter(this, "genre");
                dbAdapter.open();
                dbAdapter.saveStock("0", genre, questionData.getQuestionLine(), "true");

                //暗記済み解除ボタンを表示
                findViewById(R.id.stock_on_button).setVisibility(View.GONE);
                findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);

                dbAdapter.close();
                break;
            case R.id.next_button:
                nextQuestion();
                break;
        }
    }

    /**
     * Compares the tapped value with question index 4. A correct answer shows 正解 in red and sets
     * judge to correct; anything else shows 不正解 in blue. Only the first call per question does
     * anything.
     */
    public void clickAnswerButton(String answer){
        if(!answer_flag) {
            TextView seigo = (TextView)findViewById(R.id.seigo_text);

            if (answer.equals(question.get(4))) {
                judge = CORRECT;

                seigo.setText(SEIKAI);
                seigo.setTextColor(ContextCompat.getColor(this,R.color.red));
            } else {
                judge = INCORRECT;

                seigo.setText(FUSEIKAI);
                seigo.setTextColor(ContextCompat.getColor(this,R.color.blue));
            }
            seigo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4.5));

            findViewById(R.id.kaitoulayout).setVisibility(View.VISIBLE);

            dbAdapter = new DBAdapter(this, "genre");

            dbAdapter.open();
            // Hides one button of the pair based on the stored stock state. An already stocked
            // question shows only the unstock button.
            if (dbAdapter.getAlreadyStock(genre, questionData.getQuestionLine())) {
                findViewById(R.id.stock_on_button).setVisibility(View.GONE);
            } else {
                findViewById(R.id.stock_off_button).setVisibility(View.GONE);
            }
            dbAdapter.close();
            findViewById(R.id.answer_margin).setVisibility(View.GONE);

            //解答済みにする
            answer_flag = true;
        }
    }

    // バックキーの無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press is consumed on key down so the test cannot be left part way through;
        // other keys and actions pass on to the default handling.
        if(event.getAction()== KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
