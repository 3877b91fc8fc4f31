/*
 * Plays one video of a list at a time through a VideoView whose MediaController carries the next
 * and previous buttons. Before the index changes, and each time the activity pauses,
 * saveResumePosition writes the current position to the file object and to AppPreferences. play()
 * then seeks each new video to its stored position before starting it.
 */
package com.alrilio.allformatvideosuport.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.utils.AppConstants;
import com.alrilio.allformatvideosuport.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Plays a list of videos from ITEM_POSITION: FOLDER_ITEMS when the intent has it, else the
 * all-videos tab's list. Each video starts where it was left and saves its position on leaving.
 */
public class VideoViewActivity extends AppCompatActivity {

    ArrayList<MediaFile> videos;
    int position;
    VideoView videoView;
    TextView titleView;
    MediaController mediaController;

    /**
     * Built as fields, so they exist before onCreate gives them to the controller.
     */
    final View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the last video, next does nothing and saves nothing.
            if (position < videos.size() - 1) {
                // Saves before play() moves position, since saveResumePosition reads the video at
                // the old index and the player's current time.
                saveResumePosition();
                play(position + 1);
            }
        }
    };

    final View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (position > 0) {
                saveResumePosition();
                play(position - 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = findViewById(R.id.video_view);
        titleView = findViewById(R.id.video_title);

        videos = VideoListActivity.getFolderItems(getIntent());
        // Falls back to the app-wide list kept on My_App.
        if (videos == null)
            videos = ((My_App) getApplication()).videoListWithoutAds;

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // The next listener is the first argument and the previous listener the second.
        mediaController.setPrevNextListeners(nextListener, previousListener);
        videoView.setMediaController(mediaController);
        play(getIntent().getIntExtra(AppConstants.INTENT_ITEM_POSITION, 0));
    }

    void play(int position) {
        this.position = position;
        MediaFile video = videos.get(position);
        titleView.setText(video.getFileName());
        videoView.setVideoPath(video.getPath());
        // The seek comes before start, so playback begins at the saved point.
        videoView.seekTo(AppPreferences.getResumePositionByPathFormated(this, video.getPath(), video.getDuration()));
        videoView.start();
    }

    void saveResumePosition() {
        MediaFile video = videos.get(position);
        // The position is kept on the shared file object, in milliseconds.
        video.setResumePosition(videoView.getCurrentPosition());
        AppPreferences.setResumePositionByPath(this, video);
        // Records this path as the last one played.
        AppPreferences.setLastPlayedMedia(this, video.getPath());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every trip to the background, so the list screen shows the new position when it
        // resumes.
        saveResumePosition();
        videoView.pause();
    }
}
