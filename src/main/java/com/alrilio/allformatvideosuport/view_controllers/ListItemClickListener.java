package com.alrilio.allformatvideosuport.view_controllers;

import android.view.View;

/**
 * Row callbacks; position is the adapter position of the row that was acted on.
 */
public interface ListItemClickListener {
    void onItemClicked(int position, View view);
    void onItemOptions(int position, View view);
    void onItemLongClicked(int position, View view);
}
