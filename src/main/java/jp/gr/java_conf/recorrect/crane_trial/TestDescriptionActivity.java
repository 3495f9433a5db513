/*
 * Shows the test description sized to the screen and leads to TestDisplayActivity; the Back key's
 * press is consumed, so the two buttons are the ways out.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Describes the mock test and starts it.
 */
public class TestDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testdescription);

        double inch = DisplaySizeCheck.getDisplayInch(this);
        TextView textView = (TextView) findViewById(R.id.test_descriptionText);
        // Text size is three times the diagonal in inches, e.g. 15 dip on a 5-inch screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3));
        textView.setTextColor(Color.BLACK);
    }

    //「試験開始ボタン」のonClickメソッド
    public void onClickStartButton(View view) {
        Intent intent = new Intent(this, TestDisplayActivity.class);
        startActivity(intent);
        // Finishing after the start keeps this screen off the back stack, so closing the test does
        // not return here.
        finish();
    }

    //「戻るボタン」のonClickメソッド
    public void onClickReturnButton(View view) {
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
}
