package com.telbeza.lonestar.repository.models;

/**
 * A topic of the book: its target id, the file:// URL of its HTML page, its title and hidden id.
 */
public class Topic {
    private final String targetId;
    private final String topicUrl;
    private final String topicTitle;
    private final String topicHiddenId;

    public Topic(String targetId, String topicUrl, String topicTitle, String topicHiddenId) {
        this.targetId = targetId;
        this.topicUrl = topicUrl;
        this.topicTitle = topicTitle;
        this.topicHiddenId = topicHiddenId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicHiddenId() {
        return topicHiddenId;
    }
}
