package com.mitenia.menu;

/**
 * 轨迹回调：轨迹发送成功后回调应用（Ntalker.ydIntent 在回调中打开应用选定的页面）
 */
public class YDIntent {
	private static YDIntent ydIntent;
	private YidaoCallBack callBack;

	public interface YidaoCallBack {
		void succeedCallBack(Object object);
	}

	public static YDIntent getInstance() {
		if (ydIntent == null) {
			ydIntent = new YDIntent();
		}
		return ydIntent;
	}

	public void setYidaoCallBack(YidaoCallBack callBack) {
		this.callBack = callBack;
	}

	// object：轨迹服务器的应答
	void succeed(Object object) {
		if (callBack != null) {
			callBack.succeedCallBack(object);
		}
	}
}
