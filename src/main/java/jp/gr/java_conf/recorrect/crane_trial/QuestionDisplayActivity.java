/*
 * Runs a quiz screen that shows one question at a time, records each result and moves to
 * ResultActivity when the list is used up. onCreate picks the data source from the "FROM" extra
 * and SharedPreferences, builds a QuestionData from a database cursor, and sets the resume index
 * from the count of unanswered rows. displayQuestion loads and lays out the current question and
 * marks it "unanswered" in the database. clickAnswerButton judges the choice once and reveals the
 * answer. nextQuestion stores the judgement and calls displayQuestion again. A one-time
 * description overlay may be added to the WindowManager, and the lifecycle callbacks take it down.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class QuestionDisplayActivity extends Activity implements View.OnClickListener {

    public static final String FROM_PROGRAM = "program";
    public static final String FROM_TEST = "test";
    public static final String FROM_GENRE = "genre";
    public static final String FROM_STOCK = "stock";
    private final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";
    private DBAdapter dbAdapter;
    private QuestionData questionData;
    private ArrayList<String> question;
    private String genre;
    private String order;
    private String day;
    private String from;
    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;
    private boolean transitionResult = false;
    private boolean disp_firstDescription = false;
    private Cursor cursor;
    private String interruptionMessage;
    private final String SEIKAI = "正解";
    private final String FUSEIKAI = "不正解";
    /**
     * Set after the first answer to a question so that further taps cannot change the judgement;
     * reset when the question changes.
     */
    private boolean answer_flag = false;
    private WindowManager windowManager;
    private View firstDescription_view;
    public ScrollView scrollView;
    private SharedPreferences.Editor editor;
    private SharedPreferences saveProgram;
    private String judge;
    private static long startTime;
    private FrameLayout programView;
    private double inch;
    private static final long CLICK_DELAY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inch = DisplaySizeCheck.getDisplayInch(this);
        this.saveProgram = getSharedPreferences("crane", MODE_PRIVATE);
        this.editor = saveProgram.edit();
        this.from = this.getIntent().getStringExtra("FROM");

        this.genre = saveProgram.getString("GenreGenre", "");
        this.order = "0";
        this.interruptionMessage = getString(R.string.alert_genre_message);
        Boolean unanswered_first = false;

        // The overlay is shown only while the "FirstDescription" flag is true, and the flag is
        // cleared right away, so it appears at most once per time the flag is set.
        if (saveProgram.getBoolean("FirstDescription", false)) {
            this.editor.putBoolean("FirstDescription", false);
            this.editor.apply();
            this.disp_firstDescription = true;
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Android O and later need TYPE_APPLICATION_OVERLAY for overlay windows; older
            // releases use TYPE_SYSTEM_ALERT.
            int windowType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            firstDescription_view = layoutInflater.inflate(R.layout.firstprogramdescription, null);
            ImageButton firstDescription_returnButton = firstDescription_view.findViewById(R.id.return_btn);
            firstDescription_returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops a second removeView, which WindowManager rejects for a view
                    // that is no longer attached.
                    if (disp_firstDescription) {
                        windowManager.removeView(firstDescription_view);
                        disp_firstDescription = false;
                    }
                }
            });
            windowManager.addView(firstDescription_view, layoutParams);
        }

        // Each source opens its own DBAdapter, reads the rows and closes everything before the
        // layout is set. QuestionData keeps copies of the lines, so the cursor is not needed
        // afterwards.
        if (this.from.equals(FROM_PROGRAM)) {
            this.dbAdapter = new DBAdapter(this, FROM_PROGRAM);
            this.dbAdapter.open();
            this.genre = saveProgram.getString("ProgramGenre", "");
            this.day = Integer.toString(saveProgram.getInt("Days", 0));
            this.order = Integer.toString(saveProgram.getInt("ProgramOrderNum", 0));
            this.cursor = this.dbAdapter.getProgramRound(this.day, this.order, this.genre);
            // unanswered_first is false here, so the cursor's row order is kept.
            this.questionData = new QuestionData(this.cursor, this.genre, unanswered_first);
            Cursor unansweredCursor = this.dbAdapter.getUnanswered(this.order, this.genre);
            // Resume index equals total minus unanswered rows: for 10 questions with 4 unanswered,
            // questionNum is 6 and the first setQuestion shows index 6, the 7th question.
            this.questionData.setQuestionNum(this.questionData.getQuestionCount() - unansweredCursor.getCount());
            unansweredCursor.close();
            this.cursor.close();
            this.dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            this.programView = (FrameLayout)findViewById(R.id.program_view);
            this.programView.setBackgroundResource(R.mipmap.program_question_background);
            // Program mode hides the stock controls, and clickAnswerButton skips its stock lookup
            // for this mode.
            findViewById(R.id.stock_button_field).setVisibility(View.GONE);
            findViewById(R.id.stock_button_margin).setVisibility(View.GONE);
        } else if (this.from.equals(FROM_GENRE)) {
            this.dbAdapter = new DBAdapter(this, FROM_GENRE);
            this.dbAdapter.open();
            this.cursor = this.dbAdapter.getRound(this.order, this.genre);
            this.questionData = new QuestionData(this.cursor, this.genre, unanswered_first);
            Cursor unansweredCursor = this.dbAdapter.getUnanswered(this.order, this.genre);
            this.questionData.setQuestionNum(this.questionData.getQuestionCount() - unansweredCursor.getCount());
            unansweredCursor.close();
            this.cursor.close();
            this.dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            this.programView = (FrameLayout)findViewById(R.id.program_view);
            this.programView.setBackgroundResource(R.mipmap.genre_question_background);
        } else if (this.from.equals(FROM_STOCK)) {
            // Stock questions use the genre database (FROM_GENRE) but are read through the stock
            // queries.
            this.dbAdapter = new DBAdapter(this, FROM_GENRE);
            this.dbAdapter.open();
            this.cursor = this.dbAdapter.getStock(this.order, this.genre);
            this.questionData = new QuestionData(this.cursor, genre, unanswered_first);
            Cursor unanswered = this.dbAdapter.getStockUnanswered(this.order, this.genre);
            this.questionData.setQuestionNum(this.questionData.getQuestionCount() - unanswered.getCount());
            unanswered.close();
            this.cursor.close();
            this.dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            this.programView = (FrameLayout)findViewById(R.id.program_view);
            this.programView.setBackgroundResource(R.mipmap.genre_question_background);
        } else if (this.from.equals(FROM_TEST)) {

        }
        findViewById(R.id.answer1_button).setOnClickListener(this);
        findViewById(R.id.answer2_button).setOnClickListener(this);
        findViewById(R.id.answer3_button).setOnClickListener(this);
        findViewById(R.id.answer4_button).setOnClickListener(this);
        findViewById(R.id.answer5_button).setOnClickListener(this);
        findViewById(R.id.answerbatsu_button).setOnClickListener(this);
        findViewById(R.id.stock_on_button).setOnClickListener(this);
        findViewById(R.id.stock_off_button).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);

        // Button listeners are set before displayQuestion, which may finish the activity at once
        // if no question remains.
        this.displayQuestion();
    }

    public void onClickBackoneButton(View v) {
        int questionNum = questionData.getQuestionNum();
        // questionNum above 1 means at least the second question is showing, so there is one to go
        // back to: at 2 it drops to 0 and index 0 reloads.
        if (questionNum > 1) {
            startTime = System.currentTimeMillis();
            questionData.backQuestionNum();
            this.answer_flag = false;
            this.displayQuestion();
        }
    }

    /**
     * Leaving early asks for confirmation; only the positive button finishes the activity, and the
     * negative one just closes the dialog.
     */
    public void onClickInterruptionButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.alert_icon);
        alertDialogBuilder.setTitle(R.string.alert_title);
        alertDialogBuilder.setMessage(this.interruptionMessage);
        alertDialogBuilder.setPositiveButton(R.string.alert_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    //設問を表示するメソッド
    private void displayQuestion() {

        TextView genreText = findViewById(R.id.program_title);
        genreText.setText(this.questionData.getGenre());
        genreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 8.0));
        genreText.setTypeface(Typeface.DEFAULT_BOLD);
        genreText.setTextColor(Color.BLACK);

        // setQuestion advances the index, so it must run before the progress text, which then
        // shows the 1-based position of the new question.
        this.transitionResult = this.questionData.setQuestion();

        TextView programProgressText = findViewById(R.id.program_progress);
        programProgressText.setText(this.questionData.getQuestionNum() + " / " + this.questionData.getQuestionCount());
        programProgressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 2.3));
        programProgressText.setTextColor(Color.BLACK);

        // A true result means the list is exhausted, so the result screen opens and no fields are
        // read.
        if (this.transitionResult) {
            this.showResult();
        } else {
            if (this.from.equals(FROM_PROGRAM)) {
                this.dbAdapter = new DBAdapter(this, FROM_PROGRAM);
                this.dbAdapter.open();
                // The line is saved as "unanswered" as soon as it is shown. nextQuestion later
                // overwrites it with the judgement, so an interrupted session still records where
                // it stopped.
                this.dbAdapter.saveJudge(this.order, this.genre, this.questionData.getQuestionLine(), "unanswered");
            } else {
                this.dbAdapter = new DBAdapter(this, FROM_GENRE);
                this.dbAdapter.open();
                if (this.from.equals(FROM_GENRE)) {
                    this.dbAdapter.saveJudge(this.order, this.genre, this.questionData.getQuestionLine(), "unanswered");
                } else if (this.from.equals(FROM_STOCK)) {
                    this.dbAdapter.saveStockJudge(this.order, this.genre, this.questionData.getQuestionLine(), "unanswered");
                }
            }
            this.dbAdapter.close();
            question = questionData.getQuestion();

            scrollView = findViewById(R.id.scroll);
            // Posting the scroll defers it until after the new content is laid out, so the view
            // starts at the top for each question.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });

            // Every section is made visible again first because the switch below hides different
            // parts per question type, and those settings would otherwise carry over from the
            // previous question.
            findViewById(R.id.setsumon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_text).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_image).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);
            findViewById(R.id.answer_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sentakushi_text).setVisibility(View.VISIBLE);
            findViewById(R.id.sentakushi_image).setVisibility(View.VISIBLE);

            ScaleAnimationImageView setsumon_image = findViewById(R.id.setsumon_image); setsumon_image.resetScale();

            TextView question_text = findViewById(R.id.question_text);
            // Fields store line breaks as "///", which are turned into newlines for display.
            question_text.setText(question.get(1).replaceAll("///","\n"));
            question_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 2.7));

            // Field 0 picks the layout: "1" hides the extra block and the choice image, "2" shows
            // field 2 as text, "3" shows field 2 as an image, and "4" shows field 3 as the choice
            // image in place of the choice text.
            switch (question.get(0)) {
                case "1":
                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                case "2":
                    ((TextView) findViewById(R.id.setsumon_text)).setText(question.get(2).replaceAll("///","\n"));
                    ((TextView) findViewById(R.id.setsumon_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 2.7));
                    findViewById(R.id.setsumon_image).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                case "3":
                    ((ImageView) findViewById(R.id.setsumon_image)).setImageResource(getResources().getIdentifier(question.get(2), "mipmap", getPackageName()));
                    findViewById(R.id.setsumon_text).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_image).setVisibility(View.GONE);
                    break;
                case "4":
                    ((ImageView) findViewById(R.id.sentakushi_image)).setImageResource(getResources().getIdentifier(question.get(3), "mipmap", getPackageName()));
                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_text).setVisibility(View.GONE);
                    break;
            }

            TextView sentakushi_text = findViewById(R.id.sentakushi_text);
            sentakushi_text.setText(question.get(3).replaceAll("///","\n"));
            sentakushi_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 2.7));
            sentakushi_text.setTypeface(Typeface.DEFAULT);

            TextView answer = findViewById(R.id.answer);
            // Field 4 is the correct answer string, the same value clickAnswerButton compares
            // against.
            answer.setText(question.get(4));
            answer.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 4.5));

            TextView kaisetsu_text = findViewById(R.id.kaisetsu_text);
            kaisetsu_text.setText(question.get(5).replaceAll("///","\n"));
            kaisetsu_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 2.7));

            // The answer and explanation block stays hidden until clickAnswerButton reveals it.
            findViewById(R.id.kaitoulayout).setVisibility(View.GONE);
        }

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showResult() {
        // The buttons are disabled before the hand-off so taps during the transition do nothing.
        findViewById(R.id.next_button).setEnabled(false);
        findViewById(R.id.stock_on_button).setEnabled(false);
        findViewById(R.id.stock_off_button).setEnabled(false);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        this.finish();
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
                // The batsu button sends "×", so a question whose field 4 is "×" is answered
                // correctly by that button.
                clickAnswerButton("×");
                break;
            case R.id.next_button:
                nextQuestion();
                break;
            case R.id.stock_on_button:
                // Marks the current question line as stocked and swaps to the button that unmarks
                // it; stock always goes to the genre database.
                this.dbAdapter = new DBAdapter(this, FROM_GENRE);
                this.dbAdapter.open();
                this.dbAdapter.saveStock(this.order, this.genre, this.questionData.getQuestionLine(), "true");
                findViewById(R.id.stock_on_button).setVisibility(View.GONE);
                findViewById(R.id.stock_off_button).setVisibility(View.VISIBLE);
                this.dbAdapter.close();
                break;
            case R.id.stock_off_button:
                this.dbAdapter = new DBAdapter(this, FROM_GENRE);
                this.dbAdapter.open();
                this.dbAdapter.saveStock(this.order, this.genre, this.questionData.getQuestionLine(), "false");
                findViewById(R.id.stock_off_button).setVisibility(View.GONE);
                findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
                this.dbAdapter.close();
                break;
        }
    }

    /**
     * Judges a choice only while answer_flag is clear. The result goes into this.judge and is
     * shown in red for correct or blue for incorrect, then the answer block is revealed.
     */
    public void clickAnswerButton(String answer) {
        if (!this.answer_flag) {
            TextView seigoText = findViewById(R.id.seigo_text);
            // Exact string match with field 4; for example, tapping button 3 passes "3", which is
            // correct only when field 4 is "3".
            if (answer.equals(this.question.get(4))) {
                this.judge = this.CORRECT;
                seigoText.setText(this.SEIKAI);
                seigoText.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                this.judge = this.INCORRECT;
                seigoText.setText(this.FUSEIKAI);
                seigoText.setTextColor(ContextCompat.getColor(this, R.color.blue));
            }
            seigoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (this.inch * 4.5));

            findViewById(R.id.kaitoulayout).setVisibility(View.VISIBLE);

            // Outside program mode, only one stock button is left visible, chosen by whether the
            // line is already stocked.
            if (!this.from.equals(FROM_PROGRAM)) {
                this.dbAdapter = new DBAdapter(this, FROM_GENRE);
                this.dbAdapter.open();
                if (this.dbAdapter.getAlreadyStock(genre, questionData.getQuestionLine())) {
                    findViewById(R.id.stock_on_button).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.stock_off_button).setVisibility(View.GONE);
                }
                this.dbAdapter.close();
            }
            findViewById(R.id.answer_margin).setVisibility(View.GONE);
            this.answer_flag = true;
        }
    }

    /**
     * Saves this.judge, the value last set by clickAnswerButton, to the table for the current
     * source, then shows the next question. Test mode goes to the genre database through
     * saveTestJudge.
     */
    private void nextQuestion() {
        if (this.from.equals(FROM_PROGRAM)) {
            this.dbAdapter = new DBAdapter(this, FROM_PROGRAM);
            this.dbAdapter.open();
            this.dbAdapter.saveProgramJudge(this.day, this.order, this.genre, this.questionData.getQuestionLine(), this.judge);
        } else {
            this.dbAdapter = new DBAdapter(this, FROM_GENRE);
            this.dbAdapter.open();
            if (this.from.equals(FROM_GENRE)) {
                this.dbAdapter.saveJudge(this.order, this.genre, this.questionData.getQuestionLine(), this.judge);
            } else if (this.from.equals(FROM_STOCK)) {
                this.dbAdapter.saveStockJudge(this.order, this.genre, this.questionData.getQuestionLine(), this.judge);
            } else if (this.from.equals(FROM_TEST)) {
                this.dbAdapter.saveTestJudge(this.genre, this.questionData.getQuestionLine(), this.judge);
            }
        }
        this.dbAdapter.close();
        // Clearing the flag lets the next question accept an answer.
        this.answer_flag = false;
        this.displayQuestion();
    }

    @Override
    public void onUserLeaveHint() {
        startTime = System.currentTimeMillis();

        // The overlay belongs to the WindowManager rather than this activity's window, so it is
        // removed when the user leaves the app.
        if (disp_firstDescription) {
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
    }

    @Override
    public void onStop() {
        // Same removal on stop, guarded by the flag so it is not removed twice.
        if (disp_firstDescription) {
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key down events return true without reaching the superclass, so the usual back
        // handling does not run; other events go to super as normal.
        return event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
