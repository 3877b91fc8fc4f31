/*
 * One MediaPlayer plays each track of the received list in turn. play() resets the player, loads
 * the track's path, prepares, starts, and updates the texts and the play/pause label. The previous
 * and next buttons call play() only while the new index stays inside the list. The player is
 * released when the activity is destroyed.
 */
package com.alrilio.allformatvideosuport.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays FOLDER_ITEMS from ITEM_POSITION, with play/pause, previous and next.
 */
public class MusicPlayerActivity extends AppCompatActivity {

    ArrayList<MediaFile> tracks;
    int position;
    /**
     * Reused for every track and released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    TextView titleView, infoView;
    Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        titleView = findViewById(R.id.music_title);
        infoView = findViewById(R.id.music_info);
        playPauseButton = findViewById(R.id.music_play_pause);
        // The same reader the folder screen uses, so both parcelable and serializable lists are
        // accepted.
        tracks = VideoListActivity.getFolderItems(getIntent());

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                else
                    mediaPlayer.start();
                // The label follows the player's real state after the toggle, not the button's old
                // text.
                playPauseButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
            }
        });
        findViewById(R.id.music_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first track, previous does nothing; on the last track, next does nothing.
                if (position > 0) play(position - 1);
            }
        });
        findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < tracks.size() - 1) play(position + 1);
            }
        });
        // Starts at the tapped track, or at track 0 when the intent has no position.
        play(getIntent().getIntExtra(AppConstants.INTENT_ITEM_POSITION, 0));
    }

    void play(int position) {
        this.position = position;
        MediaFile track = tracks.get(position);
        titleView.setText(track.getFileName());
        infoView.setText(track.getArtist() + " | " + track.getAlbum());
        try {
            // Returns the player to its idle state, so a new data source can be set after the
            // previous track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(track.getPath());
            // Synchronous: the main thread waits until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // A file that cannot be opened is only logged; its title still shows.
            Log.e("MusicPlayer", "cannot play " + track.getPath(), e);
        }
        // A failed start leaves the player stopped, so the label reads Play.
        playPauseButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the player must not be used afterwards.
        mediaPlayer.release();
    }
}
