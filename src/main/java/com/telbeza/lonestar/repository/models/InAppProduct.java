package com.telbeza.lonestar.repository.models;

/**
 * A store product that buys an edition.
 */
public class InAppProduct {
    private String productId;
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
