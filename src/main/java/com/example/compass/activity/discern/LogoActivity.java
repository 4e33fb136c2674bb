/*
 * Splash screen. On Android 4.4 and above it makes the status and navigation bars translucent. It
 * configures the analytics agent, starts three background services (login, HTML download and
 * first-start data), then shows the logo layout. When a one-second animation ends, it opens
 * HomeActivity if the stored "is_opened" flag is set, or WelcomeActivity otherwise. On that first
 * path it sets the flag so the welcome screen appears only once, and then the splash closes
 * itself.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.activity.discern.service.FirstStartIntentService;
import com.example.compass.activity.discern.service.HtmlIntentService;
import com.example.compass.activity.discern.service.LoginIntentService;
import com.velvilia.redwine.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends BaseActivity {
    private AlphaAnimation anAlphaAnimation;
    private View view;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //4.4及以上设置透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //友盟在线更新配置
        MobclickAgent.updateOnlineConfig(this);
        //友盟分析加密上传设置
        AnalyticsConfig.enableEncrypt(true);

        //服务启动登陆
        Intent loginIntent = new Intent(this, LoginIntentService.class);
        // The services are started before any content is shown, and the splash does not wait for
        // them to finish.
        startService(loginIntent);
        //服务启动下载WebViewHtml
        Intent htmlIntent = new Intent(this, HtmlIntentService.class);
        startService(htmlIntent);
        //服务填充首次打开数据
        Intent fistStartIntent = new Intent(this, FirstStartIntentService.class);
        startService(fistStartIntent);

        view = View.inflate(this,R.layout.ui_logo,null);
        setContentView(view);

        // Alpha goes from 1.0 to 1.0, so nothing visibly fades. The animation only acts as a timer
        // whose end callback drives navigation.
        anAlphaAnimation = new AlphaAnimation(1.0f,1.0f);
        anAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if(dataManager.readBooleanTempData("is_opened"))
                {
                    gotoActivity(HomeActivity.class);
                } else {
                    gotoActivity(WelcomeActivity.class);
                    // The flag is saved only on the welcome path, so the first launch shows
                    // WelcomeActivity and every later launch goes straight to HomeActivity.
                    dataManager.saveBooleanTempData("is_opened", true);
                }

                //关闭activity
                finish();

            }
        });
        anAlphaAnimation.setDuration(1000);

        //开始动画
        view.startAnimation(anAlphaAnimation);
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void initializeData() {

    }
}
