/*
 * Fills a folder list in which each row shows a folder's display name and its media count,
 * followed by a type word. The word gets an s when the count is above one. The caller supplies the
 * type word and the nested file lists at construction.
 */
package com.alrilio.allformatvideosuport.view_controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.data.MediaFolder;

import java.util.ArrayList;

public class FolderAdapter extends ArrayAdapter<MediaFolder> {

    Activity context;
    String type;
    ArrayList<ArrayList<MediaFile>> mediaFiles = new ArrayList<>();

    public FolderAdapter(@NonNull Activity context, @LayoutRes int resource, @NonNull ArrayList<MediaFolder> objects, String type, ArrayList<ArrayList<MediaFile>> mediaFiles) {
        super(context, resource, objects);
        this.type = type;
        this.context = context;
        this.mediaFiles = mediaFiles;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row is inflated and a new holder built on every call, and no tag is stored on
        // the view.
        convertView = LayoutInflater.from(context).inflate(R.layout.folder_list_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(convertView);

        MediaFolder folder = getItem(position);
        viewHolder.folderName.setText(folder.getDisplayName());
        // With type "video", 1 gives "1 video" and 4 gives "4 videos"; 0 stays "0 video" because
        // only counts above one add the s.
        String s = " "+type;
        if (folder.getNumberOfMediaFiles() > 1)
            s += "s";
        viewHolder.videos.setText(folder.getNumberOfMediaFiles()+s);
        return convertView;
    }

    static class ViewHolder {
        TextView folderName, videos;

        public ViewHolder(View convertView) {
            folderName = convertView.findViewById(R.id.folder_name);
            videos = convertView.findViewById(R.id.no_of_videos);
        }
    }
}
