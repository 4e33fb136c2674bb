/*
 * Feeds a list of search suggestions, recycling row views through the usual convertView and Holder
 * pattern. Each row shows either the English or the other highlighted name from its bean, parsed
 * as HTML so that highlight markup in the text is rendered rather than shown as tags.
 */
package com.example.compass.activity.discern.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.compass.bean.WineTipBean;
import com.velvilia.redwine.R;

import java.util.List;

/**
 * 功能描述: 搜索提示适配器类 <br/>
 */
public class WineTipAdapter extends BaseAdapter {
	protected static final String TAG = "WineTipAdapter";

	private List<WineTipBean> lists;

	private Context mContext;// 上下文

	public WineTipAdapter(Context context, List<WineTipBean> lists) {
		super();
		this.mContext = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing; getItem and getView still assume a
		// non-null list.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WineTipBean wineTipBean = lists.get(position);
		Holder holder;
		// A row is inflated only when no recycled view is offered; otherwise its Holder is reused,
		// and the text is always reset below so stale content is overwritten.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_shop_searchtiplist_item, null);
			holder = new Holder();
			holder.tv_wineName = (TextView) convertView.findViewById(R.id.tv_wineName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bean's flag picks which highlighted name is shown.
		if(wineTipBean.isShowNameEn()){
			holder.tv_wineName.setText(Html.fromHtml(wineTipBean.getHighlighterNameEn()));	
		}else{
				holder.tv_wineName.setText(Html.fromHtml(wineTipBean.getHighlighterName()));
		}
		return convertView;
	}

	class Holder {
		TextView tv_wineName;
	}

}
