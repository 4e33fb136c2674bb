/*
 * Hosts the shop's five-tab home screen in a FragmentTabHost, along with two sliding drawers, and
 * asks the server for badge counts and an optional coupon prompt. onCreate builds the drawers,
 * reads the starting tab from the intent, and builds the tabs through initializeData and initTab,
 * then requests coupon info once. onResume refreshes the cart and unpaid-order badges each time
 * the screen comes back. The cart and personal-center indicator views are kept as fields so the
 * public badge show and hide methods can change them after the tabs exist. The coupon dialog's go
 * button either routes through LoginActivity with a target class name and parameter bundle, or
 * starts the target activity directly.
 */
package com.example.compass.activity.discern;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.activity.discern.fragment.ActivityZoneFragment;
import com.example.compass.activity.discern.fragment.IndexFragment;
import com.example.compass.activity.discern.fragment.PersonalCenterFragment;
import com.example.compass.activity.discern.fragment.ShoppingCartFragment;
import com.example.compass.activity.discern.fragment.TopicFragment;
import com.example.compass.bean.Tag;
import com.example.compass.common.DataManager;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.ShopUtil;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.WineAesUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.DrawerView;
import com.example.compass.view.XuanJiuDrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopMainActivity extends ShopBaseActivity {
    private LayoutInflater mLayoutInflater;
    /**
     * Tab descriptors in display order; initTab appends them, so index 3 is the shopping cart and
     * index 4 the personal center.
     */
    private List<Tag> mTags = new ArrayList<Tag>(5);
    private FragmentTabHost fragmentTabHost;
    /**
     * Tab selected at the end of initTab; it defaults to 0, the home tab, and the launching intent
     * may override it.
     */
    private int CurrentTabIndex = 0;
    /**
     * Time of the last back press that showed the exit hint, compared against a 2000 ms window in
     * onKeyDown.
     */
    private long mExitTime;
    /**
     * Kept so the cart badge can be shown or hidden after the tabs are built; it stays null until
     * initTab runs.
     */
    private View shoppingCartIndicatorView;
    private View personalCenterIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        mLayoutInflater = LayoutInflater.from(this);
        //侧滑
        initSlidingMenu();

        fragmentTabHost = (FragmentTabHost) findViewById(R.id.taballhost);
        fragmentTabHost.setup(context, getSupportFragmentManager(), R.id.realtabcontent);
        // The index may arrive as a String or an int extra. The int read keeps the current default
        // when the extra is absent, and a non-blank string such as "3" then takes precedence and
        // is parsed.
        String tempTabIndexString = getIntent().getStringExtra("CurrentTabIndex");
        CurrentTabIndex = getIntent().getIntExtra("CurrentTabIndex", CurrentTabIndex);
        if (!StringUtil.isBlank(tempTabIndexString)) {
            CurrentTabIndex = Integer.parseInt(tempTabIndexString);
        }
        // initializeView is empty here; initializeData builds the tabs and selects
        // CurrentTabIndex, so the index has to be resolved before this call.
        initializeView();
        initializeData();

        //获取优惠券促销页面活动信息
        GetCoponActivityInfo();
    }

    /**
     * Badges are refreshed on every resume, so counts changed on other screens appear when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //获取购物车数量
        GetShoppingCartNum();
        //获取待付款订单数量
        GetPersonalCenterNum();
    }

    //获取优惠券促销页面活动信息
    private void GetCoponActivityInfo() {
        // Skipped on emulators. The request sends the device identifier twice, plain and encrypted
        // with WineAesUtil, together with the current user name. Any exception thrown while
        // building or sending it is swallowed so that startup continues.
        try {
            //模拟器上不请求
            if (!ShopUtil.isEmulator(ShopMainActivity.this)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("code", DeviceManager.getIMEI(ShopMainActivity.this));
                params.put("aescode", WineAesUtil.encrypt(DeviceManager.getIMEI(ShopMainActivity.this)));
                String tempUserName = LoginUtil.getCurrentUserName(ShopMainActivity.this);
                params.put("userName", tempUserName);

                String url = "https://app.winestore.example/account/APPCouponPromotionsActivity";
                VolleyUtil.getIntance().httpPostCookie(ShopMainActivity.this, url, params,
                        new HttpListener() {
                            @Override
                            public void onResponseJson(JSONObject response) {
                                super.onResponseJson(response);
                                // Acts only when Result is true. If IsNeedLogin is set, the dialog
                                // is shown only to users who are not logged in; otherwise every
                                // user sees it.
                                if (response.getBooleanValue("Result")) {
                                    boolean isNeedLogin = response.getBooleanValue("IsNeedLogin");
                                    final String title = response.getString("Title");
                                    final String content = response.getString("Content");
                                    final String cancelText = response.getString("CancelText");
                                    final String goText = response.getString("GoText");
                                    final String directToClassName = response.getString("DirectToClassName");
                                    final String directParams = response.getString("DirectParams");
                                    if (isNeedLogin) {
                                         if (!LoginUtil.isLogined(activity)) {
                                        	 showCouponTips(isNeedLogin, title, content, cancelText, goText, directToClassName, directParams);
                                         }
                                    }else {
                                    	 showCouponTips(isNeedLogin, title, content, cancelText, goText, directToClassName, directParams);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                            }
                        }, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a two-button dialog from server-supplied text. Cancel performs no navigation, and go
     * navigates as decided in its click handler.
     */
    private void showCouponTips(final boolean isNeedLogin, String title, String content, String cancelText, String goText, final String directToClassName, final String directParams) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setTitle(title);
        alertDialog.setMsg(content);
        alertDialog.setPositiveButton(goText, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The go button does nothing unless the target class name starts with the app's
                // activity package prefix. The one exception is a login-required prompt with a
                // blank target, which still goes on to login. String.valueOf turns a null name
                // into "null", so a null target fails the prefix test. Example: isNeedLogin true
                // with a blank target passes; isNeedLogin false with a blank target returns.
                if (!(isNeedLogin && StringUtil.isBlank(directToClassName)) && !String.valueOf(directToClassName).startsWith("com.example.compass.activity.")) {
                    return;// 只打开本应用的页面（未指定页面时先登录）
                }
                // On the login-required path, a user who is already logged in gets no navigation.
                // Otherwise LoginActivity receives the target class name and a Bundle of
                // parameters.
                if (isNeedLogin) {
                    if (!LoginUtil.isLogined(activity)) {
                        Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                        intent.putExtra("DirectToClassName", directToClassName);
                        Bundle DirectBundle = new Bundle();
                        if (!StringUtil.isBlank(directParams)) {
                            // DirectParams holds key=value pairs separated by ';'. For example,
                            // "id=12;type=a" gives id to "12" and type to "a". Pieces that do not
                            // split into exactly two parts, such as "x" or "a=b=c", are dropped,
                            // and every value is stored as a String.
                            if (directParams.contains(";")) {
                                String[] params = directParams.split(";");
                                for (String key_value : params) {
                                    String[] key_values = key_value.split("=");
                                    if (key_values.length == 2) {
                                        DirectBundle.putString(key_values[0], key_values[1]);
                                    }
                                }
                            } else {
                                String[] key_values = directParams.split("=");
                                if (key_values.length == 2) {
                                    DirectBundle.putString(key_values[0], key_values[1]);
                                }
                            }
                        }
                        intent.putExtra("DirectBundle", DirectBundle);
                        startActivity(intent);
                    }
                } else {
                    // On the no-login path, the target is loaded by name through reflection and
                    // started directly, with the same pairs as String extras. An unknown class
                    // name is caught and nothing opens.
                    Class<?> directToClass;
                    try {
                        directToClass = Class.forName(directToClassName);
                        Intent intent = new Intent(ShopMainActivity.this, directToClass);
                        if (!StringUtil.isBlank(directParams)) {
                            if (directParams.contains(";")) {
                                String[] params = directParams.split(";");
                                for (String key_value : params) {
                                    String[] key_values = key_value.split("=");
                                    if (key_values.length == 2) {
                                        intent.putExtra(key_values[0], key_values[1]);
                                    }
                                }
                            } else {
                                String[] key_values = directParams.split("=");
                                if (key_values.length == 2) {
                                    intent.putExtra(key_values[0], key_values[1]);
                                }
                            }
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        });
        alertDialog.setNegativeButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 0 with result code 5. If the user is still not logged in, the
        // tabs fall back to home and LoginActivity is started with this activity as its target.
        // The bundle carries CurrentTabIndex 4 as an int, which is the form onCreate's getIntExtra
        // reads.
        if (requestCode == 0 && resultCode == 5) {
            if (!LoginUtil.isLogined(ShopMainActivity.this)) {
                fragmentTabHost.setCurrentTab(0);
                Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);

                intent.putExtra("DirectToClassName", "com.example.compass.activity.discern.ShopMainActivity");
                Bundle DirectBundle = new Bundle();
                DirectBundle.putInt("CurrentTabIndex", 4);
                intent.putExtra("DirectBundle", DirectBundle);

                startActivity(intent);
            }
        }
    }

    /**
     * 获取用户购物车数量
     */
    private void GetShoppingCartNum() {
        try {
            // Runs only for logged-in users. The badge is set only when Count is above zero; a
            // zero count leaves whatever badge is currently shown, and clearing it is left to
            // ShoppingCartNumHide.
            if (LoginUtil.isLogined(ShopMainActivity.this)) {
                String url = "https://app.winestore.example/Common/GetShoppingCartSum";
                VolleyUtil.getIntance().httpPostCookie(ShopMainActivity.this, url, null,
                        new HttpListener() {
                            @Override
                            public void onResponseJson(JSONObject response) {
                                super.onResponseJson(response);
                                if (response.getInteger("Count") > 0) {
                                    //显示购物车数量
                                    ShoppingCartNumShow(response.getInteger("Count").toString());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                            }
                        }, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示购物车数量(小红点)
     */
    public void ShoppingCartNumShow(String count) {
        // Does nothing until initTab has built the cart indicator, or if the inflated indicator
        // lacks the badge views.
        if (shoppingCartIndicatorView != null) {
            LinearLayout lly_message_icon = (LinearLayout) shoppingCartIndicatorView.findViewById(R.id.lly_message_icon);
            TextView tv_message_icon = (TextView) shoppingCartIndicatorView.findViewById(R.id.tv_message_icon);
            if (tv_message_icon != null && lly_message_icon != null) {
                tv_message_icon.setText(count);
                lly_message_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏购物车数量(小红点)
     */
    public void ShoppingCartNumHide() {
        // Resets the text to "0" and uses GONE, so the badge takes no layout space while hidden.
        if (shoppingCartIndicatorView != null) {
            LinearLayout lly_message_icon = (LinearLayout) shoppingCartIndicatorView.findViewById(R.id.lly_message_icon);
            TextView tv_message_icon = (TextView) shoppingCartIndicatorView.findViewById(R.id.tv_message_icon);
            if (tv_message_icon != null && lly_message_icon != null) {
                tv_message_icon.setText("0");
                lly_message_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取用户个人中心数量
     */
    private void GetPersonalCenterNum() {
        try {
            // Same pattern as the cart count, using NotPay_Num, the count of orders awaiting
            // payment.
            if (LoginUtil.isLogined(ShopMainActivity.this)) {
                String url = "https://app.winestore.example/account/GetUserOrderCountByNoPayState";
                VolleyUtil.getIntance().httpPostCookie(ShopMainActivity.this, url, null,
                        new HttpListener() {
                            @Override
                            public void onResponseJson(JSONObject response) {
                                super.onResponseJson(response);
                                if (response.getInteger("NotPay_Num") > 0) {
                                    //显示待付款订单数量
                                    PersonalCenterNumShow(response.getInteger("NotPay_Num").toString());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                            }
                        }, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示个人中心数量(小红点)
     */
    public void PersonalCenterNumShow(String count) {
        // Mirrors ShoppingCartNumShow, but on the personal-center indicator.
        if (personalCenterIndicatorView != null) {
            LinearLayout lly_message_icon = (LinearLayout) personalCenterIndicatorView.findViewById(R.id.lly_message_icon);
            TextView tv_message_icon = (TextView) personalCenterIndicatorView.findViewById(R.id.tv_message_icon);
            if (tv_message_icon != null && lly_message_icon != null) {
                tv_message_icon.setText(count);
                lly_message_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏个人中心数量(小红点)
     */
    public void PersonalCenterNumHide() {
        if (personalCenterIndicatorView != null) {
            LinearLayout lly_message_icon = (LinearLayout) personalCenterIndicatorView.findViewById(R.id.lly_message_icon);
            TextView tv_message_icon = (TextView) personalCenterIndicatorView.findViewById(R.id.tv_message_icon);
            if (tv_message_icon != null && lly_message_icon != null) {
                tv_message_icon.setText("0");
                lly_message_icon.setVisibility(View.GONE);
            }
        }
    }

    //初始化侧滑
    protected SlidingMenu side_drawer;
    protected SlidingMenu xuanjiu_side_drawer;

    protected void initSlidingMenu() {
        // Two separate sliding menus are built here and exposed through the public getters below;
        // onKeyDown handles back for both.
        side_drawer = new DrawerView(this).initSlidingMenu();
        xuanjiu_side_drawer = new XuanJiuDrawerView(this).initSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        return side_drawer;
    }

    public SlidingMenu getXuanJiuSlidingMenu() {
        return xuanjiu_side_drawer;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void initializeData() {
        initTab();
    }

    private void initTab() {
        // Every tab receives this same bundle, whose url argument is empty.
        Bundle bundle = new Bundle();
        bundle.putString("url", "");

        Tag tag_home = new Tag(IndexFragment.class, R.string.tag_home, R.drawable.bar_index);
        Tag tag_topic = new Tag(TopicFragment.class, R.string.tag_topic, R.drawable.bar_topic);
        Tag tag_activityzone = new Tag(ActivityZoneFragment.class, R.string.tag_activityzone, R.drawable.bar_activityzone);
        Tag tag_shoppingcart = new Tag(ShoppingCartFragment.class, R.string.tag_shoppingcart, R.drawable.bar_shoppingcart);
        Tag tag_personalcenter = new Tag(PersonalCenterFragment.class, R.string.tag_personalcenter, R.drawable.bar_personalcenter);

        mTags.add(tag_home);
        mTags.add(tag_topic);
        mTags.add(tag_activityzone);
        mTags.add(tag_shoppingcart);
        mTags.add(tag_personalcenter);
        int i = 0;
        // Tabs are added in list order, and the counter picks out positions 3 and 4 so their
        // indicator views can be kept for the badges. Each tab spec's tag is the localized title
        // string.
        for (Tag tag : mTags) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(getString(tag.getTitle()));
            if (i == 3) {
                shoppingCartIndicatorView = buildIndicator(tag);
                tabSpec.setIndicator(shoppingCartIndicatorView);
            } else if (i == 4) {
                personalCenterIndicatorView = buildIndicator(tag);
                tabSpec.setIndicator(personalCenterIndicatorView);
            } else {
                tabSpec.setIndicator(buildIndicator(tag));
            }
            fragmentTabHost.addTab(tabSpec, tag.getFragement(), bundle);
            i++;
        }
        // 隐去tabHoster的分割线
        fragmentTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        // Selects the tab resolved in onCreate; the valid indexes are 0 to 4 for the five tabs
        // added above.
        fragmentTabHost.setCurrentTab(CurrentTabIndex);
    }

    public FragmentTabHost getFragmentTabHost() {
        return fragmentTabHost;
    }

    /**
     * 构建标签的指示器视图
     */
    private View buildIndicator(Tag tag) {
        // Inflated without a parent; the tab widget attaches it when the spec is added.
        View view = mLayoutInflater.inflate(R.layout.tab_indicator, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_icon);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        imageView.setBackgroundResource(tag.getIcon());
        textView.setText(tag.getTitle());
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the selection drawer is open, back closes it, closing the main drawer first when that
        // is open too. Otherwise back opens a closed main drawer. With the main drawer open, the
        // first press shows a hint and records the time, and a second press within 2000 ms
        // finishes the activity. Example: presses at t=0 and t=1500 exit, while at t=0 and t=2500
        // the second press only shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (xuanjiu_side_drawer.isMenuShowing()) {
                if (side_drawer.isMenuShowing()) {
                    side_drawer.toggle();
                }
                xuanjiu_side_drawer.toggle();
            } else {
                if (side_drawer.isMenuShowing()) {
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        DataManager.getInstance(this).showToast("再按一次回到主页面");
                        mExitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    side_drawer.showMenu();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
