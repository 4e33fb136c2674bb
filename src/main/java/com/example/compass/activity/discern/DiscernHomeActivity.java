/*
 * Runs the bottle-label camera screen: it shows a live camera preview, takes a photo or takes an
 * album image after cropping, and sends it to a label-search service. Each image goes down one
 * path: it is scaled down by sample size, turned grey, cut to a 380x460 thumbnail, recompressed as
 * JPEG until about 30 KB, then written to storage on a worker thread. LoadImageUpdateTask then
 * uploads it and opens the result list or a no-match dialog. The fields isImageLoding, hasResult,
 * isCloudAlbum and isCloseDriver are shared across these callbacks to block clicks while a picture
 * is in flight and to avoid closing the camera twice.
 */
package com.example.compass.activity.discern;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.activity.camera.CameraManager;
import com.example.compass.common.DataManager;
import com.example.compass.http.internet.HttpClient;
import com.example.compass.http.internet.PostParameter;
import com.example.compass.http.internet.SystemException;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.FileManager;
import com.example.compass.utils.FileSizeUtil;
import com.example.compass.utils.ImageCropUtil;
import com.example.compass.utils.LogUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.utils.WineAesUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.UISwitchButton;
import com.velvilia.redwine.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DiscernHomeActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private String TAG = "DiscernHomeActivity";

	private SurfaceView surfaceView;
	private CameraManager cameraManager;
	private Button btnTakePhoto;
	private SurfaceHolder surfaceHolder;
	private Button btnPicture;
	private Button btnAuto;
	/**
	 * True between surfaceCreated and surfaceDestroyed; updateCamera uses it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private DataManager dataManager;
	private Button btnLight;
	/**
	 * Mirrors the torch state so one button can toggle it; onResume resets it to false because a
	 * new CameraManager starts with the torch off.
	 */
	private boolean isFlashlightOpen;
	private Button btnRemind;
	private Button btnSearch;
	private FrameLayout flRemind;
	private UISwitchButton swRemind;
	private LinearLayout llWine;
	private LinearLayout llInit;
	private Bitmap bitmap;
	private LinearLayout llPreview;
	private TextView tv_back;
	private TextView tv_history;
	private LinearLayout llBuy;
	private IWXAPI iwxapi;
	private TextView tvShare;
	private ImageView ivResult;
	/**
	 * Set while a captured or cropped image is being processed or uploaded; onClick ignores every
	 * click while it is true, and the upload result or any failure path clears it.
	 */
	private boolean isImageLoding;
	/**
	 * Stops a single search from opening ResultListActivity more than once; each new photo or
	 * album pick resets it.
	 */
	private boolean hasResult;
	/**
	 * Set by photo() when it gets no file, so onPostExecute can quietly drop the null result
	 * instead of showing a network error toast.
	 */
	private boolean isCloudAlbum;
	/**
	 * True once the camera has been closed on purpose (auto mode, back, finish), so onPause does
	 * not close it a second time; initCamera clears it after a successful open.
	 */
	private boolean isCloseDriver = false;

	// 放在类中，全局变量
	private long startTime;
	private long endTime;

	/**
	 * Hides the hint frame when its delayed message arrives; initializeView posts that message 4
	 * seconds after showing the hint.
	 */
	Handler dismissRemind = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flRemind.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_discern_home);
		hasSurface = false;
		// Registers the app with the WeChat SDK so the share dialog in onClick can check that
		// WeChat is installed and post through dataManager.wechatShareApp.
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		initializeView();
	}

	// 初始化界面组件
	@Override
	protected void initializeView() {
		dataManager = DataManager.getInstance(this);
		ivResult = (ImageView) findViewById(R.id.ivResult);
		llInit = (LinearLayout) findViewById(R.id.llInit);
		btnTakePhoto = ViewHolder.init(this, R.id.btnTakePhoto);
		btnAuto = ViewHolder.init(this, R.id.btnAuto);
		btnPicture = ViewHolder.init(this, R.id.btnPicture);
		llPreview = ViewHolder.init(this, R.id.llPreview);
		btnLight = ViewHolder.init(this, R.id.btnLight);
		btnRemind = ViewHolder.init(this, R.id.btnRemind);
		btnSearch = ViewHolder.init(this, R.id.btnSearch);
		swRemind = ViewHolder.init(this, R.id.swRemind);
		flRemind = ViewHolder.init(this, R.id.flRemind);
		llWine = ViewHolder.init(this, R.id.llWine);
		tv_back = ViewHolder.init(this, R.id.tv_back);
		tv_history = ViewHolder.init(this, R.id.tv_history);
		llBuy = ViewHolder.init(this, R.id.llBuy);
		tvShare = ViewHolder.init(this, R.id.tvShare);
		btnTakePhoto.setOnClickListener(this);
		btnAuto.setOnClickListener(this);
		btnPicture.setOnClickListener(this);
		btnLight.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		llBuy.setOnClickListener(this);
		llWine.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_history.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		btnRemind.setOnClickListener(this);
		flRemind.setOnClickListener(this);
		swRemind.setChecked(false);

		// 判断是否提示
		if (dataManager.readBooleanTempData("no_remind")) {
			flRemind.setVisibility(View.GONE);
			swRemind.setChecked(true);
		} else {
			flRemind.setVisibility(View.VISIBLE);
			swRemind.setChecked(false);
		}

		// 4秒以后消失
		if (flRemind.getVisibility() == View.VISIBLE)
			dismissRemind.sendEmptyMessageDelayed(0, 4000);
		// Saves the switch state as the stored "no_remind" flag, which initializeView reads on the
		// next launch to decide whether the hint frame starts visible.
		swRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					dataManager.saveBooleanTempData("no_remind", true);
				else
					dataManager.saveBooleanTempData("no_remind", false);
			}
		});
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCamera();
	}

	/**
	 * Runs on every resume, builds a fresh CameraManager and either opens the camera at once or
	 * registers for surfaceCreated, which will open it later.
	 */
	private void updateCamera() {
		// 从自动识别返回时onActivityResult已用旧的对象打开了相机，先关掉
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		cameraManager = new CameraManager(getApplication(), this);
		surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		surfaceView.setKeepScreenOn(true);
		surfaceHolder = surfaceView.getHolder();
		btnLight.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.check_btn_light_normal));
		isFlashlightOpen = false;
		dataManager.saveBooleanTempData("mode_take_photo", true);
		// When the surface still exists (for example, after a pause without the surface being
		// destroyed), no surfaceCreated callback will come, so the camera must be opened here
		// directly.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only closes the camera if no earlier path has closed it already, so a back press or auto
		// mode does not close it a second time.
		if (!isCloseDriver)
			cameraManager.closeDriver();
	}

	/**
	 * The hasSurface check keeps the camera from being opened again if the callback fires while
	 * the surface is already marked as present.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Clearing the flag makes the next updateCamera wait for surfaceCreated instead of opening the
	 * camera on a surface that is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	public void onClick(View v) {
		// Blocks all buttons, including back and share, while a picture is being compressed or
		// uploaded, so a second capture cannot start mid-flight.
		if (isImageLoding)
			return;
		switch (v.getId()) {
		case R.id.tvShare:
			// Share needs both WeChat installed and a network connection; the dialog's two buttons
			// pass 1 or 0 to wechatShareApp to choose between the moments feed and a single
			// friend.
			if (!iwxapi.isWXAppInstalled()) {
				Toast.makeText(this, "您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。",
						Toast.LENGTH_LONG).show();
			} else {
				if (!NetUtil.isNetworkAvailable(this)) {
					dataManager.showToast("没有网络，请检查网络");
				} else {
					new AlertDialog(context)
							.builder()
							.setMsg("推荐下载")
							.setNegativeButton("推荐给朋友圈",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dataManager.wechatShareApp(1, iwxapi);
										}
									})
							.setPositiveButton("推荐给好友",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dataManager.wechatShareApp(0, iwxapi);
										}
									}).show();

				}
			}
			break;
		// 拍照
		case R.id.btnTakePhoto:
			// Resets the duplicate guard so this new capture may open a result page; network is
			// checked first because a photo without network could not be uploaded.
			hasResult = false;
			if (!NetUtil.isNetworkAvailable(this)) {
				dataManager.showToast("没有网络，请检查网络");
				isImageLoding = false;
				return;
			}

			// 记录拍照开始时间
			startTime = System.currentTimeMillis();
			try {
				// The result arrives in myPicCallback; if the camera was never opened, for example
				// because permission was denied, the call throws and a permission hint is shown.
				cameraManager.camera.takePicture(null, null, myPicCallback);
			} catch (Exception e) {
				dataManager.showToast("亲，无法获取摄像头数据，请检查是否已经打开摄像头权限。");
			}
			break;
		// 进入手机相册
		case R.id.btnPicture:
			hasResult = false;
			if (!NetUtil.isNetworkAvailable(this)) {
				dataManager.showToast("没有网络，请检查网络");
				isImageLoding = false;
				return;
			}

			// Opens the gallery; the picked image comes back through onActivityResult as
			// REQUEST_PHOTO_ALBUM, goes to cropping, and then returns as REQUEST_PHOTO_ZOOM.
			ImageCropUtil.getInstance(this).startPhotoalbum(this);
			break;
		// 添加灯光按钮事件
		case R.id.btnLight:
			// Flips the torch and swaps the button drawable between normal and pressed, so the
			// icon shows the current torch state.
			if (isFlashlightOpen) {
				cameraManager.setTorch(false);
				isFlashlightOpen = false;
				btnLight.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check_btn_light_normal));
			} else {
				cameraManager.setTorch(true);
				isFlashlightOpen = true;
				btnLight.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check_btn_light_pressed));
			}
			break;
		case R.id.flRemind:
			flRemind.setVisibility(View.GONE);
			break;
		// 自动识别按钮事件
		case R.id.btnAuto:
			if (!NetUtil.isNetworkAvailable(this)) {
				dataManager.showToast("没有网络，请检查网络");
				return;
			} else {
				// The camera is released before auto mode starts, and isCloseDriver is set so
				// onPause skips its own close; request code 1 brings control back to
				// onActivityResult.
				cameraManager.stopPreview();
				cameraManager.closeDriver();
				isCloseDriver = true;
				gotoActivityForResult(DiscernAutoActivity.class, 1);
			}
			break;
		// 显示/关闭提示框
		case R.id.btnRemind:
			if (flRemind.getVisibility() == View.VISIBLE)
				flRemind.setVisibility(View.GONE);
			else
				flRemind.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_back:
			cameraManager.closeDriver();
			isCloseDriver = true;
			finish();
			break;
		case R.id.tv_history:
			gotoActivity(WineSearchHistoryListActivity.class);
			break;

		case R.id.btnSearch:
			if (!NetUtil.isNetworkAvailable(this)) {
				dataManager.showToast("没有网络，请检查网络");
				return;
			} else {
				Bundle bundle = new Bundle();
				// Builds the text-search page URL from the device identifier, sent both as plain
				// text and encrypted through WineAesUtil, and opens it in WebSearchActivity.
				bundle.putString(
						"url",
						"http://m.vintage-search.example/recos/wine?code="
								+ DeviceManager.getIMEI(this) + "&aescode="
								+ WineAesUtil.encrypt(DeviceManager.getIMEI(this))
								+ "&isNewApp=1");
				gotoActivity(WebSearchActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of the gallery, the crop or auto mode
		// changes nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Return from auto mode (request 1): the camera was closed before leaving, so it
				// is reopened on the current holder.
				initCamera(surfaceHolder);
				break;
			case ImageCropUtil.REQUEST_PHOTO_ALBUM:
				// 对从图库获取到的照片进行裁切
				ImageCropUtil.getInstance(context).startPhotoZoom(
						data.getData());
				break;
			case ImageCropUtil.REQUEST_PHOTO_ZOOM:
				// Shows the loading overlay and blocks clicks before the work starts, since
				// processing continues on a worker thread and in an AsyncTask.
				isImageLoding = true;
				llPreview.setVisibility(View.VISIBLE);
				Uri selectedImage = data.getData();
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the cropped image's file path in the media store's DATA column;
					// content without a local path throws, and the catch then tells the user to
					// pick a local image.
					Cursor actualimagecursor = managedQuery(selectedImage,
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					// Keeps the full decoded image only for the preview; compressImageByPixel
					// makes its own scaled copy for upload.
					bitmap = BitmapFactory.decodeFile(img_path);
					ivResult.setImageBitmap(bitmap);
					compressImageByPixel(bitmap);
				} catch (Exception e) {
					DataManager.getInstance(this)
							.showToast("无法使用云端图片，请使用本地图片");
					llPreview.setVisibility(View.INVISIBLE);
					isImageLoding = false;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the JPEG bytes from takePicture; the preview is stopped and restarted because the
	 * camera does not resume preview on its own after a capture.
	 */
	private Camera.PictureCallback myPicCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			isImageLoding = true;
			llPreview.setVisibility(View.VISIBLE);
			cameraManager.stopPreview();
			cameraManager.startPreview();
			// Compression starts before the preview image is decoded; its last stage runs on a
			// background thread, so the UI is not held while the file is written.
			compressImageByPixel(data);
			ivResult.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
					data.length));
		}
	};

	/**
	 * 图片质量压缩
	 * 
	 * @param bitmap
	 */
	public void compressImageByQuality(final Bitmap bitmap) {
		// Runs the quality loop and file writes off the UI thread; every UI change from here goes
		// through runOnUiThread, and the upload task is started from this worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// A static field shared by all instances, reset to 100 at the start of each run.
				optionsss = 100;

				bitmap.compress(Bitmap.CompressFormat.JPEG, optionsss, baos);
				// Lowers the JPEG quality by 10 until the output is 30 KB or less by integer
				// division; for example, 31,700 bytes gives 30 and stops the loop, and quality 0
				// is the last try, so there are at most 10 retries.
				while (baos.toByteArray().length / 1024 > 30) {
					// 清空baos
					baos.reset();
					// 每次都减少10
					optionsss -= 10;
					if (optionsss < 0)
						optionsss = 0;
					// 这里压缩optionsss%，把压缩后的数据存放到baos中
					bitmap.compress(Bitmap.CompressFormat.JPEG, optionsss, baos);

					if (optionsss == 0)
						break;
				}

				// The same bytes are written twice: to a fixed path under /sdcard, and to a new
				// UUID-named file under redwine/img whose path is passed to the upload task and
				// later to the result page.
				try {
					/* 保存压缩后的图片 */
					FileOutputStream fos = new FileOutputStream(new File(
							"/sdcard/auto_photo.jpg"));
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();

					UUID uuid = UUID.randomUUID();
					String tempFilePath = "/sdcard/redwine/img/"
							+ uuid.toString() + ".jpg";
					File file = new File(tempFilePath);
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					// Network is checked again because it may have dropped during compression;
					// without it, the overlay is hidden and clicks are allowed again on the UI
					// thread.
					if (NetUtil.isNetworkAvailable(DiscernHomeActivity.this)) {
						new LoadImageUpdateTask().execute(tempFilePath);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DiscernHomeActivity.this,
										"没有网络，请检查网络", Toast.LENGTH_SHORT).show();
								llPreview.setVisibility(View.INVISIBLE);
								isImageLoding = false;
							}
						});
					}
				} catch (Exception e) {
					// If any write fails nothing is uploaded, and the UI is unlocked so the user
					// can try again.
					e.printStackTrace();
					// 图片没存下来：不上传，页面恢复可用
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llPreview.setVisibility(View.INVISIBLE);
							isImageLoding = false;
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Quality level for the loop in compressImageByQuality, shared by all instances because it is
	 * static.
	 */
	static int optionsss;

	/**
	 * 图片按比例压缩
	 * 
	 * @param data
	 */
	public void compressImageByPixel(byte[] data) {
		// First decodes only the bounds so the sample size can be worked out without allocating
		// the full bitmap.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
		Bitmap bitmap = null;
		/** 根据自定义WIDTH、HEIGHT动态加载图片，压缩到指定分辨率 **/
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1000f;// 这里设置高度为1000f
		float ww = 1000f;// 这里设置宽度为1000f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Works the sample size out from the longer side against 1000 px, then adds 1. For a
		// 3264x2448 photo: 3264/1000 = 3, plus 1 = 4, which decodes at about 816x612. For a square
		// image or one of 800x600, neither branch matches, so the size is 2 and the image is still
		// halved.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		be = be + 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了！
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// inPurgeable and inInputShareable are memory hints to the decoder; the decoded bitmap is
		// only used briefly before greyscale conversion.
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;

		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);

		// The image is turned grey and cut to a 380x460 thumbnail before the quality pass, so the
		// bytes finally uploaded are small and grey.
		bitmap = convertToBlackWhite(bitmap);
		compressImageByQuality(bitmap);// / 这里再进行质量压缩的
	}

	/**
	 * 图片按比例压缩
	 * 
	 * @param image
	 */
	public void compressImageByPixel(Bitmap image) {
		// Re-encodes the bitmap so the same bounds-then-sample decoding as the byte[] version can
		// be applied; images over 1024 KB at quality 100 are encoded again at 50 first.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		// The stream is read fully by the bounds pass, so a new stream over the same bytes is made
		// before the real decode.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1000f;// 这里设置高度为1000f
		float ww = 1000f;// 这里设置宽度为1000f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		be = be + 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了！
		isBm = new ByteArrayInputStream(baos.toByteArray());
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		bitmap = convertToBlackWhite(bitmap);
		compressImageByQuality(bitmap);// / 这里再进行质量压缩的
	}

	/**
	 * 变成黑白色
	 * 
	 * @param bmp
	 * @return
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp) {
		// Copies every pixel into one int array in row order, then writes back a grey value for
		// each pixel.
		int width = bmp.getWidth(); // 获取位图的宽
		int height = bmp.getHeight(); // 获取位图的高
		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// Output alpha is forced opaque; the source alpha is dropped.
		int alpha = 0xFF << 24;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);

				// Weighted luma sum; for red 200, green 100, blue 50 it gives 60 + 59 + 5.5 =
				// 124.5, truncated to 124. The weights add up to 1.0, so the result never goes
				// above 255.
				grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				// Copies the grey value into the red, green and blue bytes of an opaque ARGB
				// pixel.
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[width * i + j] = grey;
			}
		}
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		// Scales and centre-crops to a fixed 380x460, so every upload has this size whatever the
		// source shape.
		return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
	}

	/**
	 * Uploads the file as a multipart request with no extra parameters and returns the response
	 * body as a string; a null file returns null and sets isCloudAlbum.
	 */
	private String photo(File file) throws SystemException {

		String str = null;
		if (null == file) {
			isCloudAlbum = true;
			return str;
		}
		HttpClient httpClient = new HttpClient();
		List<PostParameter> list = new ArrayList<PostParameter>();

		// Network or server failures come out as SystemException, which doInBackground catches and
		// turns into a null result.
		str = httpClient.multPartURL(
				"redwine",
				"http://label.vintage-search.example:18085/Common_Api/search",
				list.toArray(new PostParameter[list.size()]), file)
				.asJSONObject();

		return str;
	}

	/**
	 * Uploads the prepared photo in the background and, on the UI thread, unlocks the screen and
	 * routes to results or a no-match dialog.
	 */
	class LoadImageUpdateTask extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			String resultString = "";
			File pictureFile;
			try {
				// The file to upload comes from FileManager by name, while params[0], the UUID
				// copy, is only passed through for the result page or for deletion.
				pictureFile = FileManager.getPhotoFile("auto_photo.jpg");
				resultString = photo(pictureFile);
				List<String> list = new ArrayList<String>(2);
				// Result layout: index 0 is the local image path, index 1 is the server response;
				// onPostExecute reads them by these positions.
				list.add(params[0]);
				list.add(resultString);
				return list;
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			// A null list from a failed upload is treated the same as a null response.
			String res = result == null ? null : result.get(1);
			isImageLoding = false;
			// Restarts the preview and removes the overlay for every outcome, so the screen is
			// ready for the next photo even after an error.
			cameraManager.stopPreview();
			cameraManager.startPreview();
			llPreview.setVisibility(View.INVISIBLE);
			LogUtil.e("filesize", FileSizeUtil.getAutoFileOrFilesSize("/sdcard/auto_photo.jpg"));
			if (null != res) {
				res = res.trim();
				// The response is matched by text content: the no-match phrase deletes the saved
				// UUID image and offers text search, and the success phrase opens the result list.
				if (res.contains("无匹配结果")) {
					String localPictureFilePath = result.get(0);
					File file = new File(localPictureFilePath);
					// Deletes the local copy only when it exists as a regular file, since it would
					// never be shown on a result page.
					if (file.isFile() && file.exists()) {
						file.delete();
					}
					// The text-search button opens the same URL as btnSearch; the retake button
					// does nothing beyond closing the dialog, since the preview is already
					// running.
					new AlertDialog(DiscernHomeActivity.this)
							.builder()
							.setMsg("未匹配到结果")
							.setNegativeButton("文字搜索",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString(
													"url",
													"http://m.vintage-search.example/recos/wine?code="
															+ DeviceManager
																	.getIMEI(DiscernHomeActivity.this)
															+ "&aescode="
															+ WineAesUtil.encrypt(DeviceManager
															.getIMEI(DiscernHomeActivity.this) )
															+ "&isNewApp=1");
											gotoActivity(WebSearchActivity.class,
													bundle);
										}
									})
							.setPositiveButton("重新拍照",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									}).show();
				} else if (res.contains("搜索成功")) {
					// Passes the raw response and the local image path to ResultListActivity, then
					// sets hasResult so a repeated callback cannot open the page again.
					if (!hasResult) {
						String localPictureFilePath = result.get(0);
						Intent intent = new Intent(DiscernHomeActivity.this,
								com.example.compass.activity.discern.ResultListActivity.class);
						intent.putExtra("res", res);
						intent.putExtra("localPictureFilePath",
								localPictureFilePath);
						startActivity(intent);
						hasResult = true;
					}
				}
			} else if (isCloudAlbum) {
				// Clears the flag after dropping one null result, so later failures show the
				// network error toast again.
				isCloudAlbum = false;
			} else {
				dataManager.showToast(R.string.network_error);
			}
		}
	}

	/**
	 * Opens the camera on the holder and starts preview; an already open camera is left alone, so
	 * repeated calls from onResume, surfaceCreated and onActivityResult are harmless.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returns early when this CameraManager already holds the camera, so the device is not
		// opened twice.
		if (cameraManager.isOpen()) {
			return;
		}
		// isCloseDriver is cleared only after openDriver succeeds, so a failed open still counts
		// as closed.
		try {
			cameraManager.openDriver(surfaceHolder);
			isCloseDriver = false;
			cameraManager.startPreview();
		} catch (IOException ioe) {
			dataManager.showToast("亲，无法获取摄像头数据，请检查是否已经打开摄像头权限。");
		} catch (RuntimeException e) {
			new AlertDialog(this)
					.builder()
					.setMsg("亲，无法获取摄像头数据，请检查是否已经打开摄像头权限。")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cameraManager.closeDriver();
			isCloseDriver = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * No cleanup is done here: the camera is released in onPause or in the back and exit paths.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
