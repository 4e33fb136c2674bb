/*
 * Shows the wine search history kept in the SearchWineHistory table of the private wineworld.db
 * database as a list, in either a browse mode or an edit mode with checkboxes. getList reloads the
 * newest rows through getScrollData, hands them to the adapter and switches between the list and
 * the empty tip. In browse mode a tap parses the row's stored JSON result into WineBean items,
 * builds a query string from them and opens WebWineActivity. Edit mode removes the tap handler and
 * shows checkboxes and a select-all box. After confirmation, delete removes the checked rows and
 * their picture files, then returns to browse mode. Checked rows are found by pairing the
 * adapter's item views with wineSearchHistoryBeans by position, so both must keep the same order.
 */
package com.example.compass.activity.discern;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.BaseActivity;
import com.example.compass.activity.discern.adapter.WineSearchHistoryAdapter;
import com.example.compass.bean.WineBean;
import com.example.compass.bean.WineSearchHistoryBean;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.ViewHolder;
import com.example.compass.utils.WineAesUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.velvilia.redwine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WineSearchHistoryListActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView wineSearchHistoryList;
	private TextView noSearchHistoryTip;
	private TextView tvCancelHistoryBtn;
	private TextView tvEditHistoryBtn;
	private TextView tvDeleteHistoryBtn;
	private List<WineSearchHistoryBean> wineSearchHistoryBeans;
	private WineSearchHistoryAdapter wineSearchHistoryAdapter;
	private RelativeLayout editorLineLayout;
	private CheckBox rb_CheckAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winesearch_historylist);
		initializeNavigation();
		initializeView();
		getList(false);
	}

	/**
	 * Always rereads the database. The first call creates the adapter, and later calls reuse it
	 * with the new list and checkbox flag. On an empty result the list and both the edit and
	 * cancel buttons are hidden. Otherwise the edit button appears only while the cancel button is
	 * hidden, which means only outside edit mode.
	 */
	private void getList(boolean isCheckBox) {
		if (wineSearchHistoryAdapter == null) {
			// Loads only the 100 newest rows, so older history is never listed.
			wineSearchHistoryBeans = getScrollData(0, 100);
			wineSearchHistoryAdapter = new WineSearchHistoryAdapter(this,
					wineSearchHistoryBeans, isCheckBox);
		} else {
			wineSearchHistoryBeans = getScrollData(0, 100);
			wineSearchHistoryAdapter.setList(wineSearchHistoryBeans);
			wineSearchHistoryAdapter.setCheckBox(isCheckBox);

		}
		wineSearchHistoryList.setAdapter(wineSearchHistoryAdapter);
		if (wineSearchHistoryAdapter.getCount() == 0) {
			wineSearchHistoryList.setVisibility(View.GONE);
			noSearchHistoryTip.setVisibility(View.VISIBLE);
			tvCancelHistoryBtn.setVisibility(View.GONE);
			tvEditHistoryBtn.setVisibility(View.GONE);
		} else {
			wineSearchHistoryList.setVisibility(View.VISIBLE);
			noSearchHistoryTip.setVisibility(View.GONE);
			if (tvCancelHistoryBtn.getVisibility() == View.GONE) {
				tvEditHistoryBtn.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Creates the table if needed, so that on a first run the select finds an empty table instead
	 * of failing. Rows come newest first because of "order by id desc". The two arguments fill
	 * "limit offset,count": for example, (0, 100) returns at most the 100 highest ids. The cursor
	 * and database are opened and closed on each call.
	 */
	public List<WineSearchHistoryBean> getScrollData(int offset, int maxResult) {
		List<WineSearchHistoryBean> tempWineSearchHistoryBeans = new ArrayList<WineSearchHistoryBean>();
		SQLiteDatabase db = openOrCreateDatabase("wineworld.db",
				Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists "
				+ "SearchWineHistory"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "localPictureFilePath VARCHAR, "
				+ "wineTitle VARCHAR,"
				+ "jsonResult TEXT"
				+ ")");

		Cursor cursor = db
				.rawQuery(
						"select * from " + "SearchWineHistory"
								+ " order by id desc limit ?,?",
						new String[] { String.valueOf(offset),
								String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String localPictureFilePath = cursor.getString(cursor
					.getColumnIndex("localPictureFilePath"));
			String wineTitle = cursor.getString(cursor
					.getColumnIndex("wineTitle"));
			String jsonResult = cursor.getString(cursor
					.getColumnIndex("jsonResult"));
			WineSearchHistoryBean wineSearchHistoryBean = new WineSearchHistoryBean();
			wineSearchHistoryBean.setId(id);
			wineSearchHistoryBean
					.setLocalPictureFilePath(localPictureFilePath);
			wineSearchHistoryBean.setWineTitle(wineTitle);
			wineSearchHistoryBean.setJsonResult(jsonResult);
			tempWineSearchHistoryBeans.add(wineSearchHistoryBean);
		}
		cursor.close();
		db.close();
		return tempWineSearchHistoryBeans;
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		// Sets the fixed title text shown in the navigation bar.
		nav_title.setText("历史拍照记录");
		nav_left.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		wineSearchHistoryList = (ListView) ViewHolder.init(this,
				R.id.wineSearchHistoryList);
		noSearchHistoryTip = (TextView) ViewHolder.init(this,
				R.id.noHistoryTip);
		tvEditHistoryBtn = (TextView) ViewHolder.init(this,
				R.id.tvEditHistoryBtn);
		tvEditHistoryBtn.setOnClickListener(this);
		tvCancelHistoryBtn = (TextView) ViewHolder.init(this,
				R.id.tvCancelHistoryBtn);
		tvCancelHistoryBtn.setOnClickListener(this);
		tvDeleteHistoryBtn = (TextView) ViewHolder.init(this,
				R.id.tvDeleteHistoryBtn);
		tvDeleteHistoryBtn.setOnClickListener(this);
		editorLineLayout = (RelativeLayout) ViewHolder.init(this,
				R.id.editorLineLayout);
		rb_CheckAll = (CheckBox) ViewHolder.init(this, R.id.rb_CheckAll);
		// Checking select-all ticks every item view's checkbox and shows the delete button.
		// Unchecking clears them all and hides it. Only views in the adapter's getItemViewList are
		// touched.
		rb_CheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					for (View tempView : wineSearchHistoryAdapter
							.getItemViewList()) {
						CheckBox tempCheckBox = (CheckBox) tempView
								.findViewById(R.id.rb_checkbox);
						tempCheckBox.setChecked(isChecked);
					}
					tvDeleteHistoryBtn.setVisibility(View.VISIBLE);
				} else {
					for (View tempView : wineSearchHistoryAdapter
							.getItemViewList()) {
						CheckBox tempCheckBox = (CheckBox) tempView
								.findViewById(R.id.rb_checkbox);
						tempCheckBox.setChecked(false);
					}
					tvDeleteHistoryBtn.setVisibility(View.GONE);
				}

			}
		});
		wineSearchHistoryList.setOnItemClickListener(onItemClickListener);

	}

	@Override
	protected void initializeData() {

	}

	/**
	 * Setting this box to false runs the listener above, which also unchecks every item's
	 * checkbox. Setting it to true checks them all.
	 */
	public void setRb_CheckAll(boolean isChecked) {
		rb_CheckAll.setChecked(isChecked);
	}

	public void setTvDeleteHistoryBtnVisibility(int visibility) {
		tvDeleteHistoryBtn.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			finish();
			break;
		case R.id.tvEditHistoryBtn:
			// Tapping a row in edit mode must not open details, so the tap handler is removed. The
			// cancel button is shown before showCheckBox runs getList(true), which keeps the edit
			// button hidden.
			wineSearchHistoryList.setOnItemClickListener(null);
			tvCancelHistoryBtn.setVisibility(View.VISIBLE);
			// If select-all was checked, this change fires its listener, which clears every item
			// and hides the delete button.
			rb_CheckAll.setChecked(false);
			editorLineLayout.setVisibility(View.VISIBLE);
			tvEditHistoryBtn.setVisibility(View.GONE);
			showCheckBox();
			break;
		case R.id.tvCancelHistoryBtn:
			// Restores browse mode and reloads the list without checkboxes, which drops any
			// checked state.
			wineSearchHistoryList.setOnItemClickListener(onItemClickListener);
			tvCancelHistoryBtn.setVisibility(View.GONE);
			editorLineLayout.setVisibility(View.GONE);
			tvEditHistoryBtn.setVisibility(View.VISIBLE);
			getList(false);
			break;
		case R.id.tvDeleteHistoryBtn:
			showTips(this);
			break;
		}
	}

	private void showCheckBox() {
		getList(true);
	}

	private String type;
	/**
	 * Handles a tap on a row in browse mode.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the list last loaded by getList, which is also the list the
			// adapter shows.
			WineSearchHistoryBean wineSearchHistoryBean = wineSearchHistoryBeans
					.get(position);
			List<WineBean> list = JSONObject.parseArray(
					wineSearchHistoryBean.getJsonResult(), WineBean.class);
			StringBuilder ids_StringBuilder = new StringBuilder();
			StringBuilder types_StringBuilder = new StringBuilder();
			StringBuilder imgid_StringBuilder = new StringBuilder();

			for (int i = 0; i < list.size(); i++) {
				// An id is skipped if it is already one of the joined ids, so ids, image ids and
				// types stay in step, one entry each.
				if (("," + ids_StringBuilder).contains("," + list.get(i).getId() + ",") == false) {
					ids_StringBuilder.append(list.get(i).getId() + ",");
					imgid_StringBuilder.append(list.get(i).getImgid() + ",");
					if (list.get(i).getStatus().equals("1")) {
						types_StringBuilder.append("a,");
					} else {
						types_StringBuilder.append("b,");
					}
				}
			}

			// Removes the trailing comma. For example, ids 12 and 15 give "12,15," and then
			// "12,15". A status of "1" adds "a" to the types and any other status adds "b", so
			// statuses "1" and "0" give "a,b".
			String Ids = ids_StringBuilder.toString().substring(0,
					ids_StringBuilder.toString().length() - 1);
			String Types = types_StringBuilder.toString().substring(0,
					types_StringBuilder.toString().length() - 1);
			String ImgIds = imgid_StringBuilder.toString().substring(
					0,
					imgid_StringBuilder.toString().length()
							- 1);
			// The first parsed wine gives the Id and picname parameters, and its status sets the
			// type field to "a" or "b" in the same way as in the loop.
			WineBean wineBean = list.get(0);
			if (wineBean.getStatus().equals("1")) {
				type = "a";
			} else {
				type = "b";
			}
			Bundle bundle = new Bundle();
			// The code parameter is the value from DeviceManager.getIMEI, and aescode is that same
			// value passed through WineAesUtil.encrypt.
			bundle.putString("url", "http://m.cellar-guide.example/wine/Reco?Id="
					+ wineBean.getId() + "&Ids=" + Ids + "&Types=" + Types
					+ "&ImgIds=" + ImgIds + "&code="
					+ DeviceManager.getIMEI(WineSearchHistoryListActivity.this) + "&aescode="
					+ WineAesUtil.encrypt(DeviceManager.getIMEI(WineSearchHistoryListActivity.this))
					+ "&picname=" + wineBean.getImgid() + "&type=" + type
					+ "&requestFrom=android");

			// The share address carries the same query as the main address, but without the
			// aescode parameter.
			bundle.putString("shareUrl", "http://m.cellar-guide.example/wine/Reco?Id="
					+ wineBean.getId() + "&Ids=" + Ids + "&Types=" + Types
					+ "&ImgIds=" + ImgIds + "&code="
					+ DeviceManager.getIMEI(WineSearchHistoryListActivity.this) + "&picname="
					+ wineBean.getImgid() + "&type=" + type
					+ "&requestFrom=android");
			// false tells the target screen that the result comes from history, and it also gets
			// the saved picture path and JSON.
			bundle.putBoolean("isTakePicture", false);
			bundle.putString("localPictureFilePath",
					wineSearchHistoryBean.getLocalPictureFilePath());
			bundle.putString("jsonResult", wineSearchHistoryBean.getJsonResult());
			gotoActivity(WebWineActivity.class, bundle);

		}
	};

	/**
	 * Shows the confirmation dialog. Only its positive button changes data.
	 */
	private void showTips(final Activity activity) {
		AlertDialog alertDialog = new AlertDialog(activity).builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg("确认删除所选历史拍照记录？");
		alertDialog.setPositiveButton("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the ids of checked rows as a comma list. The counter pairs the n-th
				// item view with the n-th bean in wineSearchHistoryBeans.
				StringBuilder deleteIds_StringBuilder = new StringBuilder();
				int postion = 0;
				for (View view : wineSearchHistoryAdapter.getItemViewList()) {
					CheckBox tempCheckBox = (CheckBox) view
							.findViewById(R.id.rb_checkbox);
					if (tempCheckBox.isChecked() == true) {
						deleteIds_StringBuilder.append(String
								.valueOf((wineSearchHistoryBeans.get(postion))
										.getId()) + ",");
					}
					postion++;
				}
				String deleteIds = deleteIds_StringBuilder.toString()
						.substring(
								0,
								deleteIds_StringBuilder.toString().length() - 1);
				SQLiteDatabase db = activity.openOrCreateDatabase(
						"wineworld.db", Context.MODE_PRIVATE, null);
				// Reads the picture paths before the rows are deleted, because the paths are lost
				// once the rows are gone.
				Cursor cursor = db.rawQuery("select * from "
						+ "SearchWineHistory" + " where id in ("
						+ deleteIds + ") ", new String[] {});
				while (cursor.moveToNext()) {
					String localPictureFilePath = cursor.getString(cursor
							.getColumnIndex("localPictureFilePath"));
					File file = new File(localPictureFilePath);
					// Deletes only paths that point to an existing regular file. Other paths are
					// skipped.
					if (file.isFile() && file.exists()) {
						file.delete();
					}
				}
				cursor.close();
				// Removes the same ids that were just read, and the database is closed afterwards.
				db.execSQL("delete from " + "SearchWineHistory"
						+ " where id in (" + deleteIds + ") ",
						new String[] {});
				db.close();

				// Deleting also leaves edit mode: it hides the delete button and restores the same
				// buttons and item click listener as the cancel button does.
				tvCancelHistoryBtn.setVisibility(View.GONE);
				tvDeleteHistoryBtn.setVisibility(View.GONE);
				editorLineLayout.setVisibility(View.GONE);
				tvEditHistoryBtn.setVisibility(View.VISIBLE);
				getList(false);
				wineSearchHistoryList.setOnItemClickListener(onItemClickListener);
				
			}
		});
		// The cancel button's handler takes no action of its own.
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the activity at once, just like the navigation back button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
