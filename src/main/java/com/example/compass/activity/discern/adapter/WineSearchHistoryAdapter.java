/*
 * Backs a list of saved searches, where each row shows a picture decoded from a local file, a
 * title, and an optional check box. Row views are never recycled: viewList keeps exactly one view
 * per position, so each row's check state stays with that row. Whenever any box changes, the
 * shared listener counts the checked boxes in viewList. It then tells the hosting activity whether
 * to tick the select-all control and whether to show the delete button. setList empties viewList,
 * so every row is inflated again on the next layout pass.
 */
package com.example.compass.activity.discern.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.compass.activity.discern.WineSearchHistoryListActivity;
import com.example.compass.bean.WineSearchHistoryBean;
import com.velvilia.redwine.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 搜索历史列表适配器类 <br/>
 */
public class WineSearchHistoryAdapter extends BaseAdapter {
	protected static final String TAG = "WineSearchHistoryAdapter";
	private List<WineSearchHistoryBean> lists;
	private boolean isCheckBox;
	/**
	 * The concrete activity type is needed because the check listener calls its select-all and
	 * delete-button setters.
	 */
	private WineSearchHistoryListActivity mContext;// 上下文

	// 每个CheckBox的元素都是一个View
	private List<View> viewList = new ArrayList<View>();

	public WineSearchHistoryAdapter(WineSearchHistoryListActivity context,
			List<WineSearchHistoryBean> lists, boolean isCheckBox) {
		super();
		this.mContext = context;
		this.lists = lists;
		this.isCheckBox = isCheckBox;
	}

	/**
	 * Clearing viewList here matters because those views still show the old list's titles and
	 * check states, and getView would hand them back for the new positions.
	 */
	public void setList(List<WineSearchHistoryBean> lists) {
		if (viewList != null) {
			viewList.clear();
		}
		this.lists = lists;
	}

	public List<View> getItemViewList() {
		return viewList;
	}

	/**
	 * Only stores the flag; rows pick up the new visibility the next time getView runs for them.
	 */
	public void setCheckBox(boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}

	@Override
	public int getCount() {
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

		WineSearchHistoryBean wineSearchHistoryBean = lists.get(position);

		Holder holder;
		// 每一项一直用自己的View（不复用别项的View），选中状态随项保留，viewList与列表项一一对应
		if (position >= viewList.size()) {
			convertView = View.inflate(mContext, R.layout.activity_winesearch_historylist_item, null);
			holder = new Holder();
			holder.iv_localPicture = (ImageView) convertView.findViewById(R.id.iv_localPicture);
			holder.tv_wineTitle = (TextView) convertView.findViewById(R.id.tv_wineTitle);
			holder.cb_checkbox = (CheckBox) convertView
					.findViewById(R.id.rb_checkbox);
			// One listener instance is shared by all rows; it does not need the position because
			// it recounts every kept box.
			holder.cb_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
			convertView.setTag(holder);
			// 将一个Item添加进list
			viewList.add(convertView);
		} else {
			convertView = viewList.get(position);
			holder = (Holder) convertView.getTag();

		}

		// 判断是否要显示CheckBox
		if (isCheckBox == true) {
			holder.cb_checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.cb_checkbox.setVisibility(View.GONE);
		}

		//通过本地路径取得位图对象
		FileInputStream fis;
		// A missing file raises IOException and clears the picture. If the stream holds no
		// decodable image, decodeStream returns null, which also leaves the picture empty.
		try {
			fis = new FileInputStream(wineSearchHistoryBean.getLocalPictureFilePath());
			Bitmap bm  = BitmapFactory.decodeStream(fis); 
			holder.iv_localPicture.setImageBitmap(bm);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			holder.iv_localPicture.setImageBitmap(null);
		}  
		
		holder.tv_wineTitle.setText(wineSearchHistoryBean.getWineTitle());

		return convertView;
	}

	// 定义一个监听，用于监听CheckBox的状态
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			
			// 如果是选中状态，则要判断是否全部选中
			if (isChecked) {
				int checkedCount = 0;// 标注被选择的CheckBox的数量
				for (View temp : viewList) {
					CheckBox tempCheckBox = (CheckBox) temp
							.findViewById(R.id.rb_checkbox);
					if (tempCheckBox.isChecked()) {
						checkedCount++;
					}
				}

				// 判断是否全部选中，是则要将rb_checkAll选中
				if (checkedCount == viewList.size()) {
					mContext.setRb_CheckAll(isChecked);
				} else {
					mContext.setRb_CheckAll(false);
				}
				
				//显示删除按钮
				mContext.setTvDeleteHistoryBtnVisibility(View.VISIBLE);
			}
			// 如果是非选中状态，则要将rb_checkAll置为非选中状态
			else {
				
				// 标注被选择的CheckBox的数量
				int selectCheckbox = 0;
				for (View temp : viewList) {
					CheckBox tempCheckBox = (CheckBox) temp.findViewById(R.id.rb_checkbox);
					if (tempCheckBox.isChecked()) {
						selectCheckbox++;
					}
				}
				if(selectCheckbox > 0){
					mContext.setTvDeleteHistoryBtnVisibility(View.VISIBLE);
				}else{
					mContext.setTvDeleteHistoryBtnVisibility(View.GONE);
				}
				
				// Any unchecked box means not all rows are selected, so select-all is cleared
				// whatever the count.
				mContext.setRb_CheckAll(false);
			}
		}

	};

	class Holder {

		ImageView iv_localPicture;// 图片

		TextView tv_wineTitle;
		
		CheckBox cb_checkbox;
	}

}
