/*
 * Carries a catalog product's thirteen text fields. writeToParcel writes them in a fixed order and
 * the Parcel constructor reads them back in that same order, so a copy survives the trip through
 * an Intent extra.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog product, handed to ProductDetailActivity as a Parcelable extra.
 */
public class Product implements Parcelable {
    /**
     * Every field is a String, price included, so the price is shown as stored and never parsed as
     * a number.
     */
    private String sku;
    private String category;
    private String imagePath;
    private String productName;
    private String price;
    private String shortDescription;
    private String printEditionBasedOn;
    private String author;
    private String editor;
    private String publisherName;
    private String isbn13;
    private String fullDescription;
    private String playStoreURL;

    /**
     * Android finds this static CREATOR by name to rebuild the product from a Parcel; newArray
     * only makes the typed array.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Must read in the same order as writeToParcel: sku, category, image path, name, price and on
     * to the store URL. A field added to one method but not the other shifts every value after it.
     */
    protected Product(Parcel in) {
        sku = in.readString();
        category = in.readString();
        imagePath = in.readString();
        productName = in.readString();
        price = in.readString();
        shortDescription = in.readString();
        printEditionBasedOn = in.readString();
        author = in.readString();
        editor = in.readString();
        publisherName = in.readString();
        isbn13 = in.readString();
        fullDescription = in.readString();
        playStoreURL = in.readString();
    }

    /**
     * Whoever adds a field must write it here and read it in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(category);
        dest.writeString(imagePath);
        dest.writeString(productName);
        dest.writeString(price);
        dest.writeString(shortDescription);
        dest.writeString(printEditionBasedOn);
        dest.writeString(author);
        dest.writeString(editor);
        dest.writeString(publisherName);
        dest.writeString(isbn13);
        dest.writeString(fullDescription);
        dest.writeString(playStoreURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters return the stored strings as they are; any field missing from the source data
     * comes back null.
     */
    public String getSKU() {
        return sku;
    }

    public String getCategory() {
        return category;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPrintEditionBasedOn() {
        return printEditionBasedOn;
    }

    public String getAuthor() {
        return author;
    }

    public String getEditor() {
        return editor;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getISBN13() {
        return isbn13;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getPlayStoreURL() {
        return playStoreURL;
    }
}
