/*
 * Formats a file's properties as five labelled lines and shows them at once through show(). That
 * static helper is also what the folder dialog calls.
 */
package com.alrilio.allformatvideosuport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.alrilio.allformatvideosuport.data.PropertiesModel;

/**
 * Shows a file's properties as soon as it is made.
 */
public class MediaFilePropertiesDialog {

    /**
     * The dialog is already showing when it is stored here.
     */
    AlertDialog dialog;

    public MediaFilePropertiesDialog(Activity activity, PropertiesModel properties) {
        // A null field prints as "null" in the concatenated text.
        dialog = show(activity, "File name: " + properties.getFileName()
                + "\nLocation: " + properties.getLocation()
                + "\nDuration: " + properties.getDuration()
                + "\nSize: " + properties.getSize()
                + "\nResolution: " + properties.getResolution());
    }

    static AlertDialog show(Activity activity, String message) {
        // The OK button has no listener and simply closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle("Properties")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
