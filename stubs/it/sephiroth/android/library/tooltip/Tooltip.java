// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (target-tooltip-library, not served here):
// only the members the app calls. show() puts the text in a PopupWindow above the anchor view (TOP, the
// app's only gravity) after the show delay; a touch inside or outside closes it as its ClosePolicy says
// (once the activate delay has passed), and it closes by itself after the policy's time. The arrow and
// overlay flags are not drawn.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    public enum Gravity { TOP }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static final class Builder {
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeAfter, activateDelay, showDelay;
        CharSequence text;
        int maxWidth, styleId;

        /**
         * The id is ignored in this stub, while the library keeps it as the tooltip's id.
         */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.closeAfter = milliseconds;
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            this.activateDelay = milliseconds;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            this.showDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final Builder builder;
        private final TextView textView;
        private final PopupWindow popup;
        private long shownAt;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) textView.setMaxWidth(builder.maxWidth);
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor((v, event) -> {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                if (!outside && event.getAction() != MotionEvent.ACTION_DOWN) return false;
                if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) return true;
                if (outside ? builder.closePolicy.outsideClose : builder.closePolicy.insideClose) hide();
                return outside ? builder.closePolicy.outsideConsume : builder.closePolicy.insideConsume;
            });
        }

        public void show() {
            builder.anchor.postDelayed(this::showNow, builder.showDelay);
        }

        private void showNow() {
            View anchor = builder.anchor;
            if (anchor.getWindowToken() == null) return;
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown places it below the anchor; move it up by both heights
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() - textView.getMeasuredHeight());
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeAfter > 0) anchor.postDelayed(this::hide, builder.closeAfter);
        }

        public void hide() {
            popup.dismiss();
        }
    }
}
