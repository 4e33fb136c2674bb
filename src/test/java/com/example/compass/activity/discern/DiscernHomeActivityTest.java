/*
 * Tests the recognition home screen under Robolectric against the local test server. Photos reach
 * the screen through the kit's camera shadow, which keeps the picture callback so a test can
 * deliver a generated label photo, and album picks arrive as activity results. Each search test
 * waits on the main looper for the next screen, then checks its intent, the uploaded file, the
 * loaded page address or the history database. Other tests cover the torch, the reminder tip, a
 * missing network, the history and search buttons, and sharing.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.webkit.WebView;

import com.example.compass.TestServer;
import com.example.compass.activity.camera.CameraManager;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.WineAesUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscernKit.PictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscernHomeActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
		// The captured picture callback is static and outlives a test, so it is cleared here; the
		// no-network test relies on it staying null to show no picture was requested.
		DiscernKit.PictureCamera.jpeg = null;
	}

	private static DiscernHomeActivity startHome() {
		DiscernHomeActivity home = Robolectric.buildActivity(DiscernHomeActivity.class).setup().get();
		DiscernKit.surfaceCreated(home);
		return home;
	}

	/**
	 * The expected text-search address, built from the device's IMEI and its encrypted form.
	 */
	private static String textSearch(DiscernHomeActivity home) {
		return "http://m.vintage-search.example/recos/wine?code=" + DeviceManager.getIMEI(home) + "&aescode="
				+ WineAesUtil.encrypt(DeviceManager.getIMEI(home)) + "&isNewApp=1";
	}

	@Test
	public void photoOfACatalogueLabelOpensItsRecoPageAndKeepsAHistoryRow() throws Exception {
		Bitmap label = DiscernKit.label(101);
		// Only this label is catalogued, under id 9101, so the photo of it must match.
		DiscernKit.catalogue(label, "9101", "Château Cent-Un");
		DiscernHomeActivity home = startHome();

		home.findViewById(R.id.btnTakePhoto).performClick();
		// The kit turns the 760 x 920 photo into the sensor's orientation and the rotation the
		// parameters set, then calls the captured callback with its JPEG.
		DiscernKit.PictureCamera.take(DiscernKit.photoOf(label));
		Intent resultList = DiscernKit.awaitStarted(ResultListActivity.class);
		assertNotNull(resultList);
		// what was uploaded: the photo made grey and small
		Bitmap uploaded = BitmapFactory.decodeFile("/sdcard/auto_photo.jpg");
		// Halving the 760 x 920 photo gives 380 x 460, the label's own size.
		assertEquals(380, uploaded.getWidth());
		assertEquals(460, uploaded.getHeight());
		int pixel = uploaded.getPixel(40, 40);
		// Both cell colours of the label have red and blue at least 65 apart (110 vs 45, 240 vs
		// 170), so a gap under 8 shows the colour was dropped.
		assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
		// At most 30 x 1024 = 30720 bytes.
		assertTrue(new File("/sdcard/auto_photo.jpg").length() <= 30 * 1024);

		WebWineActivity page = DiscernKit.openResult(resultList);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The catalogue id appears as Id, Ids and ImgIds (9101_1, as catalogued); the rest of the
		// query is not checked.
		assertTrue(url, url.startsWith("http://m.shop.example/wine/Reco?Id=9101&Ids=9101&Types=a&ImgIds=9101_1&code="));
		String[] row = DiscernKit.history().get(0);
		// The row points at the same local picture file that was handed to the result list.
		assertEquals(resultList.getStringExtra("localPictureFilePath"), row[0]);
		assertTrue(new File(row[0]).isFile());
		assertEquals("Château Cent-Un", row[1]);
	}

	@Test
	public void photoOfNothingInTheCatalogueOffersTheTextSearch() throws Exception {
		DiscernHomeActivity home = startHome();
		home.findViewById(R.id.btnTakePhoto).performClick();
		// Seed 102 is never catalogued, so the search misses and the dialog appears.
		DiscernKit.PictureCamera.take(DiscernKit.photoOf(DiscernKit.label(102)));
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未匹配到结果", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());

		// The negative button turns to the text search, with the same address the search button
		// uses.
		dialog.findViewById(R.id.btn_neg).performClick();
		Intent search = DiscernKit.awaitStarted(WebSearchActivity.class);
		String url = textSearch(home);
		assertEquals(url, search.getStringExtra("url"));
		// Running the page shows it loads the address it was handed.
		WebSearchActivity page = Robolectric.buildActivity(WebSearchActivity.class, search).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkAPhotoGivesTheToastAndUploadsNothing() throws Exception {
		DiscernHomeActivity home = startHome();
		int searches = DiscernKit.searches();
		// nor does a photo whose upload file can't be written, and the screen is free again
		File upload = new File("/sdcard/auto_photo.jpg");
		// A directory at the upload path makes writing the file fail; the wait ends when the
		// preview overlay is no longer visible.
		upload.delete();
		upload.mkdir();
		try {
			home.findViewById(R.id.btnTakePhoto).performClick();
			DiscernKit.PictureCamera.take(DiscernKit.photoOf(DiscernKit.label(104)));
			assertTrue(TestServer.await(() -> home.findViewById(R.id.llPreview).getVisibility() != View.VISIBLE));
		} finally {
			// The directory is removed even if the wait fails, so later tests can write the file.
			upload.delete();
		}
		// Cleared so the assertion below sees only what the second click does.
		DiscernKit.PictureCamera.jpeg = null;
		// With no active network the screen must refuse before asking the camera for a picture.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.btnTakePhoto).performClick();
		assertEquals("没有网络，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(DiscernKit.PictureCamera.jpeg);
		// The count was taken before both attempts, so neither the unwritable file nor the offline
		// click may reach the server.
		assertEquals(searches, DiscernKit.searches());
	}

	@Test
	public void aPictureFromTheAlbumCroppedRunsTheSameSearch() throws Exception {
		Bitmap label = DiscernKit.label(103);
		DiscernKit.catalogue(label, "9103", "Clos Cent-Trois");
		DiscernHomeActivity home = startHome();
		home.findViewById(R.id.btnPicture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// Request codes 3020 for picking and 3021 for cropping tell the two results apart.
		assertEquals(3020, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3021, crop.requestCode);
		// The picked image's URI goes straight on to the crop request.
		assertEquals(picked, crop.intent.getData());

		// the OS's part: the media store holds the cropped picture
		File file = new File("/sdcard/crop_103.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// The cropped picture is the label photo as a quality-95 JPEG.
		out.write(DiscernKit.jpeg(DiscernKit.photoOf(label)));
		out.close();
		Uri cropped = Uri.parse("content://media/external/images/media/8");
		// The provider maps the cropped URI to the file and is registered under the "media"
		// authority that the URIs name.
		MediaStoreProvider.paths.put(cropped, file.getPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));

		Intent resultList = DiscernKit.awaitStarted(ResultListActivity.class);
		// The raw search response passed on to the list must hold the catalogued id.
		assertTrue(resultList.getStringExtra("res").contains("\"id\":\"9103\""));
	}

	private static int pictureColor(View view) {
		// Reads one pixel of the button's background bitmap, which must be a BitmapDrawable, to
		// tell its two pictures apart.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void torchButtonSwitchesTheTorchAndItsPicture() throws Exception {
		DiscernHomeActivity home = startHome();
		Camera camera = ((CameraManager) ReflectionHelpers.getField(home, "cameraManager")).camera;
		View light = home.findViewById(R.id.btnLight);
		int off = pictureColor(light);
		light.performClick();
		// Each click toggles the flash mode between torch and off, and the button's picture
		// follows.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertNotEquals(off, pictureColor(light));
		light.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(off, pictureColor(light));
	}

	@Test
	public void tipHidesAfterFourSecondsAndDontRemindIsRememberedAcrossStarts() throws Exception {
		DiscernHomeActivity home = startHome();
		View tip = home.findViewById(R.id.flRemind);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// At 3900 ms the tip still shows; 200 ms more, 4100 in all, passes four seconds and hides
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(View.VISIBLE, tip.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, tip.getVisibility());
		// The remind button brings the tip back.
		home.findViewById(R.id.btnRemind).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());

		((CompoundButton) home.findViewById(R.id.swRemind)).setChecked(true);
		// A new instance must read the checked switch back: tip hidden, switch still checked.
		DiscernHomeActivity again = startHome();
		assertEquals(View.GONE, again.findViewById(R.id.flRemind).getVisibility());
		assertTrue(((CompoundButton) again.findViewById(R.id.swRemind)).isChecked());
	}

	@Test
	public void historyAndSearchButtonsOpenTheirScreens() throws Exception {
		DiscernHomeActivity home = startHome();
		home.findViewById(R.id.tv_history).performClick();
		assertNotNull(DiscernKit.awaitStarted(WineSearchHistoryListActivity.class));
		home.findViewById(R.id.btnSearch).performClick();
		assertEquals(textSearch(home), DiscernKit.awaitStarted(WebSearchActivity.class).getStringExtra("url"));
	}

	@Test
	public void shareNeedsWeChatAndThenSendsTheRecommendation() throws Exception {
		// The factory's list of sent requests is static, so it is emptied first.
		WXAPIFactory.sentRequests.clear();
		DiscernHomeActivity home = startHome();
		// Without the messaging app installed, sharing only shows a toast and opens no dialog.
		home.findViewById(R.id.tvShare).performClick();
		assertEquals("您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// A package registered under this name counts as the app being installed.
		shadowOf(home.getPackageManager()).installPackage(weChat);
		home.findViewById(R.id.tvShare).performClick();
		// Confirming sends one request to a chat session, linking the app download page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://app.shop.example/app", req.message.mediaObject.webpageUrl);
	}
}
