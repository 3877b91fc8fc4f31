package com.alrilio.allformatvideosuport.data;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * A folder holding media files. The count starts at 1, for the file the folder is made from; the
 * callers add one for each further file.
 */
@Getter
@Setter
public class MediaFolder {

    private String path, displayName;
    private int numberOfMediaFiles = 1;
    /**
     * Totals over the files, in bytes and milliseconds, as the properties dialog formats them.
     */
    private long mediaSize, mediaDuration;
    private int folderIndex;
    private ArrayList<MediaFile> mediaFiles = new ArrayList<>();
}
