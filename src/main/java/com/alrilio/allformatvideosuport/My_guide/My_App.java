package com.alrilio.allformatvideosuport.My_guide;

import android.app.Application;

import com.alrilio.allformatvideosuport.data.MediaFile;

import java.util.ArrayList;

/**
 * Holds what the screens share: the ad config entries the splash downloads, and the list the
 * all-videos tab hands to the player.
 */
public class My_App extends Application {

    /**
     * Static, so it outlives any one screen and is reached without the Application object.
     */
    public static ArrayList<Snaptube_Model> t2s_downloader_data = new ArrayList<>();

    /**
     * Reached through getApplication(); VideoViewActivity plays it when the intent brings no
     * FOLDER_ITEMS.
     */
    public ArrayList<MediaFile> videoListWithoutAds = new ArrayList<>();
}
