/*
 * Drives a server-side image search from camera preview frames. Each start_scan message hands the
 * NV21 frame to UpLoadTask, but only while the 15-second window from the constructor is open and a
 * network is present. UpLoadTask converts the frame to JPEG, downsamples it in
 * compressImageByPixel, turns it grey, rotates it and passes it to compressImageByQuality. That
 * method shrinks the JPEG, writes it to a file and starts LoadImageUpdateTask, which uploads the
 * file through photo(). On the first success reply it opens ResultListActivity and closes the
 * camera and the activity. startTime, endTime, hasResult and isTimeEnd are the state these steps
 * share.
 */
package com.example.compass.activity.decode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.example.compass.activity.camera.CameraManager;
import com.example.compass.activity.discern.DiscernAutoActivity;
import com.example.compass.activity.discern.ResultListActivity;
import com.example.compass.common.DataManager;
import com.example.compass.http.internet.HttpClient;
import com.example.compass.http.internet.PostParameter;
import com.example.compass.http.internet.SystemException;
import com.example.compass.utils.BitmapUtil;
import com.example.compass.utils.FileManager;
import com.example.compass.utils.FileSizeUtil;
import com.example.compass.utils.LogUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.velvilia.redwine.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	/**
	 * Used for UI work, for looking up its handler and for finishing once a result is shown or
	 * time runs out.
	 */
	private final DiscernAutoActivity activity;
	private boolean running = true;

	private final MultiFormatReader multiFormatReader;
	private Camera camera;
	private CameraManager cameraManager;
	private DataManager dataManager;

	/**
	 * startTime is set when a frame is handed off and endTime when an upload returns, and their
	 * difference is logged; a later frame overwrites startTime before an earlier upload ends.
	 */
	private long startTime, endTime;

	private int count = 0;
	
	
	/**
	 * Counts start_scan messages; the count is only logged.
	 */
	private int scanCount;
	
	/**
	 * Set by the constructor's timer after 15 seconds and checked on every start_scan.
	 */
	private boolean isTimeEnd;
	
	
	DecodeHandler(DiscernAutoActivity activity, Map<DecodeHintType, Object> hints,
			CameraManager cameraManager) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
		this.camera = cameraManager.camera;
		this.cameraManager = cameraManager;
		this.dataManager = DataManager.getInstance(activity);
		this.hasResult = false;
		
		// The 15000 ms window runs from construction of the handler; ticks every 1000 ms do
		// nothing.
		new CountDownTimer(15000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				
			}
			
			@Override
			public void onFinish() {
				isTimeEnd = true;
			}
		}.start();
	}

	@Override
	public void handleMessage(Message message) {
		// After quit, any messages still queued are ignored.
		if (!running) {
			return;
		}

		switch (message.what) {
		case R.id.start_scan:// 接收要解析的信息
			scanCount++;
			LogUtil.e("iii"+scanCount);
			// Once time is up, each start_scan shows the dialog and returns without uploading; its
			// confirm button closes the camera driver and finishes the activity.
			if(isTimeEnd){
				AlertDialog dialog = new AlertDialog(activity).builder().setMsg("未扫描到结果，请尝试切换其他方式")
						.setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								cameraManager.closeDriver();
								activity.finish();
								
							}
						});
						dialog.show();
				return;
				
			}
			
			// Without a network the frame is dropped after a toast.
			if (!NetUtil.isNetworkAvailable(activity)) {
				dataManager.showToast("没有网络，请检查网络");
				break;
			}
			startTime = System.currentTimeMillis();
			new UpLoadTask((byte[]) message.obj).execute();
			
			
			break;
		case R.id.quit:
			// Quitting the looper stops the thread this handler runs on.
			running = false;
			Looper.myLooper().quit();
			break;

		}
	}

	/**
	 * Guards against opening ResultListActivity more than once when several uploads reply with
	 * success.
	 */
	private boolean hasResult;

	/*
	 * 图片上传
	 */
	class LoadImageUpdateTask extends AsyncTask<Void, Void, String> {

		// 识别成功的图片另存的路径（拍照记录用）
		private String localPictureFilePath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.d("图片正在上传。。。");
		}

		@Override
		protected String doInBackground(Void... params) {
			File pictureFile;
			String result = null;
			try {
				pictureFile = FileManager.getPhotoFile("auto_photo.jpg");
				LogUtil.e("filesize",FileSizeUtil.getAutoFileOrFilesSize("/sdcard/auto_photo.jpg"));
				result = photo(pictureFile);
				// The upload is copied as a record only on a success reply; otherwise
				// localPictureFilePath stays null.
				if (result != null && result.contains("搜索成功")) {
					localPictureFilePath = FileManager.saveRecordPhoto(pictureFile);
				}
				

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			LogUtil.d("图片上传结束。。。");
			LogUtil.e("ddd", result + "..");
			
			endTime = System.currentTimeMillis();
			LogUtil.e("用时",endTime - startTime+"");

			if (result != null) {
				result = result.trim();
					// A no-match reply is ignored, with no message to the user.
					if (result.contains("无匹配结果")) {
					} else if (result.contains("搜索成功")) {
						if(!hasResult){
							Intent intent = new Intent(activity, ResultListActivity.class);
							intent.putExtra("res", result);
							intent.putExtra("localPictureFilePath", localPictureFilePath);
							activity.startActivity(intent);
							cameraManager.closeDriver();
							activity.finish();
							hasResult  = true;
						}
						
					}
			} else {
				LogUtil.d("图片上传请求失败");
				dataManager.showToast(R.string.network_error);
			}

		}

	}



	/**
	 * Blocking multipart POST of the file with an empty parameter list; returns the reply as a
	 * string, so it runs only inside doInBackground.
	 */
	private String photo(File pictureFile) throws SystemException {
		HttpClient hclient = new HttpClient();
		String url = "http://label.cellar-app.example:18085/Common_Api/search";

		List<PostParameter> postParams = new ArrayList<PostParameter>();
		// 提交参数设置
		return hclient.multPartURL("demo_account",
				url, postParams.toArray(new PostParameter[postParams.size()]), pictureFile).asJSONObject();
	}

	public static int optionsss;

	/**
	 * Runs on its own thread so each bitmap gets its own quality counter.
	 */
	public void compressImageByQuality(final Bitmap bitmap) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int optionsss = 100;// 每个线程用自己的压缩质量

				bitmap.compress(Bitmap.CompressFormat.JPEG, optionsss, baos);
				// Size is compared in whole KB: 31743 bytes gives 30 and stops, 31744 gives 31 and
				// recompresses. Quality falls 100, 90, … 0, and at 0 the loop ends whatever the
				// size.
				while (baos.toByteArray().length / 1024 > 30) {
					baos.reset();
					optionsss -= 10;// 每次都减少10
					if (optionsss < 0) {
						optionsss = 0;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, optionsss, baos);
					if (optionsss == 0) {
						break;
					}

				}
				// If the file can't be written, nothing is uploaded.
				try {
					FileOutputStream fos = new FileOutputStream(new File("/sdcard/auto_photo.jpg"));
					try {
						fos.write(baos.toByteArray());
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;// 没存下的图片不上传
				}

				if (NetUtil.isNetworkAvailable(activity)) {
					new LoadImageUpdateTask().execute();
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "没有网络，请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
		

	}

	/**
	 * Turns one raw preview frame into a JPEG in the background and starts the shrink-and-upload
	 * chain.
	 */
	private class UpLoadTask extends AsyncTask<Void, Void, Void> {

		private byte[] mData;

		UpLoadTask(byte[] data) {
			mData = data;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// decode_failed is posted to the activity's handler, when there is one, before the
			// frame is processed.
			Handler thisHandler = activity.getHandler();
			if (thisHandler != null) {
				Message message = Message.obtain(thisHandler, R.id.decode_failed);
				message.sendToTarget();
			}

			// Preview width and height are read from stored strings; a missing or non-numeric
			// value makes parseInt throw.
			int w = Integer.parseInt(dataManager.readTempData("preX"));
			int h = Integer.parseInt(dataManager.readTempData("preY"));

			YuvImage image = new YuvImage(mData, ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream(mData.length);
			// Full-frame JPEG at quality 100; if compression fails the frame is dropped.
			if (image.compressToJpeg(new Rect(0, 0, w, h), 100, os)) {
				compressImageByPixel(os.toByteArray());
			}

			return null;
		}
	}

	/**
	 * Reads only the bounds first, then picks a power-free sample size from the longer side and
	 * decodes again at reduced size.
	 */
	public void compressImageByPixel(byte[] data) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// 只读取图片尺寸
		BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 1000f;// 这里设置高度为1000f
		float ww = 1000f;// 这里设置宽度为1000f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// 1表示不缩放
		// A square image matches neither branch, so be stays 1 before the increment.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// The increment makes the sample size at least 2: 800x600 gives 2 (400x300), 1920x1080
		// gives 1+1=2 (960x540), 3000x2000 gives 3+1=4 (750x500).
		be++;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);

		bitmap = convertToBlackWhite(bitmap);
		bitmap = BitmapUtil.rotateBitmap(90, bitmap);

		compressImageByQuality(bitmap);

	}

	/**
	 * Greyscales every pixel with fixed weights, discards alpha, then centre-crops and scales to
	 * 380x460.
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp) {

		int width = bmp.getWidth(); // 获取位图的宽
		int height = bmp.getHeight(); // 获取位图的高
		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int alpha = 0xFF << 24;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);

				// Example: pure red (255,0,0) gives 76.5, truncated to 76, written to all three
				// channels.
				grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[width * i + j] = grey;
			}
		}
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

		return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
	}

}
