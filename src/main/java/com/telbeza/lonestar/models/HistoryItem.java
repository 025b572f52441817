/*
 * Holds one saved topic as plain private fields (target id, title, page URL, anchor, hidden id)
 * behind accessors, so each history or favourites entry maps one-to-one onto its stored JSON
 * object.
 */
package com.telbeza.lonestar.models;

/**
 * A topic in the history or favourites list, kept as JSON in AppPreferences.
 */
public class HistoryItem {

    private String targetId;
    private String title;
    private String url;
    private String anchor;
    private String hiddenId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnchor() {
        return anchor;
    }

    /**
     * The hidden id can be set here but has no getter in this class.
     */
    public void setHiddenId(String hiddenId) {
        this.hiddenId = hiddenId;
    }
}
