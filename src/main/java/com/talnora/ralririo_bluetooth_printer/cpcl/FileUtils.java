/*
 * Resolves a content URI to a file-system path by querying the content resolver for the media data
 * column. Any other scheme, a null cursor or an empty result yields null.
 */
package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

class FileUtils {

    /*
     * Get the real path from uri
     * */
    @SuppressWarnings("deprecation")
    public static String getFilePathByUri_BELOWAPI11(Uri contentUri, Context context) {
        String path = null;
        if ("content".equals(contentUri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        // Only the first row is read; any further rows are ignored.
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return path;
    }


}
