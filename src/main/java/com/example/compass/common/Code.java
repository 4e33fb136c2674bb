/*
 * Singleton that renders the current code text into a 120 by 44 bitmap: one coloured character per
 * slot on a light grey background, followed by four random noise lines. setCode must be called
 * before createBitmap to draw anything but noise.
 */
package com.example.compass.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：把服务器给的验证码文字画成图片
 */
public class Code {

	private static final int WIDTH = 120;
	private static final int HEIGHT = 44;
	private static final int FONT_SIZE = 28;
	private static final int LINE_COUNT = 4;

	private static Code instance;
	private String code = "";

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public void setCode(String code) {
		// A null code is stored as empty, so createBitmap then draws only the background and the
		// lines.
		this.code = code == null ? "" : code;
	}

	public Bitmap createBitmap() {
		// 干扰随机数由验证码决定，同一验证码画出同一张图
		Random random = new Random(code.hashCode());
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// Splits the width into length + 1 slots. A 4-character code gives 120 / 5 = 24, so the
		// characters start at x = 12, 36, 60 and 84, plus up to 5 px of jitter.
		int step = WIDTH / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			// Text channels stay below 120 so the characters are dark against the grey background,
			// while noise lines may reach 200.
			paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// The baseline is HEIGHT - 10 = 34 minus up to 5, so it falls between 29 and 34.
			canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2 + random.nextInt(6),
					HEIGHT - 10 - random.nextInt(6), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}
}
