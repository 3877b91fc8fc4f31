/*
 * Lists the device's videos grouped by folder and lets the user open, inspect, rename or delete a
 * folder. Each resume queries MediaStore, walks the cursor to build one MediaFolder per distinct
 * parent path, and binds that list to a RecyclerView through FoldersListRecyclerAdapter, or shows
 * an empty message when nothing is found. The adapter reports taps back through
 * ListItemClickListener: a tap opens VideoListActivity with the folder's files, and the options
 * button opens a popup menu. Rename and delete change the in-memory mediaFolders list and then
 * refresh the adapter. onViewCreated must run before any load, because it sets folderType and the
 * views that the loader uses.
 */
package com.alrilio.allformatvideosuport.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.VideoListActivity;
import com.alrilio.allformatvideosuport.activities.adapters.FoldersListRecyclerAdapter;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.data.MediaFolder;
import com.alrilio.allformatvideosuport.dialogs.MediaFolderPropertiesDialog;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;
import com.alrilio.allformatvideosuport.utils.AdmobAdsHelper;
import com.alrilio.allformatvideosuport.utils.AppConstants;
import com.alrilio.allformatvideosuport.view_controllers.ListItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own adapter listener, so the position passed to each callback indexes the same
 * mediaFolders list that the adapter displays.
 */
public class AllFoldersFragment extends Fragment implements ListItemClickListener {
    RecyclerView folderListView;
    /**
     * Holds MediaFolder objects typed as Object; the click handlers cast by position, so only
     * MediaFolder may be added.
     */
    ArrayList<Object> mediaFolders;
    FoldersListRecyclerAdapter folderAdapter;
    // Store the cursor of the media query
    private Cursor mediaCursor;
    /**
     * Row count of the latest query, read before the cursor is walked.
     */
    int count;
    View emptyRecord;
    /**
     * Selects the video or audio column set in setMediaFolderData and the MediaStore table in
     * confirmDelete, and appears in the delete texts; the loader tests it with contains, not
     * equals.
     */
    String folderType;

    AdmobAdsHelper admobAdsHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_all_folders, container,false);
    }

    /**
     * Use for binding views that are created in Layouts
     *
     * @param view               view of the fragment
     * @param savedInstanceState Bundle data
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This value contains "allformatvideosuport" but not "audio", so the loader reads the
        // video columns and delete targets the video table.
        folderType = "allformatvideosuport";
        folderListView = view.findViewById(R.id.folderListView);
        emptyRecord = view.findViewById(R.id.empty_message);

    }

    /**
     * Passes the tapped folder's MediaFile list as a parcelable extra under
     * AppConstants.INTENT_FOLDER_ITEMS; request code 1002 is matched in onActivityResult to reload
     * the folders.
     */
    @Override
    public void onItemClicked(int position, View view) {
        Intent i = new Intent(getActivity(), VideoListActivity.class);
           Bundle extras = new Bundle();
       extras.putParcelableArrayList(AppConstants.INTENT_FOLDER_ITEMS, ((MediaFolder) mediaFolders.get(position)).getMediaFiles());

        i.putExtras(extras);
        startActivityForResult(i, 1002);
    }

    @Override
    public void onItemLongClicked(int position, View view) {
    }

    @Override
    public void onItemOptions(int position, View view) {
        showCustomPopUpMenu(view, position);
    }

    /**
     * The popup's entries come from FileDataHelper, and their indexes map 0 to properties, 1 to
     * rename and 2 to delete. The folder is captured when the menu opens, so the listener acts on
     * the folder that was at that position then. Rename and delete run only if storage permission
     * is already held; otherwise a request is sent and the choice is dropped.
     */
    private void showCustomPopUpMenu(final View anchor, final int position) {

        FileDataHelper fileDataHelper = new FileDataHelper();
        final ListPopupWindow popupWindow = fileDataHelper.createFileSelectionOptions(getActivity(), anchor);
        final MediaFolder mediaFolder = (MediaFolder) mediaFolders.get(position);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0: //properties
                        showProperties(anchor, mediaFolder, position);
                        break;
                    case 1: //rename
                        if (isStoragePermissionGranted()) {
                            renameDialog(mediaFolder, position);
                        }
                        break;
                    case 2: //delete
                        if (isStoragePermissionGranted()) {
                            confirmDelete(mediaFolder, position).show();
                        }
                        break;
                    default:
                        break;
                }
                // The popup closes after any entry, including indexes that match no case.
                popupWindow.dismiss();
            }
        });
        popupWindow.show();

    }

    private void renameDialog(final MediaFolder mediaFolder, final int position) {


        final EditText input = new EditText(getActivity());
        // Parent directory of the folder, e.g. "/sdcard/Movies" gives "/sdcard"; a path with no
        // "/" makes lastIndexOf return -1 and substring throw.
        final String folderInFolderPath = mediaFolder.getPath().substring(0, mediaFolder.getPath().lastIndexOf("/"));

        FileDataHelper fileDataHelper = new FileDataHelper();
        final AlertDialog dialog = fileDataHelper.createRenameDialog(getActivity(), mediaFolder.getDisplayName(), input);

        // The dialog must be shown before getButton, since AlertDialog creates its buttons on show
        // and getButton returns null until then.
        dialog.show();

        // Move the cursor to the end of the text
        input.setSelection(input.getText().length());
        // Set listener for the positive button. We do this to prevent dialog dismiss
        // when entered inputs are invalid.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: empty name, unchanged name, existing target, then the
                // rename itself; only an unchanged name or a successful rename closes the dialog.
                Boolean dismiss = false;
                String newFileName = input.getText().toString().trim();
                // Rebuilt from parent plus display name, which equals the folder path because
                // setMediaFolderData takes the display name from the path's last segment.
                final File fileFrom = new File(folderInFolderPath, mediaFolder.getDisplayName());
                fileFrom.setWritable(true);
                final File fileTo = new File(folderInFolderPath, newFileName);

                if (newFileName.isEmpty()) {
                    input.setError("Invalid input");
                    dismiss = false;
                } else if (newFileName.equals(mediaFolder.getDisplayName())) {
                    // An unchanged name closes the dialog without touching the disk or MediaStore.
                    dismiss = true;
                } else if (fileTo.exists()) {
                    input.setError("File name already exists");
                    dismiss = false;
                }
                else if (fileFrom.renameTo(fileTo)) {

                    // The old folder path is scanned as well as the new one so that the media
                    // scanner revisits both locations.
                    dismiss = true;
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileFrom)));
                    // send broadcast to add the new path to MediaStore.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileTo)));

                    // Rename media folder data
                    mediaFolder.setPath(folderInFolderPath + "/" + newFileName);
                    mediaFolder.setDisplayName(newFileName);

                    // Iterate through each media files and update data
                    for (MediaFile mediaFile : mediaFolder.getMediaFiles()) {
                        // Each file's old path is scanned before setPath rewrites it, and its new
                        // path after, e.g. "/sdcard/Movies/a.mp4" becomes "/sdcard/Films/a.mp4"
                        // when the folder is renamed to "Films".
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                        mediaFile.setPath(mediaFolder.getPath() + "/" + mediaFile.getFileName());
                        mediaFile.setFolderPath(mediaFolder.getPath());
                        mediaFile.setFolderName(newFileName);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                    }
                    // The adapter holds this same list, so the edited folder object is redrawn in
                    // place.
                    folderAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Renamed folder to: " + newFileName, Toast.LENGTH_SHORT).show();
                } else {
                    input.setError("Invalid format");
                    dismiss = false;
                }
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns an unshown dialog, and the caller shows it. Confirming deletes the MediaStore row
     * whose DATA column equals each file's path, in the audio table when folderType contains
     * "audio" and in the video table otherwise.
     */
    private androidx.appcompat.app.AlertDialog confirmDelete(final MediaFolder mediaFolder, final int position) {
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete all " + folderType + " in this folder?\n " +
                        mediaFolder.getDisplayName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int rowsDeleted = 0;
                        for (MediaFile mediaFile : mediaFolder.getMediaFiles()) {
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            if (folderType.contains("audio")) {
                                rowsDeleted += contentResolver.delete(MediaStore.Audio.
                                                Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media.DATA + "=?",
                                        new String[]{mediaFile.getPath()});
                            } else {
                                rowsDeleted += contentResolver.delete(MediaStore.Video.
                                                Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Video.Media.DATA + "=?",
                                        new String[]{mediaFile.getPath()});

                            }
                        }
                        // rowsDeleted adds up every file's result, so the folder is removed from
                        // the list when any delete matched a row.
                        if (rowsDeleted > 0) {
                            // Removal is by the position captured when the popup opened, so that
                            // index must still point to this folder in mediaFolders.
                            mediaFolder.getMediaFiles().clear();
                            mediaFolders.remove(position);
                            folderAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted All " + folderType + " in: " +
                                    mediaFolder.getDisplayName(), Toast.LENGTH_SHORT).show();
                        }
                        // Closes on every confirm, whether or not any row matched; with no match
                        // the list stays as it was.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionCheck = grantResults[0];
    }

    public void showProperties(View view, MediaFolder mediaFolder, int position) {
        new MediaFolderPropertiesDialog(getActivity(), mediaFolder);
    }

    /**
     * Returns true below API 23 (M). From 23 on, it returns true only when WRITE_EXTERNAL_STORAGE
     * is held; otherwise it starts a request with code 1 through the activity and returns false at
     * once, without waiting for the answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The action is not retried after the result, so the user has to choose it again.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Queries every video row with no selection and no sort order, so folders appear in the order
     * their first file comes back from the provider.
     */
    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Audio.Media.DURATION};
        // The previous load's cursor is done with, so it is closed rather than left to the
        // activity until it is destroyed.
        if (mediaCursor != null) {
            // The activity stops managing the cursor before it is closed, so the activity no
            // longer holds a cursor that is already closed.
            getActivity().stopManagingCursor(mediaCursor);
            mediaCursor.close();
        }
        mediaCursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // The count is read before building folders; setMediaFolderData only walks the cursor when
        // it is positive. A null cursor counts as none.
        count = mediaCursor == null ? 0 : mediaCursor.getCount();
        //Store media folders
        setMediaFolderData();
    }

    /**
     * Builds the list of MediaFolders.
     */
    private void setMediaFolderData() {

        // A fresh list on every load; the adapter is rebuilt below around it, so no adapter keeps
        // a reference to the old list afterwards.
        mediaFolders = new ArrayList<>();
        if (mediaCursor != null && count > 0) {
            int folderIndex = 0;
            while (mediaCursor.moveToNext()) {
                MediaFolder mediaFolder = new MediaFolder();
                MediaFile mediaFile = new MediaFile();
                String path = "";
                String fileName = "";
                // Chooses the column set by folderType, and the audio branch also reads artist and
                // album.
                if (folderType.contains("allformatvideosuport")) {
                    path = mediaCursor.getString(     mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    fileName = mediaCursor.getString(     mediaCursor.getColumnIndex(
                            MediaStore.Video.Media.DISPLAY_NAME));
                    mediaFile.setId(mediaCursor.getInt(      mediaCursor.getColumnIndex(     MediaStore.Video.Media._ID)));
                    mediaFile.setSize(mediaCursor.getLong(      mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    mediaFile.setDuration(mediaCursor.getInt(   mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                } else {
                    path = mediaCursor.getString(     mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    fileName = mediaCursor.getString(     mediaCursor.getColumnIndex(
                            MediaStore.Audio.Media.DISPLAY_NAME));
                    mediaFile.setId(mediaCursor.getInt(      mediaCursor.getColumnIndex(     MediaStore.Audio.Media._ID)));
                    mediaFile.setSize(mediaCursor.getLong(      mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    mediaFile.setDuration(mediaCursor.getInt(   mediaCursor.getColumnIndex(
                            MediaStore.Audio.Media.DURATION)));
                    mediaFile.setArtist(mediaCursor.getString(  mediaCursor.getColumnIndex(
                            MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(mediaCursor.getString(   mediaCursor.getColumnIndex(
                            MediaStore.Audio.Media.ALBUM)));
                }
                mediaFile.setFileName(fileName);
                mediaFile.setPath(path);
                // Folder path is the file path before its last "/", e.g. "/sdcard/Movies/a.mp4"
                // gives "/sdcard/Movies".
                mediaFolder.setPath(path.substring(0, path.lastIndexOf("/")));
                mediaFile.setFolderPath(mediaFolder.getPath());
                // The display name is the last segment of the folder path, e.g. "/sdcard/Movies"
                // gives "Movies".
                mediaFolder.setDisplayName(mediaFolder.getPath().substring(mediaFolder.getPath()
                        .lastIndexOf("/") + 1));
                mediaFile.setFolderName(mediaFolder.getDisplayName());
                boolean isFolderExists = false;
                // Linear search by folder path, so the work grows with folders times files;
                // matching paths merge into the first folder found.
                for (int pos = 0; pos < mediaFolders.size(); pos++) {
                    MediaFolder mFolder = (MediaFolder) mediaFolders.get(pos);
                    if (mFolder.getPath().equals(mediaFolder.getPath())) { //avoid redundancy
                        isFolderExists = true;
                        // Adds to the existing folder's count, size and duration totals; the new
                        // mediaFolder object built for this row is discarded.
                        mFolder.setNumberOfMediaFiles(mFolder.getNumberOfMediaFiles() + 1);
                        mFolder.setMediaSize(mFolder.getMediaSize() + mediaFile.getSize());
                        mFolder.setMediaDuration(mFolder.getMediaDuration() + mediaFile.getDuration());
                        // The file's index is the folder's new count minus one, so it follows the
                        // count that MediaFolder gives a new folder.
                        mediaFile.setFileIndex(mFolder.getNumberOfMediaFiles() - 1);
                        mFolder.getMediaFiles().add(mediaFile);
                        break;
                    }
                }
                if (!isFolderExists) {
                    mediaFile.setFileIndex(0);
                    mediaFolder.getMediaFiles().add(mediaFile);
                    mediaFolder.setMediaSize(mediaFolder.getMediaSize() + mediaFile.getSize());
                    mediaFolder.setMediaDuration(mediaFolder.getMediaDuration() +
                            mediaFile.getDuration());
                    // folderIndex only advances when a folder is appended, so it always equals the
                    // folder's position in mediaFolders.
                    mediaFolder.setFolderIndex(folderIndex);
                    mediaFolders.add(mediaFolder);
                    folderIndex++;
                }
            }
        }
        // With data, a new adapter, layout manager and animator are set on each load; with none,
        // the list is hidden and emptyRecord is shown.
        if (mediaFolders != null && mediaFolders.size() > 0) {
            emptyRecord.setVisibility(View.GONE);
            folderListView.setVisibility(View.VISIBLE);

            // The adapter is given this fragment as its listener, so taps reach onItemClicked and
            // onItemOptions.
            folderAdapter = new FoldersListRecyclerAdapter(getActivity(),
                    folderType, mediaFolders, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager
                    (getActivity().getApplicationContext());
            folderListView.setLayoutManager(mLayoutManager);
            folderListView.setItemAnimator(new DefaultItemAnimator());
            folderListView.setAdapter(folderAdapter);
        } else {
            folderListView.setVisibility(View.GONE);
            emptyRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made outside the app show up when the user comes
        // back.
        initListView();
    }

    public void initListView() {
        init_phone_video_grid();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the request code used by onItemClicked; a result other than RESULT_OK leaves the
        // list as it is.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                init_phone_video_grid();
            }
        }
    }
}
