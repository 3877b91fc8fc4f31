/*
 * Binds video MediaFile items to recycled rows. Each row gets a loaded or cached thumbnail, the
 * title and the formatted duration. It also shows watched progress, taken from the resume position
 * that AppPreferences stores under the file's path. Row views keep a VideoListItemViewHolder in
 * their tag. The progress area is shown or hidden on every bind, so a reused row does not keep its
 * previous item's progress.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.alrilio.allformatvideosuport.utils.AppPreferences;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<MediaFile> {

    Activity context;
    private LayoutInflater mInflater;

    public VideoListAdapter(@NonNull Activity context, @LayoutRes int resource, @NonNull ArrayList<MediaFile> objects) {
        super(context, resource, objects);
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        VideoListItemViewHolder videoListItemViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_list_item, parent, false);
            videoListItemViewHolder = new VideoListItemViewHolder(convertView, position);
            convertView.setTag(videoListItemViewHolder);
        } else {
            videoListItemViewHolder = (VideoListItemViewHolder) convertView.getTag();
            // The position is stamped on reuse so the holder stays in step with the row it now
            // shows.
            videoListItemViewHolder.position = position;
        }

        MediaFile videoItem = getItem(position);
        // Glide loads a frame from the video path. The placeholder image is used both while
        // loading and on failure. A cached bitmap replaces what the recycled row showed or was
        // loading.
        if (videoItem.getThumbnailBitmap() == null) {

            Glide.with(context)
                    .load(videoItem.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_video_item_place_holder)
                    .crossFade()
                    .error(R.drawable.ic_video_item_place_holder)
                    .into(videoListItemViewHolder.thumbImage);
        } else {
            Glide.clear(videoListItemViewHolder.thumbImage);
            videoListItemViewHolder.thumbImage.setImageBitmap(videoItem.getThumbnailBitmap());
        }

        videoListItemViewHolder.txtTitle.setText(videoItem.getFileName());
        videoListItemViewHolder.txtTitle.setSelected(true);
        // Max is the duration in the same unit as the stored resume position, so setProgress below
        // takes the position unchanged.
        videoListItemViewHolder.progressBar.setMax(videoItem.getDuration());
        int progressPosition = AppPreferences.getResumePositionByPath(context, videoItem.getPath());

        // A stored 0, or no entry at all, hides the progress area.
        if (progressPosition > 0) {
            // For example, 30000 of 120000 gives 25.0, shown as "25%"; Math.round turns 33.4 into
            // 33.
            float progressPercent = ((float) progressPosition / videoItem.getDuration()) * 100;

            videoListItemViewHolder.progressPercentTv.setText(Math.round(progressPercent) + "%");
            videoListItemViewHolder.progressBar.setProgress(progressPosition);
            videoListItemViewHolder.progressView.setVisibility(View.VISIBLE);
        } else {
            videoListItemViewHolder.progressView.setVisibility(View.GONE);
        }
        videoListItemViewHolder.txtduration.setText(FileDataHelper.getFileDurationFormated(videoItem.getDuration()));

        // Outline clipping needs API 21; it cuts the image to the view's outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoListItemViewHolder.thumbImage.setClipToOutline(true);
        }

        return convertView;
    }

    /**
     * Every row reports itself enabled, so each one can be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
