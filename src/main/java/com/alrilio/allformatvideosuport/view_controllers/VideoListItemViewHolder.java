/*
 * Caches a video row's views and the position that row shows. The seek bar is disabled at
 * creation, so it only displays watched progress and cannot be dragged.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrilio.allformatvideosuport.R;

public class VideoListItemViewHolder {

    TextView txtTitle, progressPercentTv, txtduration;
    ImageView thumbImage;
    SeekBar progressBar;
    View progressView;
    int position;

    VideoListItemViewHolder(View convertView, int position) {
        txtTitle = convertView.findViewById(R.id.txtTitle);
        progressPercentTv = convertView.findViewById(R.id.progress_percent);
        txtduration = convertView.findViewById(R.id.txtduration);
        thumbImage = convertView.findViewById(R.id.imgIcon);
        progressBar = convertView.findViewById(R.id.progress_seekbar);
        progressBar.setEnabled(false);
        progressView = convertView.findViewById(R.id.progress_layout);
        this.position = position;
    }
}
