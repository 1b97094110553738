package com.pelnolin.photoresizerhd;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import provider.SharedFileProvider;

/**
 * Returns the parent's rows, adding a "_data" column when the parent did not supply one.
 */
public class MPFileProvider extends SharedFileProvider {
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // Relies on the parent returning a MatrixCursor; any other cursor type throws here.
        MatrixCursor matrixCursor = (MatrixCursor)cursor;
        //i'm missing real DATA, we'll add it later
        String[] columns = matrixCursor.getColumnNames();
        boolean i_have_data = false;
        for(String col:columns){
            if("_data".equals(col)){
                i_have_data = true;
                break;
            }
        }

        String[] newcolumns;
        if(!i_have_data){
            // e.g. 3 parent columns become 4, with "_data" last.
            newcolumns = Arrays.copyOf(columns, columns.length + 1);
            newcolumns[newcolumns.length - 1] = "_data";
        }
        else{
            newcolumns = columns;
        }
        MatrixCursor mcursor = new MatrixCursor(newcolumns, matrixCursor.getCount());

        // copy field by field. if i dont have the DATA collumn, add a new one with the data path
        // we bet that our record has relative path and the external storage will be mounted.
        // we construct the absolute path and be happy

        cursor.moveToPosition(-1);

        while(cursor.moveToNext()){
            MatrixCursor.RowBuilder row = mcursor.newRow();
            for(int i = 0; i < columns.length; i++)
                row.add(matrixCursor.getString(i));
            // Only true when "_data" was appended, so parent rows keep their own value.
            if(columns.length < newcolumns.length) {
                String absPath = "";
                try {
                    if (uri.toString().startsWith("content://com.mp4androd.photoresizerhd.fp/extfiles/")) {
                        File basePath = Environment.getExternalStorageDirectory();

                        String str = uri.getPath().toString();
                        // 9 is the length of "extfiles/", e.g. "/extfiles/Pictures/a.jpg" gives
                        // "Pictures/a.jpg".
                        String relPath = str.substring(9 + str.indexOf("extfiles/"), str.length());
                        File absPathOfUri = new File(basePath, relPath);
                        if (absPathOfUri.exists())
                            absPath = absPathOfUri.toString();
                    }
                }
                catch(Exception e){
                    absPath = "";
                }
                // An empty string is added when the URI does not match, the file does not exist,
                // or any exception is thrown.
                row.add(absPath);
            }
        }
        return mcursor;
    }
}
