/*
 * Rotates a bitmap with a matrix into a new, filtered bitmap.
 */
package com.example.compass.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	/**
	 * 按角度旋转图片
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		// Zero degrees or a null input returns the argument itself, not a copy.
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
