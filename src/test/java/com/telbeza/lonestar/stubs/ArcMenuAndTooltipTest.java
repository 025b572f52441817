/*
 * Checks two home and purchase screen features by measuring views. The galaxy and user-setting
 * menus must lay their items on a quarter circle, and the price link on the purchase screen must
 * open a tooltip popup that closes on its own. assertOnArc takes each item's centre from its
 * layout bounds plus translation. It then requires one shared distance from the arc's corner,
 * distinct positions and distinct drawables. drawFrames draws the window into a bitmap every 32 ms
 * of looper time, because the drawer moves only while drawn. The tooltip test installs PlayStore
 * first, so the billing query has a price to show.
 */
package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static com.telbeza.lonestar.AppTestSupport.openHomeWithBook;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's arc menus (ArcLayout stand-in) and the purchase screen's price tooltip (Tooltip stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ArcMenuAndTooltipTest {

    /** Checks the menu shows its items, each in its own place and image, all at one distance from the arc's corner. */
    private static void assertOnArc(HomeActivity home, int menuId, int arcId, boolean cornerAtBottom) {
        // A hidden menu layout fails here, before any geometry is read.
        assertEquals(View.VISIBLE, home.findViewById(menuId).getVisibility());
        ViewGroup arc = home.findViewById(arcId);
        assertTrue(arc.getChildCount() > 1);
        Set<String> places = new HashSet<>();
        Set<Object> images = new HashSet<>();
        double radius = -1;
        for (int i = 0; i < arc.getChildCount(); i++) {
            View item = arc.getChildAt(i);
            // Translation is added because layout bounds alone leave out any offset applied
            // through translation.
            float x = item.getLeft() + item.getTranslationX() + item.getWidth() / 2f;
            float y = item.getTop() + item.getTranslationY() + item.getHeight() / 2f;
            assertTrue(item.isShown() && item.getWidth() > 0);
            places.add(Math.round(x) + "," + Math.round(y));
            images.add(((ImageView) item).getDrawable().getConstantState());
            // The corner is the arc's top-left, or its bottom-left when cornerAtBottom, in which
            // case y is measured up from the bottom edge. For example, a centre 30 px across and
            // 40 px from the corner edge gives a distance of 50 px.
            double r = Math.hypot(x, cornerAtBottom ? arc.getHeight() - y : y);
            // The first item fixes the radius. Each later item must lie within 2 px of it.
            if (radius < 0) radius = r;
            assertEquals("item " + i + " on the arc", radius, r, 2);
        }
        assertEquals("each item in its own place", arc.getChildCount(), places.size());
        assertEquals("each item its own image", arc.getChildCount(), images.size());
    }

    /** Lets time pass with the screen drawn every frame as a display does (the drawer slides as it is drawn). */
    private static void drawFrames(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the window must already be laid out.
        // The bitmap exists only so draw passes run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass draws once, then advances the main looper 32 ms. For 700 ms that is 22 frames
        // (t = 0, 32, …, 672).
        for (long t = 0; t < millis; t += 32) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        }
    }

    @Test
    public void homeShowsBothArcMenus() {
        HomeActivity home = openHome();
        home.findViewById(R.id.galaxy).performClick();
        drawFrames(home, 700);
        pass(700);
        // Opening the galaxy menu also shows a toast, checked before the layout.
        assertEquals(home.getString(R.string.msg_open_galaxy_apps), ShadowToast.getTextOfLatestToast());
        assertOnArc(home, R.id.galaxy_menu_layout, R.id.galaxy_arc_layout, false);

        home.findViewById(R.id.user_setting_fab).performClick();
        pass(1500);
        // This arc's corner is at the bottom. Opening it leaves the galaxy menu invisible.
        assertOnArc(home, R.id.user_setting_menu_layout, R.id.user_setting_arc_layout, true);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.galaxy_menu_layout).getVisibility());
    }

    @Test
    public void purchaseScreenShowsThePriceTooltip() {
        // The billing service must exist before home opens, so the purchase screen's price query
        // gets this price.
        PlayStore.install("$29.99");
        HomeActivity home = openHomeWithBook();
        home.findViewById(R.id.purchase_button).performClick();
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 3000);
        pass(2000);
        TextView price = purchase.findViewById(R.id.txt_purchase_restore_msg_two);
        assertEquals("Get all topics at $29.99", price.getText().toString());

        Spanned text = (Spanned) price.getText();
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the price, not the whole sentence, carries the ClickableSpan. link[0] is the first
        // such span found.
        assertEquals("the price is the link", "$29.99",
                text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        // Invokes the span directly, as a tap on it would.
        link[0].onClick(price);
        pass(600);
        PopupWindow tooltip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(purchase.getString(R.string.tooltip_purchase_access),
                ((TextView) tooltip.getContentView()).getText().toString());
        // By 5.1 s after the click in total, the popup must have closed without being dismissed by
        // the test.
        pass(4500);
        assertFalse("closed after its time", tooltip.isShowing());
    }
}
