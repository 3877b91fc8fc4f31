/*
 * Drives MainActivity over sample videos and music with AppDriver and checks each action both on
 * screen and on the device: files on external storage and rows in the MediaStore. openMainScreen
 * gives every test a freshly opened main screen. Helpers open a row's Options menu for Properties,
 * Rename and Delete, read whether a row is selected from its background colour, and read the path
 * the VideoView was handed. Within a test, later steps rely on the renames and deletes done
 * earlier, so the steps cannot be reordered freely.
 */
package com.alrilio.allformatvideosuport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrilio.allformatvideosuport.AppDriver;
import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.My_guide.Snaptube_Model;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    AppDriver driver = new AppDriver();
    /**
     * Kept so tests can read its actionMode and the permissions it requested.
     */
    MainActivity main;
    /**
     * Storage root that every expected path is built from, so the checks hold whatever directory
     * Robolectric uses.
     */
    File external;

    @Before
    public void openMainScreen() throws Exception {
        main = driver.startMainScreen();
        external = Environment.getExternalStorageDirectory();
    }

    private String playingVideo() {
        // Reads the path handed to the top activity's VideoView through its shadow; this works
        // only while a player with R.id.video_view is on top.
        return shadowOf((VideoView) driver.top().findViewById(R.id.video_view)).getVideoPath();
    }

    /** The row's menu, Delete, then Delete again to confirm. */
    private void deleteFromMenu(String row) {
        driver.clickIn(row, "Options");
        driver.click("Delete");
        driver.click("Delete");
    }

    private int rows(Uri store) {
        // Counts every row in the store with no filter; try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(store, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The row's properties, read as a file the host can't decode. */
    private String unreadableProperties(String row, File file) {
        // Makes the metadata read of this path throw, so the Properties dialog has to cope with a
        // failed read; callers check that it still shows the file name.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file.getPath()), new IllegalArgumentException());
        driver.clickIn(row, "Options");
        driver.click("Properties");
        // The dialog's message is read before OK closes it.
        String properties = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        driver.click("OK");
        return properties;
    }

    /** The row's menu, Rename, the new name, then Rename to confirm. */
    private void rename(String row, String name) {
        driver.clickIn(row, "Options");
        driver.click("Rename");
        driver.type(name);
        driver.click("Rename");
    }

    private boolean selected(String name) {
        // The row's background sits two parents above its name text, and a selected row paints it
        // Color.LTGRAY. The cast fails if that background is not a ColorDrawable.
        return ((ColorDrawable) ((View) driver.find(name).getParent().getParent()).getBackground()).getColor() == Color.LTGRAY;
    }

    @Test
    public void videoRowOpensThePlayerAtThatFile() {
        driver.click("Birthday.mp4");
        assertTrue(driver.top() instanceof VideoViewActivity);
        assertEquals(new File(external, "Movies/Birthday.mp4").getPath(), playingVideo());
    }

    @Test
    public void videoMenuShowsPropertiesRenamesAndDeletes() {
        driver.clickIn("Holiday.mp4", "Options");
        driver.click("Properties");
        String properties = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Holiday.mp4's sample values: a duration of 02:00, 3.2 KB and 1280 x 720.
        assertTrue(properties, properties.contains("Holiday.mp4") && properties.contains("Duration: 02:00")
                && properties.contains("Size: 3.2 KB") && properties.contains("Resolution: 1280 x 720"));
        driver.click("OK");
        assertTrue(unreadableProperties("Clip_01.mp4", new File(external, "DCIM/Camera/Clip_01.mp4")).contains("Clip_01.mp4"));

        driver.clickIn("Holiday.mp4", "Options");
        driver.click("Rename");
        // An empty name is refused with "Invalid input", and the dialog stays open, so each
        // following type goes into the same field.
        driver.type("");
        driver.click("Rename");
        assertEquals("Invalid input", driver.textField().getError());
        // Birthday.mp4 already exists in the same folder, so this name collides.
        driver.type("Birthday");
        driver.click("Rename");
        assertEquals("File name already exists", driver.textField().getError());
        // The extension is kept, so "Trip" becomes Trip.mp4 in the same folder.
        driver.type("Trip");
        driver.click("Rename");
        assertTrue(new File(external, "Movies/Trip.mp4").exists());
        driver.find("Trip.mp4");

        deleteFromMenu("Birthday.mp4");
        assertFalse(new File(external, "Movies/Birthday.mp4").exists() || driver.shows("Birthday.mp4"));
        // There were three videos; after Birthday.mp4 is deleted, two store rows remain, Trip.mp4
        // and Clip_01.mp4.
        assertEquals(2, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // the rows after the deleted one still rename, open and delete their own files
        rename("Clip_01.mp4", "Clip_02");
        driver.click("Clip_02.mp4");
        assertEquals(new File(external, "DCIM/Camera/Clip_02.mp4").getPath(), playingVideo());
        driver.back();
        deleteFromMenu("Clip_02.mp4");
        assertFalse(new File(external, "DCIM/Camera/Clip_02.mp4").exists());
        driver.click("Trip.mp4");
        assertEquals(new File(external, "Movies/Trip.mp4").getPath(), playingVideo());
        driver.back();
        // the store follows the rename: search finds the new name, and a delete reaches the file
        driver.click("Search");
        driver.type("trip");
        driver.click("Trip.mp4");
        assertEquals(new File(external, "Movies/Trip.mp4").getPath(), playingVideo());
        driver.back();
        // Two backs: from the player to the search results, then from there to the main screen.
        driver.back();
        deleteFromMenu("Trip.mp4");
        assertFalse(new File(external, "Movies/Trip.mp4").exists());
        // All three videos are gone, so the video store is empty.
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void longPressSelectsVideosToShareAndDelete() {
        driver.longClick("Holiday.mp4");
        // A long press starts action mode and selects the pressed row.
        assertTrue(main.actionMode != null && selected("Holiday.mp4"));
        // in multi-selection mode a tap toggles the tapped row
        driver.click("Clip_01.mp4");
        driver.click("Birthday.mp4");
        // Clip_01.mp4 is tapped twice and ends unselected, and Birthday.mp4 once, so Holiday.mp4
        // and Birthday.mp4 are the two rows shared and deleted.
        driver.click("Clip_01.mp4");
        assertTrue(selected("Birthday.mp4") && !selected("Clip_01.mp4"));

        driver.click("Share");
        Intent share = driver.externalIntents.get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The shared files are sent as content URIs under the app's own provider authority, not as
        // plain file paths.
        assertEquals("com.alrilio.allformatvideosuport.provider", files.get(0).getAuthority());

        driver.click("Delete");
        driver.click("Delete");
        // Confirming the bulk delete also ends action mode.
        assertNull(main.actionMode);
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertFalse(new File(external, "Movies/Holiday.mp4").exists() || new File(external, "Movies/Birthday.mp4").exists());
        driver.click("Clip_01.mp4");
        assertEquals(new File(external, "DCIM/Camera/Clip_01.mp4").getPath(), playingVideo());
    }

    @Test
    public void musicRowsPlayAndDelete() throws Exception {
        driver.click("Folders");
        driver.click("Music");
        driver.click("Evening Tune.mp3");
        assertTrue(driver.top() instanceof MusicPlayerActivity);
        // The intent carries the index of the tapped row in the folder list, and Evening Tune.mp3
        // is at index 1.
        assertEquals(1, driver.top().getIntent().getIntExtra(AppConstants.INTENT_ITEM_POSITION, -1));
        driver.back();
        assertTrue(unreadableProperties("Evening Tune.mp3", new File(external, "Music/Evening Tune.mp3")).contains("Evening Tune.mp3"));

        // two adjacent files, shared, then in one bulk delete
        driver.longClick("Morning Song.mp3");
        driver.longClick("Evening Tune.mp3");
        driver.click("Share");
        assertEquals("audio/*", driver.externalIntents.get(0).getType());
        driver.click("Delete");
        driver.click("Delete");
        // There were three music files; deleting two leaves one.
        assertEquals(1, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertFalse(driver.shows("Morning Song.mp3") || driver.shows("Evening Tune.mp3"));
        driver.click("Night Beat.mp3");
        assertEquals("Night Beat.mp3", ((TextView) driver.top().findViewById(R.id.music_title)).getText().toString());
        driver.back();

        rename("Night Beat.mp3", "Night Drive");
        assertTrue(new File(external, "Music/Night Drive.mp3").exists());
        deleteFromMenu("Night Drive.mp3");
        assertEquals(0, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertFalse(driver.shows("Night Drive.mp3"));

        // a name without an extension is renamed whole
        AppDriver.addMedia(false, "Music", "Voice Memo", 60000, "Me", "Notes");
        driver.start(MainActivity.class);
        driver.click("Folders");
        driver.click("Music");
        rename("Voice Memo", "Voice Note");
        // The name has no dot, so the new name is used as it is and no extension is added.
        assertTrue(new File(external, "Music/Voice Note").exists() && driver.shows("Voice Note"));
    }

    @Test
    public void foldersListOpenRenameAndDelete() {
        driver.click("Folders");
        // The folders list shows the count text for Movies' two videos.
        driver.find("2 allformatvideosuports");
        driver.click("Movies");
        assertTrue(driver.top() instanceof VideoListActivity);
        // The folder's two files are passed to VideoListActivity as a list extra.
        assertEquals(2, ((ArrayList<?>) driver.top().getIntent().getExtras().get(AppConstants.INTENT_FOLDER_ITEMS)).size());
        driver.back();

        driver.clickIn("Movies", "Options");
        driver.click("Properties");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Files: 2"));
        driver.click("OK");

        // without write permission, rename asks for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.clickIn("Movies", "Options");
        driver.click("Rename");
        // Without the permission, rename only requests it; the test then grants it and repeats the
        // rename.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rename("Movies", "Films");
        // The folder's files move with it to the new name.
        assertTrue(new File(external, "Films/Holiday.mp4").exists());
        driver.click("Films");
        ArrayList<?> files = (ArrayList<?>) driver.top().getIntent().getExtras().get(AppConstants.INTENT_FOLDER_ITEMS);
        // The list handed over for Films already holds paths under the new folder name.
        assertEquals(new File(external, "Films/Holiday.mp4").getPath(), ((MediaFile) files.get(0)).getPath());
        driver.back();
        // the tab reloads from the store, which moved the folder's rows
        driver.click("Videos");
        driver.click("Folders");
        assertFalse(driver.shows("Movies"));
        driver.find("2 allformatvideosuports");
        driver.click("Films");
        driver.click("Birthday.mp4");
        assertEquals(new File(external, "Films/Birthday.mp4").getPath(), playingVideo());
        driver.back();
        driver.back();

        // Deleting the Camera folder removes its one video from the store, which leaves two.
        deleteFromMenu("Camera");
        assertEquals(2, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertFalse(driver.shows("Camera"));
    }

    @Test
    public void rowTapsGoThroughTheAdTheConfigNames() {
        Snaptube_Model config = new Snaptube_Model();
        // All three ad switches are "off" while the first rows are made.
        config.check_ad_insta = config.check_ad_vidlist_adapter = config.check_ad_audiolist_adapter = "off";
        My_App.t2s_downloader_data.clear();
        My_App.t2s_downloader_data.add(config);
        try {
            // rows made before the config names admob have no interstitial: taps act at once
            driver.click("Folders");
            // Switched to admob only after the Folders rows exist, and every tap below is expected
            // to open its screen at once.
            config.check_ad_insta = config.check_ad_vidlist_adapter = config.check_ad_audiolist_adapter = "admob";
            driver.click("Movies");
            assertTrue(driver.top() instanceof VideoListActivity);
            driver.back();
            driver.click("Videos");
            driver.click("Birthday.mp4");
            assertTrue(driver.top() instanceof VideoViewActivity);
            driver.back();
            driver.click("Folders");
            driver.click("Music");
            driver.click("Evening Tune.mp3");
            assertTrue(driver.top() instanceof MusicPlayerActivity);
            driver.back();

            // a filled fb interstitial: a tap while selecting selects its row once dismissed
            config.check_ad_audiolist_adapter = "fb";
            // The fill flag is static, so the finally block resets it.
            com.facebook.ads.InterstitialAd.setFillForTests(true);
            // MainActivity is restarted so the music rows are made while the config names fb; the
            // 300 ms run lets it load.
            driver.start(MainActivity.class);
            driver.run(300);
            driver.click("Folders");
            driver.click("Music");
            driver.longClick("Morning Song.mp3");
            driver.click("Evening Tune.mp3");
            // Evening Tune.mp3 ends up selected as well, so the tap's action is not lost behind
            // the ad.
            assertTrue(selected("Morning Song.mp3") && selected("Evening Tune.mp3"));
        } finally {
            // Both static values are reset even when an assertion fails, so later tests see no
            // config and unfilled ads.
            My_App.t2s_downloader_data.clear();
            com.facebook.ads.InterstitialAd.setFillForTests(false);
        }
    }

    @Test
    public void foldersShowTheEmptyMessageWithoutVideos() {
        // Only the video store is emptied and the files stay on disk, so the empty message here
        // depends on the store alone.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        driver.click("Folders");
        assertTrue(driver.shows("No videos found"));
        assertFalse(driver.shows("Movies"));
    }

    @Test
    public void searchFiltersVideosAndOpensTheFolderList() {
        driver.click("Search");
        assertTrue(driver.top() instanceof VideoSearchResultsActivity);
        View empty = driver.top().findViewById(R.id.empty_message);
        driver.type("zzz");
        // A query with no match shows a "Nothing" toast and the empty view, and an empty query
        // also keeps that view visible.
        assertEquals("Nothing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getVisibility());
        driver.type("");
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Matching ignores case, so "BIRTH" finds Birthday.mp4 and hides the empty view.
        driver.type("BIRTH");
        assertEquals(View.GONE, empty.getVisibility());
        driver.click("Birthday.mp4");
        Intent play = driver.top().getIntent();
        ArrayList<?> folder = (ArrayList<?>) play.getExtras().get(AppConstants.INTENT_FOLDER_ITEMS);
        // The player gets Birthday.mp4's whole folder of two files, with the position pointing at
        // the tapped file.
        assertEquals("Birthday.mp4", ((MediaFile) folder.get(play.getIntExtra(AppConstants.INTENT_ITEM_POSITION, -1))).getFileName());
        assertEquals(2, folder.size());
        assertEquals(new File(external, "Movies/Birthday.mp4").getPath(), playingVideo());
        driver.back();
        // Collapse closes the search and returns to MainActivity.
        driver.click("Collapse");
        assertTrue(driver.top() instanceof MainActivity);
    }
}
