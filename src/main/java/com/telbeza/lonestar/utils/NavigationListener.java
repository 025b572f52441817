package com.telbeza.lonestar.utils;

/**
 * Implemented by SplitscreenActivity. The list fragment opens topics through it and the two
 * fragments hide and reopen the index list.
 */
public interface NavigationListener {
    /** Places a topic in the viewer and leaves the list as it is (first topic on load). */
    void addTopicFragment(String anchor, String url, String title, String targetId, boolean showNotes, boolean showAudioNotes);

    /** Places a topic in the viewer after a tap; on phones the list drawer closes. */
    void replaceTopicFragment(String anchor, String url, String title, String targetId, boolean showNotes, boolean showAudioNotes);

    void hideTopicList();

    void openTopicList();
}
