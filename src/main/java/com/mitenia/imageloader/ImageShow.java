package com.mitenia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mitenia.utils.ImageUtils;
import com.mitenia.utils.XNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：下载到 /Ntalker/photopicture/ 缓存后显示；下载中显示 loadingRes，失败显示 failRes
 */
public class ImageShow {
	private static ImageShow imageShow;
	private final File cacheDir;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	private ImageShow() {
		cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker/photopicture/");
	}

	public static ImageShow getInstance(Context context) {
		if (imageShow == null) {
			imageShow = new ImageShow();
		}
		return imageShow;
	}

	public void DisplayImage(final String url, final ImageView imageView, int loadingRes, final int failRes) {
		imageView.setImageResource(loadingRes);
		imageView.setTag(url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = new File(cacheDir, String.valueOf(url.hashCode()));
					if (!file.exists()) {
						download(url, file);
					}
					bitmap = ImageUtils.getBitmapByPath(file.getPath(), ImageUtils.getOptions(file.getPath()), 1280, 720);
				} catch (Exception e) {
					XNLog.i("ImageShow", url + " " + e);
				}
				final Bitmap shown = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 列表复用的 ImageView 可能已换了图片
						if (url.equals(imageView.getTag())) {
							if (shown != null) {
								imageView.setImageBitmap(shown);
							} else {
								imageView.setImageResource(failRes);
							}
						}
					}
				});
			}
		});
	}

	private void download(String url, File file) throws Exception {
		cacheDir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		File part = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		part.renameTo(file);
	}
}
