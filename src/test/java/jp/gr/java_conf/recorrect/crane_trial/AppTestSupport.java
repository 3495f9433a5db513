/*
 * Drives the real activities under Robolectric: each helper starts or clicks something and then
 * runs the main looper until idle, so asynchronous work and posted UI updates finish before a test
 * asserts. Screens are chained by reading the intent the previous activity started. Preferences
 * and the database are read straight from the files the app uses.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher does and follows it from screen to screen. */
public abstract class AppTestSupport {

    @Before
    public void runDatabaseTasksInline() {
        // Runs every AsyncTask's background work at once on the calling thread; its result
        // callbacks are still posted to the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the launcher intent that the manifest declares. */
    static MainActivity startApp() {
        // Relies on the manifest giving the package a launcher activity that is MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return start(MainActivity.class, launch);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible before idling.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} started last, which must be of class {@code cls}. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns from the recorded list, so each
        // started activity is followed once; with none recorded it returns null and getComponent
        // fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void dialogButton(int which) {
        // which is a DialogInterface constant such as BUTTON_POSITIVE, applied to the most
        // recently shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** The mipmap an ImageView shows. */
    static int image(View view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
        // directly with R.mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static QuestionDisplayActivity openGenre(Activity from, int button) {
        GenreDescriptionActivity genres = start(GenreDescriptionActivity.class,
                new Intent(from, GenreDescriptionActivity.class));
        click(genres, button);
        return follow(genres, QuestionDisplayActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the answer button that matches the shown question's answer, or a wrong one. */
    static void answer(Activity activity, boolean correct) {
        String answer = text(activity, R.id.answer);
        // A wrong answer taps 1, or 2 when the right one is 1; for an answer of × that is 1.
        if (!correct) answer = answer.equals("1") ? "2" : "1";
        int[] buttons = {R.id.answer1_button, R.id.answer2_button, R.id.answer3_button,
                R.id.answer4_button, R.id.answer5_button};
        // × maps to the batsu button and a digit n to the nth button, e.g. 3 taps answer3_button;
        // any other text throws NumberFormatException.
        click(activity, answer.equals("×") ? R.id.answerbatsu_button : buttons[Integer.parseInt(answer) - 1]);
    }

    static void answerAndNext(Activity activity, int questions, boolean correct) {
        // Each pass answers the shown question and taps next, so the screen must have that many
        // questions left.
        for (int i = 0; i < questions; i++) {
            answer(activity, correct);
            click(activity, R.id.next_button);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
    }

    static SQLiteDatabase database() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the app's database file directly; the caller closes it.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("crane.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    static long count(String table, String where, String... args) {
        SQLiteDatabase db = database();
        try {
            // Closed in finally so each count leaves no open handle.
            return DatabaseUtils.queryNumEntries(db, table, where, args);
        } finally {
            db.close();
        }
    }

    /** The view with this id in a window that a screen added over itself, or null. */
    static View overlay(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Searches every window root, such as a popup a screen added, and returns the first match.
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
