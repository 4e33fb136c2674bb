/*
 * Launches the gallery picker and the system crop screen for results; the caller's
 * onActivityResult tells them apart by the two request codes.
 */
package com.example.compass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选图（请求码3020）并裁切（请求码3021）
 */
public class ImageCropUtil {

	public static final int REQUEST_PHOTO_ALBUM = 3020;
	public static final int REQUEST_PHOTO_ZOOM = 3021;

	private static ImageCropUtil instance;
	private Activity activity;

	/**
	 * Each call rebinds the shared instance to the given context, which must be an Activity or the
	 * cast throws. startPhotoZoom reports to whichever activity was bound last.
	 */
	public static ImageCropUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCropUtil();
		}
		instance.activity = (Activity) context;
		return instance;
	}

	/**
	 * Uses its argument, not the bound activity.
	 */
	public void startPhotoalbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a 380:460 crop area and a 380×460 pixel output; return-data false means no
		// bitmap is requested in the result extras.
		intent.putExtra("aspectX", 380);
		intent.putExtra("aspectY", 460);
		intent.putExtra("outputX", 380);
		intent.putExtra("outputY", 460);
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
	}
}
