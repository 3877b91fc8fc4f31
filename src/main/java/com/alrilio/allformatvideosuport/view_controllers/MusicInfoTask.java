/*
 * Reads the artist and album tags of one audio file off the main thread and fills in "Unknown" for
 * any that are missing. It then writes the combined info line back onto the MediaFile. Finally it
 * shows that line on the row holder, but only if the holder still belongs to the same row. The row
 * position is copied from the holder at construction so it can be compared later, after the
 * adapter may have reused the holder.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.alrilio.allformatvideosuport.data.MediaFile;

import java.io.IOException;

public class MusicInfoTask extends AsyncTask <Void, Void, String> {

    private int mPosition;
    private MediaFile audioFile;
    private Activity context;
    private MusicListItemViewHolder holder;

    public MusicInfoTask(MusicListItemViewHolder holder, MediaFile audioFile, Activity context) {
        // Snapshot of the row at start; the holder's own position changes when the adapter
        // recycles it.
        this.mPosition = holder.position;
        this.holder = holder;
        this.audioFile = audioFile;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // The retriever is released once the tags are read, or when reading the file throws.
        try {
            mediaMetadataRetriever.setDataSource(audioFile.getPath());
            audioFile.setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            audioFile.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Empty and missing tags both become "Unknown" before the two values are compared below.
        if (audioFile.getArtist() == null || audioFile.getArtist().isEmpty())
            audioFile.setArtist("Unknown");
        if (audioFile.getAlbum() == null || audioFile.getAlbum().isEmpty())
            audioFile.setAlbum("Unknown");
        // Equal values collapse to one: both "Unknown" gives "Unknown", while artist "A" with
        // album "B" gives "A | B".
        if (audioFile.getAlbum().equals(audioFile.getArtist()))
            audioFile.setMusicInfoString(audioFile.getArtist());
        else
            audioFile.setMusicInfoString(audioFile.getArtist() + " | " + audioFile.getAlbum());
        return audioFile.getMusicInfoString();
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // only update if the holder still shows the same row
            if (holder.position == mPosition) {
                // Runs on the main thread, so the TextView can be touched here.
                holder.musicInfo.setText(audioFile.getMusicInfoString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
