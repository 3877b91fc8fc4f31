package com.alrilio.allformatvideosuport.view_controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.allformatvideosuport.R;

/**
 * Holds the views of one music row. The position field is rewritten on recycle and compared by
 * background tasks.
 */
public class MusicListItemViewHolder {

    TextView txtTitle, musicInfo, txtduration;
    ImageView thumbImage;
    int position;

    MusicListItemViewHolder(View convertView, int position) {
        txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        musicInfo = (TextView) convertView.findViewById(R.id.txt_music_info);
        txtduration = (TextView) convertView.findViewById(R.id.txtduration);
        thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon);
        this.position = position;
    }
}
