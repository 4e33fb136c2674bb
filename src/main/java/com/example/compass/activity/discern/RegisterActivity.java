/*
 * First step of phone registration: the user types a phone number and the text from a
 * server-loaded captcha image, and the two text watchers enable the captcha-refresh and next
 * buttons from those fields. Tapping next posts the stripped number, the captcha text and type
 * "register" through VolleyUtil. A true "Result" opens RegisterCodeActivity, passing along the
 * redirect extras this screen was launched with. A "Code" of 1 offers SMS login through
 * SmsLoginActivity instead, and any other failure shows the server message and loads a new
 * captcha.
 */
package com.example.compass.activity.discern;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.ShopUtil;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.example.compass.view.image.HttpImageCodeView;
import com.velvilia.redwine.R;
import com.velvilia.widget.TelEdittext;

import java.util.HashMap;

/**
 * 注册获取验证码
 * 
 * @ClassName: RegisterActivity
 * 
 */
public class RegisterActivity extends ShopBaseActivity {

    private TextView    nav_back;
    private Button      nextGetCode;
    /**
     * The displayed text may contain spaces; every check and the request use a copy with spaces
     * removed, but the raw text is what gets forwarded to RegisterCodeActivity.
     */
    private TelEdittext mobileEditText;
    private TextView    getValidatorCodeAgain;
    /**
     * Captcha image, fetched on every resume, on tapping the refresh view, and after a failed send
     * or a blocked SMS-login attempt.
     */
    private HttpImageCodeView ValidatorCodeImage;
    private EditText     validatorCodeEditText;
    private TextView tv_myxieyitip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not stop this method, so the layout and listeners below are still set up
        // before the activity closes.
        if (LoginUtil.isLogined(this)) {
            finish();
        }
        setContentView(R.layout.activity_register);
        initializeView();
        initializeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and each time the screen returns to the foreground, so a new
        // captcha is fetched every time.
        ValidatorCodeImage.loadHttpCodeImage("http://app.shop.example/account/GetValidatorGraphicsString");
        
    }

    @Override
    protected void initializeView() {
        nav_back = (TextView) ViewHolder.init(this, R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 图形验证码
        ValidatorCodeImage = (HttpImageCodeView) ViewHolder.init(activity, R.id.validatorCodeImage);
        // Acts as a refresh button for the captcha; the watchers enable it only while the stripped
        // phone number passes StringUtil.isMobile.
        getValidatorCodeAgain = (TextView) ViewHolder.init(activity, R.id.getValidatorCodeAgain);
        getValidatorCodeAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ValidatorCodeImage.loadHttpCodeImage("http://app.shop.example/account/GetValidatorGraphicsString");
            }
        });

        nextGetCode = (Button) ViewHolder.init(this, R.id.nextGetCode);

        mobileEditText = (TelEdittext) ViewHolder.init(this, R.id.mobilePhone);
        // The next button turns green only when the phone is valid and the captcha field is
        // non-blank. If the phone is valid but the code is blank, this watcher leaves the next
        // button as it was; the captcha watcher disables it when that field is emptied.
        mobileEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // A formatted entry such as "138 0013 8000" is checked as "13800138000"; only
                    // spaces are removed, not other separators.
                    String tempPhoneString = mobileEditText.getText().toString().replace(" ", "");
                    String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();
                    if (StringUtil.isMobile(tempPhoneString)) {
                        getValidatorCodeAgain.setEnabled(true);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.codebground));
                        if (!StringUtil.isBlank(tempValidatorCodeString)) {
                            nextGetCode.setEnabled(true);
                            nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.green));
                        }
                    } else {
                        nextGetCode.setEnabled(false);
                        nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                        getValidatorCodeAgain.setEnabled(false);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                    }
                } else {
                    nextGetCode.setEnabled(false);
                    nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                    getValidatorCodeAgain.setEnabled(false);
                    getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        validatorCodeEditText = (EditText) ViewHolder.init(activity, R.id.validatorCodeEditText);
        // Mirrors the phone watcher, except that when the captcha field is empty the refresh view
        // still follows the phone's validity, so a new image can be requested before any code is
        // typed.
        validatorCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read before the length check because both branches need the stripped number.
                String tempPhoneString = mobileEditText.getText().toString().replace(" ", "");
                if (s.length() > 0) {
                    String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();
                    if (StringUtil.isMobile(tempPhoneString)) {
                        getValidatorCodeAgain.setEnabled(true);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.codebground));
                        if (!StringUtil.isBlank(tempValidatorCodeString)) {
                            nextGetCode.setEnabled(true);
                            nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.green));
                        }
                    } else {
                        nextGetCode.setEnabled(false);
                        nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                        getValidatorCodeAgain.setEnabled(false);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                    }
                } else {
                    // An empty code always disables next, whatever the phone state.
                    nextGetCode.setEnabled(false);
                    nextGetCode.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                    if (StringUtil.isMobile(tempPhoneString)) {
                        getValidatorCodeAgain.setEnabled(true);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.codebground));
                    } else {
                        getValidatorCodeAgain.setEnabled(false);
                        getValidatorCodeAgain.setBackgroundColor(RegisterActivity.this.getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		tv_myxieyitip = (TextView) ViewHolder.init(this, R.id.tv_myxieyitip);

		// The whole TextView is clickable, not just the blue part; a tap opens ShopCommonActivity
		// with the agreement page address and title in the bundle.
		tv_myxieyitip.setText(Html
				.fromHtml("注册代表同意<font color=\"blue\">《用户服务协议》</font>"));
		tv_myxieyitip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://app.shop.example/account/xieyi");
				bundle.putString("activityTitle", "用户服务协议");
				gotoActivity(ShopCommonActivity.class, bundle);
			}
		});
        nextGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard first so it does not sit over the loading dialog or a toast.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Without a network only a toast appears; no dialog or request is started.
                if (!NetUtil.isNetworkAvailable(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
                } else {
                    final LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(RegisterActivity.this);
                    loadingProgressDialog.show();

                    // Two forms of the number are kept: the raw text goes to RegisterCodeActivity
                    // as "mobilePhone", and the stripped one goes to the server and to
                    // SmsLoginActivity as "mobile". These are final because the callbacks below
                    // read them.
                    final String oldMobilePhoneString = mobileEditText.getText().toString();
                    final String newMobile = mobileEditText.getText().toString().replace(" ", "");
                    final String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("newMobile", newMobile);
                    params.put("validatorCode", tempValidatorCodeString);
                    params.put("type", "register");
                    // The loading dialog is dismissed in both onResponseJson and onError, so it
                    // closes whichever way the request ends.
                    VolleyUtil.getIntance().httpPostSharedCookie(RegisterActivity.this, "http://app.shop.example/account/AppSendMobileCodeValidator", params, new HttpListener() {
                        @Override
                        public void onResponseJson(JSONObject response) {
                            super.onResponseJson(response);
                            loadingProgressDialog.dismiss();
                            // fastjson's getBooleanValue yields false when "Result" is absent, so
                            // a reply without it takes the failure path.
                            boolean boolResult = response.getBooleanValue("Result");
                            if (boolResult) {
                                // Clearing the captcha field fires its watcher, which disables
                                // next, so returning here needs a fresh code.
                                validatorCodeEditText.setText("");
                                // 老的数据要传过去
                                Bundle oldbundle = getIntent().getExtras();
                                String DirectToClassName = oldbundle.getString("DirectToClassName");
                                Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
                                Bundle bundle = new Bundle();
                                bundle.putString("DirectToClassName", DirectToClassName);
                                bundle.putBundle("DirectBundle", DirectBundle);

                                bundle.putString("mobilePhone", oldMobilePhoneString);
                                // Tells RegisterCodeActivity to start its countdown as soon as it
                                // opens.
                                bundle.putBoolean("isStartTime", true);// 倒计时
                                gotoActivity(RegisterCodeActivity.class, bundle);
                            } else {
                                String messageString = response.getString("Message");
                                // getIntValue gives 0 when "Code" is missing, so such a reply
                                // falls through to the generic failure toast.
                                int code = response.getIntValue("Code");// 是否已被注册

                                // Code 1 comes with an explanatory server message shown in the
                                // dialog; the user may switch to SMS login with the same number
                                // and captcha text.
                                if (code == 1) {// 已被注册
                                    AlertDialog alertDialog = new AlertDialog(activity).builder();
                                    alertDialog.setTitle("温馨提示");
                                    alertDialog.setMsg(messageString);
                                    alertDialog.setPositiveButton("获取验证码登录", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // Once the daily SMS limit reported by ShopUtil is
                                            // reached, no screen is opened; the code is cleared
                                            // and a new captcha loaded so the form is reset.
                                            if (ShopUtil.isAchieve_MaxSendMobileCodeMaxCount(RegisterActivity.this)) {
                                                validatorCodeEditText.setText("");

                                                ValidatorCodeImage.loadHttpCodeImage("http://app.shop.example/account/GetValidatorGraphicsString");
                                                Toast.makeText(RegisterActivity.this, "发送短信验证码次数已达到每日最大次数，请明天再试!", Toast.LENGTH_LONG).show();
                                            } else {
                                                Bundle oldbundle = getIntent().getExtras();
                                                String DirectToClassName = oldbundle.getString("DirectToClassName");
                                                Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("DirectToClassName", DirectToClassName);
                                                bundle.putBundle("DirectBundle", DirectBundle);

                                                // Keys differ from the success path:
                                                // SmsLoginActivity receives "mobile" and
                                                // "validatorCode", plus "isSendValidCode" set to
                                                // true, rather than "mobilePhone".
                                                bundle.putString("mobile", newMobile);
                                                bundle.putString("validatorCode", tempValidatorCodeString);

                                                bundle.putBoolean("isStartTime", true);// 倒计时
                                                bundle.putBoolean("isSendValidCode", true);
                                                gotoActivity(SmsLoginActivity.class, bundle);
                                            }
                                        }
                                    });
                                    // The cancel listener body is empty; the form keeps its
                                    // current contents.
                                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    // Any failure other than code 1 shows the server message,
                                    // clears the entered code and loads a new captcha image.
                                    Toast.makeText(RegisterActivity.this, "发送失败：" + messageString, Toast.LENGTH_SHORT).show();
                                    validatorCodeEditText.setText("");
                                    ValidatorCodeImage.loadHttpCodeImage("http://app.shop.example/account/GetValidatorGraphicsString");
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A transport error only closes the loading dialog; no message is
                            // shown and the captcha and fields stay as they were.
                            super.onError(error);
                            loadingProgressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Called by onCreate after initializeView; this screen has no data to prepare here.
     */
    @Override
    protected void initializeData() {
    }

}
