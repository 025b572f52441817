/*
 * Opens a URL, such as a store page, with an ACTION_VIEW intent from the given activity.
 */
package com.telbeza.lonestar.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreLauncher {

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
