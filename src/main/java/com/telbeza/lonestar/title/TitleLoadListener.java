package com.telbeza.lonestar.title;

/**
 * Told on the main thread when an AnalyticsTracker starts and finishes loading the repository.
 */
public interface TitleLoadListener {
    void onLoadStarted();

    void onLoadFinished();
}
