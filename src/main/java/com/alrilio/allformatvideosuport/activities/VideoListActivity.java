/*
 * Shows one folder's files and starts the player on a tap. It passes the whole list, plus the
 * tapped row's index, so the player can step through the folder. The static getFolderItems reads
 * that list back from an intent, and both players use it as well. onResume redraws the rows so
 * that progress saved by the player appears on return.
 */
package com.alrilio.allformatvideosuport.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.utils.AppConstants;
import com.alrilio.allformatvideosuport.view_controllers.VideoListAdapter;

import java.util.ArrayList;

/**
 * One folder's videos; a tap plays the folder from that video.
 */
public class VideoListActivity extends AppCompatActivity {

    /**
     * Passed on unchanged to the player on each tap.
     */
    ArrayList<MediaFile> mediaFiles;
    VideoListAdapter videoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mediaFiles = getFolderItems(getIntent());

        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The folder name comes from the first file, and an empty list gives an empty title.
        getSupportActionBar().setTitle(mediaFiles.isEmpty() ? "" : mediaFiles.get(0).getFolderName());

        ListView listView = findViewById(R.id.video_list);
        videoListAdapter = new VideoListAdapter(this, R.layout.video_list_item, mediaFiles);
        listView.setAdapter(videoListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                // An ArrayList goes through the Serializable overload of putExtra, which is the
                // serializable form that getFolderItems also accepts.
                intent.putExtra(AppConstants.INTENT_FOLDER_ITEMS, mediaFiles);
                // The row's position is used as the index into the list the player receives.
                intent.putExtra(AppConstants.INTENT_ITEM_POSITION, position);
                startActivity(intent);
            }
        });
    }

    /**
     * FOLDER_ITEMS comes as a parcelable list from the folders tab and as a serializable one from
     * the other screens; null when the intent has none.
     */
    @SuppressWarnings("unchecked")
    static ArrayList<MediaFile> getFolderItems(Intent intent) {
        // Bundle.get returns whichever list type was stored, and a missing key also yields null.
        return intent.getExtras() == null ? null : (ArrayList<MediaFile>) intent.getExtras().get(AppConstants.INTENT_FOLDER_ITEMS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shows the resume percentage the player has just saved
        videoListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
