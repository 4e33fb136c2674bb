/*
 * Main-thread handler that drives automatic recognition. The constructor builds decode hints,
 * starts DecodeThread, starts the camera preview and requests the first frame for the decode
 * thread's handler with R.id.start_scan. Each decode_failed message requests the next frame; every
 * other message is ignored.
 */
package com.example.compass.activity.decode;

import android.os.Handler;
import android.os.Message;

import com.example.compass.activity.camera.CameraManager;
import com.example.compass.activity.discern.DiscernAutoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.velvilia.redwine.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * 自动识别的主线程Handler：启动解码线程和预览，每上传一帧后再取下一帧
 */
public final class DiscernAutoActivityHandler extends Handler {

	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;

	public DiscernAutoActivityHandler(DiscernAutoActivity activity,
			Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet,
			CameraManager cameraManager) {
		// baseHints are copied first, so the explicit formats and character set replace any
		// entries with the same keys.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(activity, hints, cameraManager);
		decodeThread.start();
		this.cameraManager = cameraManager;
		// The preview must be running before requestFrame, because requestPreviewFrame ignores
		// calls while not previewing.
		cameraManager.startPreview();
		requestFrame();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_failed) {
			// 本帧已交上传，取下一帧
			requestFrame();
		}
	}

	private void requestFrame() {
		// getHandler blocks until the decode thread has created its handler.
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.start_scan);
	}
}
