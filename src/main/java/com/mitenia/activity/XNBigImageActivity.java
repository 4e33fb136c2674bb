/*
 * Full-screen viewer for one picture, described by the intent extras "extension", "url" and
 * "locationurl". A "gif" extension is shown in a WebView as a small HTML page. Anything else goes
 * to an ImageView, either loaded from url by the Ntalker image loader or decoded from the local
 * path in locationurl, rotated, then made zoomable. The bottom bar with the save button is shown
 * by long presses or the menu key and hidden by short taps; a short tap while it is hidden closes
 * the viewer. Saving writes a JPEG snapshot of the visible view's drawing cache into an
 * xnuserstorage folder on external storage.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.menu.Ntalker;
import com.mitenia.photoview.PhotoViewAttacher;
import com.mitenia.utils.ImageUtils;
import com.mitenia.utils.NtUploadFile;
import com.mitenia.utils.XNLog;
import com.mitenia.xnlibrary.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XNBigImageActivity extends Activity {
    /**
     * Static and public, so code outside this class can post to it. Message 100 attaches
     * PhotoViewAttacher to iv_bigpicture. It is only set for non-gif pictures and is cleared in
     * onDestroy.
     */
    public static Handler picHandler;
    public Context context;
    private LinearLayout ll_Bottom;
    private TextView tv_Stolocal;
    private ImageView iv_bigpicture;// 显示大图
    private WebView wv_biggif;// 显示动图
    /**
     * Times of the last ACTION_DOWN and ACTION_UP on the WebView, used to tell a short tap from a
     * long press.
     */
    private long start = 0;
    private long end = 0;
    private String url;
    private TextView tv_Pic_back;
    /**
     * Zoom and tap handling for the ImageView, created only when message 100 is handled.
     */
    private PhotoViewAttacher pva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_showbigimage);
        context = this;
        // 获取控件
        ll_Bottom = (LinearLayout) findViewById(R.id.ll_pic_bottom);
        wv_biggif = (WebView) findViewById(R.id.wv_biggif);
        iv_bigpicture = (ImageView) findViewById(R.id.show_image_item);
        iv_bigpicture.setDrawingCacheEnabled(true);// 为ImageView开启绘图缓存
        tv_Pic_back = (TextView) findViewById(R.id.tv_pic_back);
        tv_Stolocal = (TextView) findViewById(R.id.tv_stolocal);
        Intent intent = getIntent();
        final String extension = intent.getStringExtra("extension");// 获取图片类型
        url = intent.getStringExtra("url");
        String locationurl = intent.getStringExtra("locationurl");
        tv_Pic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Saves whatever the visible view last drew: the WebView cache for a gif, the ImageView
        // cache otherwise. Any exception from either save becomes the failure toast, so the
        // success toast only follows a completed write.
        tv_Stolocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (extension.equals("gif")) {
                        XNLog.i("动图网址", "url:" + url);
                        saveGIFFile(wv_biggif.getDrawingCache());
                    } else
                        saveJPGFile(iv_bigpicture.getDrawingCache());
                    Toast.makeText(context, R.string.xn_tt_savepicture_success, Toast.LENGTH_SHORT).show();
                    XNLog.i("savesucceed", "savesucceed");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.xn_tt_savepicture_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (extension.equals("gif")) {
            iv_bigpicture.setVisibility(View.GONE);
            wv_biggif.setVisibility(View.VISIBLE);
            webViewPicture(url);// 加载GIF图片
        } else {
            wv_biggif.setVisibility(View.GONE);
            iv_bigpicture.setVisibility(View.VISIBLE);
            // The handler is tied to the main thread, so message 100 is handled after onCreate has
            // returned and the bitmap is already set, not in the middle of onCreate.
            picHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            pva = new PhotoViewAttacher(iv_bigpicture);
                            pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(View view, float x, float y) {
                                    XNLog.i("tap", "onPhotoTap");
                                    // A tap hides the bottom bar if it is showing; a tap with the
                                    // bar already hidden closes the viewer.
                                    if (ll_Bottom.getVisibility() == View.VISIBLE) {
                                        ll_Bottom.setVisibility(View.GONE);
                                        ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNBigImageActivity.this,
                                                android.R.anim.slide_out_right));
                                    } else {
                                        finish();
                                    }
                                }
                            });
                            pva.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    XNLog.i("tap", "onLongClick");
                                    ll_Bottom.setVisibility(View.VISIBLE);
                                    ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNBigImageActivity.this,
                                            android.R.anim.slide_in_left));
                                    // Returning false leaves the long press unconsumed.
                                    return false;
                                }
                            });
                            break;
                    }
                }
            };
            iv_bigpicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // There are three cases: "22" or an empty locationurl loads url through the image
            // loader, and any other value is taken as a local file path and decoded here.
            if (!TextUtils.isEmpty(locationurl)) {
                if ("22".equals(locationurl)) {
                    Ntalker.getInstance().mImageloader(context, url, iv_bigpicture);
                } else {
                    try {
                        int bitdegree = 0;
                        // The rotation stored for the file, in degrees; a nonzero value rotates
                        // the decoded bitmap by that many degrees before display.
                        bitdegree = NtUploadFile.getInstance().readPictureDegree(locationurl);
                        // Decoded through ImageUtils with 1280 and 720 passed as the size
                        // arguments.
                        Bitmap bimap = ImageUtils.getBitmapByPath(locationurl, ImageUtils.getOptions(locationurl),
                                1280, 720);
                        if (bitdegree != 0) {
                            bimap = NtUploadFile.getInstance().rotaingImageView(bitdegree, bimap);
                        }
                        iv_bigpicture.setImageBitmap(bimap);
                        // Message 100 is posted only after the bitmap is set. A
                        // FileNotFoundException leaves the view empty, and no attacher is created.
                        if (picHandler != null)
                            picHandler.sendEmptyMessage(100);
                    } catch (FileNotFoundException e) {
                    }
                }
            } else {
                Ntalker.getInstance().mImageloader(context, url, iv_bigpicture);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // Menu shows the bottom bar and still lets the superclass handle the key; back is consumed
        // here and closes the viewer.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ll_Bottom.setVisibility(View.VISIBLE);
                ll_Bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                isKeyDown = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                isKeyDown = true;
                finish();
                break;
            default:
                isKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDown;
    }

    /*
     * 加载GIF图片
     */
    private void webViewPicture(String url) {
        // Cached copies are used when present, otherwise the network.
        wv_biggif.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The drawing cache enabled here is what the save button reads for a gif.
        wv_biggif.setDrawingCacheEnabled(true);
        wv_biggif.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 载入网页
                return true;
            }
        });
        String sourceurl;
        if (url.startsWith("/")) {
            sourceurl = "file://" + url;
        } else {
            sourceurl = url;
        }
        // escape the address so it cannot break out of the src attribute
        String html = "<HTML><body bgcolor='#FFFFFF'><div align=center><IMG style='width:100%;'"
                + "src=" + "'" + TextUtils.htmlEncode(sourceurl) + "'" + "/></div></body></html>";
        wv_biggif.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        wv_biggif.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only ever shows the bar, never hides it; returning true consumes
                // the press.
                if (ll_Bottom.getVisibility() == View.GONE) {
                    ll_Bottom.setVisibility(View.VISIBLE);
                    ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNBigImageActivity.this,
                            android.R.anim.slide_in_left));
                }
                return true;
            }
        });
        wv_biggif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start of the press, compared against the release time below.
                        start = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        end = System.currentTimeMillis();
                        // A press shorter than 500 ms counts as a tap. For example, down at 1000
                        // and up at 1300 gives 300, which hides the bar or closes the viewer,
                        // while a 600 ms hold does neither.
                        if (end - start < 500) {
                            if (ll_Bottom.getVisibility() == View.VISIBLE) {
                                ll_Bottom.setVisibility(View.GONE);
                                ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNBigImageActivity.this,
                                        android.R.anim.slide_out_right));
                            } else {
                                finish();
                            }
                        }
                        break;
                }
                // Returning false lets the WebView and its long-click listener still receive the
                // same events.
                return false;
            }
        });
    }

    /*
     * 保存gif动图
     */
    private void saveGIFFile(Bitmap myCaptBitmap) throws Exception {
        // A null drawing cache writes no file and is reported as a failed save.
        if (myCaptBitmap == null) {
            throw new IOException("no picture");
        } else {
            // Same folder and naming as saveJPGFile: the current millis plus "user.jpg", e.g.
            // 12345user.jpg.
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xnuserstorage/";
            String savedirstr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xnuserstorage/"
                    + System.currentTimeMillis() + "user.jpg";
            File filedir = new File(dir);
            if (!filedir.exists()) {
                // mkdir creates only this last folder level; the storage root must already exist
                // for it to succeed.
                filedir.mkdir();
            }
            File myCaptureFile = new File(savedirstr);
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                // The snapshot is written in JPEG format, so the file name ends in .jpg.
                if (myCaptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    bos.flush();
                } else {
                    throw new IOException("not compressed");
                }
            } catch (Exception e) {
                XNLog.i("time001", "---" + e.toString());
                e.printStackTrace();
                // Rethrown after logging so the click listener shows the failure toast.
                throw e;
            } finally {
                bos.close();
            }
        }
    }

    /*
     * 保存jpg图片
     */
    private void saveJPGFile(Bitmap myCaptBitmap) throws IOException {
        // Writes into the same xnuserstorage folder as saveGIFFile, naming each file by the
        // current millis.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xnuserstorage/";
        String savedirstr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xnuserstorage/"
                + System.currentTimeMillis() + "user.jpg";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(savedirstr);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // The stream is flushed when compress reports success and closed in any case; a
            // failure reaches the caller.
            if (myCaptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                bos.flush();
            } else {
                throw new IOException("not compressed");
            }
        } catch (Exception e) {
            XNLog.i("time001", "---" + e.toString());
            e.printStackTrace();
            // A null drawing cache fails at compress; that exception is logged here, rethrown to
            // the click listener and reported with the failure toast.
            throw e;
        } finally {
            bos.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picHandler = null;// 不再持有已关闭的页面
    }
}
