/*
 * Stand-in for the EasyImage library, which no reachable registry serves. The camera writes into a
 * file in the app's cache, shared through the app's "<package>.provider" FileProvider; a gallery
 * pick is copied into such a file. The result comes back to the callback as that file, with the
 * type the caller gave (0 to 255), or as onCanceled.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    private static final int CAMERA = 0x3400, GALLERY = 0x3500;
    private static final String PREFS = "easyimage", LAST_PHOTO = "last_photo";

    public enum ImageSource { GALLERY, CAMERA_IMAGE }

    public static void openCameraForImage(Activity activity, int type) {
        try {
            File photo = File.createTempFile("photo", ".jpg", activity.getCacheDir());
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LAST_PHOTO, photo.getPath()).commit();
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, CAMERA | type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GALLERY | type);
    }

    /** The camera's file of the last shot that was not handed back, or null; it is forgotten. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String path = prefs.getString(LAST_PHOTO, null);
        prefs.edit().remove(LAST_PHOTO).commit();
        return path == null ? null : new File(path);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        int source = requestCode & 0xFF00, type = requestCode & 0xFF;
        if (source != CAMERA && source != GALLERY) {
            return;
        }
        ImageSource imageSource = source == CAMERA ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(imageSource, type);
            return;
        }
        try {
            File file;
            if (source == CAMERA) {
                file = lastlyTakenButCanceledPhoto(activity);
            } else {
                file = File.createTempFile("picked", ".img", activity.getCacheDir());
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            callback.onImagesPicked(Collections.singletonList(file), imageSource, type);
        } catch (Exception e) {
            callback.onImagePickerError(e, imageSource, type);
        }
    }
}
