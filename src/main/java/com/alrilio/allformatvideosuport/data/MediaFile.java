package com.alrilio.allformatvideosuport.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One video or audio file of the media store. Lists of them travel to the players and the folder
 * screen in intents, as a parcelable list or as a serializable one; the thumbnail is a cache that
 * stays behind.
 */
@Getter
@Setter
@NoArgsConstructor
public class MediaFile implements Parcelable, Serializable {

    /**
     * Lombok makes a getter and setter for each field; the no-args constructor lets callers fill
     * one in field by field.
     */
    private int id;
    private long size;
    /** Length in milliseconds. */
    private int duration;
    private String fileName, path, folderPath, folderName;
    /** Position in the list the file was loaded into, and its folder's position in the folder list. */
    private int fileIndex, folderIndex;
    private String artist, album, musicInfoString;
    /**
     * Transient and not written to the parcel, so a file that travelled in an intent arrives
     * without a thumbnail.
     */
    private transient Bitmap thumbnailBitmap;
    /** Last played position in milliseconds. */
    private int resumePosition;
    private boolean selected, deleted;

    /**
     * Must read in exactly the order writeToParcel writes; a new field goes into both at the same
     * place.
     */
    protected MediaFile(Parcel in) {
        id = in.readInt();
        size = in.readLong();
        duration = in.readInt();
        fileName = in.readString();
        path = in.readString();
        folderPath = in.readString();
        folderName = in.readString();
        fileIndex = in.readInt();
        folderIndex = in.readInt();
        artist = in.readString();
        album = in.readString();
        musicInfoString = in.readString();
        resumePosition = in.readInt();
        // Booleans travel as one byte each, nonzero meaning true.
        selected = in.readByte() != 0;
        deleted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeString(folderName);
        dest.writeInt(fileIndex);
        dest.writeInt(folderIndex);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(musicInfoString);
        dest.writeInt(resumePosition);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
