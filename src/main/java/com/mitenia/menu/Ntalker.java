/*
 * A singleton front end for a chat SDK that validates caller input and then drives the chat
 * service and the chat screen. initSDK sets the static database helpers and the preferences
 * helper, and sets xnFlag, which gates startAction, login, logout, startChat and destroyInstance.
 * initNtalker builds and checks the visitor identity into xnData. startChat adds seller, setting
 * and goods data, restarts XNSDKService and opens ChatActivity. Preferences keys such as "im",
 * "sid", "clientid", "visitorid" and "deviceId" carry state between calls, and openChat chains
 * initSDK, login and startChat in that order.
 */
package com.mitenia.menu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.imageloader.ImageShow;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.NtalkerTimer;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.GetFlashServers;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.MQTTIM;
import com.mitenia.xndb.ContrastedDbHelper;
import com.mitenia.xndb.XNDbhelper;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance from getInstance holds the visitor and session state that every entry point
 * reads and updates.
 */
public class Ntalker {

	/**
	 * Created in initSDK, or lazily by reSetData when it is still null.
	 */
	public static XNDbhelper ndb;

	private static Ntalker ntalker = null;

	// 标记open接口是不是最先被调用？有open接口可以调用其他接口
	public boolean paramsIsRight = true;

	public static Boolean goodsSkip = false;

	public static Boolean timecorrect = false;

	// 聊天窗口是否已经打开，防止反复打开（用户界面状态）
	public boolean chatIsVisable = false;

	/**
	 * Set to "1" by setSid whenever it generates a fresh session id.
	 */
	public static String log = "0";

	/**
	 * Becomes true only after initSDK gets through its checks and the preferences writes without
	 * an exception.
	 */
	public static Boolean xnFlag = false;

	public int appshowtype = 0;
	public int clientshowtype = 0;
	// 0无勾选,1具体的商品,2商品详情
	public int selectClass = 0;

	// 数据库操作类
	static ContrastedDbHelper ch;

	/**
	 * Session id last returned by setSid and also persisted under "sid".
	 */
	public String sid = "";
	public SPHelper sp;

	/**
	 * Accumulates site, visitor, seller, goods and device data across initSDK, initNtalker,
	 * startChat and reSetData.
	 */
	public RunXNInfoEntity xnData = new RunXNInfoEntity();

	/**
	 * Returns 0 on success, 201 when siteid is null or has no underscore, 202 when sdkKey is null,
	 * and 203 when a later step throws. The timer is restarted before validation, so a rejected
	 * call still resets it.
	 */
	public int initSDK(Context context, String siteid, String sdkKey) {
		// 启动计时器
		NtalkerTimer.getInstance().istimer = true;
		NtalkerTimer.getInstance().xtimer = 0;
		NtalkerTimer.getInstance().StartTimer(context);
		// For example, "kf_1000" passes this check and "abc" returns 201.
		if (siteid == null || !siteid.contains("_")) {
			return 201;
		}
		if (sdkKey == null) {
			return 202;
		}
		ch = new ContrastedDbHelper(context);
		ndb = new XNDbhelper(ch);
		try {
			xnData.setSiteid(siteid);
			xnData.setSdkKey(sdkKey);
			sp = new SPHelper(context);
			sp.putValue("siteid", siteid);
			sp.putValue("sdkKey", sdkKey);
			// startChat stores "im" as true. If that flag is still true here, it is cleared and a
			// guest login restarts the service. With no stored flag, only the guest identity is
			// validated. A stored false does neither.
			if (sp.getValue("im") != null) {
				Boolean isIm = Boolean.parseBoolean(sp.getValue("im"));
				if (isIm) {
					sp.putValue("im", String.valueOf(false));
					login(context, "", "", "");
				}
			} else {
				initNtalker(context, "", "", "");
			}
			// Must come after sp is created, because setSid reads and writes through it.
			setSid(sp);
			xnFlag = true;
			return 0;
		} catch (Exception e) {
			return 203;
		}
	}


	/**
	 * Returns 701 for null input and 702 when the SDK is not initialized or routing throws.
	 */
	public int startAction(Context context, JSONObject actioninfo) {
		if (actioninfo == null) {
			return 701;
		}
		if (xnFlag) {
			try {
				GoodsRouted.getInstance().sendRoute(context, actioninfo);
				return 0;
			} catch (Exception e) {
				return 702;
			}
		}
		return 702;
	}

	/**
	 * Returns initNtalker's code, even when it is an error, and the service is restarted anyway.
	 * initNtalker runs before the xnFlag check, so it can still validate identity when the SDK is
	 * uninitialized, and the call then returns 404.
	 */
	public int login(Context context, String userid, String username, String userlevel) {
		int initNtalker = initNtalker(context, userid, username, userlevel);
		if (xnFlag) {
			// Restores the MQTT server address from preferences when the static value is unset.
			if (XNUtils.mImmqttserver == null) {
				XNUtils.mImmqttserver = sp.getValue("immqttserver");
			}
			// Stopping first and then starting makes a running service reconnect with the identity
			// just set.
			if (isWorked(context, XNSDKService.class.getSimpleName())) {
				stopXNService(context);
			}
			if (!isWorked(context, XNSDKService.class.getSimpleName())) {
				startXNService(context);
			}
			return initNtalker;
		}
		return 404;
	}

	// 初始化参数类型，是否为空，是否合法
	public int initNtalker(Context context, String userid, String username, String userlevel) {
		String deviceId = getDeviceId(context);
		String visitorid = "";
		try {
			// Example: siteid "kf_1000" with userid "u1" gives "kf_1000_ISME9754_u1", which is 19
			// characters. Without a userid, the device id follows "guest".
			if (userid != null && !TextUtils.isEmpty(userid)) {
				visitorid = xnData.getSiteid() + "_ISME9754_" + userid;
			} else {
				visitorid = xnData.getSiteid() + "_ISME9754_guest" + deviceId;
			}
			if (visitorid.length() > 64) {
				return 401;
			}
		} catch (Exception e) {
			visitorid = xnData.getSiteid() + "_ISME9754_guest" + deviceId;
			if (visitorid.length() > 64) {
				return 401;
			}
		}

		Boolean checkUserId = checkStr(visitorid);
		if (!checkUserId) {
			return 401;
		}

		// A null or empty name is accepted and stored as given.
		if (username != null) {
			if (username.length() != 0) {
				if (username.length() > 32) {
					return 402;
				}
				Boolean checkName = checkStrUserName(username);
				if (!checkName) {
					return 402;
				}
			}
		}
		// An empty or null level is normalized to "0".
		if (userlevel == null || userlevel.length() == 0) {
			userlevel = String.valueOf(0);
		} else {
			Boolean checkUserlevel = checkStrUserLevel(userlevel);
			if (!checkUserlevel) {
				return 403;
			}
		}

		xnData.setDiviceID(deviceId);
		xnData.setVisitorid(visitorid);
		xnData.setVisitorName(username);
		xnData.setUserlevel(userlevel);
		return 0;
	}

	// 获取id
	private String getDeviceId(Context context) {
		String deviceId;
		if (pcid == null || pcid.length() == 0) {
			sp = new SPHelper(context);
			try {
				deviceId = sp.getValue("deviceId");
				if (deviceId == null || deviceId.length() == 0) {
					deviceId = ((int) (Math.random() * 1000.0 * 1000.0 * 1000.0)) + "" + ((int) (Math.random()
							* 1000.0 * 1000.0)) + "app";
					sp.putValue("deviceId", deviceId);
				}
			} catch (Exception e) {
				deviceId = ((int) (Math.random() * 1000.0 * 1000.0 * 1000.0)) + "" + ((int) (Math.random()
						* 1000.0 * 1000.0)) + "app";
				sp.putValue("deviceId", deviceId);
			}
		} else {
			deviceId = pcid;
		}
		return deviceId;
	}

	/**
	 * Logging out means logging in again as a guest with empty arguments, and login's own result
	 * code is discarded.
	 */
	public int logout(Context context) {
		if (xnFlag) {
			try {
				login(context, "", "", "");
				return 0;
			} catch (Exception e) {
				return 501;
			}
		}
		return 501;
	}

	// 一登录二开启会话
	public int openChat(Context context, String jso, String groupName, String sdkKey) {
		// 正常开启逻辑。启动Ntalker的login方法，参数可传递空字符串
		// 所有传递参数对应open接口的参数
		JSONObject jo = null;
		try {
			jo = new JSONObject(jso);
		} catch (JSONException e) {
			e.printStackTrace();
			return 501;// 参数不是JSON
		}
		String siteid = jo.optString("siteid", "");
		String sellerid = jo.optString("sellerid", "");
		String settingid = jo.optString("settingid", "");
		String erpparam = jo.optString("erpparam", "");
		String username = jo.optString("uname", "");
		// pcid is assigned before initSDK and login, so the device id they compute already uses
		// it.
		pcid = jo.optString("pcid", "");
		flashSever = jo.optString("flashserver", "");
		String userid = jo.optString("uid", "");
		String userlevel = jo.optString("ulevel", "");
		destid = jo.optString("destid", "");
		single = jo.optString("single", "");
		String itemparam = jo.optString("itemparam", "");
		JSONObject itemparamJson = null;

		try {
			itemparamJson = new JSONObject(itemparam);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		initSDK(context, siteid, sdkKey);
		login(context, userid, username, userlevel);
		return getInstance().startChat(context, sellerid, settingid, groupName, itemparamJson, erpparam);

	}
	/**
	 * Codes: 601 for a null sellerid, 602 for a blank settingid, 603 when there are no goods
	 * parameters (the chat still opens), 401 for an invalid visitor id (a toast is shown and no
	 * screen opens), and 604 when the SDK is uninitialized or reSetData throws. "im" is written
	 * before any validation.
	 */
	public int startChat(Context context, String sellerid, String settingid, String groupName, JSONObject itemparams, String erpparam) {
		if (xnFlag) {
			if (sp == null) {
				sp = new SPHelper(context);
			}
			sp.putValue("im", String.valueOf(true));
			String clientid = sp.getValue("clientid");
			String visitorid = sp.getValue("visitorid");
			// 发送请求关闭上次状态
			if (clientid != null && clientid.length() != 0 && visitorid != null && visitorid.length() != 0) {
				LoginTChat.getInstance().closeThisSession(context, clientid, visitorid);
			}
			if (sellerid == null) {
				return 601;
			}
			if (settingid == null || settingid.trim().isEmpty()) {
				return 602;
			}
			int errorCode = 0;

			if (groupName == null || groupName.trim().isEmpty()) {
				groupName = "";
			}

			// 603 only marks the result; execution continues.
			if (itemparams == null || itemparams.length() == 0) {
				itemparams = null;
				errorCode = 603;
			}

			if (erpparam == null || erpparam.trim().isEmpty()) {
				erpparam = null;
			}

			xnData.setSellerId(sellerid);
			xnData.setSettingId(settingid);
			xnData.setGroupName(groupName);
			if (itemparams != null) {
				xnData.setItemParam(itemparams.toString());
				sp.putValue("itemparam", itemparams.toString());
			}
			xnData.setErpParam(erpparam);
			// Persisted even when it has just been normalized to null.
			sp.putValue("erpparam", erpparam);
			String deviceId = getDeviceId(context);
			xnData.setDiviceID(deviceId);
			String userid = xnData.getVisitorid();
			// Unlike initNtalker, this fallback guest id is truncated to 64 characters instead of
			// being rejected.
			if (userid == null || userid.length() == 0) {
				userid = xnData.getSiteid() + "_ISME9754_guest" + deviceId;
				if (userid.length() > 64) {
					userid = userid.substring(0, 64);
				}
			}
			Boolean checkUserId = checkStr(userid);
			if (!checkUserId) {
				Toast.makeText(context, R.string.xn_tt_ntalker_userid, Toast.LENGTH_SHORT).show();
				errorCode = 401;
			} else {
				xnData.setVisitorid(userid);
				sp.putValue("visitorid", userid);
				String username = xnData.getVisitorName();
				if (username == null || username.length() == 0) {
					username = "";
					xnData.setVisitorName(username);
				}
				String userlevel = xnData.getUserlevel();
				if (userlevel == null || userlevel.length() == 0) {
					userlevel = "";
					xnData.setUserlevel(userlevel);
				}
				// When the site id is missing both in memory and in preferences, the saved state
				// is reloaded from the database.
				String ntsiteid = xnData.getSiteid();
				if (ntsiteid == null || ntsiteid.length() == 0) {
					ntsiteid = sp.getValue("siteid");
					if (ntsiteid == null || ntsiteid.length() == 0) {
						try {
							reSetData(context);
						} catch (Exception e) {
							return 604;
						}
					}
				}
				if (errorCode != 604) {
					// 已在运行的服务先停止，重新启动的服务按这次的访客、接待组和商品开启新会话
					checkIM(context);
					if (!isWorked(context, XNSDKService.class.getSimpleName())) {
						startXNService(context);
					}
					NtalkerTimer.getInstance().intiTimer();
					ChatActivity.valuationAvailable = false;
					Intent i = new Intent(context, ChatActivity.class);
					context.startActivity(i);
				} else {
					errorCode = 604;
				}
			}
			return errorCode;

		}
		return 604;
	}

	/**
	 * Copies the stored ChatMsgEntity into xnData. The remark field becomes the SDK key and csid
	 * becomes the device id. The database helpers are created first if initSDK never ran.
	 */
	public void reSetData(Context context) {
		if (ndb == null) {
			ch = new ContrastedDbHelper(context);
			ndb = new XNDbhelper(ch);
		}

		ChatMsgEntity ntData = ndb.getNtData();
		String siteid = ntData.getSiteid();
		String sellerid = ntData.getSellerid();
		String username = ntData.getCustomername();
		String settingid = ntData.getSettingid();
		String userid = ntData.getCustomerid();
		String sdkKey = ntData.getRemark();
		String csid = ntData.getCsid();
		if (xnData == null) {
			xnData = new RunXNInfoEntity();
		}
		xnData.setSiteid(siteid);
		xnData.setSellerId(sellerid);
		xnData.setVisitorid(userid);
		xnData.setSettingId(settingid);
		xnData.setVisitorName(username);
		xnData.setSdkKey(sdkKey);
		xnData.setDiviceID(csid);
		Log.i("hahahahaa", siteid + "==" + sellerid + "==" + username + "==" + settingid + "==" + userid);
	}

	public void checkIM(Context context) {
		if (isWorked(context, XNSDKService.class.getSimpleName())) {
			stopXNService(context);
		}
	}
	/**
	 * Performs a guest login, which restarts the service, and then stops the timer and the
	 * service. It closes the saved session, clears "clientid", "visitorid" and "sid", and drops
	 * the flash server list. Returns 801 when the SDK is not initialized. Clearing "sid" makes the
	 * next setSid generate a new id.
	 */
	public int destroyInstance(Context context) {
		if (xnFlag) {
			login(context, "", "", "");
			NtalkerTimer.getInstance().stopTimer();
			stopXNService(context);
			// 发送请求关闭上次状态
			sp = new SPHelper(context);
			String clientid = sp.getValue("clientid");
			String visitorid = sp.getValue("visitorid");

			// Empty strings pass this check, unlike the emptiness check in startChat.
			if (clientid != null && visitorid != null) {
				LoginTChat.getInstance().closeThisSession(context, clientid, visitorid);
			}
			sp.putValue("clientid", "");
			sp.putValue("visitorid", "");
			sp.putValue("sid", "");
			GetFlashServers.getInstance().cleanSevers(context);
			XNLog.i("退出app");
			return 0;
		}
		return 801;
	}

	// 获得实例
	public static Ntalker getInstance() {
		if (ntalker == null) {
			ntalker = new Ntalker();
		}
		return ntalker;
	}

	// 调试接口
	public int enableDebug(Boolean enbale) {
		XNLog.isDebug = enbale;
		return 0;
	}

	// 下面是辅助封装调用外部私有方法的变量------------------------------------------------------

	public String flashSever = null; // 指标页面请求失败切换地址接口

	/**
	 * pcid, destid and single are filled from the openChat JSON, and pcid overrides the generated
	 * device id.
	 */
	public String pcid = null;
	public String destid = null;
	public String single = null;

	// 未读消息回调
	public CBNtalker cb = null;

	/**
	 * The latest registration replaces any earlier callback.
	 */
	public void regCBNtalker(CBNtalker cb) {
		this.cb = cb;
	}

	public interface CBNtalker {
		public void onUnReadMsg(String count, int visiblenum);
	}

	// 检测apk是不是已经启动service
	private boolean isWorked(Context context, String servicename) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked; callers pass getSimpleName(), so the
		// simple name of each running service is compared.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			// Matching on a suffix that starts with a dot compares whole simple names. For
			// example, "com.mitenia.service.XNSDKService" ends with ".XNSDKService".
			if (runningService.get(i).service.getClassName().toString()
					.endsWith("." + servicename)) {
				return true;
			}
		}
		return false;
	}

	JSONObject itemparams = new JSONObject();

	// 应用灵活性接口--目前封装在优道中
	/**
	 * @category 优道组装方法
	 * @param appgoodsinfo_type
	 *            app端商品详情区分 1 id 2 url 3 数组
	 * @param clientgoodsinfo_type
	 *            弹窗内的商品详情发送区分 1 id 2 url
	 * @param goods_id
	 *            商品id
	 * @param goods_name
	 *            商品名称
	 * @param goods_price
	 *            商品价格
	 * @param goods_image
	 *            商品图片
	 * @param goods_url
	 *            商品链接url
	 * @param goods_showurl
	 *            商品展示url
	 */
	public JSONObject getItemParam(String appgoodsinfo_type, String clientgoodsinfo_type, String goods_id, String goods_name,
																	String goods_price, String goods_image, String goods_url, String goods_showurl) {
		// Every check runs and only lowers this flag, and any failure makes the method return
		// null. Both types must be non-blank integers. App type 1 needs goods_id, type 2 needs
		// goods_showurl, and type 3 needs name, price and image. Client type 1 needs goods_id and
		// type 2 needs goods_showurl. Other integer values skip the field checks.
		Boolean itemparamIsTrue = true;
		JSONObject itemparams = new JSONObject();
		try {
			try {
				if (appgoodsinfo_type == null
						|| appgoodsinfo_type.trim().isEmpty()
						|| clientgoodsinfo_type == null
						|| clientgoodsinfo_type.trim().isEmpty()) {
					itemparamIsTrue = false;
				} else {
					Integer.parseInt(appgoodsinfo_type);
					Integer.parseInt(clientgoodsinfo_type);
				}
			} catch (Exception e) {
				itemparamIsTrue = false;
			}

			// Always true here, since the object was just created.
			if (itemparams != null) {
				if ("1".equals(appgoodsinfo_type)) {
					if (goods_id == null || goods_id.trim().isEmpty()) {
						itemparamIsTrue = false;
					}
				} else if ("2".equals(appgoodsinfo_type)) {
					if (goods_showurl == null || goods_showurl.trim().isEmpty()) {
						itemparamIsTrue = false;
					}
				} else if ("3".equals(appgoodsinfo_type)) {
					if (goods_name == null || goods_price == null
							|| goods_image == null || goods_name.trim().isEmpty()
							|| goods_price.trim().isEmpty()
							|| goods_image.trim().isEmpty()) {
						itemparamIsTrue = false;
					}
				}

				if ("1".equals(clientgoodsinfo_type)) {
					if (goods_id == null || goods_id.trim().isEmpty()) {
						itemparamIsTrue = false;
					}
				} else if ("2".equals(clientgoodsinfo_type)) {
					if (goods_showurl == null || goods_showurl.trim().isEmpty()) {
						itemparamIsTrue = false;
					}
				}
			}
			// Keys are written even when validation has failed, but the object is then discarded.
			itemparams.put("appgoodsinfo_type", appgoodsinfo_type);
			itemparams.put("clientgoodsinfo_type", clientgoodsinfo_type);
			itemparams.put("goods_id", goods_id);
			itemparams.put("goods_name", goods_name);
			itemparams.put("goods_price", goods_price);
			itemparams.put("goods_image", goods_image);
			itemparams.put("goods_url", goods_url);
			itemparams.put("goods_showurl", goods_showurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (itemparamIsTrue == false) {
			itemparams = null;
		}
		return itemparams;
	}

	// 设置sid，为空或超过一天时重新生成
	public String setSid(SPHelper sp) {

		sid = sp.getValue("sid");

		if (sid == null || sid.length() == 0) {
			sid = XNUtils.getTime();
			sp.putValue("sid", sid);
			log = "1";
		}
		if (NtalkerTimer.getInstance().xtimer > 24 * 60 * 60 * 1000) {
			sid = XNUtils.getTime();
			sp.putValue("sid", sid);
			log = "1";
		}

		return sid;
	}


	// 验证用户id合法性start*****************************************
	private Boolean checkStr(String str) {

		// The whole string must match, and the empty string matches because of "*".
		// "kf_1000_ISME9754_u1" passes, while "a b" fails on the space.
		String regEx = "[a-zA-Z0-9_@.-]*";// 给出正则表达式

		return str.matches(regEx);

	}

	private Boolean checkStrUserName(String str) {

		String regEx = "[a-zA-Z0-9_\u4e00-\u9fa5@.\\s]*";// 给出正则表达式

		return str.matches(regEx);

	}

	private Boolean checkStrUserLevel(String level) {

		// Each character must be a digit from 0 to 5, so "3" and "12" pass while "6" fails.
		String regEx = "[0-5]*";

		return level.matches(regEx);

	}
	// 验证用户id合法性end********************************************


	// 优道轨迹设置
	public void ydIntent(final Context packageContext, final List<Class<?>> clslist, final String userid) {

		YDIntent.getInstance().setYidaoCallBack(new YDIntent.YidaoCallBack() {
			@Override
			public void succeedCallBack(Object object) {
				try {
					if (selectClass < clslist.size() && clslist.get(selectClass) != null) {
						Intent intent = new Intent(packageContext, clslist.get(selectClass));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("userid", userid);
						packageContext.startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}


	/**
	 * A null url shows the placeholder directly. Otherwise the same placeholder serves as both the
	 * loading and the failure image.
	 */
	public void mImageloader(Context context, String url, ImageView imageview) {
		if (url != null) {
			ImageShow.getInstance(context).DisplayImage(url, imageview, R.drawable.pic_icon, R.drawable.pic_icon); // 显示图片
		} else {
			imageview.setImageResource(R.drawable.pic_icon);
		}
	}

	// 清除聊天中的缓存文件
	public void cleanXNCache(Context context) {
		String locationPictureUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker" + "/locationpicture/";
		cheanCache(locationPictureUri);
		String photoPictureUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker" + "/photopicture/";
		cheanCache(photoPictureUri);
		String recordAudioUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker" + "/recordaudio/";
		cheanCache(recordAudioUri);
		String compressedPicUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker" + "/compressedpic/";
		cheanCache(compressedPicUri);
		String headIconUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ntalker" + "/csheadicons/";
		cheanCache(headIconUri);
	}

	/**
	 * Deletes only the direct entries of the directory. A missing or empty directory returns
	 * immediately, and File.delete cannot remove a non-empty subdirectory.
	 */
	private void cheanCache(String uri) {
		File file = new File(uri);
		String[] file_list = file.list();
		if (!file.exists() || file_list == null || file_list.length == 0) {
			return;
		} else {
			for (int i = 0; i < file_list.length; i++) {
				deleteOldFile(uri + "/" + file_list[i]); // 删除目录下的文件
			}
		}

	}

	/**
	 * Returns false when the file does not exist or the deletion fails.
	 */
	public Boolean deleteOldFile(String filePath) { // 通过文件路径删除指定内存卡文件
		Boolean flag = false;
		File file = new File(filePath);
		if (file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * Sets the connection indicator to 0 and then starts the service by an explicit intent limited
	 * to this package.
	 */
	public void startXNService(Context context) {
		ChatActivity.changeMqttlight(0);
		Intent i = new Intent(context, XNSDKService.class);
		i.setPackage(context.getPackageName());
		context.startService(i);
	}

	/**
	 * Sets the indicator to 100 and disconnects MQTT before asking the system to stop the service.
	 */
	public void stopXNService(Context context) {
		ChatActivity.changeMqttlight(100);
		MQTTIM.getInstance().disconnectIM();
		Intent i = new Intent(context, XNSDKService.class);
		i.setPackage(context.getPackageName());
		context.stopService(i);
	}
}
