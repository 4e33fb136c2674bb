/*
 * Routes custom-scheme links coming from a WebView to native screens and actions, so pages can
 * open products, carts, checkout, payment, login, address, avatar, search and chat screens. direct
 * compares the URL's leading scheme against a fixed chain of prefixes and handles the first match,
 * usually by building a Bundle from the text after the first colon and starting an Activity.
 * getParamValueByName pulls raw query values such as a page title, which direct then URL-decodes.
 * Its boolean result tells the caller whether the WebView should still load the URL: false means
 * the link was consumed here.
 */
package com.example.compass.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;

import com.example.compass.activity.discern.AddressManageActivity;
import com.example.compass.activity.discern.ChooseOrderAddressActivity;
import com.example.compass.activity.discern.LoginActivity;
import com.example.compass.activity.discern.OrderCashierActivity;
import com.example.compass.activity.discern.OrderConfirmActivity;
import com.example.compass.activity.discern.PayActivity;
import com.example.compass.activity.discern.ProductActivity;
import com.example.compass.activity.discern.SetAvatarActivity;
import com.example.compass.activity.discern.SetPasswordActivity;
import com.example.compass.activity.discern.ShopCommonActivity;
import com.example.compass.activity.discern.ShopMainActivity;
import com.example.compass.activity.discern.ShopSearchActivity;
import com.example.compass.activity.discern.fragment.SearchResultFragment;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;
import com.mitenia.menu.Ntalker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewOverrideUrl {

	/**
	 * Returns the raw, undecoded value of a query parameter, or null when the URL has no "?" or
	 * the name is absent. Prefixing "&" to the query lets the first parameter match the same
	 * "&name=" pattern, and the index found in the prefixed string equals where the name begins in
	 * params. Example: params "a=1&name=x" gives nameIndex 4, so the value starts at 4+4+1=9,
	 * giving "x". A value with no "=" match returns null; an empty value returns "".
	 */
	public static String getParamValueByName(String name, String url) {
		int startQuestion = url.indexOf("?");
		if (startQuestion == -1) {
			return null;
		}
		String params = url.substring(startQuestion + 1);
		int nameIndex = ("&" + params).indexOf("&" + name + "=");
		if (nameIndex == -1) {
			return null;
		}

		// Skips the name and its "=", then cuts at the next "&" so only this parameter's value
		// remains.
		String result = params.substring(nameIndex + name.length() + 1);
		int endIndex = result.indexOf("&");
		if (endIndex != -1) {
			result = result.substring(0, endIndex);
		}
		
		return result;
	}

	/**
	 * Handles one WebView URL by its scheme prefix; the first matching branch wins, so a longer
	 * prefix must be tested before any shorter prefix it begins with. When a fragment is passed,
	 * some branches start the child Activity through fragment[0] so the result is delivered to
	 * that fragment instead of the Activity. Each consuming branch calls stopLoading and returns
	 * false; the sort, load, refresh, image, imageend and finish branches leave the result true.
	 */
	public static boolean direct(final String url, final WebView webView,
			final Activity activity, Fragment... fragment) {
		// Defaults to true so that branches which load a new address into the WebView themselves,
		// and unknown non-"cmb" URLs, report that loading continues.
		boolean isloadingUrl = true;
		// Falls back to a fixed title when the name parameter is blank or cannot be decoded as
		// UTF-8.
		if (url.startsWith("product:")) {
			String name = getParamValueByName("name", url);
			if (StringUtil.isBlank(name)) {
				name = "商品详情";
			} else {
				try {
					name = java.net.URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					name = "商品详情";
				}
			}
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			bun.putString("productName", name);
			final Intent intent = new Intent(activity, ProductActivity.class);
			intent.putExtras(bun);
			activity.startActivity(intent);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("commonactivity:")) {
			String name = getParamValueByName("name", url);
			String isOpenRefresh = getParamValueByName("isOpenRefresh", url);
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			if (StringUtil.isBlank(name)) {
				name = "详情";
			} else {
				try {
					name = java.net.URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					name = "详情";
				}
			}
			bun.putString("activityTitle", name);
			// Only an explicit "0" turns refresh off; any other or missing value leaves the extra
			// unset, so the common screen's own default applies.
			if (!StringUtil.isBlank(isOpenRefresh) && "0".equals(isOpenRefresh)) {
				bun.putBoolean("isOpenRefresh", false);
			}
			final Intent intent = new Intent(activity, ShopCommonActivity.class);
			intent.putExtras(bun);
			if (fragment != null && fragment.length > 0) {
				fragment[0].startActivityForResult(intent, 0);
			} else {
				activity.startActivityForResult(intent, 0);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("cart:")) {
			String name = getParamValueByName("name", url);
			if (StringUtil.isBlank(name)) {
				name = "我的购物车";
			} else {
				try {
					name = java.net.URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					name = "我的购物车";
				}
			}
			// A guest is sent to login with a target of the main screen on tab 3, instead of the
			// cart page; request code 1 separates this result from the cart page's code 0.
			if (!LoginUtil.isLogined(activity)) {
				Intent login = new Intent(activity, LoginActivity.class);
				login.putExtra("DirectToClassName", "com.example.compass.activity.discern.ShopMainActivity");
				Bundle directBundle = new Bundle();
				directBundle.putInt("CurrentTabIndex", 3);
				login.putExtra("DirectBundle", directBundle);
				activity.startActivityForResult(login, 1);
				webView.stopLoading();
				isloadingUrl = false;
			} else {
				Bundle bun = new Bundle();
				bun.putString("url", url.substring(url.indexOf(":") + 1));
				bun.putString("activityTitle", name);
				final Intent intent = new Intent(activity,
						ShopCommonActivity.class);
				intent.putExtras(bun);
				activity.startActivityForResult(intent, 0);
				webView.stopLoading();
				isloadingUrl = false;
			}
		} else if (url.startsWith("orderconfirmendtocart:")) {
			// Finishes the current screen with result code 1 so the screen that started it can
			// react.
			activity.setResult(1);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("cashier:")) {
			String name = getParamValueByName("name", url);
			if (StringUtil.isBlank(name)) {
				name = "收银台";
			} else {
				try {
					name = java.net.URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					name = "收银台";
				}
			}
			// isClose is read from the link and also forwarded to the cashier; with "1" this
			// screen finishes with result 1 right after launching the cashier.
			String isClose = getParamValueByName("isClose", url);
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			bun.putString("activityTitle", name);
			bun.putString("isClose", isClose);
			final Intent intent = new Intent(activity,
					OrderCashierActivity.class);
			intent.putExtras(bun);
			activity.startActivityForResult(intent, 4);
			if ("1".equals(isClose)) {
				activity.setResult(1);
				activity.finish();
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("startpaytype_directurl:")) {
			// 直接打开支付地址
			String isClose = activity.getIntent().getStringExtra("isClose");
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			bun.putString("isClose", isClose);
			final Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtras(bun);
			activity.startActivityForResult(intent, 4);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("startpaytype_loadhtml:")) {
			// 打开支付页面并加载HTML内容
			String isClose = activity.getIntent().getStringExtra("isClose");
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			bun.putString("isClose", isClose);
			bun.putBoolean("isLoadHtmlText", true);
			final Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtras(bun);
			activity.startActivityForResult(intent, 4);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("login:")) {
			// Clears the stored login before opening the login screen, which returns to the main
			// screen on tab 4 after signing in.
			LoginUtil.logout(activity);
			Intent login = new Intent(activity, LoginActivity.class);
			login.putExtra("DirectToClassName", "com.example.compass.activity.discern.ShopMainActivity");
			Bundle directBundle = new Bundle();
			directBundle.putInt("CurrentTabIndex", 4);
			login.putExtra("DirectBundle", directBundle);
			if (fragment != null && fragment.length > 0) {
				fragment[0].startActivityForResult(login, 1);
			} else {
				activity.startActivityForResult(login, 1);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("product_nodirect:")) {
			// 未登录时先跳转登录，登录后打开商品详情
			if (!LoginUtil.isLogined(activity)) {
				String name = getParamValueByName("name", url);
				if (StringUtil.isBlank(name)) {
					name = "商品详情";
				} else {
					try {
						name = java.net.URLDecoder.decode(name, "utf-8");
					} catch (UnsupportedEncodingException e) {
						name = "商品详情";
					}
				}
				Intent login = new Intent(activity, LoginActivity.class);
				login.putExtra("DirectToClassName", "com.example.compass.activity.discern.ProductActivity");
				Bundle directBundle = new Bundle();
				directBundle.putString("url", url.substring(url.indexOf(":") + 1));
				directBundle.putString("productName", name);
				login.putExtra("DirectBundle", directBundle);
				activity.startActivityForResult(login, 1);
				webView.stopLoading();
				isloadingUrl = false;
			} else {
				webView.stopLoading();
				isloadingUrl = false;
			}
		} else if (url.startsWith("endbefore_commonactivity:")) {
			// 关闭当前页面前回到之前的页面
			activity.setResult(2);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("chooseorderaddress:")) {
			// 结算页面的选择地址
			Intent address = new Intent(activity, ChooseOrderAddressActivity.class);
			address.putExtra("addressId", url.substring(url.indexOf(":") + 1));
			activity.startActivityForResult(address, 0);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("returnorderconfirm:")) {
			// 返回结算页面
			String addressId = "0";
			// An empty address after the colon keeps the default id "0".
			if (url.indexOf(":") + 1 < url.length()) {
				addressId = url.substring(url.indexOf(":") + 1);
			}
			// The addressId extra is written onto this Activity's own launch Intent, and that
			// Intent is returned with result 1.
			Intent intent = activity.getIntent();
			intent.putExtra("addressId", addressId);
			// Screens opened for address choosing finish with result 9 and no data Intent; other
			// callers get result 1 with the address id.
			if (activity.getIntent().getBooleanExtra("isChooseAddress", false)) {
				// 如果是选择地址过来的
				activity.setResult(9);
				activity.finish();
			} else {
				activity.setResult(1, intent);
				activity.finish();
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("addressmanage:")) {
			// 打开地址管理
			Intent address = new Intent(activity, AddressManageActivity.class);
			activity.startActivity(address);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("setavatar:")) {
			String avatar = url.substring(url.indexOf(":") + 1);
			Intent setAvatar = new Intent(activity, SetAvatarActivity.class);
			setAvatar.putExtra("avatarUrl", avatar);
			if (fragment != null && fragment.length > 0) {
				fragment[0].startActivityForResult(setAvatar, 0);
			} else {
				activity.startActivityForResult(setAvatar, 0);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("advert:")) {
			// With no name parameter nothing opens, yet the link is still consumed; a title that
			// fails to decode becomes empty.
			String name = getParamValueByName("name", url);
			if (!StringUtil.isBlank(name)) {
				Bundle bun = new Bundle();
				bun.putString("url", url.substring(url.indexOf(":") + 1));
				try {
					bun.putString("activityTitle", java.net.URLDecoder.decode(name, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					bun.putString("activityTitle", "");
				}
				final Intent intent = new Intent(activity, ShopCommonActivity.class);
				intent.putExtras(bun);
				activity.startActivity(intent);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("logout:")) {
			// 退出
			AlertDialog dia = new AlertDialog(activity).builder();
			dia.setTitle("温馨提示");
			dia.setMsg("确认退出该账户？");
			dia.setPositiveButton("退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final LoadingProgressDialog lpd = new LoadingProgressDialog(activity);
					lpd.show();
					// On a response whose Result is true, local login state is cleared and this
					// screen finishes with result code 5; a false Result or an error only hides
					// the progress dialog.
					VolleyUtil.getIntance().httpPostCookie(activity, "http://app.shop.example/account/Logout", null, new HttpListener() {
						@Override
						public void onResponseJson(com.alibaba.fastjson.JSONObject jsonObject) {
							super.onResponseJson(jsonObject);
							lpd.dismiss();
							if (jsonObject.getBooleanValue("Result")) {
								LoginUtil.logout(activity);
								activity.setResult(5);
								activity.finish();
							}
						}
						@Override
						public void onError(String error) {
							super.onError(error);
							lpd.dismiss();
						}
					}, false);
				}
			});
			dia.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			dia.show();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("sort:")) {
			// Loads the address after the colon in the same WebView, and the method returns true.
			webView.loadUrl(url.substring(url.indexOf(":") + 1));
		} else if (url.startsWith("load:")) {
			webView.loadUrl(url.substring(url.indexOf(":") + 1));
		} else if (url.startsWith("refresh:")) {
			// With an address, loads it and clears the history 3000 ms later so Back does not
			// return to pages from before the refresh; with nothing after the colon, reloads the
			// current page.
			if (url.indexOf(":") + 1 < url.length()) {
				webView.loadUrl(url.substring(url.indexOf(":") + 1));
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.clearHistory();
					}
				}, 3000);
			} else {
				webView.reload();
			}
		} else if (url.startsWith("orderconfirm:")) {
			// Title is fixed here rather than read from a name parameter.
			Bundle bun = new Bundle();
			bun.putString("url", url.substring(url.indexOf(":") + 1));
			bun.putString("activityTitle", "确认订单");
			final Intent intent = new Intent(activity, OrderConfirmActivity.class);
			intent.putExtras(bun);
			if (fragment != null && fragment.length > 0) {
				fragment[0].startActivityForResult(intent, 0);
			} else {
				activity.startActivityForResult(intent, 0);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("image:")) {// 点击某图片打开大图
			webView.loadUrl(url.substring(url.indexOf(":") + 1));
		} else if (url.startsWith("tel:")) {// 点击拨号
			// Instead of dialing straight away, asks the user to choose between a phone call and
			// online chat.
			showTips(activity);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("imageend:")) {// 大图返回
			// Closes the large image by going back in WebView history, or finishes the screen when
			// there is no history.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				activity.finish();
			}
		} else if (url.startsWith("finish:")) { // 返回上一页
			activity.finish();
		} else if (url.startsWith("downloadapp:")) {// 打开下载链接
			// Hands the address after the colon to any app that can view it, e.g. a browser or
			// store.
			Uri uri = Uri.parse(url.substring(url.indexOf(":") + 1));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("choosewine:")) {// 选酒
			// Inside the search screen the result list is swapped in place and the side menu is
			// closed if open; elsewhere a new search screen is started. In both cases the filter
			// is the text after the last "/", e.g. ".../a/b/123" gives "123".
			if (activity instanceof ShopSearchActivity) {
				ShopSearchActivity shopSearchActivity = (ShopSearchActivity) activity;
				// Clears the search box so the displayed text does not conflict with the filter
				// results.
				shopSearchActivity.setEditorText("");
				FragmentTransaction transaction = shopSearchActivity
						.getSupportFragmentManager().beginTransaction();
				SearchResultFragment resultFragment = new SearchResultFragment();
				Bundle args = new Bundle();
				args.putString("xuanjiuq", url.substring(url.lastIndexOf("/") + 1));
				resultFragment.setArguments(args);
				transaction
						.replace(R.id.fl_main_container, resultFragment);
				transaction.commit();

				SlidingMenu menu = shopSearchActivity.getXuanJiuSlidingMenu();
				if (menu.isMenuShowing()) {
					menu.toggle();
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("xuanjiuq", url.substring(url.lastIndexOf("/") + 1));
				Intent intent = new Intent(activity, ShopSearchActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("index:")) {
			// 回到首页
			Bundle bundle = new Bundle();
			bundle.putInt("CurrentTabIndex", 0);
			final Intent intent = new Intent(activity, ShopMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes screens above an existing main screen; the
			// indexnoclear branch omits it and keeps them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("indexnoclear:")) {
			// 回到首页，不清除上层页面
			Bundle bundle = new Bundle();
			bundle.putInt("CurrentTabIndex", 0);
			final Intent intent = new Intent(activity, ShopMainActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("personalcenter:")) {
			// 回到个人中心
			Bundle bundle = new Bundle();
			bundle.putInt("CurrentTabIndex", 4);
			final Intent intent = new Intent(activity, ShopMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("updatepassword:")) {
			Bundle bundle = new Bundle();
			bundle.putString("UserName",  url.substring(url.indexOf(":") + 1));
			final Intent intent = new Intent(activity, SetPasswordActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			webView.stopLoading();
			isloadingUrl = false;
		} else if (url.startsWith("onlinekefu:")) {
			// 在线客服
			final JSONObject productJsonObject;
			// Product details are sent to chat only from the product screen and only when it holds
			// product JSON; otherwise chat starts with no item data.
			if (activity instanceof ProductActivity) {
				ProductActivity productActivity = (ProductActivity) activity;
				productJsonObject = productActivity.getProductJsonObject();
			} else {
				productJsonObject = null;
			}
			if (productJsonObject != null) {
				JSONObject itemparam = null;
				// A missing product field throws JSONException, which is swallowed so itemparam
				// stays null and chat still starts.
				try {
					itemparam = Ntalker.getInstance().getItemParam(
							productJsonObject.getString("appgoodsinfo_type"),
							productJsonObject.getString("clientgoodsinfo_type"),
							productJsonObject.getString("goods_id"),
							productJsonObject.getString("goods_name"),
							productJsonObject.getString("goods_price"),
							productJsonObject.getString("goods_image"),
							productJsonObject.getString("goods_url"),
							productJsonObject.getString("goods_showurl"));
				} catch (JSONException e) {
				}
				// The user name is joined into the JSON text directly, without escaping.
				String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
				Ntalker.getInstance().startChat(activity, "", "YOUR_NTALKER_SETTING_ID", "示例商城客服", itemparam, erpparam);
			} else {
				String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
				Ntalker.getInstance().startChat(activity, "", "YOUR_NTALKER_SETTING_ID", "示例商城客服", null, erpparam);
			}
			webView.stopLoading();
			isloadingUrl = false;
		} else {
			// URLs starting with "cmb" are consumed without any action; every other unknown URL is
			// left for the WebView to load.
			if (url.startsWith("cmb")) {
				isloadingUrl = false;
			} else {
				isloadingUrl = true;
			}
		}
		return isloadingUrl;
	}

	/**
	 * Shows a two-choice dialog for the tel: link: the positive button opens the dialer with a
	 * fixed number, the negative one starts the same online chat flow as the onlinekefu branch.
	 * Dialing uses ACTION_DIAL, so the number is only pre-filled and the user must still place the
	 * call.
	 */
	private static void showTips(final Activity activity) {
		AlertDialog dialog = new AlertDialog(activity).builder();
		dialog.setTitle("温馨提示");
		dialog.setMsg("请选择与示例商城客服的交谈方式？");
		dialog.setPositiveButton("拨打客服电话", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				activity.startActivity(phone);
			}
		});
		dialog.setNegativeButton("在线客服交流", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final JSONObject productJsonObject;
				if (activity instanceof ProductActivity) {
					ProductActivity productActivity = (ProductActivity) activity;
					productJsonObject = productActivity.getProductJsonObject();
				} else {
					productJsonObject = null;
				}
				if (productJsonObject != null) {
					JSONObject itemparam = null;
					try {
						itemparam = Ntalker.getInstance().getItemParam(
								productJsonObject.getString("appgoodsinfo_type"),
								productJsonObject.getString("clientgoodsinfo_type"),
								productJsonObject.getString("goods_id"),
								productJsonObject.getString("goods_name"),
								productJsonObject.getString("goods_price"),
								productJsonObject.getString("goods_image"),
								productJsonObject.getString("goods_url"),
								productJsonObject.getString("goods_showurl"));
					} catch (JSONException e) {
					}
					String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
					Ntalker.getInstance().startChat(activity, "", "YOUR_NTALKER_SETTING_ID", "示例商城客服", itemparam, erpparam);
				} else {
					String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
					Ntalker.getInstance().startChat(activity, "", "YOUR_NTALKER_SETTING_ID", "示例商城客服", null, erpparam);
				}
			}
		});
		dialog.show();
	}
}
