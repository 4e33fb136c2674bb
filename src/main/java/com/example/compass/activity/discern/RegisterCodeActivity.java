/*
 * Second step of a phone registration: it shows the number a code was sent to and registers an
 * SmsContent observer, given the code field, on the SMS content provider. It then posts the phone
 * number, the entered code and a device value to the registration endpoint. A 60-second countdown
 * keeps the resend control disabled and shows the seconds left, but it starts only when the
 * launching intent sets isStartTime. On success the user is logged in and offered either the
 * password screen or a jump to the class named in the DirectToClassName extra, falling back to a
 * main-screen tab. On failure the server's Message is shown in a dialog.
 */
package com.example.compass.activity.discern;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.example.compass.common.SmsContent;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterCodeActivity extends ShopBaseActivity{

	private TextView nav_back;
	private TextView getCodeAgain;
	private EditText codeEditText;
	private Button completeRegisterBtn;
	private TextView tv_tip;
	
	/**
	 * Counts 60000 ms down in 1000 ms ticks. It is created in onCreate, started only by
	 * initializeData and cancelled in onDestroy.
	 */
	private TimeCount time;
	private String mobilePhone;
	
	/**
	 * Read from the launching intent and false when the extra is absent. It decides whether the
	 * countdown runs at all.
	 */
	private boolean isStartTime;
	/**
	 * Stays null when onCreate returns early for a logged-in user, and onDestroy relies on that to
	 * skip unregistering.
	 */
	private SmsContent content;
	
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returning before setContentView means no views, timer start or observer registration
		// happen for an already logged-in user.
		if(LoginUtil.isLogined(this)){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_register_code);
		
		// May contain spaces: the tip and toast show it as passed, and spaces are stripped only
		// when posting.
		mobilePhone = getIntent().getStringExtra("mobilePhone");
		isStartTime = getIntent().getBooleanExtra("isStartTime", false);
		time = new TimeCount(60000, 1000);
		
		// Order matters: initializeData touches getCodeAgain, and SmsContent receives
		// codeEditText, so the views must be bound first.
		this.initializeView();
	    this.initializeData();
	    
	    // Built after initializeView so codeEditText is already bound. It is registered with
	    // notifyForDescendants true, so changes under any sub-path of the sms URI also reach it.
	    content = new SmsContent(this, new Handler(),codeEditText);
	    //注册内容观察者
	    getContentResolver().registerContentObserver( Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void initializeView() {
	    nav_back = (TextView)ViewHolder.init(this, R.id.nav_back);
	    nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    getCodeAgain = (TextView)ViewHolder.init(this, R.id.getCodeAgain);
	    // Resending is not done here; tapping just closes this screen and returns to whatever
	    // launched it.
	    getCodeAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	    completeRegisterBtn = (Button)ViewHolder.init(this, R.id.completeRegisterBtn);
	    
	    codeEditText = (EditText)ViewHolder.init(this, R.id.codeEditText);
	    codeEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Uses the untrimmed length, so whitespace alone enables the button; the click
				// handler still rejects it through the trimmed isBlank check.
				if (s.length() > 0) {
					completeRegisterBtn.setEnabled(true);
					completeRegisterBtn.setBackgroundColor(getResources().getColor(R.color.green));
				} else {
					completeRegisterBtn.setEnabled(false);
					completeRegisterBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	    
	    tv_tip = (TextView)ViewHolder.init(this, R.id.tv_tip);
	    // Html.fromHtml renders the tip with the phone number wrapped in a blue font tag.
	    tv_tip.setText(Html.fromHtml("验证码已发送至手机  <font color=\"blue\">"+mobilePhone+"</font>"));
	    
	    completeRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				//隐藏键盘
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            // Hides the keyboard before any toast or dialog so they are not covered.
	            imm.hideSoftInputFromWindow(view.getWindowToken(),0); 
				
				// The network is checked before the code, so an offline user sees the network
				// toast even with an empty field.
				if(!NetUtil.isNetworkAvailable(RegisterCodeActivity.this)){
					Toast.makeText(RegisterCodeActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}
				
				String codeString = codeEditText.getText().toString().trim();
				if(StringUtil.isBlank(codeString)){
					codeEditText.requestFocus();
					Toast.makeText(RegisterCodeActivity.this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				final LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(RegisterCodeActivity.this);
				loadingProgressDialog.show();
				
				// Only spaces are removed, e.g. "123 4567" is posted as "1234567".
				String mobilePhoneString = mobilePhone.replace(" ", "");
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobilePhone", mobilePhoneString);
				params.put("validCode", codeString);
				// openId carries the value returned by DeviceManager.getIMEI for this device.
				params.put("openId", DeviceManager.getIMEI(RegisterCodeActivity.this));
				VolleyUtil.getIntance().httpPostCookie(RegisterCodeActivity.this, "https://app.shop.example/account/AppCodeRegister", params, new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						
						// The loading dialog is dismissed first in both the response and error
						// callbacks, so it never outlives the request.
						loadingProgressDialog.dismiss();
						
						// fastjson's getBooleanValue yields false for a missing key, so a response
						// without Result takes the failure branch.
						boolean Result = response.getBooleanValue("Result");
						if(Result){//成功
							final String userNameString = response.getString("UserName");
							
							LoginUtil.loginSuccess(userNameString, activity);
							
							final AlertDialog alertDialog= new AlertDialog(activity).builder();
					        alertDialog.setTitle("温馨提示");
					        alertDialog.setMsg("恭喜你!注册成功!是否要设置自己的密码？");
					        alertDialog.setPositiveButton("去设置密码", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Both buttons re-read the original intent extras, so the
									// redirect target and its bundle travel on to
									// SetPasswordActivity with the user name.
									Bundle oldbundle = RegisterCodeActivity.this.getIntent().getExtras();
									String DirectToClassName = oldbundle.getString("DirectToClassName");
									Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
									
									Bundle bundle = new Bundle();
									bundle.putString("DirectToClassName", DirectToClassName);
									bundle.putBundle("DirectBundle",DirectBundle);
									
									bundle.putString("UserName", userNameString);
									bundle.putBoolean("IsGoPersonalCenter", true);
									gotoActivity(SetPasswordActivity.class, bundle);
								}
							});
					        
					        alertDialog.setNegativeButton("下次再说", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Bundle oldbundle = RegisterCodeActivity.this.getIntent().getExtras();
									String DirectToClassName = oldbundle.getString("DirectToClassName");
									Bundle DirectBundle = oldbundle.getBundle("DirectBundle");
									
									// A named target class is loaded reflectively and opened with
									// CLEAR_TOP and the forwarded bundle. A ClassNotFoundException
									// is only logged and falls through to the default below.
									if(!StringUtil.isBlank(DirectToClassName)){
										Class<?> className;
										try {
											className = Class.forName(DirectToClassName);
											
											Intent intent = new Intent(RegisterCodeActivity.this,className);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtras(DirectBundle);
											startActivity(intent);
											
											return;
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
									
									// The default destination is ShopMainActivity with
									// CurrentTabIndex 4, also opened with CLEAR_TOP.
									Bundle bundle = new Bundle();
									bundle.putInt("CurrentTabIndex", 4);
									Intent intent = new Intent(RegisterCodeActivity.this,ShopMainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
					        alertDialog.show();
						}else{//失败
							String messageString = response.getString("Message");

					        AlertDialog alertDialog= new AlertDialog(activity).builder();
					        alertDialog.setTitle("温馨提示");
					        alertDialog.setMsg(messageString);
					        // Both buttons have empty handlers; the dialog only acknowledges the
					        // server message and the user stays here to retry.
					        alertDialog.setPositiveButton("知道了", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
								}
							});
					        
					        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
								}
							});
					        alertDialog.show();
						}
					}
					
					@Override
					public void onError(String error) {
						super.onError(error);
						loadingProgressDialog.dismiss();
						Toast.makeText(RegisterCodeActivity.this, "亲，抱歉!请重试下!", Toast.LENGTH_LONG).show();
					}
				},true);
			}
		});
	}

	@Override
	protected void initializeData() {
		// Only when the caller reports a code was just sent do the toast, the disabled gray resend
		// control and the countdown appear.
		if(isStartTime){
			Toast.makeText(RegisterCodeActivity.this, "验证码已发送至 "+mobilePhone+" ", Toast.LENGTH_SHORT).show();
			getCodeAgain.setEnabled(false);
			getCodeAgain.setBackgroundColor(getResources().getColor(R.color.gray));
			time.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// content is non-null exactly when onCreate got past the login check, so the timer is
		// cancelled under the same condition.
		if (content != null) {// 已登录直接关闭时未注册
			getContentResolver().unregisterContentObserver(content);
			time.cancel();
		}
	}

	/**
	 * An inner class, so its callbacks update the outer activity's getCodeAgain directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
		    super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
		    // When the countdown ends, the resend control is relabelled, re-enabled and
		    // recoloured.
		    getCodeAgain.setText("重新获取短信验证码");
		    getCodeAgain.setEnabled(true);
		    getCodeAgain.setBackgroundColor(getResources().getColor(R.color.codebground));
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds come from integer division, e.g. 45300 ms left shows "已发送(45s)".
			getCodeAgain.setText("已发送("+(millisUntilFinished/1000)+"s)");
		}
	 }
}
