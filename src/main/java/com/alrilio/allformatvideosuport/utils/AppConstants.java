/*
 * Gathers shared string keys: one preference key, three intent extra names, and the MediaStore
 * column names for video and audio rows, so that every query and reader of a column uses the same
 * spelling.
 */
package com.alrilio.allformatvideosuport.utils;

import android.provider.MediaStore;

public class AppConstants {

    /**
     * Preference key for the last played path; AppPreferences keeps it in the same default
     * preferences where resume positions are keyed by file path.
     */
    public static final String LAST_PLAYED_MEDIA = "last_played_media";
    public static final String INTENT_MEDIA_TYPE = "MEDIA_TYPE";
    public static final String INTENT_ITEM_POSITION = "ITEM_POSITION";
    public static final String INTENT_FOLDER_ITEMS = "FOLDER_ITEMS";


    /**
     * These are the platform's own column names, so cursor lookups match the MediaStore schema.
     */
    public static final String VIDEO_ID = MediaStore.Video.Media._ID;
    public static final String VIDEO_DATA = MediaStore.Video.Media.DATA;
    public static final String VIDEO_DISPLAY_NAME = MediaStore.Video.Media.DISPLAY_NAME;
    public static final String VIDEO_DURATION = MediaStore.Video.Media.DURATION;
    public static final String VIDEO_SIZE = MediaStore.Video.Media.SIZE;

    public static final String AUDIO_ID = MediaStore.Audio.Media._ID;
    public static final String AUDIO_DATA = MediaStore.Audio.Media.DATA;
    public static final String AUDIO_ALBUM = MediaStore.Audio.Media.ALBUM;
    public static final String AUDIO_ARTIST = MediaStore.Audio.Media.ARTIST;
    public static final String AUDIO_DISPLAY_NAME = MediaStore.Audio.Media.DISPLAY_NAME;
    public static final String AUDIO_DURATION = MediaStore.Audio.Media.DURATION;
    public static final String AUDIO_SIZE = MediaStore.Audio.Media.SIZE;
}
