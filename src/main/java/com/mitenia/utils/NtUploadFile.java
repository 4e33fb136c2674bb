package com.mitenia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mitenia.activity.ChatActivity;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xnbase.XNSendMsg;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 上传图片或语音到文件服务器，服务器返回文件地址后作为图片/语音消息发出
 */
public class NtUploadFile {
	private static NtUploadFile upload;

	public static NtUploadFile getInstance() {
		if (upload == null) {
			upload = new NtUploadFile();
		}
		return upload;
	}

	// type: "voice" 语音（时长取本次录音时间），"bitmap" 图片
	public void uploadFile(Context context, final String path, final String type) throws IOException {
		final Context appContext = context.getApplicationContext();
		String server = XNUtils.mFileserver;
		if (server == null || server.length() == 0) {
			server = new SPHelper(context).getValue("fileserver");
		}
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			for (int read = 0; read < data.length;) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					throw new IOException("short file " + path);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		final String length = String.valueOf(Math.round(ChatActivity.recodeTime));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what != 10) {
						throw new IOException(String.valueOf(msg.obj));
					}
					String url = new JSONObject(msg.obj.toString()).getString("url");
					if ("voice".equals(type)) {
						XNSendMsg.getInstance().sendVoice(url, length, path);
					} else {
						XNSendMsg.getInstance().sendPicture(url, path);
					}
				} catch (Exception e) {
					XNLog.i("upload", e.toString());
					Toast.makeText(appContext, R.string.xn_toast_uploadfail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		String ext = path.substring(path.lastIndexOf('.') + 1);
		XNHttpClient.getInstance().addTaskpost(new XNRunnable(handler), server + "?" + XNHttpClient.query("type", type, "ext", ext),
				handler, data, "application/octet-stream");
	}

	// 图片的 EXIF 旋转角度
	public int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
