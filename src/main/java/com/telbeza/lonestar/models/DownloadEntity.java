package com.telbeza.lonestar.models;

import com.telbeza.lonestar.repository.models.Title;

/**
 * The saved book download, kept as JSON in AppPreferences. States: 1 downloaded, 2 extract
 * completed, 3 extracting, 4 download in progress, 5 interrupted.
 */
public class DownloadEntity {

    private long downloadId;
    private Title title;
    private int state;

    public DownloadEntity(long downloadId, Title title, int state) {
        this.downloadId = downloadId;
        this.title = title;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(Title title) {
        this.title = title;
    }
}
