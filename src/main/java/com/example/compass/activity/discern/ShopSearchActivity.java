/*
 * Runs a search screen that swaps fragments in one container as the user types: a history list for
 * empty input, a suggestion list for any text, and a result list once a search is submitted. When
 * launched with a xuanjiuq extra, it opens directly on results for that query. The search button
 * also toggles the selection drawer when its label equals the string checked in onClick, a label
 * set from outside through setSearchBtnText; focusing the input restores the search label.
 */
package com.example.compass.activity.discern;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.ShopBaseActivity;
import com.example.compass.activity.discern.fragment.SearchHistoryFragment;
import com.example.compass.activity.discern.fragment.SearchResultFragment;
import com.example.compass.activity.discern.fragment.SearchTipListFragment;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.XuanJiuDrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;
import com.velvilia.widget.AutoClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class ShopSearchActivity extends ShopBaseActivity implements View.OnClickListener {

	private AutoClearEditText mEditText = null;
	private TextView mSearchBtn = null;
	private TextView nav_back;
	/**
	 * Optional query from the launching intent; when it is non-blank, the first fragment shown is
	 * a result list for it.
	 */
	private String xuanjiuq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search);
		xuanjiuq = getIntent().getStringExtra("xuanjiuq");
		initializeView();
		initializeData();
	}

	/** 选酒的侧滑对象 */
	protected SlidingMenu xuanjiu_side_drawer;

	public SlidingMenu getXuanJiuSlidingMenu() {
		return xuanjiu_side_drawer;
	}

	@Override
	protected void initializeView() {
		// The drawer is created first because getXuanJiuSlidingMenu, onClick and onKeyDown all
		// read it.
		xuanjiu_side_drawer = new XuanJiuDrawerView(this).initSlidingMenu();
		nav_back = (TextView) ViewHolder.init(this, R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEditText = (AutoClearEditText) findViewById(R.id.search_edit);
		// The hint comes from the tipText extra, with a default prompt as fallback; onClick also
		// uses the hint as the query when the box is submitted empty.
		String textTip = getIntent().getStringExtra("tipText");
		if(StringUtil.isBlank(textTip)){
			textTip = "请输入酒款名";
		}
		mEditText.setHint(textTip);
		mSearchBtn = (TextView) findViewById(R.id.searchBtn);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {

				// Every text change replaces the container's fragment. Any text creates a new
				// suggestion fragment keyed by the full current text, and clearing the box brings
				// back a new history fragment, so one fragment is created per keystroke.
				if (s.length() > 0) {
					String tempKeyWordString = s.toString();
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					SearchTipListFragment searchTipListFragment = new SearchTipListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("keyword", tempKeyWordString);
					searchTipListFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.fl_main_container, searchTipListFragment);
					fragmentTransaction.commit();
				} else {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
					fragmentTransaction.replace(R.id.fl_main_container, searchHistoryFragment);
					fragmentTransaction.commit();
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});

		// Regaining focus puts the button back to its search label, undoing a drawer label set
		// through setSearchBtnText.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mSearchBtn.setText("搜索");
				}
			}
		});
		// Shows the keyboard 200 ms after setup on the Timer's thread, then cancels the timer so
		// the task runs only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				timer.cancel();
			}
		}, 200);

		mSearchBtn.setOnClickListener(this);

		// If the fragment manager has already restored a fragment into the container, nothing is
		// added, so no second fragment lands on top of it.
		if (getSupportFragmentManager().findFragmentById(R.id.fl_main_container) != null) {
			// 恢复的页面已带回原来的Fragment
		} else if (StringUtil.isBlank(xuanjiuq)) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
			fragmentTransaction.add(R.id.fl_main_container, searchHistoryFragment);
			fragmentTransaction.commit();
		} else {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			SearchResultFragment searchResultFragment = new SearchResultFragment();
			Bundle bundle = new Bundle();
			bundle.putString("xuanjiuq", xuanjiuq);
			searchResultFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.fl_main_container, searchResultFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchBtn:

				/**
				 * 收起键盘
				 */
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// While the button carries the drawer label, a click only toggles the selection
				// drawer and skips searching.
				if ("选酒".equals(mSearchBtn.getText().toString())) {
					if (xuanjiu_side_drawer.isMenuShowing()) {
						xuanjiu_side_drawer.showContent();
					} else {
						xuanjiu_side_drawer.showMenu();
					}
					break;
				}

				String searchTextString = mEditText.getText().toString();
				// Empty input falls back to the hint. A null or blank hint shows a toast and
				// refocuses the box. Otherwise the trimmed hint is recorded in history, copied
				// into the box and searched. Copying it in fires onTextChanged, which commits a
				// suggestion fragment before this transaction replaces it with results.
				if (StringUtil.isBlank(searchTextString)) {
					if (mEditText.getHint()==null) {
                        Toast.makeText(ShopSearchActivity.this, "搜索内容不能为空!", Toast.LENGTH_LONG).show();
                        mEditText.requestFocus();
						break;
					}
					searchTextString = mEditText.getHint().toString().trim();
					if (StringUtil.isBlank(searchTextString)) {
						Toast.makeText(ShopSearchActivity.this, "搜索内容不能为空!", Toast.LENGTH_LONG).show();
						mEditText.requestFocus();
						break;
                    }
                    dataManager.recordSearchHistroy(searchTextString);
                    mEditText.setText(searchTextString);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    SearchResultFragment searchResultFragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("q", searchTextString);
                    searchResultFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fl_main_container, searchResultFragment);
                    fragmentTransaction.commit();
					break;
				}
                // Non-blank input is recorded in history exactly as typed and passed untrimmed as
                // q to a new result fragment.
                dataManager.recordSearchHistroy(searchTextString);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("q", searchTextString);
                searchResultFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fl_main_container, searchResultFragment);
                fragmentTransaction.commit();
				break;
		}

	}

	public String getEditorText() {
		return mEditText.getText().toString();
	}

	/**
	 * Setting text here triggers the same fragment swap as typing.
	 */
	public void setEditorText(String text) {
		mEditText.setText(text);
	}

	public void setSearchBtnText(String text) {
		mSearchBtn.setText(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the selection drawer if it is open and otherwise finishes; the key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (xuanjiu_side_drawer.isMenuShowing()) {
				xuanjiu_side_drawer.toggle();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
