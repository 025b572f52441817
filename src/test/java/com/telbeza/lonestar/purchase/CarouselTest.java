/*
 * Robolectric tests of the purchase carousel opened from the drawer: the listed product names,
 * filtering by search text, a product's detail page with its Buy link, and the order of catalog
 * products. Carousel rows are read through their product_name views, joined with ";" and a
 * trailing ";". The ordering test sets BaseActivity.catalog directly and sorts it through
 * ProductList without opening any screen.
 */
package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.ProductDetailActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.data.ProductList;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Product;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /** The drawer's Purchase item opens the purchase screen with the catalog carousel. */
    private PurchaseActivity openCarousel() {
        HomeActivity home = openHomeWithBook();
        // Purchase is chosen through the drawer menu here, which shows the carousel. The home
        // purchase button in PurchaseScreenTest shows the title product instead.
        Shown.drawer(home).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 2000);
        // Gives the catalog time to load and fill the carousel before its rows are read.
        pass(2000);
        return purchase;
    }

    /**
     * Only rows the RecyclerView has created are read. Two products give "Primary Care
     * Gastroenterology;Primary Care Cardiology;".
     */
    private static String names(RecyclerView carousel) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            b.append(((TextView) carousel.getChildAt(i).findViewById(R.id.product_name)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void carouselListsAndFiltersCatalog() {
        PurchaseActivity purchase = openCarousel();
        RecyclerView carousel = purchase.findViewById(R.id.carousel_recycler_view);
        assertEquals("Primary Care Gastroenterology;Primary Care Cardiology;", names(carousel));

        // The filter button reveals the search view. The query "CARDIO" in capitals still matches
        // "Cardiology", so the match ignores case.
        purchase.findViewById(R.id.btn_filter).performClick();
        SearchView search = purchase.findViewById(R.id.carousel_search);
        search.setQuery("CARDIO", false);
        pass(1000);
        assertEquals("Primary Care Cardiology;", names(carousel));

        // Previous clears the filter, and both products appear again in their first order.
        purchase.findViewById(R.id.btn_previous).performClick();
        pass(1000);
        assertEquals("Primary Care Gastroenterology;Primary Care Cardiology;", names(carousel));
    }

    @Test
    public void productDetailBuyOpensStoreListing() {
        PurchaseActivity purchase = openCarousel();
        RecyclerView carousel = purchase.findViewById(R.id.carousel_recycler_view);
        // Row 1 is Cardiology, the second product in the order checked above.
        carousel.getChildAt(1).performClick();
        ProductDetailActivity detail = waitFor(ProductDetailActivity.class, 2000);
        pass(500);
        assertEquals("Primary Care Cardiology", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
        assertEquals("$24.99", ((TextView) detail.findViewById(R.id.product_price)).getText().toString());
        // The description must arrive through loadDataWithBaseURL, so its HTML, including "80%",
        // is read as written.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.description_web_view)).getLastLoadDataWithBaseURL();
        assertNotNull("the description page is loaded as written, not as URL-encoded data", page);
        assertTrue(page.data.contains("the heart conditions behind 80% of primary care visits."));

        detail.findViewById(R.id.buy_button).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        // Buy starts an ACTION_VIEW intent for the product's Play store listing.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telbeza.Lonestar.pccardio", store.getDataString());
    }

    /** The app's own publisher comes first, its own category before others; other publishers last. Dashes and
     *  underscores in the SKUs don't matter. */
    @Test
    public void catalogOrderPutsOwnProductsFirst() {
        // Sets the shared catalog to four products in a mixed order. Gastro and Liver belong to
        // the app's publisher and category, so they come first in their given order. Cardio has
        // the same publisher in another category and follows them. Acme, another publisher, is
        // last.
        BaseActivity.catalog = new Gson().fromJson("{products:["
                + "{sku:'acme.GI',category:'Gastroenterology',productName:'Acme GI'},"
                + "{sku:'tel-beza.PCCARDIO',category:'Cardiology',productName:'Cardio'},"
                + "{sku:'tel_beza.PCGASTRO',category:'Gastroenterology',productName:'Gastro'},"
                + "{sku:'telbeza-PC-LIVER',category:'Gastroenterology',productName:'Liver'}]}", Catalog.class);
        StringBuilder order = new StringBuilder();
        for (Product p : ProductList.getInstance(app()).loadSortedProducts()) order.append(p.getProductName()).append(';');
        assertEquals("Gastro;Liver;Cardio;Acme GI;", order.toString());
    }
}
