/*
 * Looks up saved photos and copies one into the record folder under a random name.
 */
package com.example.compass.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileManager {

	// 拍照识别图片保存目录
	private static final String PHOTO_DIR = "/sdcard";
	// 拍照记录图片目录
	private static final String RECORD_DIR = "/sdcard/redwine/img/";

	/**
	 * 取保存的照片，不存在时返回null
	 */
	public static File getPhotoFile(String fileName) {
		File file = new File(PHOTO_DIR, fileName);
		// Returns null both when the path is missing and when it is a directory.
		return file.isFile() ? file : null;
	}

	/**
	 * 把照片另存一份到拍照记录图片目录，返回新路径；失败时返回null
	 */
	public static String saveRecordPhoto(File photo) {
		// The random UUID name means repeated saves of the same photo never overwrite one another.
		File file = new File(RECORD_DIR + UUID.randomUUID() + ".jpg");
		// The result of mkdirs is ignored; if the folder cannot be made, opening the output throws
		// and the method returns null.
		file.getParentFile().mkdirs();
		try {
			FileInputStream in = new FileInputStream(photo);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
