/*
 * Keeps downloaded bitmaps in memory by URL for Volley's ImageLoader. getInstance creates one
 * shared instance on first use and returns it after that. Least-recently-used entries are evicted
 * once the total size passes 10 MiB.
 */
package com.example.compass.view.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 网络图片缓存
 * 
 */
public class HttpImageCache implements ImageLoader.ImageCache {
	
	public static HttpImageCache instance;

	@SuppressLint("NewApi")
	public HttpImageCache() {}
	public static HttpImageCache getInstance(){
		if(instance == null){
			instance = new HttpImageCache();
		}
		return instance;
	}
 
	private int maxSize = 10 * 1024 * 1024;
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			maxSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Each entry is weighed in bytes, so maxSize is a byte budget. For example, a 100x100
			// ARGB_8888 bitmap counts as 400 * 100 = 40,000 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	
	@Override
	@SuppressLint("NewApi")
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	@SuppressLint("NewApi")
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
