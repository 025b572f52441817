package com.telbeza.lonestar.data;

/**
 * Told on the main thread when an AnalyticsTracker's repository is ready or gone.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
