/*
 * Lists the device's videos from the media store and lets the user play, inspect, rename, share or
 * delete them. Once the view exists, init_phone_video_grid queries the store and
 * setMediaFolderData turns each row into a MediaFile. Each MediaFile goes into both videoList,
 * which the adapter draws, and videoListWithoutAds, which is handed to the application object for
 * the player. Each file's index records its place in videoListWithoutAds. Renames and deletes use
 * that index to update the second list, and deletes renumber it afterwards. Taps, long presses and
 * option buttons come back through the ListItemClickListener callbacks; the option button opens a
 * popup leading to the properties, rename and delete dialogs.
 */
package com.alrilio.allformatvideosuport.activities.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.widget.Button;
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

import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.MainActivity;
import com.alrilio.allformatvideosuport.activities.VideoViewActivity;
import com.alrilio.allformatvideosuport.activities.adapters.VideosListRecyclerAdapter;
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

/**
 * Passes itself to the adapter as its listener, so row events from the list arrive in the three
 * callbacks below.
 */
public class AllVideosFragment extends Fragment implements ListItemClickListener {

    Toolbar myToolbar;

    /**
     * Obtained through managedQuery, so the activity manages this cursor's lifecycle rather than
     * this fragment.
     */
    private Cursor mediaCursor;
    RecyclerView recylerViewVideos;
    VideosListRecyclerAdapter videoListAdapter;
    boolean isWritePermissionGranted = false;

    AdmobAdsHelper admobAdsHelper;
    int resumePosition = 0;
    /**
     * Row count of the last query; setMediaFolderData reads rows only while this is above zero.
     */
    int count = 0;
    //this is the ArrayList containging videoList and advertisments
    ArrayList<Object> videoList = new ArrayList<>();
    //this is the videoList without ads containing only videos
    ArrayList<MediaFile> videoListWithoutAds = new ArrayList<>();

    /**
     * The whole list travels through the application object and only the position goes in the
     * intent. The position indexes into that list, which matches videoList because both are filled
     * in the same order. Request code 100 is what onActivityResult checks for.
     */
    @Override
    public void onItemClicked(int position, View view) {

        Intent intent = new Intent(getActivity(), VideoViewActivity.class);
        My_App my_app = (My_App) getActivity().getApplication();
        my_app.videoListWithoutAds = videoListWithoutAds;
        intent.putExtra(AppConstants.INTENT_ITEM_POSITION, position);
        startActivityForResult(intent, 100);
    }

    /**
     * Any exception is caught here, including the one from a null adapter when no videos were
     * found and none was created.
     */
    public void deselectAll()
    {
        try {
            videoListAdapter.deselectAll();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The cast requires the host activity to be MainActivity, which starts its action mode for
     * multi-selection.
     */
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_all_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The RecyclerView must be found before init_phone_video_grid runs, since that method
        // gives it its layout manager and adapter.
        recylerViewVideos = view.findViewById(R.id.PhoneVideoList);

        init_phone_video_grid();
    }

    /**
     * Queries every external video, fills both lists, then either shows a toast or wires up the
     * RecyclerView.
     */
    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};

        // Null selection and arguments return every video row; a null sort order leaves the row
        // order to the provider, and that order becomes the list order.
        mediaCursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        // A count of zero, or a null cursor, leaves videoList empty, which shows the "No videos
        // found" toast instead of setting up the adapter.
        if (mediaCursor != null)
            count = mediaCursor.getCount();
        // Must run after count is set, because setMediaFolderData skips the cursor when count is
        // zero.
        setMediaFolderData();

        if (videoList.size() <= 0)
            Toast.makeText(getActivity(), "No videos found", Toast.LENGTH_LONG).show();
        else {
            // The adapter is created only here, so with no videos it stays null, which onResume
            // checks before using it.
            videoListAdapter = new VideosListRecyclerAdapter(getActivity(), videoList, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recylerViewVideos.setLayoutManager(layoutManager);
            recylerViewVideos.setItemAnimator(new DefaultItemAnimator());
            recylerViewVideos.setAdapter(videoListAdapter);
        }
    }


    /**
     * Builds a fresh videoList and videoListWithoutAds from the cursor. Both lists hold the same
     * MediaFile objects, so setters on one show in the other.
     */
    private void setMediaFolderData() {

        videoList = new ArrayList<>();
        videoListWithoutAds = new ArrayList<>();
        // A fresh cursor sits before its first row, so the first moveToNext lands on row 0; i
        // counts rows as they are read.
        if (mediaCursor != null && count > 0)
            for (int i = 0; mediaCursor.moveToNext(); i++) {

                MediaFile videoFile = new MediaFile();


                // Each column is looked up by name, and all of them are in the projection built
                // above.
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String name = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                videoFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                videoFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                videoFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                // i equals this file's position in videoListWithoutAds, because each pass appends
                // exactly one file to it.
                videoFile.setFileIndex(i);
                videoFile.setFileName(name);
                videoFile.setPath(path);

                // The folder is the path before its last "/". For example,
                // "/sdcard/Movies/clip.mp4" gives "/sdcard/Movies", named "Movies".
                String folderPath = path.substring(0, path.lastIndexOf("/"));
                videoFile.setFolderPath(folderPath);
                videoFile.setFolderName(folderPath.substring(folderPath.lastIndexOf("/") + 1));

                videoList.add(videoFile);
                videoListWithoutAds.add(videoFile);

            }
    }

    /**
     * position indexes videoList. Popup rows 0, 1 and 2 lead to properties, rename and delete.
     */
    private void showCustomPopUpMenu(View v, int position) {
        FileDataHelper fileHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = fileHelper.createFileSelectionOptions(getActivity(), v);
        final MediaFile videoFile = (MediaFile) videoList.get(position);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                switch (itemPosition) {
                    case 0:
                        showProperties(v, videoFile, position);
                        break;
                    case 1:
                        // Without permission, the check starts a request and returns false, so
                        // nothing happens until the user picks the option again.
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
                // The popup closes after every choice, including when a permission request stopped
                // the action.
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions escape without a throws clause. The method
     * gathers resolution, name, path, duration and size into a PropertiesModel for the dialog.
     */
    @SneakyThrows
    public void showProperties(View view, MediaFile video, int pos) {
        PropertiesModel propertiesModel = new PropertiesModel();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The metadata is read from the file path itself, not through the media store. A file the
        // retriever can't read shows its other properties; the retriever is released either way.
        try {
            // An invalid or unreadable path makes setDataSource throw IllegalArgumentException, a
            // RuntimeException, so the catch below handles it.
            retriever.setDataSource(video.getPath());

            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // For example, a width of 1920 and a height of 1080 give "1920 x 1080"; a missing key
            // makes extractMetadata return null, which concatenates as "null".
            propertiesModel.setResolution(width + " x " + height);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        retriever.release();

        propertiesModel.setFileName(video.getFileName());
        propertiesModel.setLocation(video.getPath());
        propertiesModel.setDuration(FileDataHelper.getFileDurationFormated(video.getDuration()));
        propertiesModel.setSize(FileDataHelper.getFileSize(video.getSize()));

        new MediaFilePropertiesDialog(getActivity(), propertiesModel);
    }



    /**
     * Returns true at once when write permission is already held. Otherwise it starts an
     * asynchronous request with code 1 and returns false, so the caller's action does not run this
     * time.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int grantResult = grantResults[0];
    }

    /**
     * Opens an edit box on the base name and renames the file on disk when the positive button is
     * pressed.
     */
    private void renameDialog(MediaFile video, int pos) {
        final EditText input = new EditText(getActivity());
        // Strips the extension so only the base name can be edited. For example, "clip.mp4"
        // becomes "clip"; a name without a dot is edited whole.
        final String currentFileName = video.getFileName().lastIndexOf('.') < 0 ? video.getFileName()
                : video.getFileName().substring(0, video.getFileName().lastIndexOf('.'));//get filename without extension
        FileDataHelper fileHelper = new FileDataHelper();
        final AlertDialog renameDialog = fileHelper.createRenameDialog(getActivity(), currentFileName, input);
        // Puts the cursor after the prefilled base name so typing appends to it.
        input.setSelection(input.getText().length());//set cursor at end of filename
        renameDialog.show();
        // The button only exists once the dialog is shown. Replacing its listener stops the
        // automatic dismiss, so errors keep the dialog open.
        Button positiveButton = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                String newFileName = input.getText().toString().trim();
                File from = new File(video.getFolderPath(), video.getFileName());
                from.setWritable(true);
                // The new name swaps the base name inside the full name: base "clip" and new text
                // "movie" turn "clip.mp4" into "movie.mp4", keeping the extension.
                File to = new File(video.getFolderPath(), video.getFileName().replace(currentFileName, newFileName));

                // The order matters. Empty text is refused first, and unchanged text closes the
                // dialog without touching the file. Only then is an existing target refused before
                // renameTo is attempted.
                if (newFileName.isEmpty()) {
                    input.setError("Invalid input");
                } else if (newFileName.equals(currentFileName)) {
                    wantToCloseDialog = true;
                } else if (to.exists()) {
                    input.setError("File name already exists");
                } else if (from.renameTo(to)) {
                    wantToCloseDialog = true;
                    ((MediaFile) videoList.get(pos)).setFileName(video.getFileName().replace(currentFileName, newFileName));
                    ((MediaFile) videoList.get(pos)).setPath(to.getPath());

                    //get video object at pos and get its FileIndex
                    MediaFile videoFile = (MediaFile) videoList.get(pos);
                    // fileIndex points to the same file in videoListWithoutAds, so the list the
                    // player receives keeps the new name and path.
                    videoListWithoutAds.get(videoFile.getFileIndex()).setFileName(videoFile.getFileName());
                    videoListWithoutAds.get(videoFile.getFileIndex()).setPath(videoFile.getPath());

                    //Tell the media scanner about the new file so that it is immediately available to the user.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                    // Redraws the rows so the renamed entry shows its new name.
                    videoListAdapter.notifyDataSetChanged();

                    Toast.makeText(getContext(), "Renamed file to: " + newFileName, Toast.LENGTH_SHORT).show();
                } else {
                    // renameTo returned false, so the file keeps its name and the dialog stays
                    // open for another try.
                    input.setError("Invalid format");
                }
                if (wantToCloseDialog)
                    renameDialog.dismiss();
            }
        });
    }

    /**
     * Shares every selected video in one ACTION_SEND_MULTIPLE intent and does nothing when nothing
     * is selected.
     */
    public void sendSelected() {
        ArrayList<MediaFile> selectedVideos = videoListAdapter.getSelected();
        if (selectedVideos.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (MediaFile videoFile : selectedVideos) {
                File file = new File(videoFile.getPath());
                // FileProvider turns each path into a content URI under this authority. The read
                // grant flag set above lets the receiving app open them.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.alrilio.allformatvideosuport.provider", file);
                files.add(contentUri);
            }

            //noinspection unchecked
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
        }

    }

    /**
     * Asks once, then makes two passes. The first deletes each selected file from the media store
     * and marks whether its row went. The second removes the marked files from both lists.
     */
    public void deleteSelected() {
        final ArrayList<MediaFile> selectedVideos = videoListAdapter.getSelected();
        if (selectedVideos.size() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Delete")
                    .setMessage("Do you want to delete selected videos?")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue with delete operation
                            for (int i = 0; i < selectedVideos.size(); i++) {
                                // A file whose store delete removed no rows is marked not deleted
                                // and stays in both lists.
                                boolean isDeleted = deleteVideoFile(selectedVideos.get(i));
                                selectedVideos.get(i).setDeleted(isDeleted);
                            }

                            // walk backwards so removals don't shift the indices still to be visited
                            for (int i = videoList.size() - 1; i >= 0; i--) {
                                if (videoList.get(i) instanceof MediaFile) {
                                    if (((MediaFile) videoList.get(i)).isDeleted()) {
                                        // Walking backwards also removes higher fileIndex values
                                        // first, so lower ones still point at the right file. For
                                        // example, with files 2 and 5 marked, index 5 goes first
                                        // and index 2 is unchanged.
                                        videoListWithoutAds.remove(((MediaFile) videoList.get(i)).getFileIndex());
                                        videoList.remove(i);
                                    }
                                }
                            }
                            // Indexes must be renumbered before the next tap or delete, since
                            // removals shifted every file after the first gap.
                            renumberFiles();
                            ((MainActivity) getActivity()).actionMode.finish();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted selected videos ", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            dialog.show();
        }
    }

    /**
     * Builds the delete dialog for one file. pos indexes videoList while the file's index indexes
     * videoListWithoutAds.
     */
    private AlertDialog confirmDelete(final MediaFile videoFile, final int pos) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete following allformatvideosuport?\n " + videoFile.getFileName())
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue with delete operation
                        if (deleteVideoFile(videoFile)) {//if file deleted from storage remove from list too
                            videoListWithoutAds.remove(videoFile.getFileIndex());
                            videoList.remove(pos);
                            // Closes the gap left by the removed file so later indexes match
                            // positions again.
                            renumberFiles();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted: " + videoFile.getFileName(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .create();
    }

    /**
     * After a delete, gives each remaining file its new position in videoListWithoutAds, which
     * taps and later deletes take as its index.
     */
    private void renumberFiles() {
        for (int i = 0; i < videoListWithoutAds.size(); i++)
            videoListWithoutAds.get(i).setFileIndex(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // shows the resume percentage the player has just saved
        if (videoListAdapter != null)
            videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes media store rows whose DATA column equals the file's path, and reports success when
     * at least one row was removed.
     */
    private boolean deleteVideoFile(MediaFile videoFile) {
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        int rowsDeleted = getActivity().getContentResolver().delete(
                contentUri,
                MediaStore.Video.Media.DATA + "=?",
                new String[]{videoFile.getPath()});

        if (rowsDeleted > 0)
            return true;

        return false;
    }

    /**
     * When the player returns RESULT_OK for request 100, the whole task moves to the background
     * instead of showing this list again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // true lets the task move even when the activity is not the task's root.
            getActivity().moveTaskToBack(true);
        }
    }
}
