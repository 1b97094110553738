/*
 * Checks the app's file provider through FileUris.getUri and a ContentResolver. A file on external
 * storage maps to a content Uri under the "extfiles" root, with its relative path percent-encoded.
 * Queries, streams and getType are answered for that Uri, and a Uri whose file is absent still
 * yields a row.
 */
package com.pelnolin.photoresizerhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import files.FileUris;

@RunWith(RobolectricTestRunner.class)
public class MPFileProviderTest {
    @Test
    public void servesExternalFileWithItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The space in the name appears as %20 in the Uri, while DISPLAY_NAME keeps it as a space.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/a b.jpg");
        file.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Uri uri = FileUris.getUri(context, file);
        assertEquals("content://com.mp4androd.photoresizerhd.fp/extfiles/Pictures/a%20b.jpg", uri.toString());

        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // Three columns in fixed order; "_data" carries the file's absolute path.
            assertArrayEquals(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data"}, cursor.getColumnNames());
            assertTrue(cursor.moveToFirst());
            assertEquals("a b.jpg", cursor.getString(0));
            assertEquals(5, cursor.getLong(1));
            assertEquals(file.getAbsolutePath(), cursor.getString(2));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The MIME type follows the .jpg extension.
        assertEquals("image/jpeg", resolver.getType(uri));
    }

    @Test
    public void missingFileHasEmptyData() {
        Uri uri = Uri.parse("content://com.mp4androd.photoresizerhd.fp/extfiles/Pictures/none.jpg");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // For a missing file the row still exists, and "_data" is the empty string, not null.
            assertEquals("", cursor.getString(cursor.getColumnIndex("_data")));
        }
    }
}
