/*
 * Binds audio MediaFile items to recycled list rows and keeps a MusicListItemViewHolder in each
 * row's tag. Text fields are set straight from the item. A missing thumbnail starts a
 * ThumbnailTask, which caches the bitmap on the MediaFile on success, so the next bind of that
 * item takes the cached branch.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;

import java.util.ArrayList;

public class MusicListAdapter extends ArrayAdapter<MediaFile> {

    Activity context;
    private LayoutInflater mInflater;

    public MusicListAdapter(@NonNull Activity context, @LayoutRes int resource, @NonNull ArrayList<MediaFile> objects) {
        super(context, resource, objects);
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        MusicListItemViewHolder musicListItemViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.music_list_item, parent, false);
            musicListItemViewHolder = new MusicListItemViewHolder(convertView, position);
            convertView.setTag(musicListItemViewHolder);
        } else {
            musicListItemViewHolder = (MusicListItemViewHolder) convertView.getTag();
            // Stamping the new position on reuse lets a task started for the row's previous item
            // see the mismatch and skip writing its image.
            musicListItemViewHolder.position = position;
        }

        MediaFile music = getItem(position);
        // Built from the raw artist and album fields, not from the musicInfoString that
        // MusicInfoTask produces.
        musicListItemViewHolder.musicInfo.setText(music.getArtist() + " | " + music.getAlbum());

        // The thread pool lets several rows decode artwork at once instead of queueing on
        // AsyncTask's default serial executor.
        if (music.getThumbnailBitmap() == null)
            new ThumbnailTask(musicListItemViewHolder, music, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        else
            musicListItemViewHolder.thumbImage.setImageBitmap(music.getThumbnailBitmap());

        musicListItemViewHolder.txtTitle.setText(music.getFileName());
        // A selected TextView is what allows marquee scrolling of a long title.
        musicListItemViewHolder.txtTitle.setSelected(true);
        musicListItemViewHolder.txtduration.setText(FileDataHelper.getFileDurationFormated(music.getDuration()));

        return convertView;
    }
}
