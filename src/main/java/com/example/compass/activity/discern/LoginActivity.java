/*
 * Shows the account-and-password login screen. It checks the input on the device, posts the
 * credentials to the login endpoint, and on success records the logged-in user and opens either a
 * target screen named in the launching intent or the shop main screen. onCreate inflates the
 * layout and calls initializeView to bind the fields, then getUserCode to start a device lookup,
 * then initializeData to attach handlers. Both later steps use fields that initializeView assigns,
 * so that order must hold. The intent extras "DirectToClassName" and "DirectBundle" are passed on
 * to the SMS login and register screens, so the final destination survives whichever path the user
 * takes.
 */
package com.example.compass.activity.discern;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.common.LoginUtil;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.utils.WineAesUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

import java.util.HashMap;

public class LoginActivity extends ShopBaseActivity {

    private TextView nav_back; //返回按钮

    private EditText loginaccount; //登陆名  
    private EditText loginpassword; //登陆密码

    private Button loginBtn; //登陆按钮

    private TextView nav_register; //注册
    private ToggleButton isShowPassword; //显示登陆密码
    private TextView find_password; //找回密码
    private TextView codeToLogin;
    
    /**
     * Hidden until the device lookup returns a non-blank code, and then shows that code rendered
     * as HTML.
     */
    private TextView userCode; // 用户代码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否登陆
        if(LoginUtil.isLogined(this))
        {
            // finish() does not return from onCreate, so the layout, view binding, user-code
            // request and handlers below still run before the activity closes.
            finish();
        }

        setContentView(R.layout.activity_login);

        // Must run before getUserCode and initializeData, because the response callback writes to
        // userCode and initializeData attaches listeners to fields bound here.
        initializeView();
        getUserCode();
        initializeData();
    }

    /**
     * 初始化页面视图
     */
    @Override
    protected void initializeView() {
        //返回
        nav_back = (TextView) ViewHolder.init(this,R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Result code 1 is the same value the hardware back key sets in onKeyDown, so the
                // caller sees both ways of leaving the same way.
                setResult(1);
                finish();
            }

        });

        //登陆
        loginaccount = (EditText) findViewById(R.id.loginaccount);
        loginpassword = (EditText) findViewById(R.id.loginpassword);
        loginBtn = (Button) findViewById(R.id.login);
        isShowPassword = (ToggleButton) findViewById(R.id.isShowPassword);
        loginBtn = (Button) findViewById(R.id.login);
        nav_register = (TextView) findViewById(R.id.nav_register);

        find_password = (TextView) ViewHolder.init(this,R.id.find_password);

        codeToLogin = (TextView) ViewHolder.init(this,R.id.codeToLogin);
        codeToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the two redirect extras into a new bundle, so the SMS login screen
                // can complete the same redirect this screen would. Any other extras of the
                // incoming intent are not passed on.
                Bundle oldbundle = getIntent().getExtras();
                String DirectToClassName = oldbundle.getString("DirectToClassName");
                Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
                Bundle bundle = new Bundle();
                bundle.putString("DirectToClassName", DirectToClassName);
                bundle.putBundle("DirectBundle", DirectBundle);
                gotoActivity(SmsLoginActivity.class, bundle);
            }
        });

        userCode = (TextView) ViewHolder.init(activity,R.id.userCode);
    }

    /**
     * 获取用户代码
     */
    private void getUserCode()
    {
        // 请求参数
        HashMap<String,String> params = new HashMap<String,String>();
        // The device IMEI is sent twice: as plain text under "code", and after WineAesUtil.encrypt
        // under "aescode".
        params.put("code", DeviceManager.getIMEI(LoginActivity.this));
        params.put("aescode", WineAesUtil.encrypt(DeviceManager.getIMEI(LoginActivity.this)));

        VolleyUtil.getIntance().httpPost(this, "http://app.cellar.example/account/GetUserCodeSite", params, new HttpListener()
        {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);

                // The label appears only when "Result" is true and "UserCode" is non-blank. Any
                // other reply leaves it as the layout set it.
                if (response.getBooleanValue("Result")) {
                    String userCodeString = response.getString("UserCode");
                    if(!StringUtil.isBlank(userCodeString)) {
                        userCode.setVisibility(View.VISIBLE);
                        // Html.fromHtml renders markup in the reply instead of showing the tags as
                        // text.
                        userCode.setText(Html.fromHtml(userCodeString));
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Failures go only to the base listener. Nothing is shown, and the login form
                // stays usable.
                super.onError(error);
            }

        }, false);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializeData() {
        //立即注册
        nav_register.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Same forwarding as the SMS login link, so a user who registers instead of
                // logging in can still reach the requested screen.
                Bundle oldbundle = getIntent().getExtras();
                String DirectToClassName = oldbundle.getString("DirectToClassName");
                Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
                Bundle bundle = new Bundle();
                bundle.putString("DirectToClassName", DirectToClassName);
                bundle.putBundle("DirectBundle", DirectBundle);
                gotoActivity(RegisterActivity.class,bundle);
            }

        });

        //显示密码
        isShowPassword.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle works in reverse: unchecked shows the password in plain text, and
                // checked masks it again.
                if (!isChecked)
                {
                    loginpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//可视
                    // The transformation method decides whether the characters are masked on
                    // screen, so it is swapped together with the input type.
                    loginpassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else
                {
                    loginpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//不可视
                    loginpassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                // Asks the field to redraw so the change of masking shows at once.
                loginpassword.postInvalidate();
            }

        });

        //找回密码
        find_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Password recovery is handled by the generic web-page screen. It receives the
                // page address, a title, and isShowShareBtn set to false.
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://app.cellar.example/account/mobilefindpassword");
                bundle.putString("activityTitle","找回密码");
                bundle.putBoolean("isShowShareBtn",false);

                gotoActivity(ShopCommonActivity.class,bundle);
            }
        });

        //登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, so it does not cover the toast or dialog that
                // follows.
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);  //强制隐藏键盘
                //获取用户名
                final String tempUserNameString = loginaccount.getText().toString().trim();
                //判断是否有值
                if(StringUtil.isBlank(tempUserNameString)){
                    // Checks run in order, and the first failure wins: a blank account, then an
                    // account that is neither a mobile number nor an email, then a blank password.
                    // Each failure shows a toast, moves focus to that field and sends no request.
                    Toast.makeText(LoginActivity.this,"手机号/邮箱 不能为空!", Toast.LENGTH_LONG).show();
                    loginaccount.requestFocus();
                } else if (!StringUtil.isMobile(tempUserNameString) && !StringUtil.isEmail(tempUserNameString)) {
                    Toast.makeText(LoginActivity.this,"手机号/邮箱 格式不正确!", Toast.LENGTH_LONG).show();
                    loginaccount.requestFocus();
                } else {
                    //获取密码
                    final String tempPasswordString = loginpassword.getText().toString();
                    //判断密码是否有值
                    if(StringUtil.isBlank(tempPasswordString)){
                        // The account was trimmed but the password was not, so leading and
                        // trailing spaces count as part of the password. A password made only of
                        // spaces is treated as blank and rejected here.
                        Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
                        loginpassword.requestFocus();
                    }else{
                        // Both onResponseJson and onError dismiss this dialog, so it stays up
                        // until the request ends either way.
                        final  LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(LoginActivity.this);
                        loadingProgressDialog.show();
                        // 登录请求参数
                        HashMap<String,String> params = new HashMap<String,String>();
                        params.put("userName", tempUserNameString);
                        params.put("password", tempPasswordString);
                        // openId carries the device IMEI, the same value the user-code lookup
                        // sends.
                        params.put("openId", DeviceManager.getIMEI(LoginActivity.this));//IMEI设备号

                        VolleyUtil.getIntance().httpPostCookie(LoginActivity.this, "https://app.cellar.example/account/AppLogin", params, new HttpListener()
                        {
                            @Override
                            public void onResponseJson(JSONObject response) {
                                super.onResponseJson(response);

                                // Dismissed before the result is checked, so the dialog closes for
                                // both accepted and rejected logins.
                                loadingProgressDialog.dismiss();

                                // On success only the account name, never the password, is passed
                                // to LoginUtil.loginSuccess.
                                if (response.getBooleanValue("Result")) {
                                    //保存为登陆成功状态
                                    LoginUtil.loginSuccess(tempUserNameString, activity);

                                    //跳转到需要直达的页面、判断从哪个页面进入登陆页面
                                    final Bundle oldbundle = getIntent().getExtras();
                                    String DirectToClassName = oldbundle.getString("DirectToClassName");
                                    Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
                                    if( !StringUtil.isBlank(DirectToClassName))
                                    {
                                        Class<?> className = null;
                                        try {
                                            // The target is found by its fully qualified name. For
                                            // example,
                                            // "com.example.compass.activity.discern.HomeActivity"
                                            // resolves to HomeActivity. If the class is not found,
                                            // the stack trace is printed and control falls through
                                            // to the shop main screen.
                                            className = Class.forName(DirectToClassName);
                                            Intent intent = new Intent(LoginActivity.this, className);
                                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above
                                            // the target if it is already in the task, instead of
                                            // stacking another copy on top.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtras(DirectBundle);

                                            startActivity(intent);
                                            // Returning here skips the default jump to the shop
                                            // main screen.
                                            return;
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    //跳转至商城主页
                                    final Bundle bundle = new Bundle();
                                    // Tab index 4 is the same value OrderCashierActivity sends
                                    // when the user leaves payment, so both flows land on the same
                                    // shop tab.
                                    bundle.putInt("CurrentTabIndex",4);

                                    Intent intent = new Intent(LoginActivity.this, ShopMainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                } else {
                                    // The server's "Msg" text is shown in the alert as is. The
                                    // button's listener is empty and adds no action of its own.
                                    String messageString =  response.getString("Msg");

                                    AlertDialog alertDialog = new AlertDialog(activity).builder();
                                    alertDialog.setTitle("温馨提示");
                                    alertDialog.setMsg(messageString);
                                    alertDialog.setPositiveButton("知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);

                                loadingProgressDialog.dismiss();

                                // Network or response failures show a generic retry toast. The
                                // entered account and password stay in place for another attempt.
                                Toast.makeText(LoginActivity.this, "亲，抱歉!请重试下!", Toast.LENGTH_LONG).show();
                            }

                        },true);
                    }
                }
            }
        });

    }

    //返回键：设置结果并关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handled like nav_back: result 1, then finish. All other keys
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
