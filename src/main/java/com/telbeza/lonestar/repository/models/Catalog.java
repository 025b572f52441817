package com.telbeza.lonestar.repository.models;

/**
 * The publisher's product catalog ("catalog" in title.json).
 */
public class Catalog {
    private Product[] products;

    public Product[] getProducts() {
        return products;
    }
}
