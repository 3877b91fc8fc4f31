package com.alrilio.allformatvideosuport.helperClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.Locale;

/**
 * Text for durations and sizes, and the item menu and rename dialog that the lists share.
 */
public class FileDataHelper {

    /**
     * Menu rows in the order the callers switch on: 0 properties, 1 rename, 2 delete.
     */
    static final String[] FILE_OPTIONS = {"Properties", "Rename", "Delete"};

    /**
     * Milliseconds as mm:ss, or hh:mm:ss when there are hours: 65000 gives "01:05".
     */
    public static String getFileDurationFormated(int duration) {
        // Whole seconds only: 1999 gives "00:01".
        int seconds = duration / 1000;
        int hours = seconds / 3600;
        // 3725000 gives 1 hour and "01:02:05".
        if (hours > 0)
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more: 1536 gives "1.5 KB".
     */
    public static String getFileSize(long size) {
        // Below 1024 the count is shown in bytes, with no decimal.
        if (size < 1024)
            return size + " B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // GB is the largest unit: 2 TB shows as "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public ListPopupWindow createFileSelectionOptions(Activity activity, View anchor) {
        ListPopupWindow listPopupWindow = new ListPopupWindow(activity);
        listPopupWindow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, FILE_OPTIONS));
        listPopupWindow.setAnchorView(anchor);
        // 180 dp in pixels, so the popup keeps its size across screen densities.
        listPopupWindow.setWidth((int) (180 * activity.getResources().getDisplayMetrics().density));
        // Modal: a tap outside closes it and is not passed to the views below.
        listPopupWindow.setModal(true);
        return listPopupWindow;
    }

    /**
     * The positive button has no listener of its own: the callers set one after show(), so that a
     * wrong name keeps the dialog open.
     */
    public AlertDialog createRenameDialog(Activity activity, String name, EditText input) {
        input.setText(name);
        // Single line, so Enter cannot put a line break into the name.
        input.setSingleLine(true);
        return new AlertDialog.Builder(activity)
                .setTitle("Rename")
                .setView(input)
                .setPositiveButton("Rename", null)
                .setNegativeButton("Cancel", null)
                .create();
    }
}
