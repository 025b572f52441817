package com.telbeza.lonestar.repository.models;

import java.util.ArrayList;

/**
 * One edition of the title; the sample edition has no in-app products (null list).
 */
public class Edition {
    private String editionId;
    private String longDisplayName;
    private String mediaURL;
    private String zipURL;
    private ArrayList<InAppProduct> inAppProducts;

    public String getEditionId() {
        return editionId;
    }

    public String getLongDisplayName() {
        return longDisplayName;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public String getZipURL() {
        return zipURL;
    }

    public ArrayList<InAppProduct> getInAppProducts() {
        return inAppProducts;
    }
}
