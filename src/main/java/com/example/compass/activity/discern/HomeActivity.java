/*
 * Main menu screen whose four entries open the shop, a web page about wine, the scanning screen
 * and a WeChat share dialog. On creation it turns on push messages, checks for app updates,
 * registers with WeChat and starts the Ntalker SDK; the IWXAPI instance kept here is reused later
 * for sharing. The back key does not just close the screen: it asks for confirmation and then ends
 * the whole process.
 */
package com.example.compass.activity.discern;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.utils.WineAesUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.velvilia.redwine.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.mitenia.menu.Ntalker;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView	tvBuy;
	private TextView	tvSearch;
	private TextView	tvShare;
	private TextView	tvWine;
	private IWXAPI iwxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status and navigation bars need KitKat (API 19) or later, so older versions
		// keep the default bars.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		// On Wi-Fi a silent update runs before the normal check; on other networks the Wi-Fi-only
		// limit is lifted first so the check still runs.
		if (NetUtil.isWifi(context)) {
			UmengUpdateAgent.silentUpdate(this);
			UmengUpdateAgent.update(this);
		}else {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
		setContentView(R.layout.activity_home);
		//注册微信
		iwxapi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The same app id goes to createWXAPI and registerApp; the instance serves
		// isWXAppInstalled and the share calls below.
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		initializeView();
		//初始化小能客服SDK
		Ntalker.getInstance().initSDK(activity,"YOUR_NTALKER_SITE_ID","YOUR_NTALKER_SDK_KEY");
		
	}

	
	@Override
	protected void initializeView() {
		tvBuy = ViewHolder.init(this, R.id.tvBuy);
		tvBuy.setOnClickListener(this);
		tvWine = ViewHolder.init(this, R.id.tvWine);
		tvWine.setOnClickListener(this);
		tvSearch = ViewHolder.init(this, R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		tvShare = ViewHolder.init(this, R.id.tvShare);
		tvShare.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.tvBuy:
			// The shop and wine entries need the network, so without it they show a toast and stay
			// here; the search entry below skips this check.
			if(!NetUtil.isNetworkAvailable(this)){
				dataManager.showToast("亲，没有网络，请检查网络");
			}else{
				MobclickAgent.onEvent(this, "ClickBuyWineEvent");
				bundle=new Bundle();
				gotoActivity(ShopMainActivity.class,bundle);
			}
			break;
		case R.id.tvWine:
			if(!NetUtil.isNetworkAvailable(activity)){
				dataManager.showToast("亲，没有网络，请检查网络");
			}else{
				MobclickAgent.onEvent(this, "ClickLearnWineEvent");
				bundle=new Bundle();
				// The page URL carries the value from DeviceManager.getIMEI twice, once plain as
				// code and once through WineAesUtil.encrypt as aescode, along with
				// requestFrom=android.
				bundle.putString("url", "http://appweb.shop.example"+"?isNewApp=1"+"&code="+DeviceManager.getIMEI(this)+"&aescode="+WineAesUtil.encrypt(DeviceManager.getIMEI(this))+"&requestFrom=android"+"&isNewApp=1");
				gotoActivity(WebSearchActivity.class,bundle);
			}
			break;
		case R.id.tvSearch:
			MobclickAgent.onEvent(this, "ClickSearchWineEvent");
			gotoActivity(DiscernHomeActivity.class);
			break;
		case R.id.tvShare:
			// Sharing needs the WeChat app installed and a network. In the dialog, the left button
			// passes 1 to wechatShareApp for the moments feed and the right button passes 0 to
			// share with a friend.
			if(!iwxapi.isWXAppInstalled()){
				Toast.makeText(this, "亲，您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。", Toast.LENGTH_LONG).show();
			}else{
				if(!NetUtil.isNetworkAvailable(this)){
					dataManager.showToast("亲，没有网络，请检查网络");
				}else{
					new AlertDialog(context).builder().setMsg("推荐下载—微信分享").setNegativeButton("推荐到朋友圈", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(HomeActivity.this, "ClickAppSharedEvent");
							//分享到微信朋友圈
							dataManager.wechatShareApp(1,iwxapi);
						}
					}).setPositiveButton("推荐给好友", new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							MobclickAgent.onEvent(HomeActivity.this, "ClickAppSharedEvent");
							//推荐到微信好友
							dataManager.wechatShareApp(0,iwxapi);
						}
					}).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出确认退出框
	 */
	private void showTips() {
		AlertDialog alertDialog = new AlertDialog(this).builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg("确认退出示例应用？");
		alertDialog.setPositiveButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//小能客服销毁
				Ntalker.getInstance().destroyInstance(context);
				// Exiting releases the Ntalker instance, brings up the launcher home screen,
				// notifies the analytics agent and then kills the process, so nothing runs after
				// killProcess.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				MobclickAgent.onKillProcess(context);
				android.os.Process.killProcess(android.os.Process.myPid());// 退出程序
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back event of a press opens the exit dialog and is consumed; repeats from
		// holding the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showTips();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);	
		}
		return flag;
	}
	
	
}
