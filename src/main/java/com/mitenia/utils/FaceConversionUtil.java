package com.mitenia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情表：assets/xn_face.txt 每行 "[表情文字],图片名"；把消息里的表情文字换成图片
 */
public class FaceConversionUtil {
	private static FaceConversionUtil util;
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private final Map<String, Integer> faces = new LinkedHashMap<String, Integer>();

	public static FaceConversionUtil getInstance() {
		if (util == null) {
			util = new FaceConversionUtil();
		}
		return util;
	}

	public synchronized void getFileText(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("xn_face.txt"), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] face = line.trim().split(",");
				int id = face.length < 2 ? 0 : context.getResources().getIdentifier(face[1], "drawable", context.getPackageName());
				if (id != 0) {
					faces.put(face[0], id);
				}
			}
			reader.close();
		} catch (Exception e) {
			XNLog.i("face", e.toString());
		}
	}

	// 表情文字，按表中顺序
	public synchronized List<String> getFaces() {
		return new ArrayList<String>(faces.keySet());
	}

	public synchronized int getFaceRes(String face) {
		Integer id = faces.get(face);
		return id == null ? 0 : id;
	}

	public synchronized SpannableString getExpressionString(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = FACE.matcher(text);
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			Integer id = faces.get(matcher.group());
			if (id != null) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
