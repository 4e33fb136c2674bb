/*
 * Robolectric tests that send a picture from the album and from the camera, then open it full size
 * to save it. The photo helper writes a solid-colour 40x30 JPEG. shownPicture waits until the
 * message is listed, has reached the server and is drawn back at its 40-pixel width. The press
 * helper holds a touch for a set time and then waits past the double-tap timeout, so each press
 * counts as a separate gesture. The album path needs MediaStoreProvider to map the picked Uri to a
 * file, and the camera path needs storage to be mounted and a camera activity to be resolvable.
 */
package com.mitenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.compass.TestServer;
import com.example.compass.activity.discern.MediaStoreProvider;
import com.mitenia.ChatRun;
import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class XNBigImageActivityTest extends ChatRun {

	/**
	 * The width of 40 pixels is what shownPicture later checks to confirm that the picture came
	 * back from the server and was decoded.
	 */
	private static void photo(File file, int color) throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Waits for the picture message with this local file, as shown in the list with the picture served back. */
	private static View shownPicture(String path) throws Exception {
		assertTrue(TestServer.await(() -> !ChatActivity.mDataList.isEmpty() && path.equals(last().getLocalfile())));
		ChatMsgEntity sent = last();
		assertEquals("2", sent.getMsgtype());
		// The server's inbox is JSON text with slashes escaped as \/, so the URL is escaped the
		// same way before the search.
		assertTrue(TestServer.await(() -> inbox("2").toString().contains(sent.getUrl().replace("/", "\\/"))));
		View row = ChatActivity.mAdapter.getView(ChatActivity.mDataList.size() - 1, null, ChatActivity.mListView);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_chatpic);
		assertTrue(TestServer.await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40));
		return picture;
	}

	private static void press(View view, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
		// Idling past the double-tap timeout lets the release settle as a single tap before the
		// next assertion or press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
	}

	@Test
	public void picturesFromAlbumAndCameraAreUploadedAndSentAndOpenBigToBeSaved() throws Exception {
		ChatActivity chat = open(host(), null).get();
		chat.findViewById(R.id.btn_plus).performClick();
		GridView plus = (GridView) chat.findViewById(R.id.gv_plus);

		// Position 0 of the plus panel opens the album, which asks for ACTION_PICK.
		plus.performItemClick(null, 0, 0);
		ShowPhotoActivity album = Robolectric.buildActivity(ShowPhotoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/wine.jpg");
		photo(chosen, Color.BLUE);
		Uri picked = Uri.parse("content://media/external/images/media/77");
		// The Uri is mapped to the file written above, and the provider is registered under the
		// authority "media", so the picked result leads back to that file.
		MediaStoreProvider.paths.put(picked, chosen.getPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(album.isFinishing());
		View picture = shownPicture(chosen.getPath());

		picture.performClick();
		XNBigImageActivity big = Robolectric.buildActivity(XNBigImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = (ImageView) big.findViewById(R.id.show_image_item);
		View bar = big.findViewById(R.id.ll_pic_bottom);
		// A hold longer than the long-press timeout shows the bottom bar, and saving from it
		// writes one file of non-zero size into xnuserstorage.
		press(image, ViewConfiguration.getLongPressTimeout() + 100);
		assertEquals(View.VISIBLE, bar.getVisibility());
		big.findViewById(R.id.tv_stolocal).performClick();
		assertEquals(big.getString(R.string.xn_tt_savepicture_success), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "xnuserstorage").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// with nothing drawn to save, the user is told it failed
		image.setDrawingCacheEnabled(false);
		big.findViewById(R.id.tv_stolocal).performClick();
		assertEquals(big.getString(R.string.xn_tt_savepicture_fail), ShadowToast.getTextOfLatestToast());
		// A short tap while the bar is shown hides it; a second short tap, with the bar hidden,
		// finishes the activity.
		press(image, 10);
		assertEquals(View.GONE, bar.getVisibility());
		press(image, 10);
		assertTrue(big.isFinishing());

		// Mounted storage and a resolvable capture activity are both set before position 1 is
		// chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		plus.performItemClick(null, 1, 1);
		ActivityController<ShowCameraActivity> shooting = Robolectric.buildActivity(ShowCameraActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
		Intent capture = shadowOf(shooting.get()).getNextStartedActivityForResult().intent;
		// The photo is written to the path named by EXTRA_OUTPUT in the capture intent.
		File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo(taken, Color.GREEN);
		// the system recreates the screen while the camera app is in front; the result still finds the photo
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShowCameraActivity shot = shooting.recreate().get();
		// The result carries null data, so the recreated activity has to find the photo by its
		// output path; afterwards MessagePlusAdapter.nflag is back to 0.
		shot.onActivityResult(200, Activity.RESULT_OK, null);
		assertTrue(shot.isFinishing());
		assertEquals(0, MessagePlusAdapter.nflag);
		shownPicture(taken.getPath());
	}
}
