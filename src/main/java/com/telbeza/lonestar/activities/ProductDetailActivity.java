/*
 * Shows one catalog product handed over in the launching intent: its image from app storage or a
 * placeholder, its name and price, an HTML description in a web view, and a buy button that passes
 * the product's store address to PlayStoreLauncher. onCreate inflates the binding, then reads the
 * product, then fills the views and wires the clicks. Both later steps use the binding and the
 * product, so that order has to stay. The back button just finishes the activity.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.binding.ProductDetailBinding;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.PlayStoreLauncher;
import com.telbeza.lonestar.repository.models.Product;
import com.squareup.picasso.Picasso;

import androidx.core.content.ContextCompat;

import java.io.File;

public class ProductDetailActivity extends BaseActivity {
    private Product product;
    private ProductDetailBinding binding;

    private void populateDetails() {
        // The image path is built as storage directory / "Lonestar_catalog_images" / the product's
        // image path. If no file exists there, the bundled dummy drawable is shown so the image
        // view is never left empty.
        File bookImageDir = new File(BookStorage.getStorageDirectory(this) + File.separator + "Lonestar_catalog_images");
        File toDisplayImage = new File(bookImageDir + File.separator + product.getImagePath());
        if (toDisplayImage.exists()) Picasso.get().load(toDisplayImage).into(binding.productImage);
        else binding.productImage.setImageResource(R.drawable.dummy);

        binding.productName.setText(product.getProductName());
        binding.productPrice.setText(product.getPrice());

        // The page is one HTML string built in a fixed order: style header, a fixed promotional
        // line, the ABOUT section, the optional metadata lines, and last the full description.
        String description = "<html><head>"
                + "<style>body { text-align: justify; font-size: 16; font-family:Avenir Next; color: GRAY;} </style>"
                + "</head><body>";

        String subscriptionPlan = "Download the FREE app and view selected topics.";

        description = description + subscriptionPlan + "<br/><br/>ABOUT: " + product.getProductName()
                + " <br/> " + product.getShortDescription() + " <br/>";

        String printEditionBasedOn = product.getPrintEditionBasedOn();
        // Each optional field is added only when it is non-null, non-empty and not the literal
        // text "null". For example, an author stored as "null" drops the Author line instead of
        // printing "Author: null".
        if((printEditionBasedOn != null) && (!printEditionBasedOn.equals("")) && (!printEditionBasedOn.equals("null"))){
            description = description + "<br/>Based on: " + printEditionBasedOn;
        }

        String authors = product.getAuthor();
        if((authors != null) && (!authors.equals("")) && (!authors.equals("null"))){
            description = description + "<br/>Author: " + authors;
        }

        String editor = product.getEditor();
        if((editor != null) && (!editor.equals("")) && (!editor.equals("null"))){
            description = description + "<br/>Editor: " + editor;
        }

        String publisherName = product.getPublisherName();
        if((publisherName != null) && (!publisherName.equals("")) && (!publisherName.equals("null"))){
            description = description + "<br/>Publisher: " + publisherName;
        }

        String iSBN13 = product.getISBN13();
        if((iSBN13 != null) && (!iSBN13.equals("")) && (!iSBN13.equals("null"))){
            // The extra break after ISBN13, together with the leading break before FULL
            // DESCRIPTION, leaves a blank line between the metadata and the description.
            description = description + "<br/>ISBN13: " + iSBN13 + "<br/>";
        }

        // The full description has no null or empty check, unlike the optional fields above. This
        // line also closes the body and html tags opened in the header.
        description = description + "<br/>FULL DESCRIPTION:<br/>" + product.getFullDescription() + "</body></html>";

        // The whole page is passed inline as text/html in UTF-8, so nothing is fetched to render
        // the description, and "%" or "#" in it are shown as written.
        binding.descriptionWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        binding.descriptionWebView.setBackgroundColor(ContextCompat.getColor(this,R.color.product_detail_description_bg));
    }

    private void setClickListeners() {
        binding.backButton.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                 }
                );

        binding.buyButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store address goes to PlayStoreLauncher unchanged. How it is opened is
                    // decided by that helper.
                    PlayStoreLauncher.open(ProductDetailActivity.this, product.getPlayStoreURL());
                }
            }
        );
    }

    private void loadProductFromIntent() {
        Intent receivedIntent = getIntent();
        // The sender must put the product under exactly this key, because populateDetails and the
        // buy button both read the product stored here.
        product = receivedIntent.getParcelableExtra("catalog_sorted_product");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProductDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadProductFromIntent();
        populateDetails();
        setClickListeners();
    }
}
