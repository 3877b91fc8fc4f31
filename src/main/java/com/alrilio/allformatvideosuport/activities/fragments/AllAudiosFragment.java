/*
 * Lists the device's audio files from MediaStore and lets the user play, inspect, rename, share
 * and delete them. On view creation, a query fills two lists that hold the same MediaFile objects:
 * videoList backs the adapter and is indexed by adapter position, while each file's fileIndex is
 * its position in videoListWithoutAds. A tap opens MusicPlayerActivity with the whole list, and
 * the per-item popup routes to the properties, rename and delete actions. MainActivity's action
 * mode calls deselectAll, sendSelected and deleteSelected against the adapter's selection. After
 * any removal, renumberFiles restores the fileIndex positions before the adapter is notified.
 */
package com.alrilio.allformatvideosuport.activities.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.MainActivity;
import com.alrilio.allformatvideosuport.activities.MusicPlayerActivity;
import com.alrilio.allformatvideosuport.activities.adapters.AudiosListRecyclerAdapter;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.data.PropertiesModel;
import com.alrilio.allformatvideosuport.dialogs.MediaFilePropertiesDialog;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;
import com.alrilio.allformatvideosuport.utils.AdmobAdsHelper;
import com.alrilio.allformatvideosuport.utils.AppConstants;
import com.alrilio.allformatvideosuport.view_controllers.ListItemClickListener;

import java.io.File;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class AllAudiosFragment extends Fragment implements ListItemClickListener {

    Toolbar myToolbar;
    boolean isWritePermissionGranted = false;
    RecyclerView recylerViewVideos;
    int resumePosition = 0;
    int count = 0;
    /**
     * Cursor from the most recent audio query, read once from start to end by setMediaFolderData.
     */
    private android.database.Cursor mediaCursor;

    /**
     * Items shown by the adapter, in query order; the position values passed to the click
     * callbacks index into this list.
     */
    ArrayList<Object> videoList = new ArrayList<>();
    AudiosListRecyclerAdapter videoListAdapter;
    /**
     * Holds the same MediaFile objects as videoList, addressed through each file's fileIndex, so
     * rename and delete update both lists.
     */
    ArrayList<Object> videoListWithoutAds = new ArrayList<>();
    AdmobAdsHelper admobAdsHelper;

    @Override
    public void onItemClicked(int position, View view) {
        // Hands over the whole list with the tapped position so the player can move to other
        // tracks; request code 100 is matched in onActivityResult.
        Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
        i.putExtra(AppConstants.INTENT_ITEM_POSITION, position);
        i.putExtra(AppConstants.INTENT_FOLDER_ITEMS, videoList);
        startActivityForResult(i, 100);
    }

    public void deselectAll() {
        // Only valid once init_phone_video_grid has built the adapter, which happens only when at
        // least one file was read.
        videoListAdapter.deselectAll();
    }

    @Override
    public void onItemLongClicked(int position, View view) {
        ((MainActivity) getActivity()).setActionMode();
    }

    @Override
    public void onItemOptions(int position, View view) {
        showCustomPopUpMenu(view, position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView must be looked up before the load, because init_phone_video_grid
        // attaches the adapter to it.
        recylerViewVideos = view.findViewById(R.id.PhoneVideoList);
        init_phone_video_grid();

    }


    //________________________________________________init all audio list ________________________________________
    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM};
        // Only the seven projected columns can be read by setMediaFolderData; a new field needs
        // its column added here as well.
        mediaCursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (mediaCursor != null)
            count  = mediaCursor.getCount();
        setMediaFolderData();

        // With no files, no adapter or layout manager is set, so the list stays empty and
        // videoListAdapter stays null.
        if (videoList.size() <= 0) {
            Toast.makeText(getActivity(), "No videos found", Toast.LENGTH_LONG).show();
        } else {
            videoListAdapter = new AudiosListRecyclerAdapter(getActivity(), videoList, this);
            RecyclerView.LayoutManager mCoLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recylerViewVideos.setLayoutManager(mCoLayoutManager);
            recylerViewVideos.setItemAnimator(new DefaultItemAnimator());
            recylerViewVideos.setAdapter(videoListAdapter);
        }
    }

    private void setMediaFolderData() {
        // Fresh lists are built on each load.
        videoList = new ArrayList<>();
        videoListWithoutAds = new ArrayList<>();
        int fileIndex = 0;
        // Each row becomes one MediaFile, and fileIndex counts up from 0. Example: the third row
        // gets fileIndex 2, which is also its position in both lists right after the load.
        if (mediaCursor != null && count > 0) {
            while (mediaCursor.moveToNext()) {

                MediaFile mediaFile = new MediaFile();
                String filePath=  mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String fileName= mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                mediaFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                mediaFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                mediaFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                mediaFile.setArtist(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                mediaFile.setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));

                mediaFile.setFileIndex(fileIndex);
                mediaFile.setFileName(fileName);
                mediaFile.setPath(filePath);
                // The folder is the path before its last "/".
                // Example: "/sdcard/Music/song.mp3" gives "/sdcard/Music", named "Music".
                mediaFile.setFolderPath(filePath.substring(0, filePath.lastIndexOf("/")));
                // Keeps the text after the last "/" of the folder path, such as "Music" from
                // "/sdcard/Music".
                mediaFile.setFolderName(mediaFile.getFolderPath().substring(mediaFile.getFolderPath().lastIndexOf("/") + 1));
                videoList.add(mediaFile);
                videoListWithoutAds.add(mediaFile);
                fileIndex++;
            }
        }
    }

    private void showCustomPopUpMenu(final View anchor, final int position) {
        FileDataHelper fileDataHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = fileDataHelper.createFileSelectionOptions(getActivity(), anchor);

        // Looked up once when the menu opens; the handlers below use this object and the same
        // position.
        MediaFile videoFile = (MediaFile) videoList.get(position);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                // The menu choices are 0 for properties, 1 for rename and 2 for delete. Rename and
                // delete run only when the permission check returns true; otherwise a permission
                // request is shown and the choice is dropped, so the user has to pick it again.
                switch (index) {
                    case 0:
                        showProperties(anchor, videoFile, position);
                        break;
                    case 1:
                        if (isStoragePermissionGranted()) {
                            renameDialog(videoFile, position);
                        }
                        break;
                    case 2:
                        if (isStoragePermissionGranted()) {
                            confirmDelete(videoFile, position).show();
                        }
                        break;
                }

                // The menu closes after any choice, including one that was dropped for lack of
                // permission.
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Builds the properties model. For audio, the video width and height keys may be empty, so the
     * resolution text can read "null x null"; a file the retriever can't read shows no resolution.
     * The retriever is released before the remaining fields are filled.
     */
    @SneakyThrows
    public void showProperties(View anchor, MediaFile videoFile, int position) {
        PropertiesModel propertiesModel = new PropertiesModel();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoFile.getPath());
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            propertiesModel.setResolution(width + " x " + height);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        metaRetriever.release();
        propertiesModel.setFileName(videoFile.getFileName());
        propertiesModel.setLocation(videoFile.getPath());
        // The duration and size come from the values stored at load time, not from the retriever.
        propertiesModel.setDuration(FileDataHelper.getFileDurationFormated(videoFile.getDuration()));
        propertiesModel.setSize(FileDataHelper.getFileSize(videoFile.getSize()));
        new MediaFilePropertiesDialog(getActivity(), propertiesModel);
    }

    public boolean isStoragePermissionGranted() {
        // Below Android 6.0, storage permission is granted at install, so the check passes at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Sends the request with code 1 and returns false straight away, without waiting
                // for the user's answer.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only passes the result on to the superclass; a granted request does not resume the
        // action that triggered it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void renameDialog(MediaFile videoFile, int position) {
        final EditText input = new EditText(getActivity());
        // The name without its extension. Example: "song.mp3" gives "song"; a name without a '.'
        // is kept whole.
        final String currentFileName = videoFile.getFileName().lastIndexOf('.') < 0 ? videoFile.getFileName()
                : videoFile.getFileName().substring(0, videoFile.getFileName().lastIndexOf('.'));

        FileDataHelper fileDataHelper = new FileDataHelper();

        final AlertDialog dialog = fileDataHelper.createRenameDialog(getActivity(), currentFileName, input);
        // Places the cursor at the end of whatever text the helper put in the field.
        input.setSelection(input.getText().length());
        dialog.show();
        // The positive button is replaced after show() because getButton returns null before the
        // dialog is shown. Handling the click here lets the dialog stay open when an error is set,
        // instead of closing on every press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;
                String fileRename = input.getText().toString().trim();
                File from = new File(videoFile.getFolderPath(), videoFile.getFileName());
                from.setWritable(true);
                // The new name keeps the extension by swapping the base name inside the full name.
                // Example: "song.mp3" with input "track" gives "track.mp3" in the same folder.
                File to = new File(videoFile.getFolderPath(), videoFile.getFileName().replace(currentFileName, fileRename));

                if (fileRename.isEmpty()) {
                    input.setError("Invalid input");
                } else {
                    // The checks run in this order: an empty name shows an error, an unchanged
                    // name just closes, an existing target shows an error, and only then is the
                    // rename tried. A failed renameTo leaves the dialog open with an error.
                    if (fileRename.equals(currentFileName)) {
                        wantToCloseDialog = true;
                    } else if (to.exists()) {
                        input.setError("File name already exists");
                    } else {
                        if (from.renameTo(to)) {
                            wantToCloseDialog = true;

                            ((MediaFile) videoList.get(position)).setFileName(videoFile.getFileName().replace(currentFileName, fileRename));
                            ((MediaFile) videoList.get(position)).setPath(to.getPath());

                            // The videoList entry is updated first, and its fileIndex then finds
                            // the matching entry in videoListWithoutAds.
                            MediaFile video = (MediaFile) videoList.get(position);
                            ((MediaFile) videoListWithoutAds.get(video.getFileIndex())).setFileName(video.getFileName());
                            ((MediaFile) videoListWithoutAds.get(video.getFileIndex())).setPath(video.getPath());

                            // Scans both the old and the new path so the media database can drop
                            // the old entry and add the renamed file.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));

                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getContext(), "Renamed file to: " + fileRename, Toast.LENGTH_SHORT).show();
                        } else {
                            input.setError("Invalid format");
                        }
                    }
                }
                if (wantToCloseDialog) dialog.dismiss();
            }
        });
    }

    public void sendSelected() {
        ArrayList<MediaFile> selectedVideos = videoListAdapter.getSelected();
        // An empty selection does nothing. Each path is turned into a content URI through
        // FileProvider, and that authority must match the provider declared for the app.
        if (selectedVideos.size() > 0) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Lets the receiving app read the shared content URIs.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("audio/*");
            ArrayList<Uri> uries = new ArrayList<>();
            for (MediaFile selectedVideo : selectedVideos) {
                File selectedFile = new File(selectedVideo.getPath());
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.alrilio.allformatvideosuport.provider", selectedFile);
                uries.add(uri);
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);
            startActivity(sendIntent);
        }
    }


    public void deleteSelected() {


        final ArrayList<MediaFile> selectedVideos = videoListAdapter.getSelected();

        // Nothing happens with an empty selection; otherwise the deletion waits for the user to
        // confirm.
        if (selectedVideos.size() > 0) {

            AlertDialog confirmDelete = new android.app.AlertDialog.Builder(getActivity())
                    .setTitle("Delete")
                    .setMessage("Do you want to delete selected videos?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            for (int s = 0; s < selectedVideos.size(); s++) {
                                // First deletes every selected file and records on each one
                                // whether its MediaStore row was removed; only files marked
                                // deleted are taken out of the lists below.
                                selectedVideos.get(s).setDeleted(deleteVideoFile(selectedVideos.get(s)));
                            }
                            // walk backwards so removals don't shift the indices still to be visited
                            for (int k = videoList.size() - 1; k >= 0; k--) {
                                if (videoList.get(k) instanceof MediaFile && ((MediaFile) videoList.get(k)).isDeleted()) {
                                    // This is remove(int) by fileIndex. It stays correct because
                                    // both lists keep the same order, so fileIndex falls as k
                                    // falls and lower indices have not yet shifted.
                                    videoListWithoutAds.remove(((MediaFile) videoList.get(k)).getFileIndex());
                                    videoList.remove(k);
                                }
                            }
                            // Resets fileIndex to each file's new position before the adapter
                            // redraws.
                            renumberFiles();
                            ((MainActivity) getActivity()).actionMode.finish();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted selected videos ", Toast.LENGTH_SHORT).show();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            confirmDelete.show();
        }
    }

    private android.app.AlertDialog confirmDelete(final MediaFile deleteVideoFile, final int position) {
        // Returns the dialog unshown; the menu handler calls show() on it.
        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete following allformatvideosuport?\n " + deleteVideoFile.getFileName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The lists change only when MediaStore removed a row; on failure the
                        // dialog just closes and the item stays listed.
                        if (deleteVideoFile(deleteVideoFile)) {
                            // Removes from the second list by fileIndex and from videoList by
                            // adapter position; renumberFiles then closes the gap left in
                            // fileIndex.
                            videoListWithoutAds.remove(deleteVideoFile.getFileIndex());
                            videoList.remove(position);
                            renumberFiles();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted: " + deleteVideoFile.getFileName(), Toast.LENGTH_SHORT).show();
                        }
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
    }

    /**
     * After a delete, gives each remaining file its new position, which taps and later deletes
     * take as its index.
     */
    private void renumberFiles() {
        // Example: with three files, deleting the one at index 1 turns the old index 2 into 1.
        for (int i = 0; i < videoListWithoutAds.size(); i++)
            ((MediaFile) videoListWithoutAds.get(i)).setFileIndex(i);
    }

    private boolean deleteVideoFile(MediaFile deleteVideoFile) {
        // Deletes the MediaStore rows whose DATA column equals the file's path, and reports true
        // when at least one row was removed.
        return getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{deleteVideoFile.getPath()}) > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 comes from onItemClicked. When the player returns RESULT_OK, the whole task
        // moves to the background instead of showing this list again.
        if (requestCode == 100) {
            if (resultCode == getActivity().RESULT_OK) {
                getActivity().moveTaskToBack(true);
            }
        }


    }

}
