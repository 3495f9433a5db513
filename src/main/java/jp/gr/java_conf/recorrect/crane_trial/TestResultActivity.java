/*
 * Scores the finished test from the "test" table. For each genre in allGenre it counts questions
 * and provisional corrects, plots each genre's percentage against a 60 line on a radar chart, and
 * adds a weighted total. The result is a pass only if the total reaches 60 and each genre's
 * database score is at least 4. After that the test table is cleared and the total is saved to the
 * "score" table.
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

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.ArrayList;

public class TestResultActivity extends Activity{
    private RadarChart radarChart;
    private DBAdapter dbAdapter;
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;

    private static long startTime;
    /**
     * Equal to the 2000 ms chart animation, so return taps during that period are ignored.
     */
    private static final long CLICK_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);

        saveProgram = getSharedPreferences("crane", Context.MODE_PRIVATE);
        editor = saveProgram.edit();

        double inch = DisplaySizeCheck.getDisplayInch(this);

        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();

        //結果の得点
        int result_score = 0;

        //レーダーチャートの得点リスト
        ArrayList<Entry> valEntities = new ArrayList<Entry>();
        //レーダーチャートの合格ラインリスト
        ArrayList<Entry> gouhiEntities = new ArrayList<Entry>();
        //レーダーチャートのX軸のリスト
        ArrayList<String> explanations = new ArrayList<String>();

        //得点リストに各分野の得点を詰めていく
        for (int i = 0; i < MainActivity.allGenre.length; i++) {

            //ジャンル名
            String genre = MainActivity.allGenre[i];
            //分野重みづけ
            int genre_weight;

            // Weight 2 for these two genres and 3 for others; e.g. 7 correct in クレーン scores 21.
            if (genre.equals("関係法令") || genre.equals("力学")) {
                //関係法令,力学
                genre_weight = 2;
            } else {
                //クレーン，原動機
                genre_weight = 3;
            }

            // Cursors are keyed by the genre's index i as the order, and are closed once their
            // counts are read.
            Cursor allQuestion = dbAdapter.getTestData("0", Integer.toString(i), genre);
            Cursor seikaiQuestion = dbAdapter.getProvisionalCorrect(Integer.toString(i), genre);

            //ジャンル毎の正解数
            int sCount = seikaiQuestion.getCount();
            //ジャンル毎の問題数
            int aCount = allQuestion.getCount();
            allQuestion.close();
            seikaiQuestion.close();
            //正解率
            int seikaiPoint = (sCount * 100) / aCount;

            // Plotted values below 10 are raised to 10, so 8 is drawn as 10; the score totals
            // still use the raw count.
            if(seikaiPoint < 10){
                valEntities.add(new Entry(10f, i));
            } else {
                valEntities.add(new Entry(seikaiPoint, i));
            }
            gouhiEntities.add(new Entry(60, i));

            int recording_score = sCount * genre_weight;
            // Axis label with weighted score over weighted maximum, e.g. "クレーン (21/30)".
            explanations.add(genre + " (" + recording_score + "/" + (aCount * genre_weight) + ")");
            result_score += recording_score;
        }

        radarChart = (RadarChart)findViewById(R.id.testresult_radarchart);
        //レーダーチャートの正解率と合格ラインの設定
        RadarDataSet set1 = new RadarDataSet(valEntities, getString(R.string.test_radar_result));
        RadarDataSet set2 = new RadarDataSet(gouhiEntities, getString(R.string.test_radar_average));

        set1.setColor(Color.RED);
        set1.setDrawFilled(true);
        set1.setDrawValues(false);

        set2.setColor(Color.BLUE);
        set2.setDrawValues(false);

        ArrayList<RadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);
        RadarData data = new RadarData(explanations, sets);
        radarChart.setData(data);

        //反応停止
        radarChart.setRotationEnabled(false);
        radarChart.setSkipWebLineCount(0);
        radarChart.setDescription("");
        radarChart.setHighlightEnabled(false);
        //チャートのY軸を設定
        YAxis yAxis = radarChart.getYAxis();
        // Fixed 0–100 scale so the percentages line up against the 60 pass line.
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);

        radarChart.invalidate();
        radarChart.animateXY(2000, 2000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        // 合格得点
        int passScore = 60;
        TextView resultscore_label = (TextView)findViewById(R.id.testresult_resultscore_label);
        resultscore_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(4*inch));
        resultscore_label.setTextColor(Color.BLACK);
        TextView result = (TextView)findViewById(R.id.testresult_resultscore);
        result.setText(result_score + "点 / 100点");
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(4*inch));
        result.setTextColor(Color.BLACK);

        TextView passline_label = (TextView)findViewById(R.id.testresult_resultpassscore_label);
        passline_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(4*inch));
        passline_label.setTextColor(Color.BLACK);
        TextView passline = (TextView)findViewById(R.id.testresult_resultpassscore);
        passline.setText(passScore + "点 / 100点");
        passline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(4*inch));
        passline.setTextColor(Color.BLACK);

        //各分野の得点取得
        int craneScore = dbAdapter.getByGenreScore("クレーン");
        int kankeiScore = dbAdapter.getByGenreScore("関係法令");
        int genScore = dbAdapter.getByGenreScore("原動機");
        int rikiScore = dbAdapter.getByGenreScore("力学");

        //一つでも4点未満だったら不合格にする
        String testResultJudge;
        //合計得点が60点以上
        if(result_score >= passScore && craneScore >= 4 && kankeiScore >= 4 && genScore >= 4 && rikiScore >= 4) {
            testResultJudge = "合格";
        } else {
            testResultJudge = "不合格";
        }

        TextView resultjudge = (TextView)findViewById(R.id.testresult_resultjedge);
        resultjudge.setText(testResultJudge);
        resultjudge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (6 * inch));
        resultjudge.setTextColor(Color.BLACK);



        // Runs after every read above, since those reads depend on the table contents.
        dbAdapter.resetTest();
        dbAdapter.close();

        DBAdapter scoreAdapter = new DBAdapter(this, "score");
        scoreAdapter.open();
        scoreAdapter.setScore(result_score);
        scoreAdapter.close();

        startTime = System.currentTimeMillis();
    }

    public void onClickReturnButton(View v){
        // Leaves only after more than 2000 ms have passed since onCreate finished.
        if(System.currentTimeMillis() - startTime > CLICK_DELAY){
            finish();
        }
    }

    // バックキーの無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //キーダウンしている時
        if(event.getAction()== KeyEvent.ACTION_DOWN) {
            //どのキーが押されたか判定
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
                // The back key is swallowed, so this screen closes only through the return button.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
