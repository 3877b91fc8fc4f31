/*
 * Caches a music row's views and the adapter position the row currently shows. The adapter updates
 * that position on reuse, and the background tasks compare it with their own copy before writing.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.allformatvideosuport.R;

public class MusicListItemViewHolder {

    TextView txtTitle, musicInfo, txtduration;
    ImageView thumbImage;
    int position;

    MusicListItemViewHolder(View convertView, int position) {
        txtTitle = convertView.findViewById(R.id.txtTitle);
        musicInfo = convertView.findViewById(R.id.txt_music_info);
        txtduration = convertView.findViewById(R.id.txtduration);
        thumbImage = convertView.findViewById(R.id.imgIcon);
        this.position = position;
    }
}
