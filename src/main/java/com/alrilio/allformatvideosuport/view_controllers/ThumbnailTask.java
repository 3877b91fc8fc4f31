package com.alrilio.allformatvideosuport.view_controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.alrilio.allformatvideosuport.data.MediaFile;

/**
 * Decodes a file's embedded picture off the UI thread for a music row.
 */
public class ThumbnailTask extends AsyncTask <Void, Void, Bitmap> {

    private int mPosition;
    private MediaFile mediaFile;
    private Activity context;
    private MusicListItemViewHolder holder;

    public ThumbnailTask(MusicListItemViewHolder holder, MediaFile mediaFile, Activity context) {
        this.mPosition = holder.position;
        this.holder = holder;
        this.mediaFile = mediaFile;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        // An unreadable file, or one without an embedded picture (data is then null and reading
        // data.length throws), ends in the catch, and the task returns null. The retriever is
        // released either way.
        try {
            try {
                mediaMetadataRetriever.setDataSource(mediaFile.getPath());
                byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
                bitmap = BitmapFactory.decodeByteArray(data,0 ,data.length);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        try {
            // only update if the holder still shows the same row
            if (holder.position == mPosition) {
                // A null bitmap leaves the current image unchanged and caches nothing, so the next
                // bind tries again.
                if (bitmap != null) {
                    holder.thumbImage.setImageBitmap(bitmap);
                    // Cached only when the row is still current; a result for a row that has
                    // scrolled away is dropped.
                    mediaFile.setThumbnailBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
