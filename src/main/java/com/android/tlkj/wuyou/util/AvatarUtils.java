/*
 * Lets a fragment pick a square avatar. intentToCapture or intentToGallery starts an activity for
 * a result; handleActivityResult then sends the captured file or the picked Uri into cropImage,
 * and the crop result hands mCropFile to the callback. Both files sit at fixed names in the cache
 * dir, so each pick overwrites the last one. Every launch goes through start, which turns a
 * missing app into a toast.
 */
package com.android.tlkj.wuyou.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Avatar picking for a fragment: a photo from the camera or the gallery is cropped to a square,
 * and the cropped file is handed to the CropImageCallback. The fragment passes its
 * onActivityResult calls to handleActivityResult.
 */
public class AvatarUtils {

    /**
     * Request codes that the fragment's onActivityResult must pass back unchanged;
     * handleActivityResult tells the three steps apart by them.
     */
    private static final int REQUEST_CAPTURE = 3001;
    private static final int REQUEST_GALLERY = 3002;
    private static final int REQUEST_CROP = 3003;

    private final Fragment mFragment;
    private final File mCaptureFile;
    private final File mCropFile;
    private CropImageCallback mCropImageCallback;

    public interface CropImageCallback {
        void onCropImage(File cropPhotoFile, Intent data);
    }

    /**
     * Needs the fragment attached, since getActivity() supplies the cache dir here.
     */
    public AvatarUtils(Fragment fragment) {
        mFragment = fragment;
        File dir = fragment.getActivity().getCacheDir();
        mCaptureFile = new File(dir, "avatar_capture.jpg");
        mCropFile = new File(dir, "avatar_crop.jpg");
    }

    public void setCropImageCallback(CropImageCallback callback) {
        mCropImageCallback = callback;
    }

    public void intentToCapture() {
        start(captureIntent(mFragment.getActivity(), mCaptureFile), REQUEST_CAPTURE);
    }

    public void intentToGallery() {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera, end the flow silently. A gallery
     * result without a Uri is dropped, and so is a crop result when no callback is set.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            // The camera wrote into mCaptureFile, so its content Uri is rebuilt here; the result
            // Intent is not used.
            cropImage(fileUri(mFragment.getActivity(), mCaptureFile));
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            cropImage(data.getData());
        } else if (requestCode == REQUEST_CROP && mCropImageCallback != null) {
            mCropImageCallback.onCropImage(mCropFile, data);
        }
    }

    private void cropImage(Uri uri) {
        // The crop app writes a 300x300 JPEG at a 1:1 aspect into mCropFile through this Uri,
        // instead of returning the bitmap, since return-data is false.
        Uri output = fileUri(mFragment.getActivity(), mCropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // the output Uri goes in the clip data too, so the crop app is granted writing to it
        intent.setClipData(ClipData.newRawUri("", output));
        // The read grant covers the source Uri and the write grant covers the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mFragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mFragment.getActivity(), "未找到可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A content Uri of the app's FileProvider for a file in the cache dir.
     */
    public static Uri fileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so the manifest's provider must
        // use it and must cover the cache dir, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The camera intent that writes its photo into file.
     */
    public static Intent captureIntent(Context context, File file) {
        // The write grant lets the camera app store its photo at the FileProvider Uri of file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
