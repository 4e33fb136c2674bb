package com.mitenia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitenia.xnbase.GetFlashServers;

/**
 * SDK 计时器：累计运行时间（xtimer，毫秒，sid 超过一天重新生成），获取服务器列表失败时定时重试
 */
public class NtalkerTimer {
	private static final long TICK = 5000;
	private static NtalkerTimer timer;
	// 聊天窗口已关闭
	public boolean chatTimer = false;
	// 获取服务器列表失败，需要重试
	public boolean getflashseverTimer = false;
	public boolean istimer = false;
	public long xtimer = 0;
	private Handler handler;
	private Runnable tick;

	public static NtalkerTimer getInstance() {
		if (timer == null) {
			timer = new NtalkerTimer();
		}
		return timer;
	}

	public void StartTimer(Context context) {
		final Context appContext = context.getApplicationContext();
		stopTimer();
		istimer = true;
		handler = new Handler(Looper.getMainLooper());
		tick = new Runnable() {
			@Override
			public void run() {
				xtimer += TICK;
				if (getflashseverTimer && !chatTimer) {
					GetFlashServers.getInstance().retryGetserver(appContext);
					if (getflashseverTimer) {
						GetFlashServers.getInstance().getServers(appContext);
					}
				}
				if (istimer) {
					handler.postDelayed(this, TICK);
				}
			}
		};
		handler.postDelayed(tick, TICK);
	}

	// 新会话开始，没有待重试的请求
	public void intiTimer() {
		chatTimer = false;
		getflashseverTimer = false;
	}

	// 聊天窗口关闭，不再重试
	public void stopChatTimer() {
		getflashseverTimer = false;
	}

	public void stopTimer() {
		istimer = false;
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
	}
}
