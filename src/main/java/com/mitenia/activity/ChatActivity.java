/*
 * Runs the chat screen. onCreate builds the views and starts network watching, and each onResume
 * reloads the newest 20 stored messages for the current setting and visitor into a static list
 * that ChatMsgAdapter renders. Many views and flags are static, so other code can call
 * changeCometlight, changeMqttlight, showTip, netAvailable or addChatInfo without an instance;
 * these rely on views bound by initView and the adapter built in initData. Holding the record
 * button records voice while a background timer thread posts ticks to imgHandle, which animates
 * the dialog, counts down after 50 s and stops at 60 s. Pulling the list down pages in older
 * messages through onRefresh.
 */
package com.mitenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.adapter.ChatMsgAdapter;
import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.AudioRecorder;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.utils.NtUploadFile;
import com.mitenia.utils.NtalkerTimer;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.view.FaceRelativeLayout;
import com.mitenia.view.XNListView;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.XNNetState;
import com.mitenia.xndb.DatabaseManager;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements XNListView.OnRefreshListener so a pull on the message list calls onRefresh, which
 * pages in older messages.
 */
public class ChatActivity extends Activity implements
		XNListView.OnRefreshListener {
	public Context context; // 上下文
	/**
	 * Static so the static helpers below can reach it; it holds the list of the most recently
	 * created ChatActivity.
	 */
	public static XNListView mListView; // 消息视图
	public static WebView wv_Goods;
	public static ImageView iv_Goods;
	public static TextView tv_Goodsname,tv_Goodsprice;
	private EditText mEditTextContent; // 文本编辑框
	public static RelativeLayout fl_Showgoods;
	private Button btnRecord; //录音按钮
	public static ImageView cometlight, mqttlight; // 灯
	public static FrameLayout nt_tip; // 提段文字
	public static TextView fk_s ; //提段文字
	ImageView sdk_chat_finsh;
	/**
	 * Seconds recorded so far: ImgThread resets it to 0 at the start of each run and adds 0.2
	 * every 200 ms. The release handlers compare it with 0.6 and 1 to choose between dropping,
	 * warning and uploading.
	 */
	public static float recodeTime = 0.0f; // 录音时间

	/**
	 * Backing list of the adapter; addChatInfo and refreshMsg clear and refill it in place, so the
	 * adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	public static List<ChatMsgEntity> mDataList = new ArrayList<ChatMsgEntity>();
	public static ChatMsgAdapter mAdapter;
	TextView groupTitle;
	public static InputMethodManager mInputMethodManager;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Emoji scale factor from calculateEmojiSize, always below 1.
	 */
	public static float inSampleSize;
	public static Boolean chatAvailable = false; // 判断聊天窗口是否可用
	public static Boolean valuationAvailable = false; // 判断评价窗口是否可用
	private Dialog voiceDialog; //声音Dialog
	/**
	 * Static, so only the first ChatActivity in the process starts the face text loader; loadFace
	 * clears it after starting the thread.
	 */
	public static Boolean loadFace = true; // 是否需要加载表情
	private String sdkVersion = "1.2.0"; // 版本号
	public static String itemUrl = null; // 自定义链接
	public static Boolean sendParam;
//-----------------------------------------声音录制------------------------------------------------
	private final int MAX_TIME = 60; // 最长录制时间，单位秒
	private final int MIN_TIME = 1; // 最短录制时间，单位秒
	private final int RECORD_NO = 0; // 不在录音
	public final int RECORD_ING = 1; // 正在录音
	private final int RECODE_ED = 2; // 完成录音
	/**
	 * Goes from RECORD_NO to RECORD_ING on press, then to RECODE_ED on release or at the 60 s
	 * limit. ImgThread loops only while it is RECORD_ING, so leaving that state ends the timer
	 * thread.
	 */
	public int recordState = RECORD_NO; // 录音状态
	private AudioRecorder mRecorder;
	private Thread recordThread;
	private String voicePath = null; // 音频路径
	private String voiceName = null; // 音频名称
	private double voiceValue = 0.0; // 麦克风获取的音量值
	private ImageView dialog_img; // 音量大小框上小图标
	private ImageView dialog_img2; // 音量大小框上小图标
	private Toast toast; // 录音toast
	/**
	 * Set to 1 when starting the recorder throws; move and up events of that gesture are then
	 * ignored until the next press resets it to 0.
	 */
	private int authorityCatch = 0; // 捕获权限错误
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android rejects the request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_chatpage);
		chatAvailable = false;
		MessagePlusAdapter.valuations = 0; 
		context = this;
		initView();
		XNNetState.startNet(this);
		XNUtils.isKalive=true;
		sendParam = true;
		// Cleared here; the finish button and back key stop the timer and set it back to true.
		NtalkerTimer.getInstance().chatTimer = false;
	}

	/**
	 * Binds every view and wires the listeners. It has to run before initData, which uses
	 * groupTitle, fk_s and mListView.
	 */
	public void initView() {
		Ntalker.getInstance().chatIsVisable = true;
		btnRecord = (Button) findViewById(R.id.btn_record);// 录音按钮
		cometlight = (ImageView) findViewById(R.id.iv_cometlight);
		mqttlight = (ImageView) findViewById(R.id.iv_mqttlight);
		nt_tip = (FrameLayout) findViewById(R.id.leave_sf);
		fk_s = (TextView) findViewById(R.id.fk_s);
		groupTitle = (TextView) findViewById(R.id.tv_chat_username);
		fl_Showgoods = (RelativeLayout) findViewById(R.id.fl_showgoods);
		// The goods banner gets a click listener only when Ntalker.goodsSkip is set; otherwise
		// tapping it does nothing.
		if (Ntalker.goodsSkip) {
			fl_Showgoods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showItem();
				}
			});
		}
		// 简单禁用webview手势
				wv_Goods = (WebView) findViewById(R.id.wv_goods);
				// Returning true consumes every touch, so the goods WebView can't be scrolled or
				// tapped.
				wv_Goods.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		iv_Goods = (ImageView) findViewById(R.id.iv_goods);
		tv_Goodsname = (TextView) findViewById(R.id.tv_goodsname);
		tv_Goodsprice = (TextView) findViewById(R.id.tv_goodsprice);
		mListView = (XNListView) findViewById(R.id.chatListView);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE); // 用于隐藏软键盘
		loadFace(); // 加载表情
		voiceFunction(); // 加载语音

		// 增大listview 可滑动区域
		Button plant = new Button(context);
		// A transparent 60 px footer adds room below the last message, which enlarges the area
		// that can be touched and scrolled.
		plant.setBackgroundColor(Color.TRANSPARENT);
		plant.setHeight(60);
		plant.setWidth(android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		mListView.addFooterView(plant);
		// Touching or dragging the list hides the keyboard and the face panel. Returning false
		// hands the event on to the list, so scrolling still works.
		mListView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.chatListView) { // 只在触摸chatListView模块的时候生效
						// 关闭软键盘
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0);
						FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
						mFaceRelativeLayout.hideFaceView();// 隐藏表情和图标选择区
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (v.getId() == R.id.chatListView) {
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0);
						FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
						mFaceRelativeLayout.hideFaceView();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		mListView.setonRefreshListener(this);// 加载下拉刷新
		sdk_chat_finsh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { // 点击结束则关闭聊天窗口
				// Stops the chat timer and any voice playback before closing, the same cleanup the
				// back key does.
				NtalkerTimer.getInstance().stopChatTimer();
				NtalkerTimer.getInstance().chatTimer = true;
				ChatMsgAdapter.stopVoice(); // 音乐停下
				System.gc();
				finish();
			}
		});
	}
	
	// 商品跳转
	private void showItem() {
		String url=ChatActivity.itemUrl;
		if(url!=null){
		if(!url.contains("http://") && !url.contains("https://")){
			url="http://"+url;
		}
		XNLog.i("goodurl", url);
		Intent intent = new Intent(this, GoodsWeb.class);
		intent.putExtra("url", url);
		startActivity(intent);
		}
	}

	/** 设置显示会话窗口中最后一条消息 */
	public static void setPosition() {
		// Selecting the position equal to getCount() scrolls the list to its end, past the newest
		// message.
		mListView.setSelection(mListView.getCount()); // 跳转至新消息
	}

	// 改变长连接状态
	public static void changeCometlight(int flag) {
		// 0 shows green and any other value red. The null check lets callers run this before any
		// ChatActivity has bound the view.
		if (flag == 0) {
			if(cometlight != null){
				cometlight.setImageResource(R.drawable.green);	
			}
		} else {
			if(cometlight != null){
				cometlight.setImageResource(R.drawable.red);	
			}
		}
	}

	// 改变短连接 状态
	public static void changeMqttlight(int flag) {
		// Same green/red rule as changeCometlight, applied to mqttlight.
		if (flag == 0) {
			if(mqttlight != null){
				mqttlight.setImageResource(R.drawable.green);
			}
		} else {
			if(mqttlight != null){
				mqttlight.setImageResource(R.drawable.red);
			}
		}
	}

	// 提示动态加载
		public static void showTip(int flag) {
			// Flags 1–4 and 6–9 each set their own string. Flag 5 recurses into flag 3, and 0
			// hides the banner and returns early. Any other value just shows the banner again with
			// its current text.
			if(flag==1){
				fk_s.setText(R.string.xn_chatactivity_showtip1);
			}else if(flag==2){
				fk_s.setText(R.string.xn_chatactivity_showtip2);
			}else if(flag==3){
				fk_s.setText(R.string.xn_chatactivity_showtip3);
				// Flags 3 and 5 attach this listener, which opens LeaveMsgActivity; later flags
				// change the text but leave the listener in place.
				fk_s.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent i=new Intent(v.getContext(),LeaveMsgActivity.class);
		              	v.getContext().startActivity(i);
					}
				});
			}else if(flag==4){
				fk_s.setText(R.string.xn_chatactivity_showtip4);
			}else if(flag==5){
				showTip(3);
			}else if(flag==6){
				fk_s.setText(R.string.xn_chatactivity_showtip6);
			}else if(flag==7){
				fk_s.setText(R.string.xn_chatactivity_showtip7);
			}else if(flag==8){
				fk_s.setText(R.string.xn_chatactivity_showtip8);
			}else if(flag==9){
				fk_s.setText(R.string.xn_chatactivity_showtip9);
			}else if(flag==0){
				nt_tip.setVisibility(View.GONE);
				return;
			}
			nt_tip.setVisibility(View.VISIBLE);
			nt_tip.bringToFront();
			XNLog.i("tips", "我执行了" + flag);
		}

	/**
	 * Runs on every onResume: clears the unread counts, sets the title, wraps mDataList in a fresh
	 * adapter and loads the newest 20 messages.
	 */
	public void initData() {
		try {
			// 修改未读信息条数
			LoginTChat.unMsgNum = 0;
			// Zeroes the current setting's unread count, then reports every setting's count
			// through the callback. Any exception here is swallowed, so the screen still loads.
			LoginTChat.unMsg.put(Ntalker.getInstance().xnData.getSettingId(), 0);
			for(String  settingid:LoginTChat.unMsg.keySet()){
				Ntalker.getInstance().cb.onUnReadMsg(settingid, LoginTChat.unMsg.get(settingid));
			}
		} catch (Exception e) {
		}

		// A null or empty group name leaves the title blank.
		if (Ntalker.getInstance().xnData.getGroupName() == null
				|| Ntalker.getInstance().xnData.getGroupName().length() == 0) {

			groupTitle.setText("");

		} else {

			groupTitle.setText(Ntalker.getInstance().xnData.getGroupName());
		}
		// Each long press compares the banner with what the previous press saw. If the banner is
		// hidden, it shows the version text and records GONE. If it is visible and the last press
		// saw it hidden, it hides it. If the last press saw it visible, the text swaps between the
		// version and the saved tip. Because lastvisible starts at 0, which equals View.VISIBLE,
		// the first press on a showing tip saves the tip and shows the version.
		groupTitle.setOnLongClickListener(new OnLongClickListener() { // 长按显示SDK版本号
							@Override
							public boolean onLongClick(View v) {
								String edition = "小能移动客服SDK版本号："
										+ sdkVersion;
								tipstr = fk_s.getText().toString();
								if (nt_tip.getVisibility() == View.GONE) {
									fk_s.setText(edition);
									nt_tip.setVisibility(View.VISIBLE);
									nt_tip.bringToFront();
									// 每次点击的时候，把当时的状态记录下来。
									lastvisible = View.GONE;
								} else if (nt_tip.getVisibility() == View.VISIBLE) {
									if (lastvisible == View.VISIBLE) {

										if (!tipstr.equals(edition)) {
											lasttipstr = fk_s.getText()
													.toString();
											fk_s.setText(edition);

										} else {
											fk_s.setText(lasttipstr);
										}
									} else {
										nt_tip.setVisibility(View.GONE);
									}
									lastvisible = View.VISIBLE;
								}
								return true;
							}
						});

		// A new adapter is built on each resume, always over the same static list.
		mAdapter = new ChatMsgAdapter(context, mDataList);
		mListView.setAdapter(mAdapter);

		addChatInfo(20);
		setPosition();
	}
	/**
	 * Banner text read at the start of each long press.
	 */
	private String tipstr;
	/**
	 * Tip text saved when the version replaces it; the next long press restores it.
	 */
	private String lasttipstr;
	/**
	 * Banner visibility seen by the previous long press; its default 0 equals View.VISIBLE.
	 */
	private int lastvisible;


	/** 状态的改变 用于更新view */
		public static void addChatInfo(int msgSelectNum) {
			// Replaces the list contents with selectMsg(setting, visitor, 0, msgSelectNum) only
			// when both ids are set; otherwise the list is left as is. Errors are only logged.
			try {
				if(Ntalker.getInstance().xnData.getVisitorid()!=null && Ntalker.getInstance().xnData.getSettingId()!=null){
				List<ChatMsgEntity> select = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  0, msgSelectNum);
				mDataList.clear();
				mDataList.addAll(select);
				mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				XNLog.i("出错了", "Addchatinfo()=" + e.toString());
			}
		}

		public void refreshMsg() {
			try {
				// The last argument -1 fetches the full history, and its size tells whether
				// anything older than what is shown exists.
				List<ChatMsgEntity> select = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  0, -1);
				XNLog.i(select.size() + "---" + mDataList.size());
				// Equal sizes mean nothing older is stored, so only a toast is shown.
				if (select.size() == mDataList.size()) {
					Toast.makeText(context, R.string.xn_chatactivity_nomore, Toast.LENGTH_SHORT).show();
				} else {
					int lastPotion = mDataList.size();
					mDataList.clear();
					// Rebuilds the list as older rows first, then the rows already shown. For
					// example, with 20 shown and 55 stored, 55 > 40, so it asks for 20 rows from
					// position 20, then rows from 0 with count 20. With 30 stored it asks for the
					// rest from 20 with -1 instead.
					if (select.size() > lastPotion + 20) {
						List<ChatMsgEntity> olderPage = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  lastPotion, 20);
						mDataList.addAll(olderPage);
						List<ChatMsgEntity> shownPage = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  0, lastPotion);
						mDataList.addAll(shownPage);
					} else {
						List<ChatMsgEntity> olderPage = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  lastPotion, -1);
						mDataList.addAll(olderPage);
						List<ChatMsgEntity> shownPage = Ntalker.ndb.selectMsg(Ntalker.getInstance().xnData.getSettingId(), Ntalker.getInstance().xnData.getVisitorid(),  0, lastPotion);
						mDataList.addAll(shownPage);
					}

					mAdapter.notifyDataSetChanged();
					// Subtracting the old size keeps the view near the first previously shown row
					// instead of jumping to the top.
					mListView.setSelection(mListView.getCount() - lastPotion
							- 1);
				}
			} catch (Exception e) {
				XNLog.i("出错了", "Addchatinfo()=" + e.toString());
			}
		}

	@Override
	protected void onResume() {
		super.onResume();
		initData(); // 加载聊天窗口
	}


	/**
	 * 无网络链接状态
	 */
	public static void netUnAvailable() {
		// Puts the no-network text in the banner. The null check covers calls made before any
		// ChatActivity has built its views.
		if (nt_tip != null) {
			fk_s.setText(R.string.xn_toast_nointernet);
			nt_tip.setVisibility(View.VISIBLE);
			nt_tip.bringToFront();
		}
	}

	/**
	 * 有网络连接状态
	 */
	public static void netAvailable() {
		if (nt_tip != null) {
			nt_tip.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hideFaceView returns true, back is consumed there. Otherwise back does the same
		// cleanup as the finish button, and the key is still passed to the superclass.
		FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mFaceRelativeLayout.hideFaceView()) {
			return true;
		}else {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				NtalkerTimer.getInstance().stopChatTimer();
				NtalkerTimer.getInstance().chatTimer = true;
				ChatMsgAdapter.stopVoice(); // 音乐停下
				System.gc();
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	
	 private void voiceFunction(){
		
		 
	    // Press, drag and release drive one recording. ACTION_DOWN starts the recorder, the timer
	    // and the dialog. Moving shows the cancel cue above a 100 px slide. ACTION_UP stops the
	    // recording and uploads it, warns, or drops it.
	    btnRecord.setOnTouchListener(new OnTouchListener() { 
		        
		        private float yStart;  
		        private float yEnd; 
		        private float yEndUP; 
		        
					@Override  
			        public boolean onTouch(View v, MotionEvent event) {  
		        	
					switch (event.getAction()) {  
			             case MotionEvent.ACTION_DOWN:  
			            	 	
			            	// 点击的时候 判断是否会出现 BUG
			            	 	if(voiceDialog!=null && voiceDialog.isShowing()){
			            	 		voiceDialog.dismiss();
			            	 		btnRecord.setText(R.string.xn_chatactivity_btnRecord_normal);
			            	 		btnRecord.setBackgroundResource(R.drawable.record1);
			            	 	}
			            	 
			                 authorityCatch = 0;  
			                 // A press while already recording only resets authorityCatch, and
			                 // yStart keeps its old value.
			                 if(recordState != RECORD_ING) {   
			                	 try {  
								 	showVoiceDialog();  
									
									// The file name is the current time in milliseconds followed
									// by "voice".
									voiceName = System.currentTimeMillis()+"voice";  
								    mRecorder = new AudioRecorder(voiceName);  
									recordState = RECORD_ING;  
									btnRecord.setText(R.string.xn_chatactivity_btnRecord_press);
									btnRecord.setBackgroundResource(R.drawable.record3);
		
									mRecorder.start();
									voicePath = getAmrPath(voiceName); 
									// Starts ImgThread. recordState must already be RECORD_ING at
									// this point, or the thread's loop would exit at once.
									mythread();  
									  
								}catch (Exception e) {  
									// Any failure during start skips the rest of this gesture,
									// goes back to RECORD_NO and closes the dialog with the
									// authority toast.
									authorityCatch = 1;
									recordState = RECORD_NO;
									if(voiceDialog.isShowing()){
										voiceDialog.dismiss();
										btnRecord.setText(R.string.xn_chatactivity_btnRecord_normal);
										btnRecord.setBackgroundResource(R.drawable.record1);
									    Toast.makeText(ChatActivity.this, R.string.xn_toast_authority, Toast.LENGTH_SHORT).show();  
									}
									try {  
										mRecorder.stop();  
										voiceValue = 0.0;  
									} catch(Exception e1) {
										
									}  
								}  
			                    yStart = event.getY();  
			             }  
			            break;  
			               
			             case MotionEvent.ACTION_MOVE:  
						    	if(authorityCatch==0){
						    		yEnd = event.getY();  
								    // Sliding more than 100 px above the press point swaps to
								    // dialog_img2. Releasing there skips the upload.
								    if(yStart - yEnd > 100) {  
								    	dialog_img.setVisibility(View.GONE);
								    	dialog_img2.setVisibility(View.VISIBLE);
								    
								    } else if(yStart - yEnd <= 100) {  
								    	dialog_img.setVisibility(View.VISIBLE);
								    	dialog_img2.setVisibility(View.GONE);
								    }  
								}
							    break;  
			               
			             case MotionEvent.ACTION_UP:  
			            	    if(authorityCatch==0){
			                 yEndUP = event.getY();  
			                 if(recordState == RECORD_ING) {  
			                	 recordState = RECODE_ED;  
			                	 
			                	 if(voiceDialog.isShowing()) {  
									voiceDialog.dismiss();
			                		btnRecord.setText(R.string.xn_chatactivity_btnRecord_normal);
			                		btnRecord.setBackgroundResource(R.drawable.record1);
			                	 }  
			                   	try {  
								mRecorder.stop();  
								voiceValue = 0.0;  
								} catch(Exception e) {}  
							 
								  
			                	// Under 0.6 s counts as a tap and is dropped, and 0.6 to under 1 s
			                	// shows the too-short toast. From 1 s the file is uploaded unless
			                	// the finger rose more than 100 px, so 0.8 s warns and 1.4 s
			                	// uploads.
			                	if(recodeTime < 0.6) {  
			                		//录音过短，当做点击事件
			                		recordState = RECORD_NO; 
								} else if(recodeTime < 1 && recodeTime >= 0.6) {
								    showWarnToast();
								    recordState = RECORD_NO;  
								} else if(recodeTime >= 1) {
									
									if(yStart - yEndUP > 100) {  
										//上滑取消发送
									}else{
										  NtUploadFile  upVoice=new NtUploadFile();
										try {
											// 上传录音
											upVoice.uploadFile(ChatActivity.this,voicePath,"voice");
										} catch (Exception e) {
											Toast.makeText(ChatActivity.this, R.string.xn_toast_uploadfail, Toast.LENGTH_SHORT).show();
										} 
									}  
									
							}  

			           }
					}
					break;   
							            	    
			             // Any other action, such as ACTION_CANCEL, stops the recording and resets
			             // the button without uploading.
			             default:  
			                 //将结束录音
							 voiceDialog.dismiss();	
							try {
								mRecorder.stop();
								voiceValue = 0.0;
							} catch(Exception e) {}
							 
							recordState = RECORD_NO;
							btnRecord.setText(R.string.xn_chatactivity_btnRecord_normal);
							btnRecord.setBackgroundResource(R.drawable.record1);
					}
			// Consuming every event keeps the move and up events coming to this button.
			return true;
					}	        
			    });
	}
/**
 * 加载表情
 */
	private void loadFace() {
		if(loadFace){
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstance().getFileText(ChatActivity.this);
			}
		}).start();
		loadFace = false;
		}
		// setScreen has to run first, because calculateEmojiSize reads the width and height it
		// stores.
		setScreen();
		calculateEmojiSize();
	}
	// 获取屏的物理尺寸
	private void setScreen() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// 适配竖屏
		if (screenWidth > screenHeight) {
			// Three XORs swap the values without a temporary, so a landscape 1280x800 becomes
			// width 800 and height 1280.
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenWidth ^ screenHeight;
			screenWidth = screenWidth ^ screenHeight;
		}
	}

	// 计算表情的采样率
	private void calculateEmojiSize() {
		// Compares the portrait screen with an 800x1280 reference and takes the larger ratio,
		// replacing 1 or more with 0.6666667. 720x1280 gives 1.0 and 0.9, so the result is
		// 0.6666667. 480x800 gives 0.625 and 0.6, so the result is 0.625.
		float scaleW = (float) screenHeight / 1280;
		float scaleH = (float) screenWidth / 800;
		float ratio = scaleW > scaleH ? scaleW : scaleH;
		if (ratio >= 1) {
			ratio = 0.6666667f;
		}
		inSampleSize = ratio;
	}
	 
public String getAmrPath(String path)    
{
    // Delegates to mRecorder, so it is only called after an AudioRecorder has been created.
    return mRecorder.sanitizePath(path);
}

void showVoiceDialog() {  
	// Builds a fresh full-screen dialog on each press. It can't be cancelled by the user, so only
	// code dismisses it. Resetting picSiwtch restarts the countdown images.
	voiceDialog = new Dialog(this,R.style.DialogStyle);  
	picSiwtch = 0;
	voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉头部
	voiceDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);//全屏
	voiceDialog.setContentView(R.layout.xn_dialog_ntvioce);  
	dialog_img = (ImageView) voiceDialog.findViewById(R.id.dialog_img);  
	dialog_img2 = (ImageView) voiceDialog.findViewById(R.id.dialog_img2);  
	voiceDialog.setCanceledOnTouchOutside(false);  
	voiceDialog.setCancelable(false);  
	voiceDialog.show();

}

/** 
 * 显示录音过短提示
 */  
void showWarnToast() {
	// The field is cleared right after show, so each call builds and shows a new toast.
	if(toast != null) {  
		toast.cancel();  
	} else {  
		toast = new Toast(this);  
		LinearLayout linearLayout = new LinearLayout(this);  
		linearLayout.setOrientation(LinearLayout.VERTICAL);  
		linearLayout.setPadding(20, 20, 20, 20);  
		ImageView imageView = new ImageView(this);  
		imageView.setImageResource(R.drawable.voice_to_short);  
		TextView mTv = new TextView(this);  
		mTv.setText(R.string.xn_tt_voicetip_tooshort);
		mTv.setTextSize(14);  
		mTv.setTextColor(Color.WHITE);  
		linearLayout.addView(imageView);  
		linearLayout.addView(mTv);  
		linearLayout.setGravity(Gravity.CENTER);  
		linearLayout.setBackgroundResource(R.drawable.record_bg);  
		toast.setView(linearLayout);  
		toast.setGravity(Gravity.CENTER, 0, 0);  
		toast.setDuration(200);
		toast.show();
		toast = null;
		
	}  
}  

/** 
 * 录音计时线程 
 */  
private Runnable ImgThread = new Runnable() {  
	@Override  
	public void run() {   
	// Runs once per 200 ms. Below 50 s it posts 1 to refresh the volume icon. From 50 s it posts 2
	// on each pass. At 60 s it posts 0 and keeps looping without sleeping until the handler moves
	// recordState out of RECORD_ING.
	recodeTime = 0.0f;  
	while(recordState == RECORD_ING) {  
	     if(recodeTime >= 50) {
	    	 //剩余10秒
	    	 imgHandle.sendEmptyMessage(2);
	     }
	     if(recodeTime >= MAX_TIME) {
	      imgHandle.sendEmptyMessage(0);
	     } else {  
	      try {  
	       Thread.sleep(200);   
	       recodeTime += 0.2; 
	       
	       if(recordState == RECORD_ING && recodeTime < 50) {
	         imgHandle.sendEmptyMessage(1);
	       }
	      } catch (InterruptedException e) {  
	       e.printStackTrace();  
	      }  
	     }  
	    }  
	   }  
	};  
/**
 * Countdown images, shown in this order during the last ten seconds.
 */
private int[] bitm = new int[]{
		   R.drawable.ll9,
		   R.drawable.ll8,
		   R.drawable.ll7,
		   R.drawable.ll6,
		   R.drawable.ll5,
		   R.drawable.ll4,
		   R.drawable.ll3,
		   R.drawable.ll2,
		   R.drawable.ll1,
		   R.drawable.ll0};

/**
 * Index of the next countdown image; showVoiceDialog resets it.
 */
int picSiwtch=0;
/**
 * Created on the UI thread, so messages from ImgThread are handled there and can update views.
 */
@SuppressLint("HandlerLeak")
private Handler imgHandle = new Handler() {
	// Counts every message 2; every fifth one advances the countdown image.
	private int count=0;
@Override  
public void handleMessage(Message msg) {
	   
	switch(msg.what) {  
	case 0:  
	  // The 60 s limit stops the recording with the same thresholds as release, but without the
	  // slide-up cancel check.
	  if(recordState == RECORD_ING) { 
	   recordState = RECODE_ED;  
	   if(voiceDialog.isShowing()) {  
	    voiceDialog.dismiss();  
	   }   
	   try {
		mRecorder.stop();
		 voiceValue = 0.0;
	} catch(Exception e) {}  
	  // 太短 ， toast
	   if(recodeTime < 0.6) {  
	    recordState = RECORD_NO;  
	   } else if(recodeTime < 1 && recodeTime >= 0.6) {  
	    showWarnToast();
	    recordState = RECORD_NO;
	   } else if(recodeTime >= 1) {     
		   btnRecord.setText("按住说话");
			btnRecord.setBackgroundResource(R.drawable.record1);
	    NtUploadFile upVoice=new NtUploadFile();
	    btnRecord.setBackgroundResource(R.drawable.record1);  
	    try {
			// Recomputed from voiceName before uploading.
			voicePath = getAmrPath(voiceName);
			
			// 上传录音
			upVoice.uploadFile(ChatActivity.this,voicePath,"voice");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	   
	   } 
	  
	  }
	  break;  
	case 1:    //录放音
	   setDialogImage();    
	   break;  
    case 2:
    	 //倒计时    
    	  count++;
    	  // Five ticks of 200 ms is about one second per image, and the picSiwtch limit stops it
    	  // after all ten.
    	  if(count % 5 == 0 && picSiwtch<10){
    	  dialog_img.setImageResource(bitm[(picSiwtch++)%10]);
    	  }
    	  break;
	  }  
	}
};  

	
	@SuppressLint("NewApi")
void mythread() {  
	recordThread = new Thread(ImgThread);  
	recordThread.start();  
	}  
  
// 获取音量 更换音量框图片
void setDialogImage() { 
	// Maps the amplitude onto seven icons, from sy7 for quiet to sy1 above 20000. Values of 10 or
	// below, or exactly on a boundary such as 1000, leave the icon unchanged.
	voiceValue = mRecorder.getAmplitude();    
	if(voiceValue > 10.0 && voiceValue < 1000.0) {  
	 dialog_img.setImageResource(R.drawable.sy7);
	} else if(voiceValue > 1000.0 && voiceValue < 3200.0) { 
	 dialog_img.setImageResource(R.drawable.sy6);
	} else if(voiceValue > 3200.0 && voiceValue < 5000.0) { 
	 dialog_img.setImageResource(R.drawable.sy5);
	} else if(voiceValue > 5000.0 && voiceValue < 8000.0) { 
	 dialog_img.setImageResource(R.drawable.sy4);
	} else if(voiceValue > 8000.0 && voiceValue < 14000.0) { 
	 dialog_img.setImageResource(R.drawable.sy3);
	} else if(voiceValue > 14000.0 && voiceValue <  20000.0) { 
	 dialog_img.setImageResource(R.drawable.sy2);
	} else if(voiceValue > 20000.0) { 
	 dialog_img.setImageResource(R.drawable.sy1);
	} 

}

@Override  
protected void onDestroy() {
	super.onDestroy(); 
	 // Closes the database on a separate thread and ignores any error.
	 new Thread(){
		 @Override
		public void run() {
			try {
				
				DatabaseManager.getInstance().closeDatabase();
				
			} catch (Exception e) {
				
			}
		}
	 }.start();
}

@Override
protected void onStop() {
	super.onStop();
	// Marks the chat as not visible while the screen is stopped; onRestart sets it back.
	Ntalker.getInstance().chatIsVisable = false;
}

@Override
protected void onRestart() {
	super.onRestart();
	Ntalker.getInstance().chatIsVisable = true;
	try {
		// 重置未读消息数
		String settingid = Ntalker.getInstance().xnData.getSettingId();
		// Reports zero unread for the current setting when the user returns; failures are ignored.
		Ntalker.getInstance().cb.onUnReadMsg(settingid,0);
		
	}catch (Exception e) {
	}
	Ntalker.getInstance().reSetData(context);	
}
//-----------------------------------------------------------------------------------------------------------
	//下拉刷新接口
	@Override
	public void onRefresh() {
		// refreshMsg runs on the UI thread before onRefreshComplete ends the pull state.
		refreshMsg();
		mListView.onRefreshComplete();
	}

}
