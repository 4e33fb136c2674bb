/*
 * Turns a recognition result, passed as a JSON array in the res extra, into a web page request and
 * hands off at once. Entries are deduplicated by id into three parallel comma-separated lists:
 * ids, types (a for status "1", b otherwise) and image ids. The first entry supplies the main id,
 * picture name and type. Two URLs are built, one carrying an extra aescode value and one for
 * sharing. Both go with the local picture path and raw JSON to WebWineActivity, and then this
 * activity finishes without ever showing its own layout's content.
 */
package com.example.compass.activity.discern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.bean.WineBean;
import com.example.compass.common.DataManager;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.WineAesUtil;
import com.velvilia.redwine.R;

import java.util.List;

/**
 * 识别结果列表界面.
 */
public class ResultListActivity extends Activity {
	
	/**
	 * 扫描到的结果
	 */
	private String result;

	/**
	 * 扫描图片本地地址
	 */
	private String localPictureFilePath;
	
	/**
	 * 标题.
	 */
	private TextView nav_title;

	/**
	 * 返回
	 */
	private TextView nav_left;
	
	/**
	 * 其他信息
	 */
	private String type;

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_result);
		
		result = getIntent().getStringExtra("res");
		localPictureFilePath = getIntent().getStringExtra("localPictureFilePath");
		
		nav_title = (TextView)findViewById(R.id.nav_title);
		nav_left = (TextView)findViewById(R.id.nav_left);
		
		nav_title.setText("扫描结果");
		nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//数据处理
		List<WineBean> list = JSONObject.parseArray(result, WineBean.class);
		
		StringBuilder ids_StringBuilder = new StringBuilder();
		StringBuilder types_StringBuilder = new StringBuilder();
		StringBuilder imgid_StringBuilder = new StringBuilder();
		
		for (int i = 0; i < list.size(); i++) {
			// Wrapping in commas matches whole ids only. With "12,3," collected, id 3 searches
			// ",12,3," for ",3," and is found, while id 2 looks for ",2," and is not. A duplicate
			// id therefore adds nothing to any of the three lists.
			if(!("," + ids_StringBuilder).contains("," + list.get(i).getId() + ",")){
				ids_StringBuilder.append(list.get(i).getId()+",");
				imgid_StringBuilder.append(list.get(i).getImgid()+",");
				// Only the exact string "1" maps to a; any other status maps to b.
				if(list.get(i).getStatus().equals("1")){
					types_StringBuilder.append("a,");
				}else{
					types_StringBuilder.append("b,");
				}
			}
		}
		
		// Each builder ends with a comma that is cut off here, so the list is expected to hold at
		// least one entry.
		String Ids = ids_StringBuilder.toString().substring(0, ids_StringBuilder.toString().length()-1);
		String Types = types_StringBuilder.toString().substring(0, types_StringBuilder.toString().length()-1);
		String ImgIds = imgid_StringBuilder.toString().substring(0, imgid_StringBuilder.toString().length()-1);
		
		// The first parsed entry drives the main Id, picname and type parameters.
		WineBean wine = list.get(0);
		
		if(wine.getStatus().equals("1")){
			type = "a";
		}else{
			type = "b";
		}
		
		Bundle bundle = new Bundle();

		// url and shareUrl are identical except that only url carries aescode, the output of
		// WineAesUtil.encrypt applied to the device value.
		bundle.putString("url", "http://m.shop.example/"+"wine/Reco?Id="+wine.getId()+"&Ids="+Ids+"&Types="+Types+"&ImgIds="+ImgIds+"&code="+DeviceManager.getIMEI(this)+"&aescode="+WineAesUtil.encrypt(DeviceManager.getIMEI(this))+"&picname="+wine.getImgid()+"&type="+type+"&isNewApp=1");
    	bundle.putString("shareUrl", "http://m.shop.example/"+"wine/Reco?Id="+wine.getId()+"&Ids="+Ids+"&Types="+Types+"&ImgIds="+ImgIds+"&code="+DeviceManager.getIMEI(this)+"&picname="+wine.getImgid()+"&type="+type+"&isNewApp=1");
		bundle.putBoolean("isTakePicture", true);//是否需要显示拍照按钮
    	bundle.putString("localPictureFilePath", localPictureFilePath);
    	bundle.putString("jsonResult", result);
    	// Opening the page and finishing immediately keeps this screen off the back stack.
    	DataManager.getInstance(this).openActivity(WebWineActivity.class, bundle);
    	
    	finish();
	}
}
