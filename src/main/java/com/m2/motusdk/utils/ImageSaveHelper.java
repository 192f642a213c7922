/*
 * Copies an image file into the device's DCIM album and returns a Uri for the copy, or null when
 * that fails. Below Android 10 it checks the write permission, streams the bytes into a file in
 * the public DCIM folder and broadcasts a media scan. From Android 10 on it inserts a pending
 * MediaStore row, streams the bytes into it and then clears the pending flag. The new name is the
 * current time in milliseconds plus the source's extension.
 */
package com.m2.motusdk.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveHelper {
    public static Uri saveImageToAlbum(Context context, String srcPath) {
        // The extension is the text after the last dot, e.g. "/sdcard/a/pic.png" gives "png" and a
        // name made of the current millisecond count followed by ".png".
        String extension = srcPath.substring(srcPath.lastIndexOf(".") + 1);
        String fileName = System.currentTimeMillis() + "." + extension;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10, writing into the shared DCIM folder needs WRITE_EXTERNAL_STORAGE;
            // without it nothing is written.
            if (!hasStoragePermission(context)) {
                Log.e("ImageSaveHelper", "save to album need storage permission");
                return null;
            }
            // Android 10以下
            File target = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    fileName
            );

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(srcPath);
                fos = new FileOutputStream(target);
                // Copies in 1 KB chunks; fos is opened only after fis succeeds, so a missing
                // source never creates an empty target.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written copy is no image: it is removed, so null is returned.
                target.delete();
            } finally {
                // The output is closed before the input; close errors are ignored because success
                // is judged by target.exists() below.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                        // ignored
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                        // ignored
                    }
                }

            }

            if (target.exists()) {
                Uri uri = Uri.parse("file://" + target.getAbsolutePath());
                // 最后通知图库更新
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(uri);
                context.sendBroadcast(scanIntent);
                return uri;
            }
            return null;
        } else {
            // Android 10或以上
            Uri collection;
            // With shared storage not mounted, the row goes to the internal images collection
            // instead.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            // IS_PENDING set to 1 hides the item from other apps until the bytes are written and
            // the flag is cleared below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(collection, values);
            // A null insert means the provider created no row, so there is nothing to write into
            // or clean up.
            if (uri == null) {
                return null;
            }

            try (FileInputStream fis = new FileInputStream(srcPath);
                 OutputStream os = resolver.openOutputStream(uri);) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing IS_PENDING publishes the finished image; the returned value is the
                // content Uri from insert.
                resolver.update(uri, values, null, null);
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure during the copy, the pending row is deleted so that no empty
                // album entry is left.
                resolver.delete(uri, null, null);
                return null;
            }
        }
    }

    private static boolean hasStoragePermission(Context context) {
        // Runtime permission checks exist only from Android 6; below that this returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
