/*
 * Shows a leave-a-message form with message, name, phone and email fields and posts it to the
 * manage server. Every change to the message field runs through stringFilter, which strips
 * characters outside an allowed set. The submit button checks the fields in a fixed order, builds
 * form parameters and hands them, with a Handler, to XNHttpClient. The Handler's codes 10 and 20
 * report success or failure. The static btnFlag turns away a second submission from the moment a
 * tap starts until a check fails or a result arrives.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.menu.Ntalker;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveMsgActivity extends Activity {
	private ImageView sdt_chat_back;
	private TextView sdk_chat_finsh;
	/**
	 * Static, so every instance shares it: 0 lets a submit tap proceed, and 1 means a submission
	 * is being checked or posted.
	 */
	public static int btnFlag = 0;
	private EditText tv_leavemsg, tv_phone, tv_email, tv_name;
	private RelativeLayout re_father;
	public String leavephonenum;
	public Context context;

	public static InputMethodManager mInputMethodManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_leavemsgpage);
		this.context = this;
		// Reset on each creation so that a flag left at 1 by an earlier screen does not block this
		// one.
		LeaveMsgActivity.btnFlag = 0;
		sdt_chat_back = (ImageView) this.findViewById(R.id.sdt_chat_back);
		sdk_chat_finsh = (TextView) this.findViewById(R.id.sdk_chat_finsh);

		// 留言
		tv_leavemsg = (EditText) this.findViewById(R.id.tv_leavemsg);
		tv_leavemsg.addTextChangedListener(mTextWatcher);
		// Keeps the keyboard hidden when the screen first opens, until a field is tapped.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tv_phone = (EditText) this.findViewById(R.id.tv_phone);
		tv_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_email = (EditText) this.findViewById(R.id.tv_email);
		tv_name = (EditText) this.findViewById(R.id.tv_name);
		tv_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		re_father = (RelativeLayout) this.findViewById(R.id.re_father);
		re_father.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

		// 返回事件
		sdt_chat_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 提交事件
		sdk_chat_finsh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去提交留言
				if (LeaveMsgActivity.btnFlag == 0) {
					// Set before the checks so that a second tap during this work goes to the else
					// branch; every failing check below sets it back to 0.
					LeaveMsgActivity.btnFlag = 1;
					String leavetxt = tv_leavemsg.getText().toString().trim();
					// Unlike the other fields, the phone text is not trimmed, so surrounding
					// spaces make checkNumber reject it; the value is kept in a field rather than
					// a local.
					leavephonenum = tv_phone.getText().toString();
					String leaveemai = tv_email.getText().toString().trim();
					String leavename = tv_name.getText().toString().trim();
					// Checks run in order: message, then name, then at least one of phone or
					// email, then the format of whichever of those is filled; only the first
					// failure is shown.
					if (TextUtils.isEmpty(leavetxt)) {
						Toast.makeText(context,
								R.string.xn_tt_leavemsgtip_content,
								Toast.LENGTH_SHORT).show();
						LeaveMsgActivity.btnFlag = 0;
					} else if (TextUtils.isEmpty(leavename)) {
						Toast.makeText(context,
								R.string.xn_tt_leavemsgtip_nikname,
								Toast.LENGTH_SHORT).show();
						LeaveMsgActivity.btnFlag = 0;
					} else if (TextUtils.isEmpty(leaveemai)
							&& TextUtils.isEmpty(leavephonenum)) {
						Toast.makeText(context,
								R.string.xn_tt_leavemsgtip_phoneormail,
								Toast.LENGTH_SHORT).show();
						LeaveMsgActivity.btnFlag = 0;
					} else if (!TextUtils.isEmpty(leavephonenum)
							&& !checkNumber(leavephonenum)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_truephone,
								Toast.LENGTH_SHORT).show();
						LeaveMsgActivity.btnFlag = 0;
					} else if (!TextUtils.isEmpty(leaveemai)
							&& !checkEmail(leaveemai)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_trueemail,
								Toast.LENGTH_SHORT).show();
						LeaveMsgActivity.btnFlag = 0;
					} else {
						// Form fields for the post; parentpageurl, ntkf_t2d_sid and source are
						// sent empty, and either phone or email may be empty when the other was
						// given.
						List<NameValuePair> leavestrparams = new ArrayList<NameValuePair>();
						leavestrparams.add(new BasicNameValuePair("msg_name",
								leavename));
						leavestrparams.add(new BasicNameValuePair("msg_tel",
								leavephonenum));
						leavestrparams.add(new BasicNameValuePair("msg_email",
								leaveemai));
						leavestrparams.add(new BasicNameValuePair(
								"msg_content", leavetxt));
						leavestrparams.add(new BasicNameValuePair("charset",
								"UTF-8"));
						leavestrparams.add(new BasicNameValuePair(
								"parentpageurl", ""));
						leavestrparams.add(new BasicNameValuePair("myuid",
								Ntalker.getInstance().xnData.getVisitorid()));
						leavestrparams.add(new BasicNameValuePair("destuid",
								LoginT2D.userid));
						leavestrparams.add(new BasicNameValuePair(
								"ntkf_t2d_sid", ""));
						leavestrparams.add(new BasicNameValuePair("source", ""));

						Toast.makeText(context,
								R.string.xn_tt_leavemsgtip_post,
								Toast.LENGTH_SHORT).show();
						// Built inside the click listener on the main thread, so handleMessage
						// runs there and may show toasts and finish the activity; any what code
						// other than 10 or 20 is ignored and leaves btnFlag at 1.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 10: {

									Toast.makeText(context,
											R.string.xn_tt_leavemsgtip_success,
											Toast.LENGTH_SHORT).show();
									LeaveMsgActivity.btnFlag = 0;
									finish();
									break;
								}

								case 20: {
									Toast.makeText(context,
											R.string.xn_tt_leavemsgtip_failed,
											Toast.LENGTH_SHORT).show();
									LeaveMsgActivity.btnFlag = 0;
									break;
								}
								default:
									break;
								}
							}
						};
						// When mManageserver is null, no request is sent and the post is reported
						// failed, so the form can be sent again.
						if (XNUtils.mManageserver != null) {
							String url = "";

							// A null or empty seller id gives a URL carrying only siteid;
							// otherwise sellerid is appended as a second query parameter.
							if (Ntalker.getInstance().xnData.getSellerId() == null
									|| Ntalker.getInstance().xnData
											.getSellerId().equals("")) {
								url = XNUtils.mManageserver
										+ "queryservice.php?m=Index&a=queryService&t=leaveMsg&siteid="
										+ Ntalker.getInstance().xnData
												.getSiteid();

								XNLog.i("managerurl", url);
								XNLog.i("url0", url);
							} else {
								url = XNUtils.mManageserver
										+ "queryservice.php?m=Index&a=queryService&t=leaveMsg&siteid="
										+ Ntalker.getInstance().xnData
												.getSiteid()

										+ "&sellerid="
										+ Ntalker.getInstance().xnData
												.getSellerId();
								XNLog.i("managerurl", url);
							}
							XNLog.i("url0", url);
							XNHttpClient.getInstance().addTaskpost(
									new XNRunnable(handler), url, handler,
									leavestrparams);
							// Stays 1 until the Handler receives 10 or 20, so taps in the meantime
							// only repeat the posting toast.
							LeaveMsgActivity.btnFlag = 1;
						} else {
							Toast.makeText(context,
									R.string.xn_tt_leavemsgtip_failed,
									Toast.LENGTH_SHORT).show();
							LeaveMsgActivity.btnFlag = 0;
						}
					}
				} else {
					Toast.makeText(context, R.string.xn_tt_leavemsgtip_post,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * matches() needs the whole string to fit: 13912345678 passes, 12912345678 fails on its second
	 * digit, and a 10-digit number fails on length.
	 */
	private boolean checkNumber(String leavephonenum) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"
												// 代表第二位可以为3、4、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		return leavephonenum.matches(telRegex);
	}

	/***
	 * 验证邮箱
	 * 
	 * @param leaveemail
	 * @return 输入正确返回true
	 */
	// 验证邮箱的正则表达式
	private boolean checkEmail(String leaveemail) {

		String emailRegex = "\\w+@\\w+\\.\\w+";
		return leaveemail.matches(emailRegex);

	}

	/**
	 * 特殊字符过滤
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5\\s*" + " fnrtv，,。.？：；‘’！“”—……、]";
		// The class is negated, so replaceAll deletes every character not listed: ASCII letters
		// and digits, the CJK range U+4E00 to U+9FA5, whitespace and the listed punctuation; an
		// emoji, held as two surrogate chars, loses both, so "hi" followed by a smiley becomes
		// "hi".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * When filtering changes the text, setText re-enters onTextChanged, but filtered text filters
	 * to itself, so the second pass changes nothing and the loop stops.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 留言输入框内容
			String commentcontent = tv_leavemsg.getText().toString();
			// 过滤emoji表情后的输入框内容
			String commentcontentFilter = stringFilter(commentcontent);
			if (!commentcontent.equals(commentcontentFilter)) {// 如果输入emoji表情 用过滤后的输入框内容替换原来的输入框内容
				// 如果之前输入框内容为过滤后内容直接用过滤后内容替换即可
				tv_leavemsg.setText(commentcontentFilter);
				// After setText the cursor is moved to the end, even when the edit was in the
				// middle of the text.
				tv_leavemsg.setSelection(commentcontentFilter.length());
				Toast.makeText(LeaveMsgActivity.this.getApplicationContext(),
						R.string.xn_tt_leavemsgtip_limit, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
