/*
 * Wraps the shared ImageLoader singleton for showing images in ImageViews. Each constructor calls
 * init on that singleton with a configuration, then builds display options for this instance, all
 * with memory caching. The display methods pass those options on every request. The default
 * listener fades an image in only the first time its URI finishes loading, tracked in a list
 * shared by all instances.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NormalImageLoader {

	/**
	 * Shared across instances, so each constructor's init targets the same object.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * One listener per instance, but the list of URIs it has already shown is static and shared.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The id is shown only while loading; no image is set for an empty URI or a failure.
	 */
	public NormalImageLoader(int id, Context context) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(id)
		.cacheInMemory(true).build();
	}

	/**
	 * radium is passed to RoundedBitmapDisplayer as its corner radius in pixels.
	 */
	public NormalImageLoader(Context context, int radium) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(radium)).build();
	}

	public NormalImageLoader(Context context, BitmapDisplayer displayer) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer( displayer).build();
	}

	/**
	 * defaultImgResId is shown both for an empty URI and on a failed load.
	 */
	public NormalImageLoader(Context context, BitmapDisplayer displayer, int defaultImgResId) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(defaultImgResId)
				.showImageOnFail(defaultImgResId)
				.displayer( displayer).build();
	}

	public void display(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options, animateFirstListener);
	}

	/**
	 * The caller's listener replaces the fade-in one, so images shown this way are not animated.
	 */
	public void display(String url , ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(url, imageView, options, listener);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Gains one entry per distinct URI and is never trimmed; the synchronized wrapper covers
		 * callbacks from several loaders.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped; the cast assumes every view passed here is an ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the same URL loaded twice fades in over 500 ms the first time and
				// appears without animation the second.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
