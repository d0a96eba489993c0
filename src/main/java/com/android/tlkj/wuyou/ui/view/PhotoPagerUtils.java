/*
 * Links a ViewPager of photos to a row of dot indicators inside a HorizontalScrollView. The
 * constructor first installs the adapter and page listener, which allocates imArray, and then
 * builds one dot per URL into that array; swapping the two calls would leave imArray null. On a
 * page change the dot for the current page turns red and the others gray. Tapping a dot moves the
 * pager, and tapping a photo opens LinqPhotoViewActivity with that photo's URL.
 */
package com.android.tlkj.wuyou.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.LinqPhotoViewActivity;
import com.squareup.picasso.Picasso;

public class PhotoPagerUtils {
    private Context mContext;
    private ViewPager viewPager;
    private HorizontalScrollView hsScrollView;
    private String[] photoUrls;
    /**
     * One dot view per photo, with the same indexes as photoUrls and the pager positions.
     */
    private ImageView[] imArray;

    public PhotoPagerUtils(Context context, ViewPager vp, HorizontalScrollView hsv, String[] photoUrls) {
        hsScrollView = hsv;
        viewPager = vp;
        mContext = context;
        this.photoUrls = photoUrls;

        initViewPager();
        initHsScrollView();
    }

    private void initViewPager() {
        imArray = new ImageView[photoUrls.length];

        viewPager.setAdapter(new PhotoViewPagerAdapter());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0, 1 and 2 are handled, matching at most three dots. At position
                // 0 the length checks skip dots that don't exist, so a single photo touches only
                // imArray[0]. For any later page the dots keep their previous colors.
                if (position == 0) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 2) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    } else if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 1) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 2) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[2]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initHsScrollView() {

        // Alpha 50 out of 255 makes the bar background about 20 percent opaque.
        hsScrollView.getBackground().setAlpha(50);
        LinearLayout photoLayout = (LinearLayout) hsScrollView.findViewById(R.id.photoLayout);

        //图片小点背景
        for (int i = 0; i < photoUrls.length; i++) {
            // Copied to a final local so the click listener below captures this loop's index.
            final int position = i;
            ImageView imageView = new ImageView(mContext);
            imArray[i] = imageView;
            if (position == 0) {
                Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[i]);
            } else {
                Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[i]);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //与viewPager联动
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally; with three photos each dot gets a
            // third of photoLayout's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            photoLayout.addView(imageView, i, layoutParams);
        }
    }

    /**
     * Each page's key object is its own ImageView: instantiateItem returns the view it added,
     * isViewFromObject compares by identity, and destroyItem removes that same view from the
     * container.
     */
    private class PhotoViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Entries of photoUrls are loaded as Picasso strings and are passed on unchanged as
            // the "url" extra.
            Picasso.with(mContext).load(photoUrls[position]).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,LinqPhotoViewActivity.class);
                    // position is fixed when the page is created, so each page opens the URL it
                    // shows.
                    intent.putExtra("url",photoUrls[position]);
                    mContext.startActivity(intent);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
