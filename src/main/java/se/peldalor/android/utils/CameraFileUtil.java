/*
 * Photo helpers. createFile builds a timestamped JPEG path in the app's external pictures
 * directory, and getUriFromFile turns such a file into a FileProvider content URI.
 * getBitmapFromUri decodes an image URI into a Bitmap. Each method returns null on failure instead
 * of throwing.
 */
package se.peldalor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraFileUtil {

    static public File createFile(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Returns null here only if the directory is missing and cannot be created; a null dir
        // falls through to the try block, where dir.getPath() throws and null is returned.
        if (dir != null && (!dir.exists()) && (!dir.mkdirs())) {
            return null;
        }
        try {
            // Names have one-second resolution, so two calls in the same second yield the same
            // path; only the path is built, no file is created.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = simpleDateFormat.format(new Date());
            return new File(dir.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        } catch (Exception e) {
            return null;
        }
    }

    static public Uri getUriFromFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context,"online.garlelia.go.fileprovider", file);
        } catch (Exception e) {
            return null;
        }
    }

    static public Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            // Below API 29 MediaStore's getBitmap decodes the URI; from 29 on, ImageDecoder
            // decodes it from a source made on the content resolver.
            if (Build.VERSION.SDK_INT < 29) {
                return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } else {
                ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
                return ImageDecoder.decodeBitmap(source);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
