/*
 * Backs a grid that shows a list of pictures followed by one add tile, and reports taps on a
 * picture's corner mark through Callback with that picture's path. The owner supplies the list
 * with setData and the tile side with setItemSize, and each call redraws the grid. The adapter
 * does not remove a picture itself; acting on a delete is up to the callback.
 */
package me.nereo.multi_image_selector.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

/**
 * The grid of chosen pictures on a form: one tile per picture, each with a delete mark that calls
 * back with its path, then a trailing add tile (position == number of pictures).
 */
public class MainGridAdapter2 extends BaseAdapter {

    public interface Callback {
        void callbackDelete(String path);
    }

    private final Activity mActivity;
    private final Callback mCallback;
    /**
     * setData keeps the caller's list, not a copy, so later changes to that list appear on the
     * next redraw.
     */
    private List<Image> mImages = new ArrayList<>();
    /**
     * Zero leaves each tile's size to its layout.
     */
    private int mItemSize;

    public MainGridAdapter2(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setData(List<Image> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /**
     * Tiles are square, itemSize pixels on a side.
     */
    public void setItemSize(int itemSize) {
        mItemSize = itemSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position for the add tile; an empty list still shows that one tile.
        return mImages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no picture, so its item is null.
        return position < mImages.size() ? mImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_picker_image, parent, false);
        }
        if (mItemSize > 0) {
            // Set on every call, since a recycled view may come from a grid with another tile
            // size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView label = (TextView) convertView.findViewById(R.id.label);
        TextView delete = (TextView) convertView.findViewById(R.id.corner);
        // With 3 pictures, positions 0 to 2 are pictures and position 3 is the add tile.
        if (position == mImages.size()) {
            image.setImageResource(R.drawable.ic_picker_add);
            label.setText(R.string.picker_add);
            label.setVisibility(View.VISIBLE);
            // Hidden so the mark, and any listener left on a recycled view, cannot be tapped on
            // the add tile.
            delete.setVisibility(View.GONE);
            return convertView;
        }
        final String path = mImages.get(position).path;
        label.setVisibility(View.GONE);
        delete.setVisibility(View.VISIBLE);
        delete.setBackgroundResource(R.drawable.ic_picker_delete);
        delete.setText(R.string.picker_delete);
        // Set on every getView, so a recycled tile reports the path it shows now rather than the
        // one it showed before.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.callbackDelete(path);
            }
        });
        Picasso.with(mActivity).load(new File(path)).placeholder(R.drawable.ic_picker_default)
                .resizeDimen(R.dimen.image_size, R.dimen.image_size).centerCrop().into(image);
        return convertView;
    }
}
