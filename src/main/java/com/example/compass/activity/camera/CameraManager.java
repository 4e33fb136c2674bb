/*
 * Wraps the legacy android.hardware.Camera for a loop that captures one frame at a time.
 * openDriver opens the camera, attaches the preview to a SurfaceHolder and saves the preview size.
 * startPreview must run before requestPreviewFrame does anything. Each requestPreviewFrame
 * installs a one-shot callback that posts the next frame's bytes to the given handler, so the
 * caller must ask again for every frame. closeDriver releases the camera and sends quit to the
 * last frame handler; every public method is synchronized on the instance.
 */
package com.example.compass.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.example.compass.common.DataManager;
import com.velvilia.redwine.R;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机，预览显示在SurfaceHolder上，闪光灯，
 * 自动识别时每次取一帧预览图交给解码线程
 */
public final class CameraManager {

	private final Activity activity;
	public Camera camera;
	/**
	 * Records whether startPreview has run, so repeated start and stop calls do nothing and frame
	 * requests are ignored while the preview is stopped.
	 */
	private boolean previewing;

	// 接收预览帧的Handler（解码线程）和消息
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Reads the field once so the null check and the send use the same value.
			Handler handler = previewHandler;
			if (handler != null) {
				// The message's obj is the raw preview byte array.
				handler.obtainMessage(previewMessage, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context, Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开相机，预览显示在holder上；预览尺寸存为临时数据preX/preY
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An already-open camera is reused; only the display and parameters are applied again.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
		// This rotates only the on-screen preview for portrait; the bytes delivered to the preview
		// callback stay in the sensor's orientation.
		camera.setDisplayOrientation(90);
		// 照片同预览一样竖直（拍照的压缩上传不再旋转）
		Camera.Parameters parameters = camera.getParameters();
		parameters.setRotation(90);
		camera.setParameters(parameters);
		Camera.Size size = parameters.getPreviewSize();
		DataManager dataManager = DataManager.getInstance(activity);
		// ViewfinderView reads preX and preY to size its frame, and it draws nothing until they
		// exist.
		dataManager.saveTempData("preX", String.valueOf(size.width));
		dataManager.saveTempData("preY", String.valueOf(size.height));
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 关闭相机；接收预览帧的解码线程随之结束
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			// Clears any pending one-shot callback before release so no frame is delivered for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.release();
			camera = null;
			previewing = false;
		}
		if (previewHandler != null) {
			// Only a handler that has received a frame request gets quit; the reference is then
			// dropped, so no frame is posted until the next request.
			previewHandler.obtainMessage(R.id.quit).sendToTarget();
			previewHandler = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 打开/关闭闪光灯
	 */
	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	/**
	 * 取下一帧预览图，以消息message（obj为NV21数据）发给handler
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		// Requests made while closed or not previewing are dropped silently, which leaves the
		// caller's frame loop stopped.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
