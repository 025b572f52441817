/*
 * Maps the product detail layout onto six typed fields: image, name, price, a WebView for the
 * description, and back and buy buttons. Callers either inflate, which creates the tree from
 * activity_product_detail, or bind an existing root. Both paths end in bind, which checks
 * product_image, product_name, product_price, description_web_view, back_button and buy_button in
 * that order. The first id whose lookup returns null ends the check with a NullPointerException
 * naming it, and nothing is built unless all six are found.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Holds the views of R.layout.activity_product_detail. The layout root must be a LinearLayout, or
 * bind throws ClassCastException.
 */
public final class ProductDetailBinding {
  /**
   * Private, with getRoot as the only accessor; the fields below are the views inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final WebView descriptionWebView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button buyButton;

  private ProductDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView productImage,
      @NonNull TextView productName, @NonNull TextView productPrice,
      @NonNull WebView descriptionWebView, @NonNull Button backButton, @NonNull Button buyButton) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.descriptionWebView = descriptionWebView;
    this.backButton = backButton;
    this.buyButton = buyButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the only path that can attach is the three-argument overload
    // with a non-null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only shapes the root's LayoutParams. Attaching is left to the branch below,
    // so bind receives root, not the parent.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.product_image;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = rootView.findViewById(id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_price;
      TextView productPrice = rootView.findViewById(id);
      if (productPrice == null) {
        break missingId;
      }

      // The lookup fetches the WebView but loads nothing into it; what it shows is up to the
      // caller.
      id = R.id.description_web_view;
      WebView descriptionWebView = rootView.findViewById(id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.back_button;
      Button backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.buy_button;
      Button buyButton = rootView.findViewById(id);
      if (buyButton == null) {
        break missingId;
      }

      return new ProductDetailBinding((LinearLayout) rootView, productImage, productName,
          productPrice, descriptionWebView, backButton, buyButton);
    }
    // Reached only by break. For example, with no buy_button the first five lookups succeed, id is
    // R.id.buy_button and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
