/*
 * Lists every video from the device's external media store, grouped by folder, and filters the
 * list by file name as the user types into a search box that opens already expanded. onCreate
 * queries the store once, and setMediaFolderData builds two parallel lists: mediaFolders with
 * per-folder totals, and mediaFilesWithFolders with each folder's files in the same order. Each
 * keystroke rebuilds filteredMediaFiles and tags every match with its folder index and its index
 * within that folder. A tap hands the player the match's whole folder and its position in it, and
 * collapsing the search closes the screen.
 */
package com.alrilio.allformatvideosuport.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.data.MediaFolder;
import com.alrilio.allformatvideosuport.utils.AppConstants;
import com.alrilio.allformatvideosuport.view_controllers.VideoListAdapter;

import java.util.ArrayList;

public class VideoSearchResultsActivity extends AppCompatActivity {

    /**
     * Rebuilt on each setMediaFolderData call. Entry k describes the folder whose files are entry
     * k of mediaFilesWithFolders. Being static, it can be reached without this instance.
     */
    public static ArrayList<MediaFolder> mediaFolders;
    /**
     * Row count of the media cursor, set only when the query returns a cursor.
     */
    int count;
    TextView emptyResultTv;
    ListView videoListView;
    Toolbar myToolbar;
    SearchView searchView;
    /**
     * Created on the first non-empty result and kept afterwards. It wraps filteredMediaFiles
     * itself, so later searches only refill that list and notify.
     */
    VideoListAdapter videoListAdapter = null;
    ArrayList<ArrayList<MediaFile>> mediaFilesWithFolders = new ArrayList<>();
    /**
     * Cleared and refilled in place on each query change, never replaced, because the adapter
     * holds this same list object.
     */
    ArrayList<MediaFile> filteredMediaFiles = new ArrayList<>();


    private Cursor mediaCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        videoListView = findViewById(R.id.PhoneVideoList);
        emptyResultTv = findViewById(R.id.empty_message);

        // The videos are loaded before the menu and its search listener exist, so the first
        // keystroke already has data to search.
        init_phone_video_grid();
        setUpActionBar();
    }

    public void setUpActionBar() {
        myToolbar = findViewById(R.id.my_toolbar);

        /*setting the activity toolbar*/
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        // The home button shows as an up arrow, which onOptionsItemSelected handles by going back.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

    }

    private void init_phone_video_grid() {
        System.gc();
        // Only these five columns are read when building MediaFile entries.
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        // No selection, arguments or sort order are given, so every video in external storage is
        // returned in the provider's default order.
        mediaCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // A null cursor leaves count at zero, so setMediaFolderData finds no videos.
        if (mediaCursor != null)
            count = mediaCursor.getCount();

        setMediaFolderData();

    }

    private void setMediaFolderData() {
        // Both lists are replaced rather than cleared, so calling this again starts the grouping
        // from scratch.
        mediaFilesWithFolders = new ArrayList<>();
        mediaFolders = new ArrayList<>();

        if (mediaCursor != null && count > 0) {
            // i is the index of the next new folder's file list. It grows in step with
            // mediaFolders, so it always equals that list's size.
            int i = 0;
            while (mediaCursor.moveToNext()) {
                MediaFolder folder = new MediaFolder();
                MediaFile file = new MediaFile();

                String absolutePathOfVideo = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                file.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                file.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                file.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                file.setFileName(fileName);
                file.setPath(absolutePathOfVideo);

                // The folder is the path before its last "/", e.g. "/sdcard/Movies/a.mp4" gives
                // "/sdcard/Movies", whatever the display name.
                folder.setPath(absolutePathOfVideo.substring(0, absolutePathOfVideo.lastIndexOf("/")));
                file.setFolderPath(folder.getPath());

                // The display name is the last segment of the folder path, e.g. "/sdcard/Movies"
                // gives "Movies".
                String displayName = folder.getPath().substring(folder.getPath().lastIndexOf("/") + 1);
                folder.setDisplayName(displayName);


                file.setFolderName(folder.getDisplayName());


                // A linear scan over the known folders. folderIndex stops at the match, which is
                // also the matching entry in mediaFilesWithFolders because both lists grow
                // together.
                boolean existingFolder = false;
                int folderIndex = 0;
                for (MediaFolder knownFolder : mediaFolders) {
                    if (knownFolder.getPath().equals(folder.getPath())) {
                        existingFolder = true;
                        // A new folder is added without bumping its count, as MediaFolder starts
                        // it at one for that first file; each further file adds one here.
                        knownFolder.setNumberOfMediaFiles(knownFolder.getNumberOfMediaFiles() + 1);
                        knownFolder.setMediaSize(knownFolder.getMediaSize() + file.getSize());
                        knownFolder.setMediaDuration(knownFolder.getMediaDuration() + file.getDuration());
                        mediaFilesWithFolders.get(folderIndex).add(file);
                        break;
                    }
                    folderIndex++;
                    existingFolder = false;
                }
                // The first file of a new folder opens that folder's file list and seeds its
                // totals. E.g. "/sdcard/Movies/a.mp4", "/sdcard/Movies/b.mp4" and
                // "/sdcard/DCIM/c.mp4" end as folders [Movies, DCIM] and file lists [[a, b], [c]].
                if (!existingFolder) {
                    mediaFilesWithFolders.add(new ArrayList<MediaFile>());
                    mediaFilesWithFolders.get(i).add(file);
                    i++;

                    folder.setMediaSize(folder.getMediaSize() + file.getSize());
                    folder.setMediaDuration(folder.getMediaDuration() + file.getDuration());

                    mediaFolders.add(folder);
                }
            }
        }

    }




    /**
     * Plays a search hit. The player gets the full file list of the hit's folder plus the hit's
     * position within it, both recorded by the last query change.
     */
    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {
            Intent videoplay = new Intent(VideoSearchResultsActivity.this, VideoViewActivity.class);

            videoplay.putExtra(AppConstants.INTENT_ITEM_POSITION, filteredMediaFiles.get(position).getFileIndex());
            videoplay.putExtra(AppConstants.INTENT_FOLDER_ITEMS, mediaFilesWithFolders.get(filteredMediaFiles.get(position).getFolderIndex()));

            // Request code 100 tags the player's result.
            startActivityForResult(videoplay, 100);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view opens already expanded and focused, so typing can start at once.
        searchItem.expandActionView();
        searchView = (SearchView) searchItem.getActionView();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setActivated(true);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // results already update on every change.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                filteredMediaFiles.clear();
                // Matching is a case-insensitive substring test on the trimmed text, e.g. " Hol "
                // matches "Holiday.mp4". A blank query shows no results.
                String query = newText.trim();

                if (!query.isEmpty()) {
                    for (int i = 0; i < mediaFilesWithFolders.size(); i++) {
                        for (int j = 0; j < mediaFilesWithFolders.get(i).size(); j++) {
                            if (mediaFilesWithFolders.get(i).get(j).getFileName().toLowerCase().contains(query.toLowerCase())) {
                                // The indexes are stored on the file itself, so a click can find
                                // its folder list and its place in it without searching again.
                                mediaFilesWithFolders.get(i).get(j).setFolderIndex(i);
                                mediaFilesWithFolders.get(i).get(j).setFileIndex(j);
                                filteredMediaFiles.add(mediaFilesWithFolders.get(i).get(j));
                            }
                        }
                    }
                    if (filteredMediaFiles.size() > 0) {
                        if (videoListAdapter == null) {
                            videoListAdapter = new VideoListAdapter(VideoSearchResultsActivity.this, R.layout.video_list_item, filteredMediaFiles);
                            videoListView.setAdapter(videoListAdapter);
                            videoListView.setOnItemClickListener(videogridlistener);
                        } else {
                            videoListAdapter.notifyDataSetChanged();
                        }
                        videoListView.setVisibility(View.VISIBLE);
                        emptyResultTv.setVisibility(View.GONE);
                    } else {
                        if (videoListAdapter != null) {
                            videoListAdapter.notifyDataSetChanged();
                        }

                        videoListView.setVisibility(View.GONE);
                        emptyResultTv.setVisibility(View.VISIBLE);
                        // An empty list plus a toast signal that nothing matched.
                        Toast.makeText(VideoSearchResultsActivity.this, "Nothing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // filteredMediaFiles was already cleared above, so notifying empties the
                    // visible list.
                    if (videoListAdapter != null) {
                        videoListAdapter.notifyDataSetChanged();
                    }
                    emptyResultTv.setVisibility(View.VISIBLE);
                    videoListView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search item closes this activity. Returning true lets the
                // collapse go ahead.
                VideoSearchResultsActivity.this.finish();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shows the resume percentage the player has just saved
        if (videoListAdapter != null)
            videoListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_SHORT).show();
                return true;
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
