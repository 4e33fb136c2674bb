/*
 * Tests choosing, cropping and uploading an avatar under Robolectric with native graphics. The
 * page first shows the server's current picture. The test then acts as the camera, the gallery and
 * the crop app by answering the intents that the page starts for a result. Finally it uploads and
 * waits for the server's copy to be shown. Pictures are plain single-colour bitmaps, so a shown
 * image can be recognised by its size and its middle pixel.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.compass.TestServer;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetAvatarActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * A single-colour ARGB_8888 bitmap, so any one pixel stands for the whole picture.
	 */
	private static Bitmap plain(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Idles until the view shows a picture of the size whose middle has the colour (as a JPEG keeps it). */
	private static boolean awaitShows(final ImageView view, final int size, final int color) throws Exception {
		return TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap shown = RegisterActivityTest.shown(view);
				// A null picture or one of the wrong width means the expected one is not shown
				// yet, so polling goes on.
				if (shown == null || shown.getWidth() != size) {
					return false;
				}
				int c = shown.getPixel(size / 2, size / 2);
				// JPEG shifts colours a little, so the channel differences only have to sum to
				// under 30; a red of (250, 3, 2) against pure red gives 5 + 3 + 2 = 10.
				return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color)) + Math.abs(Color.blue(c) - Color.blue(color)) < 30;
			}
		});
	}

	/** The crop app's part: hands back a 250 x 250 picture for the crop the page asked for. */
	private static void cropped(Activity page, Uri picture, Bitmap result) {
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		assertEquals(250, crop.getIntExtra("outputX", 0));
		// The cropped picture goes back as a Bitmap in the data extra, with RESULT_OK.
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", result));
	}

	@Test
	public void aPictureFromTheCameraOrTheGalleryIsCroppedUploadedAndShown() throws Exception {
		AccountKit.signIn("13500000501", "secret501");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		plain(80, 80, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		TestServer.admin("image?path=/avatar/501.png", png.toByteArray());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetAvatarActivity.class);
		intent.putExtra("avatarUrl", "http://app.shop.example/avatar/501.png");
		SetAvatarActivity page = Robolectric.buildActivity(SetAvatarActivity.class, intent).setup().get();
		ImageView face = (ImageView) page.findViewById(R.id.iv_image);
		View upload = page.findViewById(R.id.uploadBtn);
		assertTrue(awaitShows(face, 80, Color.BLUE));
		// Nothing new has been chosen yet, so there is nothing to upload.
		assertEquals(View.GONE, upload.getVisibility());

		// the camera writes its photo to the file the page names (given to it as a media store URI)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers AccountKit.MediaScanProvider under the media authority before the camera is
		// used.
		Robolectric.setupContentProvider(AccountKit.MediaScanProvider.class, "media");
		page.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The page gives the camera a media store URI; the file path behind it is looked up in
		// MediaStoreProvider.paths.
		Uri photo = Uri.fromFile(new File(MediaStoreProvider.paths.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
		FileOutputStream out = new FileOutputStream(photo.getPath());
		plain(400, 300, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop result is the photo scaled to 250 x 250.
		Bitmap square = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 250, 250, true);
		cropped(page, photo, square);
		// assertSame shows that the page displays the returned Bitmap object itself.
		assertSame(square, RegisterActivityTest.shown(face));
		assertEquals(View.VISIBLE, upload.getVisibility());
		// The camera's file is deleted once the crop has its result.
		assertFalse(new File(photo.getPath()).exists());

		page.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picture = Uri.parse("content://media/external/images/media/501");
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		cropped(page, picture, plain(250, 250, Color.RED));

		upload.performClick();
		// Upload sends the red 250 x 250 picture, the last one cropped, which replaced the
		// camera's green one.
		assertTrue(AccountKit.awaitToast("亲，头像设置成功!"));
		assertEquals(View.GONE, upload.getVisibility());
		// the picture shown now is the one the server keeps
		assertTrue(awaitShows(face, 250, Color.RED));
	}
}
