/*
 * Runs a Looper on its own thread and creates a DecodeHandler there, so decode messages are
 * handled off the main thread. The latch makes getHandler block until run has created that
 * handler.
 */
package com.example.compass.activity.decode;

import android.os.Handler;
import android.os.Looper;

import com.example.compass.activity.camera.CameraManager;
import com.example.compass.activity.discern.DiscernAutoActivity;
import com.google.zxing.DecodeHintType;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：自己的Looper上运行DecodeHandler，处理预览帧
 */
final class DecodeThread extends Thread {

	private final DiscernAutoActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private final CameraManager cameraManager;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(DiscernAutoActivity activity, Map<DecodeHintType, Object> hints,
			CameraManager cameraManager) {
		this.activity = activity;
		this.hints = hints;
		this.cameraManager = cameraManager;
	}

	Handler getHandler() {
		try {
			// Blocks the caller until run counts down; if the wait is interrupted, the interrupt
			// flag is restored and the returned handler may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare so the handler binds to this thread's looper, not the
		// caller's.
		handler = new DecodeHandler(activity, hints, cameraManager);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
