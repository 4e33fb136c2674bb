/*
 * Recognition result page built on WebSearchActivity's flow. It replaces the title, shows the wine
 * action bar and reads the extras before the parent loads the page. The wine name is the title of
 * the first object in the jsonResult array. The retake button and the history insert both depend
 * on isTakePicture. Sharing uses the WeChat API created in onCreate, and retaking simply finishes
 * this page.
 */
package com.example.compass.activity.discern;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvilia.redwine.R;

/**
 * 识别结果页：加载酒款页面(url)，微信分享(shareUrl)，新识别的结果可重新拍照(isTakePicture)，
 * 并记入拍照记录（wineworld.db的SearchWineHistory表，WineSearchHistoryListActivity读取）
 */
public class WebWineActivity extends WebSearchActivity {

	private IWXAPI iwxapi;
	private String shareUrl;
	private String wineTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate already runs the overridden navigation, view and data steps, so
		// iwxapi is created after them; it is first used on a share click.
		super.onCreate(savedInstanceState);
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText(R.string.discern_result);
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		findViewById(R.id.llWineBar).setVisibility(View.VISIBLE);
		findViewById(R.id.tvShare).setOnClickListener(this);
		findViewById(R.id.tvTakePicture).setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this page must be started
		// with a bundle holding shareUrl, jsonResult and isTakePicture.
		shareUrl = extras.getString("shareUrl");
		String jsonResult = extras.getString("jsonResult");
		// 酒名：识别结果第一款酒的title
		wineTitle = JSONArray.parseArray(jsonResult).getJSONObject(0).getString("title");
		// getBoolean defaults to false when the key is absent, so a history row is written only
		// when the caller sets it to true.
		boolean isTakePicture = extras.getBoolean("isTakePicture");
		findViewById(R.id.tvTakePicture).setVisibility(isTakePicture ? View.VISIBLE : View.GONE);
		// 新的识别结果记入拍照记录（从记录打开的不再记）
		if (isTakePicture) {
			SQLiteDatabase db = openOrCreateDatabase("wineworld.db", Context.MODE_PRIVATE, null);
			// Creates the table on first use; its columns match WineSearchHistoryBean's fields.
			db.execSQL("create table if not exists SearchWineHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, localPictureFilePath VARCHAR, wineTitle VARCHAR, jsonResult TEXT)");
			ContentValues values = new ContentValues();
			values.put("localPictureFilePath", extras.getString("localPictureFilePath"));
			values.put("wineTitle", wineTitle);
			values.put("jsonResult", jsonResult);
			db.insert("SearchWineHistory", null, values);
			db.close();
		}
		// The parent loads the url extra last, after any history row has been written.
		super.initializeData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新拍照：回到拍照页
		case R.id.tvTakePicture:
			finish();
			break;
		case R.id.tvShare:
			if (!iwxapi.isWXAppInstalled()) {
				Toast.makeText(this, "您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。",
						Toast.LENGTH_LONG).show();
				break;
			}
			// The negative button shares to the timeline (scene 1) and the positive button to a
			// friend chat (scene 0), matching DataManager.wechatShare's scene mapping.
			new AlertDialog(this).builder().setMsg(wineTitle)
					.setNegativeButton("分享到朋友圈", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share(1);
						}
					}).setPositiveButton("分享给好友", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share(0);
						}
					}).show();
			break;
		default:
			// Other ids, such as nav_left, fall through to the parent, which finishes the page.
			super.onClick(v);
		}
	}

	private void share(int scene) {
		// Uses the five-argument wechatShare, so the share carries no thumbnail.
		dataManager.wechatShare(scene, iwxapi, shareUrl, wineTitle, getString(R.string.discern_share_content));
	}
}
