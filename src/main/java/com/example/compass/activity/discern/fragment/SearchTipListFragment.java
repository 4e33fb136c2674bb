/*
 * Shows keyword suggestions for the shop search screen and turns a tapped suggestion into a
 * search. When the view is created, a non-blank "keyword" argument is posted to the server. A
 * successful reply refills wineTipBeans, and a new WineTipAdapter is bound to the ListView.
 * Tapping row N reads the Nth bean, so the list and the adapter must stay in step. The tap hides
 * the soft keyboard, records the name in search history, copies it into the host's editor, and
 * replaces the main container with a SearchResultFragment that gets the name as "q".
 */
package com.example.compass.activity.discern.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.discern.ShopSearchActivity;
import com.example.compass.activity.discern.adapter.WineTipAdapter;
import com.example.compass.bean.WineTipBean;
import com.example.compass.common.DataManager;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.velvilia.redwine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTipListFragment extends Fragment {
	private ListView searchTipList;
	private String keyword;
	/**
	 * Backing list for the adapter. It is cleared and refilled in place on each successful
	 * response and indexed by the clicked position.
	 */
	private List<WineTipBean> wineTipBeans = new ArrayList<WineTipBean>();
	private WineTipAdapter wineTipAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_searchtiplist,
				container, false);
		initializeView(view);
		initializeData();
		return view;
	}

	protected void initializeView(View view) {
		searchTipList = (ListView) view.findViewById(R.id.searchTipList);
		searchTipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the clicked row's window token to close the keyboard before the screen
				// switches fragments.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// The position indexes wineTipBeans directly. Trimming keeps surrounding spaces
				// out of the history, the editor text and the query.
				String tempValue = wineTipBeans.get(position).getName().trim();

				// 记录搜索历史
				DataManager.getInstance(SearchTipListFragment.this.getActivity()).recordSearchHistroy(
						tempValue);

				// 将编辑框内容设置为当前内容
				ShopSearchActivity shopSearchActivity = ((ShopSearchActivity) getActivity());
				shopSearchActivity.setEditorText(tempValue);

				// 跳转到搜索结果fragment
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				SearchResultFragment searchResultFragment = new SearchResultFragment();

				Bundle bundle = new Bundle();
				bundle.putString("q", tempValue);
				searchResultFragment.setArguments(bundle);

				// replace removes this fragment from fl_main_container. Because addToBackStack is
				// not called, Back does not return to the suggestion list.
				fragmentTransaction.replace(R.id.fl_main_container,
						searchResultFragment);
				fragmentTransaction.commit();
			}
		});
	}

	protected void initializeData() {
		String tempKeyWord = getArguments().getString("keyword");
		// A blank or missing keyword sends no request, so the list stays empty.
		if (!StringUtil.isBlank(tempKeyWord)) {
			keyword = tempKeyWord;
			requestSearchTipListData(keyword);
		}
	}

	private void requestSearchTipListData(final String keyword) {
		// With no network only a toast is shown, and the list keeps whatever it already had.
		if (!NetUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("keyword", keyword);

			VolleyUtil.getIntance().httpPost(
					getActivity(),
					"http://app.storefront.example/product/GetTopProductInfoListByKeyWord",
					params, new HttpListener() {
						@Override
						public void onResponseJson(JSONObject response) {
							super.onResponseJson(response);
							// Only a true "Result" updates the list. A false one leaves the
							// previous suggestions on screen.
							if (response.getBooleanValue("Result")) {
								JSONArray dataList = response
										.getJSONArray("Data");

								wineTipBeans.clear();
								// Computed once per response from the keyword, not per row. When
								// the keyword counts as Chinese, every row has ShowNameEn false;
								// otherwise every row has it true.
								boolean isChineseChar = StringUtil
										.isChineseChar(keyword);

								for (Object object : dataList) {
									JSONObject tempWineTipBeanJsonObject = (JSONObject) object;
									WineTipBean wineTipBean = new WineTipBean();
									wineTipBean
											.setName(tempWineTipBeanJsonObject
													.getString("Name"));
									wineTipBean
											.setNameEn(tempWineTipBeanJsonObject
													.getString("NameEn"));
									wineTipBean
											.setProductUrl(tempWineTipBeanJsonObject
													.getString("ProductUrl"));
									wineTipBean
											.setHighlighterName(tempWineTipBeanJsonObject
													.getString("HighlighterName"));
									wineTipBean
											.setHighlighterNameEn(tempWineTipBeanJsonObject
													.getString("HighlighterNameEn"));
									if (isChineseChar) {
										wineTipBean.setShowNameEn(false);
									} else {
										wineTipBean.setShowNameEn(true);
									}
									wineTipBeans.add(wineTipBean);
								}

								// A fresh adapter is built on each response instead of notifying
								// the existing one.
								wineTipAdapter = new WineTipAdapter(
										getActivity(), wineTipBeans);
								searchTipList.setAdapter(wineTipAdapter);
							}
						}

						@Override
						public void onError(String error) {
							// Errors only get HttpListener's default handling, and the list is
							// left unchanged.
							super.onError(error);
						}
					}, false);
		}
	}
}
