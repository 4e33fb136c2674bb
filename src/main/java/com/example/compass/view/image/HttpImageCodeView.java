/*
 * Image view that POSTs to a URL through the cookie-sharing Volley helper and reads a code string
 * from the JSON reply. It hands that string to the shared Code object and shows the bitmap Code
 * renders from it.
 */
package com.example.compass.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.common.Code;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;

public class HttpImageCodeView extends ImageView{
	
	private Context context; 
	
	public HttpImageCodeView(Context context) {
		super(context);
		initialize(context);
	}

	public HttpImageCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
	}
	
	// 异步图加载
	public void loadHttpCodeImage(String url_image) {
		VolleyUtil.getIntance().httpPostSharedCookie(context, url_image, null, new HttpListener() {
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// The view changes only when Result is true. On any other reply, or on error, the
				// current image stays.
				if(response.getBooleanValue("Result")){
					String code = response.getString("Code");
					Code tempCode = Code.getInstance();
					tempCode.setCode(code);
					// The shared Code instance is overwritten here, so any other user of
					// Code.getInstance sees this code from now on.
					HttpImageCodeView.this.setImageBitmap(tempCode.createBitmap());
				}
			};
			public void onError(String error) {
				super.onError(error);
			};
		});
	}
}
