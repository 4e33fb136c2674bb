package com.example.compass.utils;

import java.io.File;

public class FileManager {

	// 拍照识别图片保存目录
	private static final String PHOTO_DIR = "/sdcard";

	/**
	 * 取保存的照片，不存在时返回null
	 */
	public static File getPhotoFile(String fileName) {
		File file = new File(PHOTO_DIR, fileName);
		return file.isFile() ? file : null;
	}
}
