/*
 * Models title.json and finds the current edition's first in-app product. Both
 * getCurrentEditionInApp getters go through getEdition(currentEdition), so they return null
 * whenever that edition or its products are missing.
 */
package com.telbeza.lonestar.repository.models;

import java.util.List;

/**
 * The title manifest (title.json): product key, sample and current edition, and the editions.
 */
public class Title {
    private String productKey;
    private String sample;
    private String currentEdition;
    private String mediaURL;
    private List<Edition> editions;

    public String getProductKey() {
        return productKey;
    }

    public String getSample() {
        return sample;
    }

    public String getCurrentEdition() {
        return currentEdition;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public List<Edition> getEditions() {
        return editions;
    }

    /**
     * Returns null when no edition has this id.
     */
    public Edition getEdition(String editionId) {
        // A manifest without editions returns null, like an unknown id.
        if (editions != null) {
            for (Edition edition : editions) {
                // Takes the first edition whose id equals the argument; a later duplicate is never
                // reached.
                if (edition.getEditionId().equals(editionId)) {
                    return edition;
                }
            }
        }
        return null;
    }

    public String getCurrentEditionInAppProductID() {
        // Null when the current edition is unknown or has no products, as the sample edition has
        // none.
        InAppProduct product = getCurrentEditionInAppProduct();
        return product != null ? product.getProductId() : null;
    }

    public String getCurrentEditionInAppPrice() {
        InAppProduct product = getCurrentEditionInAppProduct();
        return product != null ? product.getPrice() : null;
    }

    // The first in-app product of the current edition, or null.
    private InAppProduct getCurrentEditionInAppProduct() {
        Edition edition = getEdition(currentEdition);
        // Example: currentEdition "B" with editions A and B gives B; if B's product list is null
        // or empty the result is null, otherwise its first entry.
        if (edition == null || edition.getInAppProducts() == null || edition.getInAppProducts().isEmpty()) {
            return null;
        }
        // Only the first product counts; any further products of the edition are ignored.
        return edition.getInAppProducts().get(0);
    }
}
