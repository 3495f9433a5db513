/*
 * Start screen that shows the current question mode, leads to the program, genre, test and success
 * screens, and manages the preferences stored under PREF_KEY. On creation it reads the unlimited
 * flag to choose the mode text, asks for the draw-over-other-apps permission if it is missing, and
 * while the CreateDB flag is false runs CreateDB and seeds the first-description and unlimited
 * flags. The permission flow repeats: the dialog opens the system settings page, and
 * onActivityResult checks again and reopens that page while the permission is still absent. The
 * mode switch dialog rebuilds the database through CreateDB and saves the flipped flag, and the
 * public keys and genre list are used by the other screens.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Set in onCreate and replaced in onClickModeChangeButton; both editors come from the same
     * PREF_KEY file.
     */
    private SharedPreferences.Editor editor; // 設定を保存するときに利用
    /**
     * Matched in onActivityResult to recognise the return from the overlay settings page.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * GenreDescriptionActivity relies on this order, storing allGenre[0] to allGenre[3] for its
     * four genre buttons.
     */
    public static final String[] allGenre = {"クレーン", "関係法令", "原動機", "力学",};
    public static final String PREF_KEY = "crane";
    public static final String KEY_DAYCOUNT = "DayCount";
    public static final String KEY_DAYS = "Days";
    public static final String KEY_ORDERNUM = "ProgramOrderNum";
    public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
    public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
    public static final String KEY_GENRE_GENRE = "GenreGenre";
    public static final String KEY_CREATEDB = "CreateDB";
    public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";
    public static final String UNLIMITED_KEY = "unlimited";
    /**
     * Read once in onCreate; both the mode text and the mode change dialog branch on it.
     */
    private Boolean modeUnlimited = false; //モードを自動判断する（デフォルトクレーン限定=false）
    private AlertDialog.Builder alertDialog;

    //アクティビティ作成時の処理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //SharedPreferences生成
        SharedPreferences settings = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = settings.edit();
        double inch = DisplaySizeCheck.getDisplayInch(this);

        //ジャンルから始めるボタンを無効化
        findViewById(R.id.top_startGenre).setEnabled(false);

        //説明テキストのデザイン設定
        TextView textView = (TextView) findViewById(R.id.top_descriptionText);
        // Text size in dip is the display inch value times 2.2, truncated; a 5.0 inch display
        // gives 11.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.2));
        textView.setTextColor(Color.BLACK);

        //モードの判別
        modeUnlimited = settings.getBoolean(UNLIMITED_KEY, false);      //デフォルトはクレーン限定モード

        //モードテキストのデザイン設定
        TextView modeTextView = (TextView) findViewById(R.id.top_modeText);
        modeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.8));
        modeTextView.setTextColor(Color.BLACK);

        //モードに応じたテキストへ変更
        if (!modeUnlimited) {
            modeTextView.setText("現在のモードは「クレーン限定」です。\n「限定なし」に切り替える場合は、モード切替ボタンを押してください。");
        } else {
            modeTextView.setText("現在のモードは「限定なし」です。\n「クレーン限定」に切り替える場合は、モード切替ボタンを押してください。");
        }

        // Runs on every creation, so the permission prompt comes back on each launch until the
        // permission is granted.
        startOverrayDialog();

        // Runs only while the CreateDB flag is false, which is its default on a fresh install;
        // this block writes the first-description flag as true and forces limited mode, but does
        // not set the CreateDB flag itself.
        if (!settings.getBoolean(KEY_CREATEDB, false)) {
            new CreateDB(this, 0, true, false).execute("");
            editor.putBoolean(KEY_FIRSTDESCRIPTION, true);
            editor.putBoolean(UNLIMITED_KEY, false);
            editor.apply();
        }
    }

    //オーバーレイの権限がなければ確認する
    private void startOverrayDialog() {
        // When the permission is already held no dialog is shown at all.
        if (!canDrawOverlays()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_overray_title)
                    .setMessage(R.string.alert_overray_message)
                    .setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOverrayCheck(); //ポジティブボタン１つのみ
                        }
                    })
                    .show();
        }
    }

    //権限の付与チェック
    private void startOverrayCheck() {

        //すでに権限が与えられているかチェック
        //IntentをNull宣言しておく
        Intent permissionIntent = null;

        if (!canDrawOverlays()) {
            // The package URI points the settings page at this app's own entry.
            Uri uri = Uri.parse("package:" + this.getPackageName());
            permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }

        // A null intent means the permission is already held, so nothing is launched and the chain
        // of checks ends.
        if (permissionIntent != null) {
            startActivityForResult(permissionIntent, REQUEST_CODE);
            Toast.makeText(getApplicationContext(), "Please turn ON", Toast.LENGTH_SHORT).show();
        }
    }

    //設定画面から戻ったら再度権限を確認
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; the permission itself is checked again, and if it is still
        // missing the settings page opens again.
        if (requestCode == REQUEST_CODE) {
            startOverrayCheck();
        }
    }

    //APIが23未満なら実行して問題なし
    //23以降は権限を与えられている場合だけtrue
    private boolean canDrawOverlays() {
        // Below API 23 the overlay permission is granted at install time, so no runtime check
        // applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.canDrawOverlays(this);
    }

    //「開発者商品を見るボタン」のonClickメソッド
    public void onClickProductButton(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=jp.gr.java_conf.recorrect.crane"));
        startActivity(intent);
    }

    //「成功への道を見るボタン」のonClickメソッド
    public void onClickSuccessRoadButton(View view) {
        Intent intent = new Intent(this, SuccessMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a confirmation dialog whose message depends on modeUnlimited; nothing changes unless
     * the positive button is pressed.
     */
    public void onClickModeChangeButton(View view) {
        alertDialog = new AlertDialog.Builder(this);

        SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        editor = pref.edit();

        alertDialog.setIcon(R.mipmap.alert_icon);
        alertDialog.setTitle(R.string.changemode_alert_title);
        if (!modeUnlimited) {
            alertDialog.setMessage("現在は「クレーン限定」です。\n" +
                    "本当に「限定なし」に切り替えますか？\n" +
                    "\n" + getString(R.string.changemode_alert_message));
        } else {
            alertDialog.setMessage("現在は「限定なし」です。\n" +
                    "本当に「クレーン限定」に切り替えますか？\n" +
                    "\n" + getString(R.string.changemode_alert_message));
        }
        alertDialog.setPositiveButton(getString(R.string.changemode_alert_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the database for the opposite mode first, then stores that opposite
                // value under UNLIMITED_KEY.
                changeMode(!modeUnlimited);
                editor.putBoolean(UNLIMITED_KEY, !modeUnlimited);
                editor.apply();
            }
        });
        // The negative button only closes the dialog.
        alertDialog.setNegativeButton(getString(R.string.changemode_alert_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Passes the target mode as the fourth CreateDB argument; the call differs from the
     * first-launch call in onCreate only in that argument and in the second value, 200 instead of
     * 0.
     */
    private void changeMode(Boolean unlimited) {
        //DBの再作成
        new CreateDB(this, 200, true, unlimited).execute("");
    }

    //「プログラムから始めるボタン」のonClickメソッド
    public void onClickStartProgramButton(View view) {
        Intent intent = new Intent(this, ProgramDescriptionActivity.class);
        // The CALENDAR extra makes ProgramDescriptionActivity show its calendar overlay; without
        // it the overlay is skipped.
        intent.putExtra("CALENDAR", true);
        startActivity(intent);
    }

    //「ジャンルから始めるボタン」のonClickメソッド
    public void onClickStartGenreButton(View view) {
        Intent intent = new Intent(this, GenreDescriptionActivity.class);
        startActivity(intent);
    }

    //「模擬試験から始めるボタン」のonClickメソッド
    public void onClickStartTestButton(View view) {
        Intent intent = new Intent(this, TestDescriptionActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows the Back key-down so the start screen cannot be closed with Back.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event
                .getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
