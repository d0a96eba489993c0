/*
 * Shows ADInfo pictures in a ViewPager with a position text over its bottom centre, and can turn
 * pages on a timer. setData installs a new Pages adapter over the list, and the page-change
 * listener keeps the text in step. The next Runnable moves one page forward, wrapping to the
 * first, and posts itself again every DELAY ms. start, also called on attach, schedules it only if
 * setCycle(true) came first, so turning cycling on later needs another start; detach removes it.
 */
package utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad carousel: one page per ad picture and a "1/3" page indicator. With cycling on, start()
 * turns to the next page every few seconds, from the last back to the first, while the view is
 * on screen. A tap reports the ad.
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long DELAY = 4000;
    private final ViewPager pager;
    private final TextView indicator;
    private final ImageCycleViewHandler handler;
    private List<ADInfo> data = new ArrayList<>();
    private boolean cycle;
    private ImageCycleViewListener listener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With 3 ads on page 2, (2 + 1) % 3 = 0 returns to the first; with no ads nothing
            // turns, but the timer keeps going.
            if (!data.isEmpty()) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            }
            // Posting itself again keeps the cycle running until removeCallbacks stops it.
            handler.postDelayed(this, DELAY);
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int postion, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new ImageCycleViewHandler(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 1 in the text: page 0 of 3 shows "1/3".
                indicator.setText((position + 1) + "/" + data.size());
            }
        });
    }

    public void setOnImageCycleViewListener(ImageCycleViewListener listener) {
        this.listener = listener;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setLlIndicatorShow(boolean show) {
        indicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void setData(List<ADInfo> list) {
        // Keeps the caller's list, not a copy.
        data = list;
        pager.setAdapter(new Pages());
        // The new adapter starts at page 0, so the text is reset here; an empty list clears it.
        indicator.setText(data.isEmpty() ? "" : "1/" + data.size());
    }

    public void start() {
        // Cleared first so that repeated calls, such as start followed by attaching, never queue
        // two runnables that would each turn a page every interval.
        handler.removeCallbacks(next);
        if (cycle) {
            handler.postDelayed(next, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while the view is off screen.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty URL leaves the page blank.
            Util.setImage(getContext(), data.get(position).getUrl(), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(data.get(position), position, image);
                    }
                }
            });
            container.addView(image);
            // The view itself is the page key, matching the identity check in isViewFromObject.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
