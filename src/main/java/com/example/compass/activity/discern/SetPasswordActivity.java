/*
 * Lets the user enter a new password twice, checks it on the device, and then posts the user name
 * and password to the account reset endpoint along with the login cookie. Each way out of the
 * screen goes through Direct(): the back arrow, and both buttons of the success and failure
 * dialogs. Direct() reads isGoPersonalCenter to decide between finishing and opening another
 * screen. The flag starts from the launching intent, and the "进入个人中心" buttons switch it on.
 */
package com.example.compass.activity.discern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.velvilia.redwine.R;

import java.util.HashMap;

public class SetPasswordActivity extends ShopBaseActivity {

	/**
	 * Comes from the "UserName" extra. If it is blank, the reset request is never sent.
	 */
	private String currentUserName;
	/**
	 * Starts as the "IsGoPersonalCenter" extra (false when absent). The dialog buttons may set it
	 * to true before calling Direct().
	 */
	private boolean isGoPersonalCenter;
	private TextView nav_back;
	private EditText password;
	private EditText passwordAgain;
	private Button sureBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);

		currentUserName = getIntent().getStringExtra("UserName");
		isGoPersonalCenter = getIntent().getBooleanExtra("IsGoPersonalCenter",
				false);
		initializeView();
		initializeData();
	}

	protected void initializeView() {
		// The back arrow uses the same Direct() routing, so leaving early respects the flag that
		// came with the intent.
		nav_back = (TextView) ViewHolder.init(this, R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {
			// 点击 return
			@Override
			public void onClick(View v) {

				Direct();
			}
		});

		password = (EditText) ViewHolder.init(this, R.id.password);
		passwordAgain = (EditText) ViewHolder.init(this, R.id.passwordAgain);
		sureBtn = (Button) ViewHolder.init(this, R.id.surePassword);
	}

	protected void initializeData() {
		sureBtn.setOnClickListener(new View.OnClickListener() {
			// 点击确定设置密码
			@Override
			public void onClick(View v) {

				String passwordString = password.getText().toString();
				String passwordAgainString = passwordAgain.getText()
						.toString();

				// The checks run in order and only the first failure is shown. For example,
				// "abc12" stops at the length check (5 < 6), and "abc123" against "abc124" stops
				// at the mismatch check.
				if (StringUtil.isBlank(passwordString)) {
					Toast.makeText(SetPasswordActivity.this, "密码不能为空,请检查!",
							Toast.LENGTH_SHORT).show();
				} else if (passwordString.length() < 6) {
					Toast.makeText(SetPasswordActivity.this, "密码长度不能小于6位,请检查!",
							Toast.LENGTH_SHORT).show();
				} else if (!passwordAgainString.equals(passwordString)) {
					Toast.makeText(SetPasswordActivity.this, "两次密码不一致,请检查!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The request needs a known user name. Without one, only a toast is shown.
					if (!StringUtil.isBlank(currentUserName)) {
						String url = "https://app.vendor.example/account/AppResetPassword";

						HashMap<String, String> params = new HashMap<String, String>();

						params.put("userName", currentUserName);
						// The password is sent exactly as typed; no trimming or hashing happens
						// here.
						params.put("password", passwordString);

						// 由登录Cookie证明是本人设置密码
						VolleyUtil.getIntance().httpPostCookie(
								SetPasswordActivity.this, url, params,
								new HttpListener() {
									@Override
									public void onResponseJson(
											JSONObject response) {
										super.onResponseJson(response);
										// fastjson's getBooleanValue returns false when "Result"
										// is missing or null, so such a response takes the failure
										// branch.
										if (response.getBooleanValue("Result")) {
											// 密码设置成功
											AlertDialog alertDialog = new AlertDialog(
													activity).builder();
											alertDialog.setTitle("温馨提示");
											alertDialog.setMsg("密码设置成功!");
											alertDialog.setPositiveButton(
													"知道了",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															Direct();

														}
													});
											// This button sets the flag before calling Direct(),
											// so it navigates instead of just finishing.
											alertDialog
													.setNegativeButton(
															"进入个人中心",
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	isGoPersonalCenter = true;
																	Direct();
																}
															});
											alertDialog.show();
										} else {
											// 密码设置失败
											AlertDialog alertDialog = new AlertDialog(
													activity).builder();
											alertDialog.setTitle("温馨提示");
											alertDialog.setMsg("抱歉!密码设置失败!");
											// In the failure dialog the two actions switch sides:
											// the positive button leads to the personal center and
											// the negative one just leaves.
											alertDialog.setPositiveButton(
													"进入个人中心",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															isGoPersonalCenter = true;
															Direct();
														}
													});
											alertDialog.setNegativeButton(
													"知道了",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															Direct();
														}
													});
											alertDialog.show();
										}
									}

									@Override
									public void onError(String error) {
										// Only delegates to the base listener; this screen adds
										// nothing of its own.
										super.onError(error);
									}
								}, false);

					} else {
						Toast.makeText(SetPasswordActivity.this,
								"抱歉!目前设置不了密码!请下次再试!", Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
	}

	/**
	 * 确定按键或返回按钮的统一执行方法 定向
	 * 
	 */
	public void Direct() {
		// Finishes when the flag is off. When it is on, Direct() opens an explicit target if the
		// intent named one, and otherwise opens the main screen.
		if (isGoPersonalCenter) {
			Bundle oldbundle = getIntent().getExtras();
			String DirectToClassName = oldbundle.getString("DirectToClassName");
			Bundle DirectBundle = oldbundle.getBundle("DirectBundle");

			// The target class is loaded by name from the "DirectToClassName" extra and receives
			// the "DirectBundle" extras. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of it
			// forward.
			if (!StringUtil.isBlank(DirectToClassName)) {
				Class<?> className;

				try {
					className = Class.forName(DirectToClassName);
					Intent intent = new Intent(this, className);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(DirectBundle);
					startActivity(intent);
					return;
				} catch (ClassNotFoundException e) {
					// If the class cannot be found, the code continues and opens the main-screen
					// default below.
					e.printStackTrace();
				}

			}

			Bundle bundle = new Bundle();
			bundle.putInt("CurrentTabIndex", 4); // 进入ShopMainActivity的页面为索引值为4的个人中心

			// 页面跳转
			Intent intent = new Intent(this, ShopMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);

			// 启动
			startActivity(intent);
		} else {
			// Without the flag, the screen closes and the user returns to whatever opened it.
			finish();
		}
	}

}
