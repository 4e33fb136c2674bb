/*
 * Drives a two-stage SMS login screen. In the first stage the user enters a phone number and an
 * image captcha and asks the server for an SMS code; in the second stage the user types that code
 * to log in. Text watchers on the three inputs switch the enabled state and colour of the buttons,
 * and visibility changes on the layouts, buttons and tip move the screen between stages. Launch
 * extras can open the screen directly at stage two with an automatic resend. A 60-second TimeCount
 * locks the resend link, and an SMS content observer fills the code field while the screen is
 * alive.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.ShopUtil;
import com.example.compass.common.SmsContent;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.DeviceManager;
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
 * 短信登录封面
 */
public class SmsLoginActivity extends ShopBaseActivity {
	/**
	 * 获取验证码(短信按钮)
	 */
	private Button getSmsCodeBtn;
	/**
	 * 是否走定时器
	 */
	private boolean isStartTime;
	/**
	 * 判断是否发送了验证码
	 */
	private boolean isSendValidCode;
	/**
	 * 短信重发倒计时
	 */
	private TimeCount time;
	/**
	 * Holds the stage-one inputs (phone and image captcha); it is hidden once an SMS code has been
	 * sent.
	 */
	private LinearLayout mobileLinearLayout;
	/**
	 * Holds the stage-two SMS code input; it is shown only after a send succeeds or when launched
	 * with isSendValidCode.
	 */
	private LinearLayout codeLinearLayout;
	/**
	 * 手机号码
	 */
	private TelEdittext mobileEditText;
	/**
	 * 图片验证码
	 */
	private HttpImageCodeView ValidatorCodeImage;
	/**
	 * 图片验证码 点击
	 */
	private TextView getValidatorCodeAgain;
	/**
	 * 输入验证码
	 */
	private EditText validatorCodeEditText;
	/**
	 * 验证按钮
	 */
	private Button verificationAndLogin;
	/**
	 * 提示文本
	 */
	private TextView tv_tip;
	/**
	 * 重新获取短信验证码
	 */
	private TextView getCodeAgain;
	/**
	 * 短信验证码
	 */
	private EditText codeEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here before setContentView leaves content null, and onDestroy relies on that
		// to skip unregistering and cancelling.
		if (LoginUtil.isLogined(this)) {//已经登录直接关闭
			finish();
			return;
		}
		setContentView(R.layout.activity_smslogin);
		// Both flags must be read before initializeView, because initializeView checks
		// isSendValidCode to decide whether to fetch a captcha image.
		isStartTime = getIntent().getBooleanExtra("isStartTime", false);
		isSendValidCode = getIntent().getBooleanExtra("isSendValidCode", false);
		// 60000 ms in total with a tick every 1000 ms, so the resend label counts down once per
		// second for about a minute.
		time = new TimeCount(60000, 1000);
		// initializeView must run first, because initializeData writes to the views it looks up.
		initializeView();
		initializeData();
		// Created after initializeView so that codeEditText is already bound when the observer is
		// given it.
		content = new SmsContent(this, new Handler(),codeEditText);
		// 监听短信，自动填入短信验证码
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}
	
	/**
	 * Stays null when onCreate finished early for an already logged-in user.
	 */
	private SmsContent content;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (content != null) {// 已登录直接关闭时未注册
			getContentResolver().unregisterContentObserver(content);
			// Cancelling here stops onTick and onFinish from writing to getCodeAgain after the
			// screen is destroyed.
			time.cancel();
		}
	}

	private TextView nav_back;
	@Override
	protected void initializeView() {
		nav_back = ViewHolder.init(SmsLoginActivity.this, R.id.nav_back);
		nav_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobileLinearLayout = ViewHolder.init(activity, R.id.mobileLinearLayout);
		codeLinearLayout = ViewHolder.init(activity, R.id.codeLinearLayout);
		getSmsCodeBtn = ViewHolder.init(activity, R.id.getSmsCodeBtn);
		getSmsCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Spaces are removed so the value checked and sent has none, e.g. "138 0013 8000"
				// becomes "13800138000".
				final String tempPhoneString = mobileEditText.getText().toString().replace(" ", "");//手机号
				String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();//图像验证码

				// The phone is validated before the captcha; only the first failing field gets
				// focus and a toast, and no request is made.
				if (StringUtil.isBlank(tempPhoneString)||!StringUtil.isMobile(tempPhoneString)) {
					mobileEditText.requestFocus();
					Toast.makeText(SmsLoginActivity.this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
				} else if(StringUtil.isBlank(tempValidatorCodeString)){
					validatorCodeEditText.requestFocus();
					Toast.makeText(SmsLoginActivity.this, "请填写验证码", Toast.LENGTH_LONG).show();
				}else {
					// The daily send limit is checked locally through ShopUtil before any network
					// call.
					if (ShopUtil.isAchieve_MaxSendMobileCodeMaxCount(SmsLoginActivity.this)) {
						Toast.makeText(SmsLoginActivity.this, "发送短信验证码次数已达到每日最大次数，请明天再试!", Toast.LENGTH_LONG).show();
					} else {
						final LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(SmsLoginActivity.this);
						loadingProgressDialog.show();
						// The server expects the phone as newMobile, the typed captcha as
						// validatorCode and type "login" for this send.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("newMobile", tempPhoneString);
						params.put("validatorCode", tempValidatorCodeString);
						params.put("type", "login");
						VolleyUtil.getIntance().httpPostSharedCookie(SmsLoginActivity.this, "http://app.shop-compass.example/account/AppSendMobileCodeValidator", params, new HttpListener() {
							@Override
							public void onResponseJson(JSONObject response) {
								super.onResponseJson(response);
								loadingProgressDialog.dismiss();
								// fastjson's getBooleanValue yields false when Result is missing,
								// so a reply without it takes the failure branch.
								boolean IsSucessfull = response.getBooleanValue("Result");
								// On failure the typed captcha is cleared and a new image is
								// loaded, so the next attempt is made against a fresh picture.
								if (!IsSucessfull) {//发送失败
									String messageString = response.getString("Message");
									Toast.makeText(SmsLoginActivity.this, "发送失败：" + messageString, Toast.LENGTH_SHORT).show();
									//清空图像验证码
									validatorCodeEditText.setText("");
									// 刷新验证码
									ValidatorCodeImage.loadHttpCodeImage("http://app.shop-compass.example/account/GetValidatorGraphicsString");
								} else {
									// On success the screen moves to stage two; getCodeAgain's
									// listener performs the reverse of these visibility changes.
									Toast.makeText(SmsLoginActivity.this, "验证码已发送至 " + tempPhoneString + " ", Toast.LENGTH_SHORT).show();
									// 获取验证码页面
									mobileLinearLayout.setVisibility(View.GONE);
									codeLinearLayout.setVisibility(View.VISIBLE);
									verificationAndLogin.setVisibility(View.VISIBLE);
									// 提示文本显示
									tv_tip.setVisibility(View.VISIBLE);
									// 获取验证码按钮隐藏
									getSmsCodeBtn.setVisibility(View.GONE);
									
									// Html.fromHtml renders the font tag, so the phone number
									// shows in blue inside the tip.
									tv_tip.setText(Html.fromHtml("验证码已发送至手机  <font color=\"blue\">" + tempPhoneString + "</font>"));
									// 获取验证码按钮不可点击
									getCodeAgain.setEnabled(false);
									// getCodeAgain stays disabled and grey until
									// TimeCount.onFinish re-enables it.
									getCodeAgain.setBackgroundColor(getResources().getColor(R.color.gray));
									// 开始倒计时
									time.start();
								}
							}
							@Override
							public void onError(String error) {
								super.onError(error);
								// The loading dialog is dismissed on both the response path and
								// the error path, so it never stays on screen.
								loadingProgressDialog.dismiss();
								Toast.makeText(SmsLoginActivity.this, "发生错误：" + error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		tv_tip = ViewHolder.init(this, R.id.tv_tip);
		//图像验证码
		ValidatorCodeImage = ViewHolder.init(activity, R.id.validatorCodeImage);
		// When launched straight into stage two, no captcha image is fetched now; getCodeAgain
		// loads one if the user goes back to stage one.
		if(!isSendValidCode){
			// 页面初始化时，获取验证码
			ValidatorCodeImage.loadHttpCodeImage("http://app.shop-compass.example/account/GetValidatorGraphicsString");
		}
		// 再获取验证码
		getValidatorCodeAgain = ViewHolder.init(activity, R.id.getValidatorCodeAgain);
		getValidatorCodeAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 图片验证码点击，再获取验证码
				ValidatorCodeImage.loadHttpCodeImage("http://app.shop-compass.example/account/GetValidatorGraphicsString");
			}
		});
		//验证提交
		verificationAndLogin = ViewHolder.init(SmsLoginActivity.this, R.id.verificationAndLogin);
		//手机号码输入框
		mobileEditText = ViewHolder.init(this, R.id.mobilePhone);
		// Keeps the captcha refresh link and the SMS button in step with the phone field. The
		// refresh link follows phone validity, and the SMS button is enabled only if the captcha
		// is also non-blank.
		mobileEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any character in the field enters this branch; validity is then decided by
				// StringUtil.isMobile on the space-free text.
				if (s.length() > 0) {
					final String tempPhoneString = mobileEditText.getText().toString().replace(" ", "");//手机号
					String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();//图像验证码
					// With a valid phone but a blank captcha, getSmsCodeBtn keeps whatever state
					// it already had.
					if (StringUtil.isMobile(tempPhoneString)) {
						// 图片验证码可用
						getValidatorCodeAgain.setEnabled(true);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.codebground));
						if (!StringUtil.isBlank(tempValidatorCodeString)) {
							getSmsCodeBtn.setEnabled(true);
							getSmsCodeBtn.setBackgroundColor(getResources().getColor(R.color.green));
						}
					}else{
						getSmsCodeBtn.setEnabled(false);
						getSmsCodeBtn.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
						// 图片验证码不可用
						getValidatorCodeAgain.setEnabled(false);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
					}
				} else {
					// 获取短信验证码按钮不可用
					getSmsCodeBtn.setEnabled(false);
					getSmsCodeBtn.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
					// 图片验证码不可用
					getValidatorCodeAgain.setEnabled(false);
					getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//图像验证码输入框
		validatorCodeEditText = ViewHolder.init(activity, R.id.validatorCodeEditText);
		// Mirrors the phone watcher with the roles swapped. Typing a captcha enables the SMS
		// button only when the phone is also valid, and emptying it always disables the button.
		validatorCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Read before the branch because both the empty and non-empty cases decide the
				// refresh link from the phone's validity.
				final String tempPhoneString = mobileEditText.getText().toString().replace(" ", "");//手机号
				if (s.length() > 0) {
					String tempValidatorCodeString = validatorCodeEditText.getText().toString().trim();//图像验证码
					if (StringUtil.isMobile(tempPhoneString)) {
						// 图片验证码可用
						getValidatorCodeAgain.setEnabled(true);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.codebground));
						if (!StringUtil.isBlank(tempValidatorCodeString)) {
							getSmsCodeBtn.setEnabled(true);
							getSmsCodeBtn.setBackgroundColor(getResources().getColor(R.color.green));
						}
					} else {
						// 获取短信验证码按钮不可用
						getSmsCodeBtn.setEnabled(false);
						getSmsCodeBtn.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
						// 图片验证码不可用
						getValidatorCodeAgain.setEnabled(false);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
					}
				} else {
					// 获取短信验证码按钮不可用
					getSmsCodeBtn.setEnabled(false);
					getSmsCodeBtn.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
					// An emptied captcha still leaves the refresh link usable if the phone is
					// valid, so a new image can be requested.
					if (StringUtil.isMobile(tempPhoneString)) {
						// 图片验证码可用
						getValidatorCodeAgain.setEnabled(true);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.codebground));
					}else{
						// 图片验证码不可用
						getValidatorCodeAgain.setEnabled(false);
						getValidatorCodeAgain.setBackgroundColor(SmsLoginActivity.this.getResources().getColor(R.color.gray));
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//重新获取短信验证码
		getCodeAgain = ViewHolder.init(this, R.id.getCodeAgain);
		// Returns to stage one: it reloads the image, clears both code fields and restores the
		// phone layout and send button.
		getCodeAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// 刷新验证码
				ValidatorCodeImage.loadHttpCodeImage("http://app.shop-compass.example/account/GetValidatorGraphicsString");
				// 清空图片验证码
				validatorCodeEditText.setText("");
				// 清空短信验证码
				codeEditText.setText("");
				mobileLinearLayout.setVisibility(View.VISIBLE);
				getSmsCodeBtn.setVisibility(View.VISIBLE);
				codeLinearLayout.setVisibility(View.GONE);
				verificationAndLogin.setVisibility(View.GONE);
				tv_tip.setVisibility(View.GONE);
				// 等待输入图片验证码
				validatorCodeEditText.requestFocus();
			}
		});
		//短信验证码
		codeEditText = ViewHolder.init(this, R.id.codeEditText);
		// Enables submit only for a code with non-whitespace content; for example "   " trims to
		// blank and leaves the button grey.
		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					final String tempCodeString = codeEditText.getText().toString().trim();//短信验证码
					if (!StringUtil.isBlank(tempCodeString)) {
						// 验证按钮可用
						verificationAndLogin.setEnabled(true);
						verificationAndLogin.setBackgroundColor(getResources().getColor(R.color.green));
					} else {
						// 验证按钮不可用
						verificationAndLogin.setEnabled(false);
						verificationAndLogin.setBackgroundColor(getResources().getColor(R.color.gray));
					}
				} else {
					// 验证按钮不可用
					verificationAndLogin.setEnabled(false);
					verificationAndLogin.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//提交验证
		verificationAndLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Login submit: checks the phone, the code and the network, then posts the code
				// and, on success, navigates away.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// 手机号
				final String newMobile = mobileEditText.getText().toString().replace(" ", "");
				// 短信验证码
				final String codeString = codeEditText.getText().toString().trim();
				// Only blankness is checked here, not the phone format, since the number was
				// validated in stage one or supplied by the launcher.
				if (StringUtil.isBlank(newMobile)) {
					mobileEditText.requestFocus();
					Toast.makeText(SmsLoginActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
					return;
				} else if (StringUtil.isBlank(codeString)) {
					codeEditText.requestFocus();
					Toast.makeText(SmsLoginActivity.this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
					return;
				}else if (!NetUtil.isNetworkAvailable(SmsLoginActivity.this)) {
					Toast.makeText(SmsLoginActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
				}else{
					final LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(SmsLoginActivity.this);
					loadingProgressDialog.show();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mobilePhone", newMobile);
					params.put("validCode", codeString);
					// The device identifier from DeviceManager.getIMEI is sent as openId together
					// with the phone and code.
					params.put("openId", DeviceManager.getIMEI(SmsLoginActivity.this));
					VolleyUtil.getIntance().httpPostCookie(SmsLoginActivity.this, "https://app.shop-compass.example/account/AppCodeLogin", params, new HttpListener() {
						@Override
						public void onResponseJson(JSONObject response) {
							super.onResponseJson(response);
							loadingProgressDialog.dismiss();
							boolean IsSucessfull = response.getBooleanValue("Result");
							if (IsSucessfull) {
								String userNameString = response.getString("UserName");
								// The login is recorded with the returned user name before any
								// navigation, so the target screen starts logged in.
								LoginUtil.loginSuccess(userNameString, activity);
								/*获得直接跳转的参数*/
								Bundle oldbundle = getIntent().getExtras();
								// Both values are null when the activity was started without
								// extras.
								String DirectToClassName = oldbundle == null ? null : oldbundle.getString("DirectToClassName");
								Bundle DirectBundle = oldbundle == null ? null : oldbundle.getBundle("DirectBundle");
								// A caller can ask to land on a specific screen by passing a fully
								// qualified class name in DirectToClassName and its extras in
								// DirectBundle.
								if (!StringUtil.isBlank(DirectToClassName)) {
									Class<?> className;
									try {
										className = Class.forName(DirectToClassName);
										Intent intent = new Intent(SmsLoginActivity.this, className);
										// With CLEAR_TOP, an existing instance of the target in
										// the task has the activities above it removed, this login
										// screen included.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果栈中已经有该Activity的实例，就会把该实例以上的Activity实例全部移除
										intent.putExtras(DirectBundle);
										startActivity(intent);// 跳转
										// Returning here skips the default jump to the main
										// screen.
										return;
									} catch (ClassNotFoundException e) {
										// An unknown class name only prints the trace and falls
										// through to the main screen.
										e.printStackTrace();
									}
								}
								// 跳转到我的
								Bundle bundle = new Bundle();
								// Tab index 4 is the one the existing comment calls the "我的" tab;
								// ShopMainActivity reads it from CurrentTabIndex.
								bundle.putInt("CurrentTabIndex", 4);
								Intent intent = new Intent(SmsLoginActivity.this, ShopMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtras(bundle);
								startActivity(intent);
							}else {
								String messageString = response.getString("Message");
								// A login failure shows the server Message in a dialog whose two
								// buttons only close it; the inputs are left as they are.
								AlertDialog alertDialog = new AlertDialog(activity).builder();
								alertDialog.setTitle("温馨提示");
								alertDialog.setMsg(messageString);
								alertDialog.setPositiveButton("知道了", new OnClickListener() {
									@Override
									public void onClick(View v){
									}
								});
								alertDialog.setNegativeButton("取消", new OnClickListener() {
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
							// Network errors get a generic retry toast, and the server's error
							// text is not shown.
							Toast.makeText(SmsLoginActivity.this, "亲，抱歉!请重试下!", Toast.LENGTH_LONG).show();
						};
					}, true);
				}
			}
		});
	}
	
	@Override
	protected void initializeData() {
		String tempMoblieString = getIntent().getStringExtra("mobile");//手机号
		String tempValidatorCodeString = getIntent().getStringExtra("validatorCode");//图像验证码
		// Stage two is entered directly only when the caller passed both a non-blank mobile extra
		// and isSendValidCode=true.
		if(!StringUtil.isBlank(tempMoblieString) && isSendValidCode){
			mobileLinearLayout.setVisibility(View.GONE);
			getSmsCodeBtn.setVisibility(View.GONE);
			codeLinearLayout.setVisibility(View.VISIBLE);
			verificationAndLogin.setVisibility(View.VISIBLE);
			tv_tip.setText(Html.fromHtml("验证码已发送至手机  <font color=\"blue\">" + tempMoblieString + "</font>"));
			tv_tip.setVisibility(View.VISIBLE);
			// The phone field is filled so that the submit handler and a return to stage one both
			// have the number.
			mobileEditText.setText(tempMoblieString);
			// 等待输入短信验证码
			codeEditText.requestFocus();
			
			// 自动再发送
			HashMap<String, String> params = new HashMap<String, String>();
			// Spaces are removed for the request, while the tip and the toast show the number
			// exactly as passed.
			params.put("newMobile",tempMoblieString.replace(" ", ""));
			params.put("validatorCode", tempValidatorCodeString);
			params.put("type", "login");
			
			// Resends automatically with the passed captcha and no loading dialog; the stage-two
			// layout is already shown whatever the outcome.
			VolleyUtil.getIntance().httpPostSharedCookie(SmsLoginActivity.this, "http://app.shop-compass.example/account/AppSendMobileCodeValidator", params, new HttpListener() {
				@Override
				public void onResponseJson(JSONObject response) {
					super.onResponseJson(response);
					boolean IsSucessfull =response.getBooleanValue("Result");
					if (!IsSucessfull) {//发送失败
						String messageString = response.getString("Message");
						Toast.makeText(SmsLoginActivity.this, "发送失败："+messageString, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SmsLoginActivity.this, "验证码已发送至 "+tempMoblieString+" ", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onError(String error) {
					super.onError(error);
					Toast.makeText(SmsLoginActivity.this, "发生错误："+error, Toast.LENGTH_SHORT).show();
				}
			});
			// The countdown lock on getCodeAgain is applied only when the launcher also set
			// isStartTime.
			if(isStartTime){
				// 获取验证码按钮不可点击
				getCodeAgain.setEnabled(false);
				getCodeAgain.setBackgroundColor(getResources().getColor(R.color.gray));
				// 开始倒计时
				time.start();
			}
		}
	}
	
	/**
	 * 自定义定时器
	 * 
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Both values are passed straight to CountDownTimer; onCreate uses 60000 ms and 1000 ms.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// At the end the link text and colour are restored and it is enabled again so the user
			// can go back to stage one.
			getCodeAgain.setText("重新获取短信验证码");
			getCodeAgain.setEnabled(true);
			getCodeAgain.setBackgroundColor(getResources().getColor(R.color.codebground));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds, e.g. 45300 ms left shows "已发送(45s)".
			getCodeAgain.setText("已发送(" + millisUntilFinished / 1000 + "s)");
		}
	}
}
