package com.alrilio.allformatvideosuport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.alrilio.allformatvideosuport.data.MediaFolder;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;

/**
 * Shows a folder's name, path, number of files, total size and total duration as soon as it is
 * made.
 */
public class MediaFolderPropertiesDialog {

    AlertDialog dialog;

    public MediaFolderPropertiesDialog(Activity activity, MediaFolder folder) {
        // The duration total is cast to int, so above 2,147,483,647 ms (about 24.8 days) it wraps
        // before formatting.
        dialog = MediaFilePropertiesDialog.show(activity, "Folder name: " + folder.getDisplayName()
                + "\nLocation: " + folder.getPath()
                + "\nFiles: " + folder.getNumberOfMediaFiles()
                + "\nSize: " + FileDataHelper.getFileSize(folder.getMediaSize())
                + "\nDuration: " + FileDataHelper.getFileDurationFormated((int) folder.getMediaDuration()));
    }
}
