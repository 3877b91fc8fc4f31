/*
 * Robolectric tests that drive the app's screens through AppDriver and check the video and music
 * players, starting each test from a freshly opened main screen. Each test clicks rows by their
 * visible text and moves playback through the players' views or fields. It then goes back and
 * reads what the list rows or saved preferences show. Expected paths are built from the external
 * storage folder captured before each test, so they match whatever root Robolectric gives it.
 */
package com.alrilio.allformatvideosuport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrilio.allformatvideosuport.AppDriver;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {

    AppDriver driver = new AppDriver();
    File external;

    @Before
    public void openMainScreen() throws Exception {
        driver.startMainScreen();
        external = Environment.getExternalStorageDirectory();
    }

    private VideoView videoView() {
        // The player is whichever activity driver.top() returns, so this lookup only works while a
        // player screen is on top.
        return driver.top().findViewById(R.id.video_view);
    }

    @Test
    public void videoResumesWhereLeftAndItsRowShowsHowFar() {
        driver.click("Holiday.mp4");
        videoView().seekTo(30000);
        driver.back();
        // 30000 ms of a video whose end lies at 120000 ms (see the later seek) gives 30000 /
        // 120000 = 25% on its row.
        driver.find("25%");
        String holiday = new File(external, "Movies/Holiday.mp4").getPath();
        assertEquals(holiday, AppPreferences.getLastPlayedMedia(RuntimeEnvironment.getApplication()));

        driver.click("Holiday.mp4");
        // Reopening restores the saved position exactly, not rounded to the percentage the row
        // showed.
        assertEquals(30000, videoView().getCurrentPosition());
        // watched to its end, it starts again from the beginning
        videoView().seekTo(120000);
        driver.back();
        driver.click("Holiday.mp4");
        assertEquals(0, videoView().getCurrentPosition());
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() {
        driver.click("Holiday.mp4");
        VideoViewActivity player = (VideoViewActivity) driver.top();
        // The listener is called with a null view, so it must not read its argument.
        player.nextListener.onClick(null);
        assertEquals(new File(external, "Movies/Birthday.mp4").getPath(), shadowOf(videoView()).getVideoPath());
        assertEquals("Birthday.mp4", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        player.previousListener.onClick(null);
        assertEquals(new File(external, "Movies/Holiday.mp4").getPath(), shadowOf(videoView()).getVideoPath());
    }

    @Test
    public void folderScreenPlaysItsOwnFiles() {
        driver.click("Folders");
        driver.click("Movies");
        // The folder's name becomes the action bar title of the list screen it opens.
        assertEquals("Movies", ((VideoListActivity) driver.top()).getSupportActionBar().getTitle());
        driver.click("Birthday.mp4");
        assertEquals(new File(external, "Movies/Birthday.mp4").getPath(), shadowOf(videoView()).getVideoPath());
        videoView().seekTo(19000);
        driver.back();
        driver.find("20%");
    }

    @Test
    public void musicPlaysPausesAndMovesOn() {
        driver.click("Folders");
        driver.click("Music");
        driver.click("Morning Song.mp3");
        MusicPlayerActivity player = (MusicPlayerActivity) driver.top();
        assertTrue(player.mediaPlayer.isPlaying());
        driver.find("The Stand-ins | First Light");
        driver.click("Pause");
        assertFalse(player.mediaPlayer.isPlaying());
        driver.click("Play");
        driver.click("Next");
        // The shadow records a DataSource rather than a plain path, so the expected path is
        // wrapped the same way.
        assertEquals(DataSource.toDataSource(new File(external, "Music/Evening Tune.mp3").getPath()), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());
        driver.find("The Stand-ins | Dusk");
        driver.click("Previous");
        // Previous returns to the first track, checked by its name on screen.
        driver.find("Morning Song.mp3");
    }
}
