package com.mitenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.xnlibrary.R;

/**
 * 下拉刷新的消息列表：列表在顶部时下拉超过 60dp 松开，回调 onRefresh 加载更早的消息
 */
public class XNListView extends ListView {
	private final TextView header;
	private OnRefreshListener refreshListener;
	private float startY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public XNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.xn_listview_pull);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && ev.getY() - startY > 60 * getResources().getDisplayMetrics().density && refreshListener != null) {
				header.setText(R.string.xn_listview_loading);
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		header.setText(R.string.xn_listview_pull);
	}
}
