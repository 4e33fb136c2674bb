package com.mitenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.activity.ShowCameraActivity;
import com.mitenia.activity.ShowPhotoActivity;
import com.mitenia.activity.ValuationActivity;
import com.mitenia.xnlibrary.R;

/**
 * “+”面板：图片（相册）、拍照、评价
 */
public class MessagePlusAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	// 1：相机已打开，防止重复打开
	public static int nflag = 0;
	// 1：本次聊天已评价
	public static int valuations = 0;
	private static final int[] ITEMS = { R.string.xn_plus_album, R.string.xn_plus_camera, R.string.xn_plus_valuation };
	private final Context context;

	public MessagePlusAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = convertView != null ? (TextView) convertView : new TextView(context);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 24, 0, 24);
		item.setText(ITEMS[position]);
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			context.startActivity(new Intent(context, ShowPhotoActivity.class));
		} else if (position == 1) {
			if (nflag == 0) {
				nflag = 1;
				context.startActivity(new Intent(context, ShowCameraActivity.class));
			}
		} else if (valuations == 0) {
			context.startActivity(new Intent(context, ValuationActivity.class));
		} else {
			Toast.makeText(context, R.string.xn_toast_valuated, Toast.LENGTH_SHORT).show();
		}
	}
}
