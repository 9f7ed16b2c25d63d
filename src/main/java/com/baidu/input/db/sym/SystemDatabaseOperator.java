package com.baidu.input.db.sym;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the system's media store: the phone's pictures and documents, each row as a map of
 * column name to value.
 */
public final class SystemDatabaseOperator {

    private static final String[] IMAGE_COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME};

    private static final String[] FILE_COLUMNS = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE};

    private SystemDatabaseOperator() {
    }

    public static List<Map<String, String>> queryImages(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS,
                null, null);
    }

    /**
     * The documents whose path ends with one of the suffixes.
     */
    public static List<Map<String, String>> queryFilesBySuffix(String[] suffixes) {
        StringBuilder selection = new StringBuilder();
        String[] args = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%" + suffixes[i];
        }
        return query(Global.getAppContext(), MediaStore.Files.getContentUri("external"),
                FILE_COLUMNS, selection.toString(), args);
    }

    /**
     * Whether the media store of that type knows the file at the path.
     */
    public static boolean existsByType(String path, int type) {
        Uri uri = type == SysConstants.QueryType.IMAGE_TYPE
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        return !query(Global.getAppContext(), uri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}).isEmpty();
    }

    private static List<Map<String, String>> query(Context context, Uri uri, String[] columns,
            String selection, String[] args) {
        List<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (SecurityException e) {
            // without storage permission the store cannot be read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
