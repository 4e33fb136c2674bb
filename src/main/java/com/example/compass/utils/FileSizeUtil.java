/*
 * Reports the byte size of a file or a whole folder tree as text with a chosen unit.
 */
package com.example.compass.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * 文件或文件夹的大小，自动选单位（B、KB、MB、GB）
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = getSize(new File(filePath));
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 bytes gives 1.5, formatted as "1.50KB"; below 1024 the raw count
			// is used, as in "500B".
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for unreadable folders, which then count as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
