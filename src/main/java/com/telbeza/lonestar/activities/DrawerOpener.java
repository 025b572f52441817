package com.telbeza.lonestar.activities;

import android.view.View;

/**
 * Single method; the caller passes the drawer view that should open.
 */
public interface DrawerOpener {
    /**
     * Open the drawer
     *
     * @param drawerView
     */
    void openDrawer(View drawerView);
}
