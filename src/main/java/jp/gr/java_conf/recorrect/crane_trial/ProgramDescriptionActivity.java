/*
 * Shows today's step of a day-based study program. It reads the day and order counters from the
 * shared preferences and looks up that step's genre and the day's step count in the "program"
 * table. It then shows the day's description text and the genre, and saves both values for later
 * screens. When started with the CALENDAR extra it also adds a full-screen calendar view directly
 * to the WindowManager as an overlay, marking past days, highlighting today and removing itself on
 * a tap. The static startTime and the disp_calendar flag are shared by the touch handler, the
 * thirty day buttons and the lifecycle callbacks, so the overlay is removed at most once and never
 * by a tap within one second.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgramDescriptionActivity extends Activity {
    private double inch;
    private String  genre;
    private View calendar_view;
    /**
     * True only while calendar_view is attached to windowManager; every removeView call checks and
     * clears it so the view is never removed twice.
     */
    private boolean disp_calendar = false;
    private WindowManager windowManager;
    /**
     * Milliseconds that must pass since startTime before a tap on the calendar can close it.
     */
    private static final long CLICK_DELAY = 1000;
    /**
     * Static, so its value is shared by every instance; it is reset at the end of onCreate, on
     * each accepted tap and in onUserLeaveHint.
     */
    private static long startTime;


    //アクティビティが作成されたときの処理を書く
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programdescription);


        inch = DisplaySizeCheck.getDisplayInch(this);
        int calId = 0;


        SharedPreferences pref = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();



        //SQLite開く
        DBAdapter dbAdapter =new DBAdapter(this, "program");
        dbAdapter.open();

        //日数と順番を取得
        String days = Integer.toString(pref.getInt(MainActivity.KEY_DAYS, 0));
        String order = Integer.toString(pref.getInt(MainActivity.KEY_ORDERNUM, 0));
        int orderCount = dbAdapter.getOrderCount(days);

        //順番数から次のジャンルを取得
        genre = dbAdapter.getProgramGenre(days, order);

        //SQLiteを閉じる
        dbAdapter.close();

        //日数に応じた本日の説明文を取得
        Resources resources = getResources();
        // The description resource is chosen by name from the one-based day: stored days of 2
        // selects the string named day_3.
        int data = Integer.parseInt(days)+1;
        String dayId = "day_" + data ;
        int id = resources.getIdentifier(dayId, "string", getPackageName());

        TextView textView = (TextView)findViewById(R.id.genre_descriptionText);
        textView.setText(resources.getString(id));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3.5));
        textView.setTextColor(Color.BLACK);

        //ジャンル名表示
        TextView nextProgramTextView = (TextView)findViewById(R.id.programDiscription_nextprogram);
        nextProgramTextView.setText(genre);
        nextProgramTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*6));
        nextProgramTextView.setTextColor(Color.BLACK);

        //この日のジャンル数を保存
        editor.putInt(MainActivity.KEY_ORDERCOUNT, orderCount);
        //この日のジャンル名を保存
        editor.putString(MainActivity.KEY_PROGRAM_GENRE, genre);
        // Stores the day's step count and genre so later screens can read them from the same
        // preference file.
        editor.apply();

        //カレンダーの表示
        if(getIntent().getBooleanExtra("CALENDAR", false)){
            disp_calendar = true;

            //画面設定
            LayoutInflater inflater = LayoutInflater.from(this);

            //オーバーレイ表示（Oreo以降はTYPE_APPLICATION_OVERLAY）
            int layout_parms = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            WindowManager.LayoutParams params;
            // Full-screen translucent window of the type chosen above, TYPE_APPLICATION_OVERLAY
            // from Android O on and TYPE_SYSTEM_ALERT before; adding it needs the overlay
            // permission that MainActivity requests.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,
                    layout_parms, WindowManager.LayoutParams.FLAG_FULLSCREEN,PixelFormat.TRANSLUCENT);
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // 表示するレイアウトのリソースIDを指定
            calendar_view = inflater.inflate(R.layout.calendar,null);

            //カレンダーウィンドウ表示中タッチ制御
            calendar_view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Masking keeps only the action code and drops the pointer index bits.
                    switch(event.getAction()& MotionEvent.ACTION_MASK){


                        case MotionEvent.ACTION_UP: // 指を離したときの処理
                            // Releases within one second of creation or of an earlier accepted tap
                            // are ignored; an accepted one restarts the timer.
                            if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
                                startTime = System.currentTimeMillis();
                                if(disp_calendar){
                                    windowManager.removeView(calendar_view);
                                    disp_calendar = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Returns true for every event so the overlay view keeps the whole gesture.
                    return true;
                }
            });

            // レイアウトを画面に表示
            windowManager.addView(calendar_view, params);

            //カレンダーチェック画像の設定
            for(int i=0; i<(Integer.parseInt(days)); i++){
                // Marks days 1 through days as done; with days = 3 the flags cal_1_flag to
                // cal_3_flag get the check image.
                calId = i+1;
                int flag_id = resources.getIdentifier("cal_" + calId + "_flag", "id", getPackageName());
                ImageView flag = (ImageView)calendar_view.findViewById(flag_id);
                flag.setImageResource(R.mipmap.cal_check);
            }
            //カレンダーのボタンの設定
            for(int i=0; i<30; i++){
                // The thirty day buttons cal_1 to cal_30 are looked up by name, and each closes
                // the overlay under the same one-second rule as the touch handler.
                calId = i+1;
                final int id_cal = resources.getIdentifier("cal_" + calId, "id", getPackageName());
                ImageButton cal_btn = (ImageButton)calendar_view.findViewById(id_cal);

                cal_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(System.currentTimeMillis()- startTime > CLICK_DELAY){
                            startTime = System.currentTimeMillis();
                            if(disp_calendar){
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }
                        }
                    }
                });
            }
            // Today is the day after the completed ones, so days = 3 highlights cal_4_flag, which
            // the check loop never touched.
            int today = Integer.parseInt(days) + 1;
            int today_flag_id = resources.getIdentifier("cal_" + today + "_flag", "id", getPackageName());
            ImageView today_flag = (ImageView)calendar_view.findViewById(today_flag_id);
            today_flag.setImageResource(R.mipmap.cal_today);

            //本日のカレンダーアニメーション
            Animation mAnim = AnimationUtils.loadAnimation(this, R.anim.scalemotion);
            mAnim.setInterpolator(new CycleInterpolator(-1));
            today_flag.startAnimation(mAnim);
        }
        // Set after the overlay is added, and also when no calendar is shown, so the one-second
        // window starts once the screen is built.
        startTime = System.currentTimeMillis();
    }

    //「ジャンル説明画面に進むボタン」のonClickメソッド
    public void onClickNextButton(View view){
        // Sends FROM = program so the question screen knows where it was opened from.
        Intent intent = new Intent(this, QuestionDisplayActivity.class);
        intent.putExtra("FROM", "program");
        startActivity(intent);
        finish();   //アクティビティを終了（戻らない）
    }

    //「プログラムを戻すボタン」のonClickメソッド
    public void onClickReturnButton(View view){
        finish();
    }

    //戻るキーを無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event
                .getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //アプリがバックグラウンドへ移行するときの処理
    @Override
    public void onUserLeaveHint(){
        // Leaving by Home resets the tap timer and removes the overlay, since the overlay window
        // is not part of this activity and would otherwise stay on screen.
        startTime = System.currentTimeMillis();
        if(disp_calendar){
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }
    }

    @Override
    public void onStop() {
        // The overlay belongs to the WindowManager, not this activity's window, so it is removed
        // here to keep it from staying after the activity stops; the flag skips a removal already
        // done by a tap or onUserLeaveHint.
        if(disp_calendar){
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }
        super.onStop();
    }
}
