/*
 * Stand-in for MPAndroidChart's Easing (2.x API), which no registry reachable here serves: the
 * stand-in chart draws without animation, so only the option's name is kept.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
