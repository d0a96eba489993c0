/*
 * Keeps the paths of the pictures a form attaches in mSelectPath and shows them in the form's grid
 * through MainGridAdapter2. Tapping the add tile at the end runs goSelect after the
 * PermissionsDispatcher check for camera and storage; that check asks, explains or reports a
 * refusal through the three annotated methods. onActivityResult either takes back the picker's
 * whole list or appends a photo taken by goSelect(true). Every change, including callbackDelete,
 * rebuilds the adapter's data with toImages.
 */
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.util.AvatarUtils;
import com.android.tlkj.wuyou.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.adapter.MainGridAdapter2;
import me.nereo.multi_image_selector.bean.Image;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Base of the forms that attach pictures: the fragment_main_gridview grid in the form's view shows
 * the chosen pictures (mSelectPath) and a trailing add tile that opens MultiImageSelectorActivity
 * for up to count pictures, once camera and storage are allowed. isYuantu: the user asked for the
 * originals to be sent uncompressed.
 */
@RuntimePermissions
public class MainFragment extends Fragment implements MainGridAdapter2.Callback {

    /**
     * Request codes that onActivityResult tells apart: the picker, and the direct camera photo.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CAMERA = 3;

    /**
     * Public, and replaced wholesale by the picker's result, so a reference to the old list goes
     * stale.
     */
    public ArrayList<String> mSelectPath = new ArrayList<>();
    protected boolean isYuantu;
    /**
     * The upper limit passed to the picker and checked before a direct photo.
     */
    protected int count = 3;
    protected MainGridAdapter2 mainGridAdapter;
    /**
     * Set before a camera request and read when its result arrives.
     */
    private File mCaptureFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainGridAdapter = new MainGridAdapter2(getActivity(), this);
        // Looked up in the fragment's view; a view without this grid leaves everything below
        // unwired.
        final GridView gridView = (GridView) getView().findViewById(R.id.fragment_main_gridview);
        if (gridView == null) {
            return;
        }
        gridView.setAdapter(mainGridAdapter);
        // Tiles fill the grid's width in columns of about image_size, computed on the first layout.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                // At least one column. For example, width 1080 with image_size 300 and space_size
                // 10 gives 3 columns and tiles of (1080 - 20) / 3 = 353 pixels.
                int numCount = Math.max(1, width / getResources().getDimensionPixelOffset(R.dimen.image_size));
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                mainGridAdapter.setItemSize((width - columnSpace * (numCount - 1)) / numCount);
                // Removed after the first pass, so the size is computed only once.
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile, one past the last picture, reacts; taps on pictures do
                // nothing here.
                if (position == mSelectPath.size()) {
                    MainFragmentPermissionsDispatcher.goSelectWithPermissionCheck(MainFragment.this);
                }
            }
        });
    }

    /**
     * Opens the picker with the pictures chosen so far.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void goSelect() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", count);
        intent.putExtra("select_count_mode", 1);
        // default_list hands over the current picks, so the picker returns the full new set rather
        // than just additions.
        intent.putExtra("default_list", mSelectPath);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * With camera true, takes a photo straight away and adds it; otherwise as goSelect().
     */
    public void goSelect(boolean camera) {
        if (!camera) {
            goSelect();
            return;
        }
        // When the limit is reached, a toast is shown instead of the camera.
        if (mSelectPath.size() >= count) {
            Toast.makeText(getActivity(), R.string.picker_max, Toast.LENGTH_SHORT).show();
            return;
        }
        // The photo lands in a fresh file, and the camera writes to that file's FileProvider Uri.
        mCaptureFile = MultiImageSelectorActivity.newCaptureFile(getActivity());
        startActivityForResult(AvatarUtils.captureIntent(getActivity(), mCaptureFile), REQUEST_CAMERA);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage("需要提供相机和存储权限才可选择图片")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has one button, which continues to the system permission
                        // request.
                        request.proceed();
                    }
                }).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        // After never-ask-again, only an alert is shown.
        Utils.showAlert(getActivity(), "因您拒绝了提供相机和存储权限，所以将无法选择图片");
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        Toast.makeText(getActivity(), "无此权限将无法选择图片", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher is what calls goSelect, denied or notAsk once the user
        // answers.
        MainFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or photos leave the list as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_IMAGE && data != null) {
            isYuantu = data.getBooleanExtra("YUANTU", false);
            // Replaces the list with the picker's result.
            mSelectPath = data.getStringArrayListExtra("select_result");
            mainGridAdapter.setData(toImages(mSelectPath));
        } else if (requestCode == REQUEST_CAMERA && mCaptureFile != null && mCaptureFile.exists()) {
            mSelectPath.add(mCaptureFile.getAbsolutePath());
            mainGridAdapter.setData(toImages(mSelectPath));
        }
    }

    @Override
    public void callbackDelete(String path) {
        // Removes the first entry equal to path.
        mSelectPath.remove(path);
        mainGridAdapter.setData(toImages(mSelectPath));
    }

    /**
     * Wraps each path in an Image, in list order.
     */
    protected List<Image> toImages(List<String> paths) {
        List<Image> images = new ArrayList<>();
        for (String path : paths) {
            Image image = new Image();
            image.path = path;
            images.add(image);
        }
        return images;
    }
}
