/*
 * Builds the search screen's two keyword lists. Past searches are read from SharedPreferences as
 * one '|'-separated string, and popular terms are fetched from the server as one comma-separated
 * string. Both lists are filled with bordered TextViews that share the id R.id.textview, and
 * onClick is the single listener for all of them. Tapping a term records it and replaces this
 * fragment with a SearchResultFragment, while the delete icon asks before clearing the stored
 * history. A fresh view is inflated on each onCreateView, and initializeView must run before
 * initializeData because the latter fills the views the former finds.
 */
package com.example.compass.activity.discern.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.discern.ShopSearchActivity;
import com.example.compass.common.DataManager;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.XCFlowLayout;
import com.velvilia.redwine.R;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener {
	private XCFlowLayout winehistoryList_flowlayout;//搜索记录
	private XCFlowLayout winehotList_flowlayout;//热门搜索
	/**
	 * Visible while the popular-terms request runs. Every outcome (offline, failure, empty or
	 * filled) hides it.
	 */
	private ProgressBar winehostProgress;//网络数据加载进度
	/**
	 * Placeholder texts shown instead of a list when that list is empty or could not be loaded.
	 */
	private TextView wineHistoryTip,wineHotTip;
	private ImageView wineHistoryDelete;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_searchhistory, container, false);
		initializeView(view);
		initializeData();
		return view;
	}
	protected void initializeView(View view) {
		winehistoryList_flowlayout = (XCFlowLayout) view.findViewById(R.id.winehistoryList_flowlayout);
		winehotList_flowlayout = (XCFlowLayout) view.findViewById(R.id.hotList_flowlayout);
		winehostProgress = (ProgressBar) view.findViewById(R.id.winehostProgress);
		wineHistoryTip = (TextView) view.findViewById(R.id.wineHistoryTip);
		wineHotTip = (TextView) view.findViewById(R.id.wineHotTip);
		wineHistoryDelete = (ImageView) view.findViewById(R.id.wineHistoryDelete);
		wineHistoryDelete.setOnClickListener(this);
	}
	protected void initializeData() {
		showSearchHistoryList();//显示搜索历史
		requestAppSearchListData();
	}
	/**
	 * 请求热门搜索词
	 */
	private void requestAppSearchListData() {
		// Offline: no request is sent, and the hot-terms area goes straight to its tip.
		if (!NetUtil.isNetworkAvailable(getActivity())) {
			winehostProgress.setVisibility(View.GONE);
			wineHotTip.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
		}else{
			VolleyUtil volleyUtil=VolleyUtil.getIntance();
			volleyUtil.httpPost(getActivity(),"http://app.shop.example/common/GetAppSearchListTip", null, new HttpListener() {
				@Override
				public void onResponseJson(JSONObject response) {
					super.onResponseJson(response);
					// Once the fragment is detached, getActivity() returns null and new TextViews
					// could not be created, so the Result flag and isAdded() must both hold.
					if(response.getBooleanValue("Result") && isAdded()){// 已被替换的页面不再添加热词
						String dataString=response.getString("Data");
						if(!StringUtil.isBlank(dataString)){
							// For example, "a,b,c" gives three chips. Terms are split on commas
							// only and are not trimmed.
							String[] wineList = dataString.split(",");
							// One LayoutParams instance is shared by every chip in this batch.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						    lp.setMargins(5, 5, 20, 20);
						    for (String wineString:wineList) {
						    	TextView tempTextView=new TextView(SearchHistoryFragment.this.getActivity());
						    	// Giving every chip the same id lets onClick handle hot and
						    	// history chips alike under case R.id.textview.
						    	tempTextView.setId(R.id.textview);
						    	tempTextView.setText(wineString);
						    	tempTextView.setPadding(25, 25, 25, 25);
						    	tempTextView.setLayoutParams(lp);
						    	tempTextView.setBackgroundResource(R.drawable.textview_border);
						    	tempTextView.setOnClickListener(SearchHistoryFragment.this);
						    	winehotList_flowlayout.addView(tempTextView);
							}
						    winehostProgress.setVisibility(View.GONE);
						    winehotList_flowlayout.setVisibility(View.VISIBLE);
						}else{
							winehostProgress.setVisibility(View.GONE);
							wineHotTip.setVisibility(View.VISIBLE);
						}
					}else{
						winehostProgress.setVisibility(View.GONE);
						wineHotTip.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onError(String error) {
					// Request failure is shown the same way as an empty result.
					super.onError(error);
					winehostProgress.setVisibility(View.GONE);
					wineHotTip.setVisibility(View.VISIBLE);
				}
			},false);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wineHistoryDelete:
			// Only the positive button clears; the negative button just closes the dialog.
			AlertDialog alertDialog=new AlertDialog(getActivity()).builder();
			alertDialog.setTitle("优选商城");
			alertDialog.setMsg("是否清空搜索记录？");
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clearSearchHistroy();
					// After clearing, the stored history is blank, so showSearchHistoryList takes
					// its empty branch and hides the list and the delete icon.
					showSearchHistoryList();
				}
			});
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			alertDialog.show();
			break;
		case R.id.textview:
			// Hides the soft keyboard before the result page replaces this fragment.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The chip text is trimmed, then used both for the history record and as the query.
			String searchTextString=((TextView)view).getText().toString().trim();
			DataManager.getInstance(getActivity()).recordSearchHistroy(searchTextString);
			// The cast requires a ShopSearchActivity host; the chosen term is copied into its
			// search box.
			ShopSearchActivity shopSearchActivity=(ShopSearchActivity)getActivity();
			shopSearchActivity.setEditorText(searchTextString);
			// Begin a transaction.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
           // 下面创建一个 Fragment
            SearchResultFragment searchResultFragment = new SearchResultFragment();
            // SearchResultFragment reads "q" to build its URL. No "xuanjiuq" is set here, so it
            // takes the query-only form.
            Bundle bundle = new Bundle();
            bundle.putString("q", searchTextString);
            searchResultFragment.setArguments(bundle);
            // Put the fragment in the main layout.
            fragmentTransaction.replace(R.id.fl_main_container,searchResultFragment );
            // Commit the transaction.
            fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}
//SharedPreferences记录操作start
	/**
	 * 显示搜索历史记录
	 */
	private void showSearchHistoryList(){
	    // The preference file and key must match those in clearSearchHistroy. A missing key reads
	    // as "", which counts as no history.
	    SharedPreferences sp =getActivity().getSharedPreferences("Search_Histroy", Context.MODE_PRIVATE);
	    String histroyDate = sp.getString("searchhistory", "");
	    if(!StringUtil.isBlank(histroyDate)){
	    	wineHistoryTip.setVisibility(View.GONE);
	    	// split takes a regex, so the pipe is escaped; for example "red|white" gives two
	    	// chips.
	    	String[] wineList = histroyDate.split("\\|");
	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(5, 5, 20, 20);
		    for (String wineString:wineList) {
		    	TextView tempTextView=new TextView(getActivity());
		    	tempTextView.setId(R.id.textview);
		    	tempTextView.setText(wineString);
		    	tempTextView.setPadding(25, 25, 25, 25);
		    	tempTextView.setLayoutParams(lp);
		    	tempTextView.setBackgroundResource(R.drawable.textview_border);
		    	tempTextView.setOnClickListener(SearchHistoryFragment.this);
		    	winehistoryList_flowlayout.addView(tempTextView);
			}
		    winehistoryList_flowlayout.setVisibility(View.VISIBLE);
	    }else{
	    	// With no history, the delete icon is hidden as well as the list.
	    	wineHistoryDelete.setVisibility(View.GONE);
	    	winehistoryList_flowlayout.setVisibility(View.GONE);
	    	wineHistoryTip.setVisibility(View.VISIBLE);
	    }
	}
	/**
	 * 清除历史搜索记录
	 */
	private void clearSearchHistroy(){
		SharedPreferences sp =getActivity().getSharedPreferences("Search_Histroy", Context.MODE_PRIVATE);
	    String histroyDate = sp.getString("searchhistory", "");
	    // Writes only when something is stored. It saves an empty string rather than removing the
	    // key, which the show method treats the same as missing. commit() writes synchronously, so
	    // the showSearchHistoryList call that follows reads the cleared value.
	    if(!StringUtil.isBlank(histroyDate)){
	    	SharedPreferences.Editor editor = sp.edit();
		    editor.putString("searchhistory", "");
		    editor.commit();
	    }
	}
//SharedPreferences记录操作end	
}
