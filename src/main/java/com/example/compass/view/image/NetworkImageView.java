/*
 * An ImageView that loads a URL through a Volley ImageLoader. It shows the default image while
 * waiting and the error image on failure, then reports STATE_SUCCESS or STATE_FAILED to the
 * optional IHttpImageCallbak.
 */
package com.example.compass.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 按URL加载网络图片的控件（Volley ImageLoader），加载成功或失败时通知IHttpImageCallbak
 */
public class NetworkImageView extends ImageView {

	public static final int STATE_FAILED = 0;
	public static final int STATE_SUCCESS = 1;

	/**
	 * Zero means no image, and showImage then leaves the view as it is.
	 */
	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader.ImageContainer mImageContainer;
	private IHttpImageCallbak mIHttpImageCallbak;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	public void setIHttpImageCallbak(IHttpImageCallbak callbak) {
		mIHttpImageCallbak = callbak;
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (mImageContainer != null) {
			// Cancelling the old request keeps a reused view from receiving a stale image.
			mImageContainer.cancelRequest();
		}
		// The default image is shown first; a cache hit replaces it right away through the
		// immediate callback.
		showImage(mDefaultImageId);
		mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// 先同步回调一次空图，图片到达后再回调
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
					notifyState(STATE_SUCCESS);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showImage(mErrorImageId);
				// Failure always notifies, even when no error image is set.
				notifyState(STATE_FAILED);
			}
		});
	}

	private void showImage(int resId) {
		if (resId != 0) {
			setImageResource(resId);
		}
	}

	private void notifyState(int state) {
		if (mIHttpImageCallbak != null) {
			mIHttpImageCallbak.httpImageStatedChange(state);
		}
	}
}
