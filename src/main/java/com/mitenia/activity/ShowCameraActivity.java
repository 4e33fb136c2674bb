/*
 * Launches a camera app to take a photo into a new timestamped file on external storage, then
 * uploads that file through NtUploadFile as a "bitmap" once the camera returns. onCreate calls
 * takePic only on a fresh start. A recreated instance restores the target file from saved state
 * and waits for the pending result. onActivityResult never reads the result code; it judges
 * success by whether the file exists and holds more than 100 bytes. Every path out of
 * onActivityResult resets MessagePlusAdapter.nflag to 0 and finishes.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.utils.NtUploadFile;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.List;

public class ShowCameraActivity extends Activity {
    public Context context;
    /**
     * Target file handed to the camera as EXTRA_OUTPUT; it has to survive recreation of this
     * activity, which is why onSaveInstanceState stores it.
     */
    private File filec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_showcamera);
        ShowCameraActivity.this.context = ShowCameraActivity.this;
        if (savedInstanceState != null) {
            // 重建的页面等待原来那次拍照的结果
            filec = (File) savedInstanceState.getSerializable("filec");
        } else {
            takePic();// 拍照
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so a recreated activity can still
        // check the photo the camera wrote.
        outState.putSerializable("filec", filec);
    }

    public void takePic() {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage there is nowhere to write the photo, so the activity
        // closes and shows the no-SD-card toast.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name is the current millis followed by "ntc.jpg", e.g. 12345 gives 12345ntc.jpg
            // inside Ntalker/locationpicture, so shots taken at different milliseconds get
            // different names.
            String name = System.currentTimeMillis() + "ntc.jpg";
            String filename = Environment.getExternalStorageDirectory() + "/Ntalker/locationpicture/";
            File file = new File(filename);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders of the target directory.
                file.mkdirs();
            }
            filec = null;
            try {
                filec = new File(filename, name);
            } catch (Exception e) {
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filec));
            PackageManager pckManager = ShowCameraActivity.this.context.getPackageManager();
            // The camera is only launched when some activity can handle the capture intent;
            // otherwise the no-app toast is shown and this activity closes.
            List<ResolveInfo> activities = pckManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && activities.size() != 0) {
                try {
                    // Request code 200 is the one onActivityResult matches.
                    startActivityForResult(intent, 200);
                } catch (Exception e) {
                    Toast.makeText(ShowCameraActivity.this.context, R.string.xn_showcameraactivity_abnormal, Toast.LENGTH_SHORT).show();
                    MessagePlusAdapter.nflag = 0;
                    finish();
                }
            } else {
                Toast.makeText(ShowCameraActivity.this.context, R.string.xn_tt_cameratip_nofindapplication, Toast.LENGTH_SHORT).show();
                MessagePlusAdapter.nflag = 0;
                finish();
            }
        } else {
            finish();
            Toast.makeText(ShowCameraActivity.this.context, R.string.xn_tt_sdcardtip_nofindsdcard, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Blocks the UI thread for 200 ms before reading the file that the camera app
                // wrote.
                SystemClock.sleep(200);
                // A missing file is treated as a cancelled capture, because the result code is not
                // consulted.
                if (filec.exists()) {
                    long size = filec.length();
                    // A file of 100 bytes or fewer counts as a failed capture and is not uploaded.
                    if (size > 100) {
                        try {
                            String saveImg = filec.getAbsolutePath();
                            if (saveImg != null) {
                                // The upload uses the absolute path with the "bitmap" type; if it
                                // throws, the catch below still resets the flag and closes.
                                NtUploadFile.getInstance().uploadFile(ShowCameraActivity.this.context, saveImg, "bitmap");
                            }
                            MessagePlusAdapter.nflag = 0;
                            finish();
                        } catch (Exception e) {
                            MessagePlusAdapter.nflag = 0;
                            finish();
                        }
                    } else {
                        Toast.makeText(ShowCameraActivity.this.context, R.string.xn_showcameraactivity_fail, Toast.LENGTH_SHORT).show();
                        MessagePlusAdapter.nflag = 0;
                        finish();
                    }
                } else {
                    Toast.makeText(ShowCameraActivity.this.context, R.string.xn_showcameraactivity_cancel, Toast.LENGTH_SHORT).show();
                    MessagePlusAdapter.nflag = 0;
                    finish();
                }
                break;
        }
    }
}
