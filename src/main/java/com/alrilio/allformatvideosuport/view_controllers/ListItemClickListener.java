package com.alrilio.allformatvideosuport.view_controllers;

import android.view.View;

/**
 * Row callbacks; p is the adapter position of the row that was acted on.
 */
public interface ListItemClickListener {
    void onItemClicked(int p, View view);
    void onItemOptions(int p, View view);
    void onItemLongClicked(int p, View view);
}
