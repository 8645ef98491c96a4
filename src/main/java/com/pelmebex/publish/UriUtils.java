/*
 * Static helpers that turn an Android Uri or a file name into a display name, a file path or a
 * name and extension pair.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {
    /**
     * Splits at the last dot and keeps the dot with the extension: "photo.jpg" gives ["photo",
     * ".jpg"], "a.tar.gz" gives ["a.tar", ".gz"], and "README" gives ["README", ""].
     */
    static String[] splitExtension(String filename) {
        String extension = "";
        int i = filename.lastIndexOf(".");
        if (i != -1) {
            String name = filename.substring(0, i);
            extension = filename.substring(i);
            filename = name;
        }
        return new String[]{filename, extension};
    }


    static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        // For content URIs the provider's DISPLAY_NAME column is used; query errors are printed,
        // and the cursor is closed in every case.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For other schemes, or when no name was found, the last path segment is used, so
        // "/x/y/pic.png" gives "pic.png".
        if (displayName == null) {
            displayName = uri.getPath();
            int cut = displayName.lastIndexOf(File.separator);
            if (cut != -1) {
                displayName = displayName.substring(cut + 1);
            }
        }
        return displayName;
    }

    static String getRealPath(Context context, Uri uri) {
        Uri returnUri = uri;
        Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
        // Without a cursor, fall back to the URI's own path
        String path;
        if (returnCursor == null) {
            path = returnUri.getPath();
        } else {
            // Reads the DATA column of the first row and closes the cursor afterwards.
            returnCursor.moveToFirst();
            int nameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = returnCursor.getString(nameIndex);
            returnCursor.close();
        }
        return path;
    }
}
