/*
 * Feeds every touch to a ScaleGestureDetector that multiplies a stored scale by each pinch step
 * and applies it to the view's X and Y scale; resetScale returns it to 1.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The question image, which the user can enlarge with a pinch.
 */
public class ScaleAnimationImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private final ScaleGestureDetector scaleGestureDetector;

    public ScaleAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..MAX_SCALE, e.g. 3 × 1.5 gives 4 and 0.9 × 0.8 gives 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Always consumes the event and never calls super, so ImageView's own click handling does
        // not run.
        return true;
    }

    //拡大を元に戻す
    public void resetScale() {
        scale = 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
