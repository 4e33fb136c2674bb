/*
 * Opens the system image picker and uploads the chosen picture through NtUploadFile as a "bitmap",
 * then closes itself. onActivityResult resolves the picked content URI to a file path by reading
 * the DATA column of the first row. When that lookup fails, it falls back to the URI text. A
 * cancelled pick, which returns no data, or any other failure just finishes the activity.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mitenia.utils.NtUploadFile;
import com.mitenia.xndb.ContrastedDbHelper;
import com.mitenia.xnlibrary.R;

public class ShowPhotoActivity extends Activity {
    static ContrastedDbHelper contrastedDbHelper;
    public Context context;
    String locationpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_showphoto);
        ShowPhotoActivity.this.context = ShowPhotoActivity.this;
        try {
            Intent photipvolumeintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1000 is matched in onActivityResult; a failure to launch the picker is
            // only logged.
            startActivityForResult(photipvolumeintent, 1000);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case 1000:
                    // A cancelled pick arrives as null data; the result code itself is not read.
                    if (data != null) {
                        Uri imgurl = data.getData();
                        String path;
                        try {
                            ContentResolver cr = ShowPhotoActivity.this.getContentResolver();
                            Cursor cursor = cr.query(imgurl, null, null, null, null);
                            try {
                                cursor.moveToFirst();
                                // The path is the first row's file path (DATA) column.
                                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            } finally {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            path = imgurl.toString().replace("file://", "");
                        }
                        if (path != null) {
                            NtUploadFile.getInstance().uploadFile(ShowPhotoActivity.this.context, path, "bitmap");
                        }
                        finish();
                    } else {
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling the result, such as a null URI, closes the activity
            // without uploading.
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Nothing in this class assigns locationpath, so returning to this activity after it was
        // stopped closes it.
        if (locationpath == null) {
            finish();
        }
    }
}
