/*
 * Wraps a bitmap in a drawable using the activity's resources, so density scaling fits the screen.
 */
package com.telbeza.lonestar.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageHelper {

    public static Drawable createBackground(Activity activity, Bitmap bitmap) {
        return new BitmapDrawable(activity.getResources(), bitmap);
    }
}
