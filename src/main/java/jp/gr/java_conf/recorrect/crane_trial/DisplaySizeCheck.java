/*
 * Reads the activity's display metrics to report its size in pixels and its diagonal in inches.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display, which the screens scale their text by.
 */
public class DisplaySizeCheck {

    //画面サイズ（ピクセル）
    public static Point getDisplayPixel(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    //画面の対角線の長さ（インチ）
    public static double getDisplayInch(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels over dots per inch give inches, e.g. 1080 px at 540 xdpi is 2 and 1920 px at 480
        // ydpi is 4, so the diagonal is sqrt(4 + 16) ≈ 4.47.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
