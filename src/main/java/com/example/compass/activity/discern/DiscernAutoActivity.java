/*
 * Runs a live camera preview for barcode scanning with ZXing, with a torch toggle and buttons that
 * close the screen with RESULT_OK. The camera is tied to each visit: onResume builds a fresh
 * CameraManager and either opens it at once, when the surface survived a pause, or waits for
 * surfaceCreated, while onPause closes it and drops the decode handler. initCamera opens the
 * driver and creates a DiscernAutoActivityHandler that is given this activity and the camera
 * manager. decodeOrStoreSavedBitmap holds a result until a handler exists and then posts it to
 * that handler as a decode_succeeded message.
 */
package com.example.compass.activity.discern;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.activity.camera.CameraManager;
import com.example.compass.activity.decode.DiscernAutoActivityHandler;
import com.example.compass.activity.viewfinder.ViewfinderView;
import com.example.compass.common.DataManager;
import com.example.compass.utils.LogUtil;
import com.example.compass.utils.ViewHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.velvilia.redwine.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class DiscernAutoActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener {
	private String TAG = "DiscernAutoActivity";
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
	 * camera can be opened immediately.
	 */
	private boolean hasSurface;
	private String characterSet;
	/**
	 * A result waiting for a handler; it is emptied every time decodeOrStoreSavedBitmap runs while
	 * a handler exists.
	 */
	private Result savedResultToShow;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private DiscernAutoActivityHandler handler;
	private CameraManager cameraManager;
	private SurfaceView surfaceView; // SurfaceView for camera
	private SurfaceHolder surfaceHolder;  //SurfaceHolder for camera
	private Button btnLight;
	private ViewfinderView viewfinderView; // 配合SurfaceView使用, 扫描动画
	/**
	 * Tracks the torch state that the light button toggles, and the button image follows it.
	 */
	private boolean isFlashlightOpen;  //flash is open or not
	private Button btnBack;
	private Button btnTakePhoto;
	private Button btnPicture;
	private FrameLayout flContent;
	private LinearLayout llInit;
	private LinearLayout llPreview;
	private ImageView ivResult;
	private DataManager dataManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_discern_auto);

		LogUtil.e("Product Model: ", Build.MODEL+"");

		hasSurface = false;
		initializeView();
	}

	@Override
	protected void initializeView() {
		dataManager=DataManager.getInstance(this);
		ivResult = (ImageView) findViewById(R.id.ivResult);
		flContent = (FrameLayout) findViewById(R.id.flContent);
		llInit = (LinearLayout) findViewById(R.id.llInit);
		btnLight = ViewHolder.init(this, R.id.btnLight);
		btnBack = ViewHolder.init(this, R.id.btnBack);
		btnTakePhoto = ViewHolder.init(this, R.id.btnTakePhoto);
		btnPicture = ViewHolder.init(this, R.id.btnPicture);
		llPreview = ViewHolder.init(this, R.id.llPreview);
		
		btnLight.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnPicture.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new CameraManager on each resume pairs with closeDriver in onPause, so the camera is
		// released whenever this screen leaves the foreground.
		cameraManager = new CameraManager(getApplication(),this);

		surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		surfaceView.setKeepScreenOn(true);
		surfaceHolder = surfaceView.getHolder();
		
		dataManager.saveBooleanTempData("mode_take_photo", false);
		llInit.setVisibility(View.VISIBLE);
		viewfinderView = (ViewfinderView) ViewHolder.init(this,R.id.viewfinder_view);
		viewfinderView.setVisibility(View.VISIBLE);
		viewfinderView.setCameraManager(cameraManager);
		btnLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_btn_light_normal));
		
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// 重置callback, 等待surfaceCreated()来初始化camera
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}

		// This class never gives these decode settings or decodeHints any value other than null,
		// so the handler receives null formats, hints and character set.
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraManager.closeDriver();
		// 解码线程随相机结束，回来时用新的相机重新建Handler
		handler = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// A size change means the preview surface is ready, so the llInit overlay that onResume
		// shows is hidden.
		llInit.setVisibility(View.GONE);
		LogUtil.e("surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback and waits for a new surface instead
		// of opening the camera on one that is gone.
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			back();
			break;
		case R.id.btnTakePhoto:
			// The take-photo button closes the screen the same way as the back button.
			back();
			break;
		case R.id.btnLight:
			// Each tap flips the torch and swaps the button image to match.
			if(isFlashlightOpen){
				cameraManager.setTorch(false);
				isFlashlightOpen = false;
				btnLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_btn_light_normal));
			}else{
				cameraManager.setTorch(true);
				isFlashlightOpen = true;
				btnLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_btn_light_pressed));
			}
			break;
		default:
			break;
		}
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public DiscernAutoActivityHandler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// The check sits outside the try below, so a null holder throws to the caller instead of
		// ending in the toast.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		
		if (cameraManager.isOpen()) {
			// Camera already open, do not open it a second time
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				// A handler that still exists is reused; onPause nulls it, so the first open after
				// each resume builds a new one.
				handler = new DiscernAutoActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}
			// Posts any result held in savedResultToShow now that a handler exists; with nothing
			// held, it only clears the field.
			decodeOrStoreSavedBitmap(null, null);
		} catch (IOException ioe) {
			dataManager.showToast("亲，无法获取摄像头数据，请检查是否已经打开摄像头权限。");
		} catch (RuntimeException e) {
			dataManager.showToast("亲，无法获取摄像头数据，请检查是否已经打开摄像头权限。");
		}
	}
	
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
		// Without a handler, the given result, even a null one, replaces what was held. With a
		// handler, a non-null result replaces the held one, the held result is sent as
		// decode_succeeded, and the field is emptied.
		if (handler == null) {
			savedResultToShow = result;
		} else {
			if (result != null) {
				savedResultToShow = result;
			}
			if (savedResultToShow != null) {
				Message message = Message.obtain(handler,
						R.id.decode_succeeded, savedResultToShow);
				handler.sendMessage(message);
			}
			savedResultToShow = null;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before super finishes the activity; the camera is closed here and again
		// by onPause.
		setResult(RESULT_OK);
		super.onBackPressed();
		cameraManager.closeDriver();
	}
	
	/**
	 * Same exit as the back key: set RESULT_OK, finish, and release the camera, which onPause
	 * closes again.
	 */
	public void back(){
		setResult(RESULT_OK);
		finish();
		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
