package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    /** Loads a typeface from a font file in the app's assets. */
    public static Typeface getTypeface(Context context, String assetFileName) {
        return Typeface.createFromAsset(context.getAssets(), assetFileName);
    }
}
