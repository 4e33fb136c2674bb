package com.example.compass.activity.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.compass.activity.camera.CameraManager;
import com.velvilia.redwine.R;

/**
 * 取景框：预览画面上居中的识别框，框外半透明遮罩，框内一条来回移动的扫描线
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
		if (cameraManager == null || getWidth() == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 识别框：宽为视图的3/4，宽高比同上传图片380:460
		int frameWidth = width * 3 / 4;
		int frameHeight = frameWidth * 460 / 380;
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		int right = left + frameWidth;
		int bottom = top + frameHeight;

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		scanLine = (scanLine + 8) % frameHeight;
		canvas.drawRect(left, top + scanLine, right, top + scanLine + 3, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Paint.Style.FILL);

		postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
