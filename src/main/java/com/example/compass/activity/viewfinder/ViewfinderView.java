/*
 * Custom view drawn over the camera preview. Each onDraw reads the preview size saved by
 * CameraManager, computes a full-width frame centred vertically, masks the areas around it, and
 * draws the outline plus a scan line that moves 8 pixels per draw. It then schedules a redraw of
 * the frame area after 50 ms. Nothing is drawn until setCameraManager has been called, the view
 * has a width and preX has been saved.
 */
package com.example.compass.activity.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.compass.activity.camera.CameraManager;
import com.example.compass.common.DataManager;
import com.velvilia.redwine.R;

/**
 * 取景框：预览画面上自动识别所上传的那块区域，框外半透明遮罩，框内一条来回移动的扫描线
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 50L;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;
	private int scanLine;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DataManager dataManager = DataManager.getInstance(getContext());
		String previewWidth = dataManager.readTempData("preX");
		// readTempData returns an empty string until openDriver has stored the preview size, which
		// is why the length check guards the parse below.
		if (cameraManager == null || getWidth() == 0 || previewWidth.length() == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 识别框：上传的是横向预览帧（preX × preY）中部取满帧高、宽高比380:460的一块，
		// 转90度后在竖屏上占满宽度，高为这块的宽在帧宽中所占的比例
		int frameHeight = Math.round(height * Integer.parseInt(dataManager.readTempData("preY")) * 380f / 460
				/ Integer.parseInt(previewWidth));
		int left = 0;
		int top = (height - frameHeight) / 2;
		int right = width;
		int bottom = top + frameHeight;

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, top, paint);
		// With left at 0 and right at the full width, the two side mask rectangles have zero
		// width.
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		// Wraps back to the top once it reaches frameHeight: with 743 the line moves 8, 16, … 736
		// and then 744 % 743 = 1.
		scanLine = (scanLine + 8) % frameHeight;
		canvas.drawRect(left, top + scanLine, right, top + scanLine + 3, paint);
		// Switched back to FILL afterwards because the same Paint fills the mask on the next draw.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Paint.Style.FILL);

		// Schedules the next animation step for the frame rectangle after ANIMATION_DELAY
		// milliseconds.
		postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
