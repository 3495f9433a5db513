/*
 * Checks the app's first launch under Robolectric. Once startApp returns, it asserts the row
 * counts of the program, genre, test and score tables and the stored preferences for the
 * crane-only mode. It then answers the font alert and the overlay alert in that order and checks
 * the back key.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void firstStartBuildsTheTablesAndAsksForTheOverlayPermission() {
        MainActivity main = startApp();

        // schedule.txt: 30 days, 5-line slots on four days out of five, one 10-line slot on the fifth
        assertEquals(30, prefs().getInt(MainActivity.KEY_DAYCOUNT, 0));
        // 30 × 2 × 5 × 4 / 5 = 240 rows come from the five-line slots, plus 6 × 10 = 60 from the
        // ten-line ones, 300 rows in all.
        assertEquals(30 * 2 * 5 * 4 / 5 + 6 * 10, count("program", null));
        assertEquals(5, count("program", "round = 1"));
        assertEquals(40, count("genre", null));
        assertEquals(40, count("test", null));
        assertEquals(1, count("score", null));
        // Each default passed to these getters is the opposite of the expected value, so an
        // assertion passes only if the key was actually written.
        assertTrue(prefs().getBoolean(MainActivity.KEY_CREATEDB, false));
        assertTrue(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, false));
        assertFalse(prefs().getBoolean(MainActivity.UNLIMITED_KEY, true));
        assertTrue(text(main, R.id.top_modeText).contains("「クレーン限定」です"));
        assertFalse(main.findViewById(R.id.top_startGenre).isEnabled());

        // the font alert comes last, over the overlay dialog
        AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_font_message), shadowOf(font).getMessage().toString());
        font.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The overlay alert was shown first, so it sits at index 0 of the shown dialogs, while the
        // font alert is the latest.
        AlertDialog overlay = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.alert_overray_message), shadowOf(overlay).getMessage().toString());
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // The back key is consumed on the top screen and does not finish the activity.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }
}
