/*
 * A TextView that applies one Roboto Regular typeface. The typeface is loaded through FontLoader
 * on first construction and cached in a static field shared by every instance. With a null context
 * nothing loads, the typeface stays null, and the next instance tries again.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StandaloneTextView extends TextView {

    private static Typeface typeface;

    public StandaloneTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandaloneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    private void initFont(Context context) {
        if (typeface == null)
            loadTypeface(context);
        setTypeface(typeface);
    }

    private void loadTypeface(Context context) {
        if (context != null)
            typeface = FontLoader.getTypeface(context, "Roboto-Regular.ttf");
    }
}
