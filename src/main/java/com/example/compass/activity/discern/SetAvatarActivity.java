/*
 * Lets the user replace an avatar. An image is picked from the gallery or camera, passed through
 * the system crop activity for a 250x250 square, shown, then uploaded as a Base64 JPEG under a
 * random file name. Request codes chain the steps: camera and gallery results both lead to crop,
 * and only the crop result fills bitmap and reveals the upload button. upload, gallery and camera
 * are public and take a View, the shape of XML onClick handlers. Back and both navigation controls
 * finish with result code 2.
 */
package com.example.compass.activity.discern;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.base.BaseActivity;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.LoadingProgressDialog;
import com.example.compass.view.image.HttpImageView;
import com.velvilia.redwine.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SetAvatarActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Distinct request codes let onActivityResult tell the three returning activities apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	
	/**
	 * The camera writes to this name in the external storage root; upload uses it as a suffix
	 * after a UUID.
	 */
	private static final String PHOTO_FILE_NAME = "_temp_photo.jpg";
	
	private Button uploadBtn;
	private HttpImageView mFace;
	/**
	 * Assigned only when a camera result arrives, and deleted once the cropped bitmap is shown.
	 */
	private File tempFile;
	
	private String avatarUrl;
	/**
	 * Set only by the crop result. If upload runs before that, the exception lands in its catch
	 * and shows the failure toast.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_avatar_main);
		
		avatarUrl = getIntent().getStringExtra("avatarUrl");
		
		mFace = (HttpImageView)findViewById(R.id.iv_image);
		uploadBtn = (Button)ViewHolder.init(this,R.id.uploadBtn);
		// Shows the current avatar from the avatarUrl extra until a new crop replaces it.
		mFace.loadHttpImage(avatarUrl);
		
		// Must run before initializeView, which sets text and listeners on nav_title and nav_left.
		initializeNavigation();
		initializeView();
	}
	
	protected void initializeView() {
		nav_title.setText("设置头像");
		nav_title.setOnClickListener(this);
		nav_left.setOnClickListener(this);
	}

	protected void initializeData() {
	}

	 public void upload(View view){
	    	try {
	    		//将bitmap转换成base64;
	    		ByteArrayOutputStream out = new ByteArrayOutputStream();  
	    		// Quality 100 keeps the JPEG at maximum quality before encoding.
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
	    		out.flush();  
	    		out.close();  
	    		byte[] imgbytes = out.toByteArray();  
	    		// Base64.DEFAULT inserts line breaks into the output, and the string is sent with
	    		// them.
	    		byte[] encode = Base64.encode(imgbytes,Base64.DEFAULT);//将图片的byte数组类型转换为Base64类型  
	    		final String photo = new String(encode);
	    		
	    		Map<String, String> params = new HashMap<String, String>();
	    		// Yields names like "<random uuid>_temp_photo.jpg", so repeated uploads do not
	    		// reuse one name.
	    		final String fileName = UUID.randomUUID().toString()+PHOTO_FILE_NAME;
	    		
	    		params.put("imageBase64", photo);
				params.put("fileName", fileName);
				
				final LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(this);
				loadingProgressDialog.show();
				
				VolleyUtil.getIntance().httpPostCookie(this, "http://app.shop.example/account/AsyncUpload",params, new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						loadingProgressDialog.dismiss();
						
						boolean success = response.getBooleanValue("success");
						// When success is false or missing, only the loading dialog closes and no
						// message is shown.
						if(success){
							String imageUrl = response.getString("imageUrl");
							mFace.loadHttpImage(imageUrl);
							uploadBtn.setVisibility(View.GONE);
							Toast.makeText(SetAvatarActivity.this, "亲，头像设置成功!", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onError(String error) {
						super.onError(error);
						loadingProgressDialog.dismiss();
						Toast.makeText(SetAvatarActivity.this, "亲，抱歉!头像设置失败!请重试下!", Toast.LENGTH_LONG).show();
					}
				},false);
	    		
	    	} catch (Exception exception) {
	    		exception.printStackTrace();
	    		Toast.makeText(SetAvatarActivity.this, "亲，抱歉!头像设置失败!请重试下!", Toast.LENGTH_LONG).show();
			}
	    }
    
    public void gallery(View view) {
    	Intent intent = new Intent(Intent.ACTION_PICK);  
        intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
    
    public void camera(View view) {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// Without mounted storage, no output path is set and the camera app chooses where the
    	// photo goes.
    	if (hasSdcard()){
    		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
    	}        
    		    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch ignores resultCode and skips only when no data came back, as on
		// cancel.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据   
			if (data != null) {   
				// 得到图片的Uri  
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据  
			if (hasSdcard()) {
				// Rebuilds the same path the camera was told to write to, then crops that file.
				tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(SetAvatarActivity.this, "未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			//从剪切图片返回的数据  
			uploadBtn.setVisibility(View.VISIBLE);
			try {
				bitmap = data.getParcelableExtra("data");
				mFace.setImageBitmap(bitmap);
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**  
     * 剪切图片  
     *   
     * @param uri  
     */  
    private void crop(Uri uri) {
		// 裁剪图片 intent  
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	// A 1:1 aspect with a 250x250 output requests a square image. return-data true asks for
    	// the bitmap inline in the result's "data" extra instead of a file.
    	intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
    /**  
     * 判断sdcard是否被挂载  
     */  
    private boolean hasSdcard() {
    	// Only MEDIA_MOUNTED counts, so read-only or absent storage returns false.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	} else {
    		return false;
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 2 and finishes, matching the title and left navigation controls.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setResult(2);
			finish();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_title:
			this.setResult(2);
			finish();
			break;
		case R.id.nav_left:
			this.setResult(2);
			finish();
			break;
		default:
			break;
		}
	}
}
