/*
 * Stores per-file playback resume positions and the last played path in the app's default shared
 * preferences, using the file path itself as the key for each position.
 */
package com.alrilio.allformatvideosuport.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alrilio.allformatvideosuport.data.MediaFile;

public class AppPreferences {

    /**
     * commit() writes synchronously before it returns.
     */
    public static void setResumePositionByPath(Context context, MediaFile videoFile) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(videoFile.getPath(), videoFile.getResumePosition()).commit();
    }

    public static int getResumePositionByPath(Context context, String path) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(path,0);
    }

    /**
     * A path that was never stored reads as 0. A position at or past the end, such as 60000 with
     * duration 60000, also gives 0, so playback starts from the beginning.
     */
    public static int getResumePositionByPathFormated(Context context, String path, int duration) {
        int resumePosition = PreferenceManager.getDefaultSharedPreferences(context).getInt(path,0);
        return (resumePosition >= duration) ? 0 : resumePosition;
    }

    public static void setLastPlayedMedia(Context context, String path) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppConstants.LAST_PLAYED_MEDIA, path).commit();
    }

    /**
     * Returns null until setLastPlayedMedia has been called at least once.
     */
    public static String getLastPlayedMedia(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.LAST_PLAYED_MEDIA, null);
    }
}
