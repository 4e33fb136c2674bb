/*
 * Image view that loads a picture from a URL through Volley, backed by the shared HttpImageCache.
 * It takes optional placeholder and error resources and an optional state callback.
 */
package com.example.compass.view.image;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.example.compass.http.VolleyUtil;

/**
 * 网络图片显示控件
 * 
 */
public class HttpImageView extends NetworkImageView{
	
	private static final String TAG = "HttpImageView";

	private Context context; 
	// 默认图片
	private int default_image = 0;
	// 显示错误时候的默认显示
	private int error_image = 0;
	//网络控制
	private ImageLoader mImageLoader;
	

	public HttpImageView(Context context) {
		super(context);
		initialize(context);
	}

	public HttpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		setDefaultImageResId(default_image);
		setErrorImageResId(error_image);
	}
	
	// 异步图加载
	public void loadHttpImage(String url_image) {
		// A new ImageLoader is built on every call, but each one uses the same shared cache. A URL
		// that is already cached is therefore served from memory.
		mImageLoader = new ImageLoader(VolleyUtil.getHttpImageViewQueue(context),
				HttpImageCache.getInstance());
		setImageUrl(url_image, mImageLoader);
	}
	
	// 异步图加载
	public void loadHttpImage(String url_image,IHttpImageCallbak mIHttpImageCallbak) {
		// The callback is set before the load starts, so it is already in place when the result
		// arrives.
		setIHttpImageCallbak(mIHttpImageCallbak);
		loadHttpImage(url_image);
	}
	
	//设置默认图片
	public void setDefault_image(int default_image) {
		this.default_image = default_image;
		setDefaultImageResId(default_image);
	}
	//设置错误图片
	public void setError_image(int error_image) {
		this.error_image = error_image;
		setErrorImageResId(error_image);
	}
}
