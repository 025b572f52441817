/*
 * Robolectric tests of the purchase screen for this title: opened from the home button or a locked
 * topic, the outcomes of the purchase and restore taps when no store is available or the device is
 * offline, the sample-topics link, and opening it before the book is downloaded. Taps on text
 * links go through tapLink, which invokes the span directly. Dialog texts are read through
 * Shown.dialog and the latest shown dialog.
 */
package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

    private PurchaseActivity fromHomeButton() {
        HomeActivity home = openHomeWithBook();
        home.findViewById(R.id.purchase_button).performClick();
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 2000);
        // Leaves time for the screen to finish setting itself up before its views are checked.
        pass(2000);
        return purchase;
    }

    /** The title's sample cover is the screen's logo, and the sample-topics offer is shown (no carousel). */
    private static void assertTitleProduct(PurchaseActivity purchase) {
        ImageView logo = purchase.findViewById(R.id.img_title_logo);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertNull(purchase.findViewById(R.id.carousel_recycler_view));
        String shown = Shown.texts(purchase.getWindow().getDecorView());
        assertTrue(shown, shown.contains(purchase.getString(R.string.link_sample_topic)));
    }

    /**
     * Takes the first ClickableSpan in the text and checks that it covers exactly the given words.
     * It then calls onClick directly instead of dispatching a touch.
     */
    private static void tapLink(TextView text, String words) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals(words, spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(text);
        pass(500);
    }

    @Test
    public void homePurchaseButtonOpensTitleProduct() {
        assertTitleProduct(fromHomeButton());
    }

    @Test
    public void lockedTopicOpensPurchaseScreen() {
        HomeActivity home = openHomeWithBook();
        ((RecyclerView) home.findViewById(R.id.index_list)).getChildAt(0).performClick();
        SplitscreenActivity split = waitFor(SplitscreenActivity.class, 2000);
        pass(1000);
        ExpandableListView topics = split.findViewById(R.id.topic_list);
        // The group is expanded before its flat position is computed, because a collapsed group's
        // children have no position. Child 1 of group 1 is a locked topic, and clicking it opens
        // the purchase screen.
        topics.expandGroup(1);
        int liverDisease = topics.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        topics.performItemClick(null, liverDisease, 0);
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 2000);
        pass(2000);
        assertTitleProduct(purchase);
    }

    /** Without a store, billing is unavailable: buying shows that and its Ok closes the screen; nothing to restore. */
    @Test
    public void purchaseAndRestoreTapsEndInMessages() {
        PurchaseActivity purchase = fromHomeButton();
        String unavailable = purchase.getString(R.string.billing_unavailable_message);
        // Counting the shown dialogs first proves that the purchase tap adds exactly one new
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        pass(500);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(Shown.dialog(), Shown.dialog().contains(unavailable));
        AlertDialog unavailableDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The attempt flag is set even though billing turned out to be unavailable.
        assertTrue(AppPreferences.isPurchaseAttempted());

        tapLink(purchase.findViewById(R.id.txt_restore), "Restore purchase");
        assertTrue(Shown.dialog(), Shown.dialog().contains(purchase.getString(R.string.restore_unsuccess_msg)));
        // The restore message is dismissed, so the earlier billing dialog is tapped directly
        // through the reference kept above.
        ShadowDialog.getLatestDialog().dismiss();

        // The Ok button of the billing dialog closes the purchase screen, and no subscription is
        // recorded.
        unavailableDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        assertTrue(purchase.isFinishing());
        assertFalse(AppPreferences.getSubscriptionStatus());
    }

    @Test
    public void sampleTopicsLinkReturnsToSamples() {
        PurchaseActivity purchase = fromHomeButton();
        tapLink(purchase.findViewById(R.id.txt_purchase_restore_msg_one), "view sample topics");
        assertTrue(purchase.isFinishing());
        // The link finishes the screen with result code 2 and sets the view_sample_topics extra to
        // true.
        assertEquals(2, shadowOf(purchase).getResultCode());
        assertTrue(shadowOf(purchase).getResultIntent().getBooleanExtra("view_sample_topics", false));
    }

    @Test
    public void offlineTapsAskForInternet() {
        PurchaseActivity purchase = fromHomeButton();
        // A null active network makes the app see the device as offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String ask = purchase.getString(R.string.message_check_internet);
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        pass(200);
        assertTrue(Shown.dialog(), Shown.dialog().contains(ask));
        ShadowDialog.getLatestDialog().dismiss();
        tapLink(purchase.findViewById(R.id.txt_restore), "Restore purchase");
        assertTrue(Shown.dialog(), Shown.dialog().contains(ask));
        // Offline taps only ask for internet and never record a purchase attempt.
        assertFalse(AppPreferences.isPurchaseAttempted());
    }

    /** Before the book's title is downloaded, the drawer's Purchase says to connect, and Ok closes the screen. */
    @Test
    public void purchaseBeforeBookAsksToConnect() {
        // Home without the book, so the title product is not yet available. The screen then shows
        // the connect message, and Ok finishes it.
        HomeActivity home = openHome();
        Shown.drawer(home).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 2000);
        pass(1000);
        assertTrue(Shown.dialog(), Shown.dialog().contains(purchase.getString(R.string.message_connect_internet)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        assertTrue(purchase.isFinishing());
    }
}
