package com.mitenia.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音：麦克风录制 AMR 到 /Ntalker/recordaudio/ 下
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		path = sanitizePath(name);
	}

	// 文件名转为完整路径
	public String sanitizePath(String name) {
		if (!name.startsWith("/")) {
			name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker/recordaudio/" + name;
		}
		if (!name.contains(".")) {
			name += ".amr";
		}
		return name;
	}

	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("no storage: " + dir);
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
