/*
 * Builds PropertyValuesHolders for a view's rotation and X/Y translation, ready for an
 * ObjectAnimator to run together on one target.
 */
package com.telbeza.lonestar.utils;

import android.animation.PropertyValuesHolder;

public class AnimUtils {

    public static PropertyValuesHolder rotation(float from, float to) {
        return PropertyValuesHolder.ofFloat("rotation", from, to);
    }

    public static PropertyValuesHolder translationX(float from, float to) {
        return PropertyValuesHolder.ofFloat("translationX", from, to);
    }

    public static PropertyValuesHolder translationY(float from, float to) {
        return PropertyValuesHolder.ofFloat("translationY", from, to);
    }
}
