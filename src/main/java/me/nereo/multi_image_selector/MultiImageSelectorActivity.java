/*
 * Lets the user pick pictures from a grid of the device's MediaStore images, or take a new one
 * with the camera, and returns the chosen paths to the caller. onCreate reads the extras into
 * fields, builds the grid and starts LoadTask, whose result fills mImages on the main thread;
 * ImageAdapter draws from mImages and marks the tiles whose paths are in mSelected. Grid taps go
 * to select or openCamera, a camera shot comes back through onActivityResult, and finishWithResult
 * is the only place the result is set.
 */
package me.nereo.multi_image_selector;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.AvatarUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

/**
 * Picks pictures from the device's MediaStore, newest first, or takes one with the camera (first
 * tile when "show_camera"). Extras: "max_select_count" (default 9), "select_count_mode" (0: one
 * tap returns that picture, 1: several, up to the maximum), "default_list" (paths already chosen).
 * Result: "select_result" (the chosen paths) and "YUANTU" (send the originals, uncompressed).
 */
public class MultiImageSelectorActivity extends ToolbarActivity {

    /**
     * Value of mMode for one-tap mode; the code only compares against it, so any other value, such
     * as the default 1, behaves as multi mode.
     */
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 100;

    private boolean mShowCamera;
    private int mMaxCount;
    private int mMode;
    /**
     * Paths in the order picked; paths from default_list stay here even when no tile shows them.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    /**
     * Empty until LoadTask finishes, so the grid first shows only the camera tile, if any; it is
     * only refilled on the main thread in onPostExecute.
     */
    private final List<Image> mImages = new ArrayList<>();
    private ImageAdapter mAdapter;
    private TextView mDoneText;
    private CheckBox mYuantuBox;
    /**
     * Set in openCamera and read back in onActivityResult.
     */
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        ((TextView) mToolbar.findViewById(R.id.titleText)).setText(R.string.picker_title);

        Intent intent = getIntent();
        mShowCamera = intent.getBooleanExtra("show_camera", true);
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        mMode = intent.getIntExtra("select_count_mode", 1);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            // Defaults count against the maximum: with 10 defaults and a maximum of 9, every new
            // pick shows the limit toast until one is removed.
            mSelected.addAll(defaults);
        }

        mYuantuBox = (CheckBox) findViewById(R.id.yuantu);
        mDoneText = (TextView) mToolbar.findViewById(R.id.righttext);
        // A tap in single mode finishes at once, so there is nothing to confirm.
        mDoneText.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
        mDoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Runs before any tap so the label already counts the defaults, e.g. "(2/9)".
        updateDone();

        GridView gridView = (GridView) findViewById(R.id.grid);
        mAdapter = new ImageAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera tile only when it is shown; otherwise it is the first
                // picture.
                if (mShowCamera && position == 0) {
                    openCamera();
                } else {
                    // getItem subtracts the camera offset, e.g. position 1 with the camera tile
                    // gives mImages[0].
                    select(mAdapter.getItem(position).path);
                }
            }
        });
        new LoadTask().execute();
    }

    /**
     * Checks contains first, so a chosen picture can still be removed at the limit: with 9 of 9
     * chosen, tapping a chosen one drops the count to 8, and tapping another one only shows the
     * toast.
     */
    private void select(String path) {
        if (mMode == MODE_SINGLE) {
            mSelected.clear();
            mSelected.add(path);
            // The result holds just this path; any defaults are dropped.
            finishWithResult();
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, R.string.picker_max, Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDone();
        // Check marks are drawn from mSelected in getView, so the grid must redraw after each
        // change.
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        mDoneText.setText(getString(R.string.picker_done) + "(" + mSelected.size() + "/" + mMaxCount + ")");
        mDoneText.setEnabled(!mSelected.isEmpty());
    }

    private void openCamera() {
        // onActivityResult adds the shot without checking the count, so the limit is enforced here
        // before the camera opens; single mode replaces the selection instead.
        if (mMode != MODE_SINGLE && mSelected.size() >= mMaxCount) {
            Toast.makeText(this, R.string.picker_max, Toast.LENGTH_SHORT).show();
            return;
        }
        mCaptureFile = newCaptureFile(this);
        try {
            // When no app handles the capture intent, startActivityForResult throws
            // ActivityNotFoundException, caught here to show a toast instead of crashing.
            startActivityForResult(AvatarUtils.captureIntent(this, mCaptureFile), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new file in the cache dir for a photo to be taken.
     */
    static File newCaptureFile(Context context) {
        // The name comes from the clock in milliseconds, so two calls in the same millisecond give
        // the same file.
        return new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, or one that returned OK without writing the file, changes nothing and
        // leaves the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCaptureFile.exists()) {
            // a photo just taken is returned at once, with the pictures chosen before it
            if (mMode == MODE_SINGLE) {
                mSelected.clear();
            }
            mSelected.add(mCaptureFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", mSelected);
        // Read at finish time, so it reflects the box as the user left it.
        data.putExtra("YUANTU", mYuantuBox.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads the paths of the device's pictures from MediaStore, newest first; files gone from the
     * disk are left out.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<Image>> {
        @Override
        protected List<Image> doInBackground(Void... params) {
            List<Image> images = new ArrayList<>();
            // Only the DATA column is asked for, so column 0 is the path; DATE_ADDED DESC puts the
            // newest first.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // With no cursor the list stays empty and the grid shows only the camera tile, if any.
            if (cursor == null) {
                return images;
            }
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        Image image = new Image();
                        image.path = path;
                        images.add(image);
                    }
                }
            } finally {
                // Runs even when reading throws, so the cursor is always closed.
                cursor.close();
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<Image> images) {
            // Refills the same list object the adapter reads instead of replacing it.
            mImages.clear();
            mImages.addAll(images);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private int offset() {
            return mShowCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + offset();
        }

        @Override
        public Image getItem(int position) {
            // Callers handle the camera position first; passing it here would ask for index -1.
            return mImages.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_picker_image, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView label = (TextView) convertView.findViewById(R.id.label);
            TextView check = (TextView) convertView.findViewById(R.id.corner);
            if (mShowCamera && position == 0) {
                image.setImageResource(R.drawable.ic_picker_camera);
                label.setText(R.string.picker_camera);
                label.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
                return convertView;
            }
            String path = getItem(position).path;
            label.setVisibility(View.GONE);
            // In single mode a tap returns at once, so no check mark is drawn.
            check.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
            check.setBackgroundResource(mSelected.contains(path)
                    ? R.drawable.ic_picker_checked : R.drawable.ic_picker_unchecked);
            // Loads the file scaled to image_size and cropped square, with a placeholder until it
            // arrives.
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path))
                    .placeholder(R.drawable.ic_picker_default)
                    .resizeDimen(R.dimen.image_size, R.dimen.image_size).centerCrop().into(image);
            return convertView;
        }
    }
}
