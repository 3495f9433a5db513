/*
 * Builds one button per day from the stored day count and, after a confirming dialog, hands the
 * chosen day to CreateDB; a separate button starts CreateDB in its update mode. Both paths pass
 * the stored unlimited flag.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 成功への道: moves the program to a chosen day, or rewrites the question texts in place.
 */
public class SuccessMenuActivity extends Activity {
    /**
     * Read once in onCreate and passed to every CreateDB this screen starts.
     */
    private boolean unlimited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successmenu);

        double inch = DisplaySizeCheck.getDisplayInch(this);
        SharedPreferences p = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
        unlimited = p.getBoolean(MainActivity.UNLIMITED_KEY, false);

        TextView textView = (TextView) findViewById(R.id.success_descriptionText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.4));
        textView.setTextColor(Color.BLACK);

        //日数分のボタンを作成
        LinearLayout dayButtons = (LinearLayout) findViewById(R.id.success_dayButtons);
        // Days are labelled from 1; with no stored day count the loop makes no buttons.
        for (int i = 1; i <= p.getInt(MainActivity.KEY_DAYCOUNT, 0); i++) {
            // Copied into a final local so each listener keeps its own day.
            final int day = i;
            Button button = new Button(this);
            button.setText(day + "日目");
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveDay(day);
                }
            });
            dayButtons.addView(button);
        }
    }

    //日程移動の確認
    private void moveDay(final int day) {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.alert_icon)
                .setTitle(R.string.movedays_alert_title)
                .setMessage("「" + day + "日目」に移動しますか？\n\n" + getString(R.string.movedays_alert_message))
                .setPositiveButton(R.string.changemode_alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is 1-based and CreateDB gets the zero-based index, e.g. 「3日目」
                        // passes 2; the negative button only closes the dialog.
                        new CreateDB(SuccessMenuActivity.this, day - 1, false, unlimited).execute("");
                    }
                })
                .setNegativeButton(R.string.changemode_alert_negative, null)
                .show();
    }

    //「問題を更新ボタン」のonClickメソッド
    public void onClickUpdateButton(View view) {
        // Passes 100 with true, in the slots that moveDay fills with a zero-based day and false.
        new CreateDB(this, 100, true, unlimited).execute("");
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
