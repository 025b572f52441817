/*
 * Caches, in one shared instance, the catalog's products reordered so that those related to this
 * app come first. The first getProducts call builds the order from BaseActivity.catalog, and later
 * calls return that same array once it is non-null, even if the catalog changes. Each getInstance
 * call replaces the static context, which the sort uses to read the product key name resource.
 */
package com.telbeza.lonestar.data;

import android.content.Context;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.repository.models.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductList {

    private static ProductList instance;
    private static Context context;
    private Product[] products;

    public static synchronized ProductList getInstance(Context context) {
        ProductList.context = context;
        if (instance == null) {
            instance = new ProductList();
        }
        return instance;
    }

    public Product[] getProducts() {
        if (products == null) {
            products = loadSortedProducts();
        }
        return products;
    }

    /**
     * Works in two passes: the first finds this app's product and derives a category and a
     * lowercase key from it, and the second sorts every product into buckets that are then joined.
     * If anything throws, for example when no SKU matched and key stays null so contains throws,
     * the catalog array is returned in its original order.
     */
    public Product[] loadSortedProducts() {
        List<Product> objects = new ArrayList<>();
        List<Product> otherCategoryObjects = new ArrayList<>();
        List<Product> cat_objects = new ArrayList<>();
        List<Product> all_objects = new ArrayList<>();

        Product[] products = null;
        try {
            String category = null, key = null;

            products = BaseActivity.catalog.getProducts();
            // Find this app's own product to learn its category and SKU key
            for (Product product : products) {
                String sku = product.getSKU();
                sku = sku.replace("-", "");
                sku = sku.replace("_", "");

                String product_key_name = context.getResources().getString(R.string.product_key_name).replace("_", "");

                if (sku.contains(product_key_name)) {
                    category = product.getCategory();
                    // Example: with key name "pro" and SKU "Com.App.pro", the key becomes
                    // "Com.App" and then "com.app", which the second pass matches against
                    // lowercased SKUs.
                    key = sku.replace("." + product_key_name, "");
                    key = key.toLowerCase();
                    break;
                }
            }

            // Same category with the key first, then other categories with the key, then the rest
            for (Product product : products) {
                String sku = product.getSKU();
                sku = sku.replace("-", "").replace("_", "");
                sku = sku.toLowerCase();

                // A product lands in the first bucket only if it shares the category and its
                // cleaned SKU contains the key. Order within each bucket follows the catalog
                // order.
                if (product.getCategory().equalsIgnoreCase(category) && sku.contains(key)) {
                    objects.add(product);
                } else if (!product.getCategory().equalsIgnoreCase(category) && sku.contains(key)) {
                    otherCategoryObjects.add(product);
                } else {
                    all_objects.add(product);
                }
            }

            objects.addAll(otherCategoryObjects);
            objects.addAll(cat_objects);
            objects.addAll(all_objects);

            return objects.toArray(new Product[objects.size()]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return products;
    }
}
