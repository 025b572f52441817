// Stand-in for com.ogaclejapan.arclayout.ArcLayout (not served here): a ViewGroup that lays its
// children out evenly on an arc. The arc's centre is the side or corner given by android:gravity
// (default center): a corner gives a quarter arc, a side a half arc, center a full circle; the
// radius is as large as the layout allows.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {
    private final int gravity;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gravity = attrs == null ? Gravity.CENTER
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t, n = getChildCount(), size = 0;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // direction from the centre into the layout
        int dx = horizontal == Gravity.LEFT ? 1 : horizontal == Gravity.RIGHT ? -1 : 0;
        int dy = vertical == Gravity.TOP ? 1 : vertical == Gravity.BOTTOM ? -1 : 0;
        for (int i = 0; i < n; i++) {
            size = Math.max(size, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        float ox = w * (1 - dx) / 2f, oy = h * (1 - dy) / 2f;
        float radius = Math.max(0, Math.min(dx == 0 ? w / 2f : w, dy == 0 ? h / 2f : h) - size / 2f);
        double span = dx == 0 && dy == 0 ? 360 : dx != 0 && dy != 0 ? 90 : 180;
        double start = Math.toDegrees(Math.atan2(dy, dx)) - (span == 360 ? 90 : span / 2);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(start + span * (i + 0.5) / n);
            int cx = Math.round(ox + (float) (radius * Math.cos(angle)));
            int cy = Math.round(oy + (float) (radius * Math.sin(angle)));
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            child.layout(cx - cw / 2, cy - ch / 2, cx - cw / 2 + cw, cy - ch / 2 + ch);
        }
    }
}
