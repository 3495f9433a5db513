/*
 * Counts correct answers among the rows the finished session used, chosen by the FROM extra: the
 * program's current day and slot from the preferences, the genre's stocked rows judged by
 * stock_judge, or the genre's round-1 rows. For the program it then moves round 1 from the
 * finished slot to the next one and stores the new day and order. The genre name and score are
 * shown with text sizes scaled by the screen diagonal.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows how many of the round's questions were answered correctly, and for the program moves it on
 * to the next slot or day.
 */
public class ResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        double inch = DisplaySizeCheck.getDisplayInch(this);
        SharedPreferences p = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
        String from = getIntent().getStringExtra("FROM");
        String genre;
        Cursor cursor;
        // Stock answers live in stock_judge, so only the stock branch switches the column.
        String judgeColumn = DBAdapter.COL_JUDGE;
        DBAdapter dbAdapter;

        int days = p.getInt(MainActivity.KEY_DAYS, 0);
        int orderNum = p.getInt(MainActivity.KEY_ORDERNUM, 0);
        String day = Integer.toString(days);
        String order = Integer.toString(orderNum);
        if (QuestionDisplayActivity.FROM_PROGRAM.equals(from)) {
            genre = p.getString(MainActivity.KEY_PROGRAM_GENRE, "");
            dbAdapter = new DBAdapter(this, "program").open();
            cursor = dbAdapter.getProgramRound(day, order, genre);
        } else {
            genre = p.getString(MainActivity.KEY_GENRE_GENRE, "");
            dbAdapter = new DBAdapter(this, "genre").open();
            if (QuestionDisplayActivity.FROM_STOCK.equals(from)) {
                // Genre rows are read at order 0.
                cursor = dbAdapter.getStock("0", genre);
                judgeColumn = DBAdapter.COL_STOCK_JUDGE;
            } else {
                cursor = dbAdapter.getRound("0", genre);
            }
        }

        //正解数を数える
        int correct = 0;
        while (cursor.moveToNext()) {
            if ("correct".equals(cursor.getString(cursor.getColumnIndexOrThrow(judgeColumn)))) correct++;
        }
        // getCount covers every selected row, so the text reads e.g. 5問中 3問正解.
        int count = cursor.getCount();
        cursor.close();

        //プログラムを次の順番へ進める
        if (QuestionDisplayActivity.FROM_PROGRAM.equals(from)) {
            dbAdapter.unsetProgramRound(day, order, genre);
            // Advances within the day first, then to the next day's first slot, e.g. ORDERCOUNT 2
            // at order 1 on day 0 with DAYCOUNT 30 gives day 1, order 0; on the last slot of the
            // last day both stay, so setProgramRound below puts the finished slot back in play.
            if (orderNum + 1 < p.getInt(MainActivity.KEY_ORDERCOUNT, 0)) {
                orderNum++;
            } else if (days + 1 < p.getInt(MainActivity.KEY_DAYCOUNT, 0)) {
                days++;
                orderNum = 0;
            }
            day = Integer.toString(days);
            order = Integer.toString(orderNum);
            // The next slot's genre comes from its first row, since the stored genre belongs to
            // the finished slot.
            dbAdapter.setProgramRound(day, order, dbAdapter.getProgramGenre(day, order));
            p.edit().putInt(MainActivity.KEY_DAYS, days).putInt(MainActivity.KEY_ORDERNUM, orderNum).apply();
        }
        dbAdapter.close();

        TextView genreText = (TextView) findViewById(R.id.result_genre);
        genreText.setText(genre);
        // Size in dip is six times the diagonal in inches, truncated, e.g. 30 on a 5-inch screen.
        genreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6));
        genreText.setTextColor(Color.BLACK);

        TextView scoreText = (TextView) findViewById(R.id.result_score);
        scoreText.setText(count + "問中 " + correct + "問正解");
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4));
        scoreText.setTextColor(Color.BLACK);
    }

    //「戻るボタン」のonClickメソッド
    public void onClickReturnButton(View view) {
        finish();
    }

    //戻るキーを無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the Back key's press, so the return button is the way out.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event
                .getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
