/*
 * Fetches the list of service addresses for the current site from a remote getflashserver
 * endpoint, pulls each address out of the tagged text reply, and stores it both in shared
 * preferences and in static fields on XNUtils. getServers and getRouteServer build the request
 * from a site or seller id and an SDK key. Each value is taken from in-memory data first, then
 * from preferences, then after a reset of Ntalker data. The request is queued on XNHttpClient with
 * a Handler that receives the reply. On success getServers parses the list, renders the goods card
 * on ChatActivity through showGoods and starts the T2D login, while getRouteServer hands the trail
 * server address to a GoodsCallBack. One shared instance holds the retry counter, the sp helper
 * that release writes through, and the last parsed values.
 */
package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mitenia.activity.ChatActivity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.NtalkerTimer;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnlibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器列表,保存服务器相关接口信息
 */
public class GetFlashServers {
    /**
     * Last values parsed by release; they are copied into the matching XNUtils statics and
     * preferences at the end of each parse.
     */
    String historys;
    String t2dstatuss;
    String tchatgourls;
    String trailservers;
    String mImmqttserver;
    String agentservers;
    String mManageserver;
    String mFileserver;
    /**
     * Assigned at the start of getServers and getRouteServer; release depends on it being set
     * before a reply is handled.
     */
    SPHelper sp;
    private static GetFlashServers mListService = null;
    int times = 0;

    /**
     * Creates the shared instance on first use; later calls return the same object, so times and
     * the parsed fields carry over between requests.
     */
    public static GetFlashServers getInstance() {
        if (mListService == null) {
            mListService = new GetFlashServers();
        }
        return mListService;
    }

    /**
     * 获取服务器相关地址，获取成功后开始通讯登录
     */
    public void getServers(final Context context) {
        sp = new SPHelper(context);
        XNLog.i("getServers开始");
        try {
            // The no-argument Handler binds to the calling thread's Looper, so handleMessage runs
            // there and can show toasts and touch views; on a thread without a Looper the
            // constructor throws and the outer catch sets the timer flag.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Message 10 carries the reply text in obj; an empty reply is ignored and
                        // leaves the timer flag as it was.
                        case 10:
                            String servicelist = msg.obj.toString();
                            Log.i("ntest", msg.obj.toString());
                            if (!TextUtils.isEmpty(servicelist)) {
                                NtalkerTimer.getInstance().getflashseverTimer = false;
                                try {
                                    release(servicelist);
                                    // release assigns mT2dstatus an empty string rather than null
                                    // when the tag is absent, so after a parse this branch
                                    // normally runs.
                                    if (XNUtils.mT2dstatus != null) {
                                        showGoods(context);
                                        createChat(context);
                                    } else {
                                        Toast.makeText(context, R.string.xn_tt_getflashservers_serveraddress, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, R.string.xn_tt_getflashservers_serveraddress, Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        // Message 20 signals a failed request and sets the timer flag back to
                        // true.
                        case 20:
                            NtalkerTimer.getInstance().getflashseverTimer = true;
                            break;
                    }
                }
            };
            // Site id order: seller id, then xnData site id, then the "siteid" preference, then
            // the first seven characters of the setting id after reSetData. For example, setting
            // id "abcdefg_12" gives "abcdefg".
            String sites = "";
            if (Ntalker.getInstance().xnData.getSellerId() != null && !TextUtils.isEmpty(Ntalker.getInstance().xnData.getSellerId())) {
                // 有sellerid
                sites = Ntalker.getInstance().xnData.getSellerId();
            } else {
                sites = Ntalker.getInstance().xnData.getSiteid();

                if (sites == null || sites.length() == 0) {
                    //取通用属性中的siteid
                    if (sp == null) {
                        sp = new SPHelper(context);
                    }
                    sites = sp.getValue("siteid");

                    if (sites == null || sites.length() == 0) {
                        //重设公共属性
                        Ntalker.getInstance().reSetData(context);
                        if (sites == null || sites.length() == 0) {
                            // If the setting id is null or shorter than seven characters this
                            // throws, and control goes to the outer catch, which sets the timer
                            // flag instead of showing the parameter toast.
                            sites = Ntalker.getInstance().xnData.getSettingId().substring(0, 7);
                            if (sites == null || sites.length() == 0) {
                                Toast.makeText(context, R.string.xn_tt_getflashservers_parametererror, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            // Same fallback order for the SDK key: xnData, then the "sdkKey" preference, then
            // xnData again after reSetData; if it is still empty, the method stops with a toast.
            String sdkKey = "";
            if (Ntalker.getInstance().xnData.getSdkKey() != null && Ntalker.getInstance().xnData.getSdkKey().length() != 0) {
                sdkKey = Ntalker.getInstance().xnData.getSdkKey();
            } else {
                if (sp == null) {
                    sp = new SPHelper(context);
                }
                sdkKey = sp.getValue("sdkKey");
                if (sdkKey == null || sdkKey.length() == 0) {
                    //重设公共属性
                    Ntalker.getInstance().reSetData(context);
                    sdkKey = Ntalker.getInstance().xnData.getSdkKey();
                    if (sdkKey == null || sdkKey.length() == 0) {
                        Toast.makeText(context, R.string.xn_tt_getflashservers_parametererror, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            String serverUrl;
            // flashSever is joined directly to the path, so it must end with "/" to form a valid
            // address.
            if (Ntalker.getInstance().flashSever != null && Ntalker.getInstance().flashSever.length() != 0) {
                serverUrl = Ntalker.getInstance().flashSever + "func/getflashserver.php?siteid=";
            } else {
                serverUrl = "https://downt.flashsvc.example/t2d/func/getflashserver.php?siteid=";
            }
            Log.i("ntest", serverUrl + sites);
            // The final query looks like
            // "...?siteid=abc&from=AndroidSDK&version=1.2.0&appkey=KEY"; XNRunnable performs the
            // request and reports back to the handler with message 10 or 20.
            XNHttpClient.getInstance().addTask(new XNRunnable(handler), serverUrl + sites + "&from=AndroidSDK&version=1.2.0&appkey=" + sdkKey, handler);
        } catch (Exception e) {
            // Any exception while building or queuing the request, including a too-short setting
            // id, marks the fetch as failed through the timer flag.
            NtalkerTimer.getInstance().getflashseverTimer = true;
        } finally {
            // finally also runs after the early returns above. If a manage server address was
            // saved before, the goods card is drawn from it at once, and drawn again by the
            // handler after a successful reply.
            if (XNUtils.mManageserver == null) {
                XNUtils.mManageserver = sp.getValue("manageserver");
            }
            if (XNUtils.mManageserver != null) {
                showGoods(context);
            }
        }
    }

    /**
     * Draws the goods card on ChatActivity's static views from the item JSON; those views must
     * already exist when this runs.
     */
    public void showGoods(Context context) {
        String itemparam = Ntalker.getInstance().xnData.getItemParam();
        // Falls back to the item JSON saved in preferences when xnData has none; with neither,
        // nothing is shown or changed.
        if (itemparam == null) {
            itemparam = new SPHelper(context).getValue("itemparam");
        }
        if (itemparam != null) {
            JSONObject goodsjson;
            int appshowtype;
            try {
                goodsjson = new JSONObject(itemparam);
                // The type is stored as a string and parsed here. Bad JSON, a missing key or a
                // non-numeric value shows the format toast and leaves the card untouched; numbers
                // other than 0 to 3 also change nothing.
                appshowtype = Integer.parseInt(goodsjson.getString("appgoodsinfo_type"));
            } catch (JSONException | NumberFormatException e) {
                Toast.makeText(context, R.string.xn_toast_formaterror, Toast.LENGTH_SHORT).show();
                return;
            }
            if (appshowtype == 0) {
                // 不显示商品卡片
                ChatActivity.fl_Showgoods.setVisibility(View.GONE);
            } else if (appshowtype == 1) {
                // 显示服务器商品页面卡片
                ChatActivity.fl_Showgoods.setVisibility(View.VISIBLE);
                ChatActivity.wv_Goods.setVisibility(View.VISIBLE);
                ChatActivity.iv_Goods.setVisibility(View.GONE);
                ChatActivity.tv_Goodsname.setVisibility(View.GONE);
                ChatActivity.tv_Goodsprice.setVisibility(View.GONE);
                // Type 1 renders a server-built page, so JavaScript is on; LOAD_CACHE_ELSE_NETWORK
                // serves a cached copy when one exists, even a stale one.
                ChatActivity.wv_Goods.getSettings().setJavaScriptEnabled(true);
                ChatActivity.wv_Goods.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // Loading the URL and returning true keeps link taps inside the card's WebView
                // instead of handing them to another app.
                ChatActivity.wv_Goods.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                SPHelper sp = new SPHelper(context);
                // Covers calls made before any server list was parsed in this process, using the
                // address saved by an earlier release.
                if (XNUtils.mManageserver == null) {
                    XNUtils.mManageserver = sp.getValue("manageserver");
                }
                XNLog.i("mManageserver" + XNUtils.mManageserver);
                String sourceurl = null;
                try {
                    // The query sends site id, goods_id, the literal text "null" as itemparam,
                    // seller id, visitor id and type=4; if goods_id is missing, the card is hidden
                    // and sourceurl stays null, so nothing loads.
                    sourceurl = XNUtils.mManageserver + "/goodsinfo/api.php?siteid="
                            + Ntalker.getInstance().xnData.getSiteid() + "&itemid=" + goodsjson.getString("goods_id") + "&itemparam=" + "null" + "&sellerid="
                            + Ntalker.getInstance().xnData.getSellerId() + "&user_id=" + Ntalker.getInstance().xnData.getVisitorid() + "&type=4";
                } catch (JSONException e) {
                    ChatActivity.fl_Showgoods.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.xn_toast_formaterror, Toast.LENGTH_SHORT).show();
                }

                if (sourceurl != null) {
                    ChatActivity.wv_Goods.loadUrl(sourceurl);
                }
            } else if (appshowtype == 2) {
                // 显示页面商品卡片
                ChatActivity.fl_Showgoods.setVisibility(View.VISIBLE);
                ChatActivity.wv_Goods.setVisibility(View.VISIBLE);
                ChatActivity.iv_Goods.setVisibility(View.GONE);
                ChatActivity.tv_Goodsname.setVisibility(View.GONE);
                ChatActivity.tv_Goodsprice.setVisibility(View.GONE);
                // Type 2 shows a page chosen by the caller, so JavaScript is off and the WebView
                // does not take focus.
                ChatActivity.wv_Goods.getSettings().setJavaScriptEnabled(false);
                ChatActivity.wv_Goods.setFocusable(false);
                ChatActivity.wv_Goods.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                ChatActivity.wv_Goods.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                String sourceurl = null;
                try {
                    // A missing goods_showurl is ignored without a toast, and the WebView keeps
                    // whatever it showed before.
                    sourceurl = goodsjson.getString("goods_showurl");
                } catch (JSONException e) {
                }
                if (sourceurl != null) {
                    ChatActivity.wv_Goods.loadUrl(sourceurl);
                }
            } else if (appshowtype == 3) {
                // 显示json商品卡片
                ChatActivity.fl_Showgoods.setVisibility(View.VISIBLE);
                // Type 3 hides the WebView and fills the native image, name and price views from
                // the JSON.
                ChatActivity.wv_Goods.setVisibility(View.GONE);
                try {
                    Ntalker.getInstance().mImageloader(context, goodsjson.getString("goods_image"), ChatActivity.iv_Goods);
                    ChatActivity.tv_Goodsname.setText(goodsjson.getString("goods_name"));
                    ChatActivity.tv_Goodsprice.setText(goodsjson.getString("goods_price"));
                } catch (JSONException e) {
                    // Keys are read in order image, name, price; if a later key is missing, the
                    // image may already be loading while both texts are cleared.
                    ChatActivity.tv_Goodsname.setText("");
                    ChatActivity.tv_Goodsprice.setText("");
                }
            }
        }
    }

    /**
     * 获取服务器相关地址，获取成功后回调轨迹服务器地址
     */
    public void getRouteServer(final Context context, final GoodsCallBack gb) {
        // Same site id and SDK key resolution as getServers, but the reply is used only to report
        // the trail server address.
        sp = new SPHelper(context);
        try {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 10:
                            String servicelist = msg.obj.toString();
                            if (!TextUtils.isEmpty(servicelist)) {
                                // The flag is cleared before parsing; if release throws, the
                                // address toast is shown and gb is not called.
                                NtalkerTimer.getInstance().getflashseverTimer = false;
                                try {
                                    release(servicelist);
                                    // After a parse mTrailserver holds the trailserver value, or
                                    // an empty string when the tag was absent, and gb receives it
                                    // on the handler's thread.
                                    if (XNUtils.mTrailserver != null) {
                                        gb.setRouteUrl(XNUtils.mTrailserver);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, R.string.xn_tt_getflashservers_serveraddress, Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case 20:
                            NtalkerTimer.getInstance().getflashseverTimer = true;
                            break;
                    }
                }
            };
            String sites = "";
            if (Ntalker.getInstance().xnData.getSellerId() != null && !TextUtils.isEmpty(Ntalker.getInstance().xnData.getSellerId())) {
                // 有sellerid
                sites = Ntalker.getInstance().xnData.getSellerId();
            } else {
                sites = Ntalker.getInstance().xnData.getSiteid();

                if (sites == null || sites.length() == 0) {
                    //取通用属性中的siteid
                    if (sp == null) {
                        sp = new SPHelper(context);
                    }
                    sites = sp.getValue("siteid");

                    if (sites == null || sites.length() == 0) {
                        //重设公共属性
                        Ntalker.getInstance().reSetData(context);
                        if (sites == null || sites.length() == 0) {
                            sites = Ntalker.getInstance().xnData.getSettingId().substring(0, 7);
                            if (sites == null || sites.length() == 0) {
                                Toast.makeText(context, R.string.xn_tt_getflashservers_parametererror, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            String sdkKey = "";
            if (Ntalker.getInstance().xnData.getSdkKey() != null && Ntalker.getInstance().xnData.getSdkKey().length() != 0) {
                sdkKey = Ntalker.getInstance().xnData.getSdkKey();
            } else {
                if (sp == null) {
                    sp = new SPHelper(context);
                }
                sdkKey = sp.getValue("sdkKey");
                if (sdkKey == null || sdkKey.length() == 0) {
                    //重设公共属性
                    Ntalker.getInstance().reSetData(context);
                    sdkKey = Ntalker.getInstance().xnData.getSdkKey();
                    if (sdkKey == null || sdkKey.length() == 0) {
                        Toast.makeText(context, R.string.xn_tt_getflashservers_parametererror, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // A request is sent only when t2dstatus is found neither in memory nor in preferences.
            // Otherwise gb is never called, and the trail address is available only from values
            // stored by an earlier release.
            if (XNUtils.mT2dstatus == null) {
                XNUtils.mT2dstatus = sp.getValue("t2dstatus");
                if (XNUtils.mT2dstatus == null || XNUtils.mT2dstatus.length() == 0) {
                    String serverUrl;
                    if (Ntalker.getInstance().flashSever != null && Ntalker.getInstance().flashSever.length() != 0) {
                        serverUrl = Ntalker.getInstance().flashSever + "func/getflashserver.php?siteid=";
                    } else {
                        serverUrl = "https://downt.flashsvc.example/t2d/func/getflashserver.php?siteid=";
                    }
                    XNHttpClient.getInstance().addTask(new XNRunnable(handler), serverUrl + sites + "&from=AndroidSDK&version=1.2.0&appkey=" + sdkKey, handler);
                }
            }
        } catch (Exception e) {
            NtalkerTimer.getInstance().getflashseverTimer = true;
        } finally {
            // Loads the saved manage server address into memory even when no request was sent, so
            // showGoods can build its URL later.
            if (XNUtils.mManageserver == null) {
                XNUtils.mManageserver = sp.getValue("manageserver");
            }
        }
    }

    /**
     * 解析服务器列表，保存各服务器地址
     */
    private void release(String servicelist) {


        // Every tag uses the same steps: substring from the opening tag to the closing tag, drop
        // the opening tag, clean with getStr. A missing tag makes indexOf return -1, substring
        // throws, and the field becomes "" with a numbered log line. Example: "<history><![CDATA[
        // abc ]]></history>" gives "abc".
        try {
            String history = servicelist.substring(servicelist.indexOf("<history><![CDATA["), servicelist.indexOf("]]></history>"));
            history = history.replace("<history>", "");
            historys = getStr(history);
        } catch (Exception e) {
            historys = "";
            XNLog.i("Server 501");
        }
        try {
            String t2dstatus = servicelist.substring(servicelist.indexOf("<t2dstatus>"), servicelist.indexOf("</t2dstatus>"));
            t2dstatus = t2dstatus.replace("<t2dstatus>", "");
            t2dstatuss = getStr(t2dstatus);
        } catch (Exception e) {
            t2dstatuss = "";
            XNLog.i("Server 502");
        }
        try {
            String tchatgourl = servicelist.substring(servicelist.indexOf("<tchatgourl>"), servicelist.indexOf("</tchatgourl>"));
            tchatgourl = tchatgourl.replace("<tchatgourl>", "");
            tchatgourls = getStr(tchatgourl);
        } catch (Exception e) {
            tchatgourls = "";
            XNLog.i("Server 503");
        }
        try {
            String fileserver = servicelist.substring(servicelist.indexOf("<fileserver>"), servicelist.indexOf("</fileserver>"));
            fileserver = fileserver.replace("<fileserver>", "");
            mFileserver = getStr(fileserver);

        } catch (Exception e) {
            mFileserver = "";
            XNLog.i("Server 504");
        }
        try {
            // The CDATA form is tried first; if its markers are absent, the plain tag form is
            // tried, and "" is stored when both fail.
            String manageserver = servicelist.substring(servicelist.indexOf("<manageserver><![CDATA["), servicelist.indexOf("]]></manageserver>"));
            manageserver = manageserver.replace("<manageserver>", "");
            mManageserver = getStr(manageserver);

        } catch (Exception e) {
            try {
                String manageserver = servicelist.substring(servicelist.indexOf("<manageserver>"), servicelist.indexOf("</manageserver>"));
                manageserver = manageserver.replace("<manageserver>", "");
                mManageserver = getStr(manageserver);
            } catch (Exception e2) {
                mManageserver = null;
            }
            if (mManageserver == null) {
                mManageserver = "";
                XNLog.i("Server 505");
            }
        }
        try {
            // The CDATA wrapper is removed here before getStr, which strips any remaining brackets
            // and spaces.
            trailservers = servicelist.substring(servicelist.indexOf("<trailserver>"), servicelist.indexOf("</trailserver>"));
            trailservers = trailservers.replace("<trailserver><![CDATA[", "");
            trailservers = trailservers.replace("]]>", "");
            trailservers = getStr(trailservers);
        } catch (Exception e) {
            trailservers = "";
            XNLog.i("Server 506");
        }
        try {
            String immqttserver = servicelist.substring(servicelist.indexOf("<immqttserver>"), servicelist.indexOf("</immqttserver>"));
            immqttserver = immqttserver.replace("<immqttserver><![CDATA[", "");
            immqttserver = immqttserver.replace("]]>", "");
            immqttserver = getStr(immqttserver);
            // Only the first entry of a semicolon-separated list is kept, for example
            // "hostA;hostB" gives "hostA".
            mImmqttserver = immqttserver.split(";")[0];

        } catch (Exception e) {
            try {
                // Fallback reads imserver2 from the first "tcp" to the first ";" inside the block;
                // if either is missing it throws and the address becomes "".
                String imserver2 = servicelist.substring(servicelist.indexOf("<imserver2>"), servicelist.indexOf("</imserver2>"));
                imserver2 = imserver2.substring(imserver2.indexOf("tcp"), imserver2.indexOf(";"));
                imserver2 = getStr(imserver2);
                mImmqttserver = imserver2.split(";")[0];

            } catch (Exception e2) {
                mImmqttserver = "";
                XNLog.i("Server 508");
            }
        }


        // All seven values are saved to preferences and then copied into XNUtils statics, so
        // values left empty by a failed tag overwrite earlier stored ones.
        sp.putValue("fileserver", mFileserver);
        sp.putValue("manageserver", mManageserver);
        sp.putValue("trailserver", trailservers);
        sp.putValue("history", historys);
        sp.putValue("t2dstatus", t2dstatuss);
        sp.putValue("tchatgourl", tchatgourls);
        sp.putValue("immqttserver", mImmqttserver);
        XNUtils.mFileserver = mFileserver;
        XNUtils.mManageserver = mManageserver;
        XNUtils.mTrailserver = trailservers;
        XNUtils.mT2dstatus = t2dstatuss;
        XNUtils.mTchatgourl = tchatgourls;
        XNUtils.mHistory = historys;
        XNUtils.mImmqttserver = mImmqttserver;
    }


    /**
     * 获取服务器地址失败时计数，超过次数后提示失败
     */
    public void retryGetserver(Context context) {

        // Counts failed attempts: the first three calls only raise times to 1, 2 and 3; the fourth
        // finds times at 3, resets it to 0, clears the timer flag, shows the failure toast and
        // calls changeCometlight(100).
        if (times < 3) {
            times = times + 1;
            XNLog.i("getflashserver" + times + "次");
        } else {
            times = 0;
            NtalkerTimer.getInstance().getflashseverTimer = false;
            Toast.makeText(context, R.string.xn_toast_getservicefail, Toast.LENGTH_SHORT).show();
            ChatActivity.changeCometlight(100);
        }
    }

    /**
     * 登录T2D
     */
    private void createChat(Context context) {
        XNLog.i("t2d开始");
        // The timer flag is cleared before LoginT2D starts, matching the handler's success path.
        NtalkerTimer.getInstance().getflashseverTimer = false;
        LoginT2D.getInstance().loginT2D(context);

    }

    /**
     * Any space causes every space to be removed (one replace removes all, so the loop runs once).
     * Then the CDATA opener and every square bracket are removed. Example: " <![CDATA[ab c]] "
     * gives "abc"; other angle-bracket tags are left as they are.
     */
    public String getStr(String str) {
        if (str.contains(" ")) {
            while (str.startsWith(" ") || str.endsWith(" ")) {
                str = str.replace(" ", "");
            }
        }
        if (str.contains("<![CDATA[")) {
            str = str.replace("<![CDATA[", "");
        }
        if (str.contains("[")) {
            str = str.replace("[", "");
        }
        if (str.contains("]")) {
            str = str.replace("]", "");
        }
        return str;
    }

    /**
     * Clears only the saved t2dstatus; getRouteServer sends a new request only if
     * XNUtils.mT2dstatus in memory is also null.
     */
    public void cleanSevers(Context context) {
        new SPHelper(context).putValue("t2dstatus", "");
    }

    /**
     * Implemented by callers of getRouteServer; setRouteUrl is called only after a new reply has
     * been parsed.
     */
    public interface GoodsCallBack {
        void setRouteUrl(String url);
    }
}
