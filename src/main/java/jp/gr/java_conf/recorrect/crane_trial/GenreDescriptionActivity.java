/*
 * Shows the per-genre menu: for each of the four genres it reads question rows through DBAdapter
 * on the "genre" table, shows the answered percentage and the number of stocked questions, and
 * disables a stock button when that genre has none. onCreate does all the reads and closes every
 * cursor and the adapter before it wires the eight buttons to onClick. onClick stores the chosen
 * genre name under MainActivity.KEY_GENRE_GENRE in the shared preference file, sets the origin tag
 * and hands off to QuestionDisplayActivity, which gets the tag as the FROM extra. The Back key is
 * swallowed, so this screen is left only through the return button or a genre choice.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class GenreDescriptionActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and reused by every onClick case, so clicks depend on onCreate having
     * run first; each case calls apply() right after putString.
     */
    SharedPreferences.Editor editor;
    private DBAdapter dbAdapter_genre;
    /**
     * Passed as the first argument to every getData, getUnanswered and getStock call below.
     */
    public static final String DAY ="0";
    public static final String ORDER ="0";
    /**
     * Display diagonal from DisplaySizeCheck; every text size on this screen is a multiple of it,
     * so text scales with the device.
     */
    private double inch;
    /**
     * Origin tag, either "genre" or "stock", set by onClick just before moveQuestionDiaplay copies
     * it into the intent.
     */
    private String from;
    private SharedPreferences saveGenre;
    private SharedPreferences saveProgram;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genredescription);

        saveProgram = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
        inch = DisplaySizeCheck.getDisplayInch(this);

        //ジャンル説明文の設定
        TextView textView = (TextView)findViewById(R.id.genre_descriptionText);
        //テキストを静的に設定
        textView.setText(getString(R.string.genre_description));
        textView.setTextColor(Color.BLACK);
        // The size is truncated to a whole dip value; for example a 5.0 inch display gives
        // (int)(12.0) = 12.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.4));

        //ジャンル取得
        dbAdapter_genre =new DBAdapter(this, "genre");

        // The adapter stays open for all twelve queries below and is closed only after every
        // cursor has been closed.
        dbAdapter_genre.open();
        //ジャンル進捗状況の表示
        TextView genre_craneProgress = (TextView)findViewById(R.id.genre_crane_Progress);
        Cursor cur = dbAdapter_genre.getData(DAY,"クレーン");
        Cursor cur2 = dbAdapter_genre.getUnanswered(DAY,"クレーン");
        // The answered count is all rows minus unanswered rows, scaled by 100 before dividing so
        // integer division yields a whole percent: 9 rows with 2 unanswered gives 700 / 9 = 77%.
        int answered_x100 = (cur.getCount()-cur2.getCount())*100;
        int total = cur.getCount();
        int percent = answered_x100/total;
        String progress_data = percent +"%";
        genre_craneProgress.setText(progress_data);
        // Progress labels use three times the inch value, larger than the 2.4 used for the
        // description text.
        genre_craneProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        genre_craneProgress.setTextColor(Color.BLACK);

        TextView genre_kankeihoureiProgress = (TextView)findViewById(R.id.genre_kankeihourei_Progress);
        // Same calculation as the first genre, repeated for each remaining genre with its own pair
        // of cursors and its own label.
        Cursor cur_k = dbAdapter_genre.getData(DAY,"関係法令");
        Cursor cur2_k = dbAdapter_genre.getUnanswered(DAY,"関係法令");
        int answered_x100_k = (cur_k.getCount()-cur2_k.getCount())*100;
        int total_k = cur_k.getCount();
        int percent_k = answered_x100_k/total_k;
        String progress_data_k = percent_k +"%";
        genre_kankeihoureiProgress.setText(progress_data_k);
        genre_kankeihoureiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        genre_kankeihoureiProgress.setTextColor(Color.BLACK);

        TextView genre_gendoukiProgress = (TextView)findViewById(R.id.genre_gendouki_Progress);
        Cursor cur_g = dbAdapter_genre.getData(DAY,"原動機");
        Cursor cur2_g = dbAdapter_genre.getUnanswered(DAY,"原動機");
        int answered_x100_g = (cur_g.getCount()-cur2_g.getCount())*100;
        int total_g = cur_g.getCount();
        int percent_g = answered_x100_g/total_g;
        String progress_data_g = percent_g +"%";
        genre_gendoukiProgress.setText(progress_data_g);
        genre_gendoukiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        genre_gendoukiProgress.setTextColor(Color.BLACK);

        TextView genre_rikigakuProgress = (TextView)findViewById(R.id.genre_rikigaku_Progress);
        Cursor cur_r = dbAdapter_genre.getData(DAY,"力学");
        Cursor cur2_r = dbAdapter_genre.getUnanswered(DAY,"力学");
        int answered_x100_r = (cur_r.getCount()-cur2_r.getCount())*100;
        int total_r = cur_r.getCount();
        int percent_r = answered_x100_r/total_r;
        String progress_data_r = percent_r +"%";
        genre_rikigakuProgress.setText(progress_data_r);
        genre_rikigakuProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        genre_rikigakuProgress.setTextColor(Color.BLACK);

        TextView stock_craneProgress = (TextView)findViewById(R.id.stock_crane_Progress);
        // Only the number of rows in the stock cursor is used; it is shown followed by 問.
        Cursor cur_stock = dbAdapter_genre.getStock(DAY,"クレーン");
        stock_craneProgress.setText(cur_stock.getCount() + "問");
        stock_craneProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        stock_craneProgress.setTextColor(Color.BLACK);
        //ストックが存在しない場合ストック復習ボタンを活性化しない
        if(cur_stock.getCount()<1){
            // A disabled button does not deliver clicks, so onClick never receives a stock request
            // for a genre with no stock, even though the listener is still attached below.
            findViewById(R.id.stock_crane_btn).setEnabled(false);
        }

        TextView stock_kankeihoureiProgress = (TextView)findViewById(R.id.stock_kankeihourei_Progress);
        Cursor cur_stock_k = dbAdapter_genre.getStock(DAY,"関係法令");
        stock_kankeihoureiProgress.setText(cur_stock_k.getCount() + "問");
        stock_kankeihoureiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        stock_kankeihoureiProgress.setTextColor(Color.BLACK);
        //ストックが存在しない場合ストック復習ボタンを活性化しない
        if(cur_stock_k.getCount()<1){
            findViewById(R.id.stock_kankeihourei_btn).setEnabled(false);
        }

        TextView stock_gendoukiProgress = (TextView)findViewById(R.id.stock_gendouki_Progress);
        Cursor cur_stock_g = dbAdapter_genre.getStock(DAY,"原動機");
        stock_gendoukiProgress.setText(cur_stock_g.getCount() + "問");
        stock_gendoukiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        stock_gendoukiProgress.setTextColor(Color.BLACK);
        //ストックが存在しない場合ストック復習ボタンを活性化しない
        if(cur_stock_g.getCount()<1){
            findViewById(R.id.stock_gendouki_btn).setEnabled(false);
        }

        TextView stock_rikigakuProgress = (TextView)findViewById(R.id.stock_rikigaku_Progress);
        Cursor cur_stock_r = dbAdapter_genre.getStock(DAY,"力学");
        stock_rikigakuProgress.setText(cur_stock_r.getCount() + "問");
        stock_rikigakuProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
        stock_rikigakuProgress.setTextColor(Color.BLACK);
        //ストックが存在しない場合ストック復習ボタンを活性化しない
        if(cur_stock_r.getCount()<1){
            findViewById(R.id.stock_rikigaku_btn).setEnabled(false);
        }
        // Every count has already been copied into a label, so all cursors can be released here
        // before the adapter itself is closed.
        cur.close(); cur_k.close(); cur_g.close(); cur_r.close();
        cur2.close(); cur2_k.close(); cur2_g.close(); cur2_r.close();
        cur_stock.close(); cur_stock_k.close(); cur_stock_g.close(); cur_stock_r.close();
        dbAdapter_genre.close();

        //ジャンル名を保存するためのプリファレンス
        saveGenre = getSharedPreferences(MainActivity.PREF_KEY,  Context.MODE_PRIVATE);
        // This is the same preference file that saveProgram points at, since both use
        // MainActivity.PREF_KEY; the editor is kept in a field for onClick.
        editor = saveGenre.edit();


        findViewById(R.id.genre_crane_btn).setOnClickListener(this);
        findViewById(R.id.genre_kankeihourei_btn).setOnClickListener(this);
        findViewById(R.id.genre_gendouki_btn).setOnClickListener(this);
        findViewById(R.id.genre_rikigaku_btn).setOnClickListener(this);

        // Stock buttons get the listener even when they were disabled above, so enabling one later
        // needs no further wiring.
        findViewById(R.id.stock_crane_btn).setOnClickListener(this);
        findViewById(R.id.stock_kankeihourei_btn).setOnClickListener(this);
        findViewById(R.id.stock_gendouki_btn).setOnClickListener(this);
        findViewById(R.id.stock_rikigaku_btn).setOnClickListener(this);

    }

    /**
     * Each genre has a pair of cases, genre and stock, that write the same allGenre index and
     * differ only in the origin tag; allGenre indexes 0 to 3 must stay in the same order as the
     * four genre strings queried in onCreate.
     */
    public void onClick(View view){
        switch(view.getId()){
            case R.id.genre_crane_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[0]); //クレーンをプリファレンスに保存
                editor.apply();
                from = "genre";
                moveQuestionDiaplay();
                break;
            case R.id.stock_crane_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[0]); //クレーンをプリファレンスに保存
                editor.apply();
                from = "stock";
                moveQuestionDiaplay();
                break;
            case R.id.genre_kankeihourei_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[1]); //関係法令をプリファレンスに保存
                editor.apply();
                from = "genre";
                moveQuestionDiaplay();
                break;
            case R.id.stock_kankeihourei_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[1]); //関係法令をプリファレンスに保存
                editor.apply();
                from = "stock";
                moveQuestionDiaplay();
                break;
            case R.id.genre_gendouki_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[2]); //原動機をプリファレンスに保存
                editor.apply();
                from = "genre";
                moveQuestionDiaplay();
                break;
            case R.id.stock_gendouki_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[2]); //原動機をプリファレンスに保存
                editor.apply();
                from = "stock";
                moveQuestionDiaplay();
                break;
            case R.id.genre_rikigaku_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[3]); //力学をプリファレンスに保存
                editor.apply();
                from = "genre";
                moveQuestionDiaplay();
                break;
            case R.id.stock_rikigaku_btn:
                editor.putString(MainActivity.KEY_GENRE_GENRE, MainActivity.allGenre[3]); //力学をプリファレンスに保存
                editor.apply();
                from = "stock";
                moveQuestionDiaplay();
                break;
        }

    }

    /**
     * Passes the origin tag as the FROM extra and finishes this screen, so leaving the question
     * screen does not return here.
     */
    private void moveQuestionDiaplay() {
        Intent intent = new Intent(this, QuestionDisplayActivity.class);
        intent.putExtra("FROM",from);
        startActivity(intent);
        finish();
    }

    //「ジャンルを戻すボタン」のonClickメソッド
    public void onClickReturnButton(View view){
        // Because Back is swallowed, this button and a genre choice are the only ways off this
        // screen.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the key-down of Back, so the system never acts on it; every other key goes
        // through the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event
                .getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
