/*
 * Drives the automatic scan screen under Robolectric against the local test server, which holds
 * the label catalogue and counts searches. Each test feeds preview frames through the shadow
 * camera's preview callback. It then waits on the server's search count, a dialog or the next
 * started screen, and checks that the camera is released and every decode thread has ended. The
 * kit's frame encoder shadow turns frames into JPEG, and native graphics mode lets the viewfinder
 * be drawn and its pixels read.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.activity.camera.CameraManager;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscernKit.FrameEncoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscernAutoActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	private static DiscernAutoActivity startAuto(Intent intent) {
		// setup() runs the lifecycle up to resume; the surface callbacks are then fired
		// separately, as a device would after layout, since the camera work hangs on them.
		DiscernAutoActivity auto = Robolectric.buildActivity(DiscernAutoActivity.class, intent).setup().get();
		DiscernKit.surfaceCreated(auto);
		return auto;
	}

	/** The camera hands the preview frame of the label to the callback the code registered. */
	private static void frame(DiscernAutoActivity auto, long labelSeed) {
		// Reads whatever camera the manager holds now, so after a pause and resume the frame
		// reaches the reopened camera, not the first one.
		Camera camera = auto.getCameraManager().camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(DiscernKit.frameOf(DiscernKit.label(labelSeed), size.width, size.height));
	}

	@Test
	public void framesAreUploadedOneAfterAnotherUntilTheServerFindsTheLabel() throws Exception {
		// Only seed 201 is catalogued, so the frame of seed 202 must be searched and miss, while
		// 201 must match.
		DiscernKit.catalogue(DiscernKit.label(201), "9201", "Domaine Deux-Cent-Un");
		ActivityController<DiscernAutoActivity> screen = Robolectric.buildActivity(DiscernAutoActivity.class).setup();
		final DiscernAutoActivity auto = screen.get();
		DiscernKit.surfaceCreated(auto);
		Camera camera = auto.getCameraManager().camera;
		// the viewfinder's box lies over the part of the frame that is cut and uploaded: on the
		// portrait screen all its width, and as high as the cut's share of the frame's width
		View finder = auto.findViewById(R.id.viewfinder_view);
		Bitmap drawn = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
		finder.draw(new Canvas(drawn));
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The cut spans height*380/460 of the frame's width, which on the portrait screen runs
		// along the viewfinder's height. For a 640 x 480 preview that is 396, so a 1000-pixel-high
		// finder gets a 618-pixel box (1000*396/640) starting at 191.
		int cut = finder.getHeight() * (size.height * 380 / 460) / size.width, top = (finder.getHeight() - cut) / 2;
		int mask = auto.getResources().getColor(R.color.viewfinder_mask);
		// Four pixels outside each edge of the box the mask colour must show; inside it, at the
		// centre and six pixels from the left edge, nothing is drawn (0 is fully transparent).
		assertEquals(mask, drawn.getPixel(finder.getWidth() / 2, top - 4));
		assertEquals(mask, drawn.getPixel(finder.getWidth() / 2, top + cut + 4));
		assertEquals(0, drawn.getPixel(finder.getWidth() / 2, top + cut / 2));
		assertEquals(0, drawn.getPixel(6, top + cut / 2));
		// Only the change from this count is checked, since the count is not reset here.
		final int before = DiscernKit.searches();
		frame(auto, 202);
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DiscernKit.searches() == before + 1;
			}
		}));
		// A miss leaves the screen open and scanning.
		assertFalse(auto.isFinishing());

		// paused and resumed, it scans on with the camera it opens again
		screen.pause().resume();
		// After the pause and resume the catalogued label arrives, and its match finishes the
		// screen and opens the result list.
		frame(auto, 201);
		Intent resultList = DiscernKit.awaitStarted(ResultListActivity.class);
		assertNotNull(resultList);
		// Two searches in all: the miss and the match.
		assertEquals(before + 2, DiscernKit.searches());
		assertTrue(auto.isFinishing());
		// This is the camera opened before the pause; it too must be released once the screen
		// finishes.
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(DiscernKit.scansEnded());

		// Opening the result list and its page stores the history row with the saved picture's
		// path and the wine's title.
		DiscernKit.openResult(resultList);
		String[] row = DiscernKit.history().get(0);
		assertTrue(new File(row[0]).isFile());
		assertEquals("Domaine Deux-Cent-Un", row[1]);
	}

	@Test
	public void after15SecondsWithoutAMatchTheDialogSendsTheUserBack() throws Exception {
		final DiscernAutoActivity auto = startAuto(null);
		Camera camera = auto.getCameraManager().camera;
		// The main looper is moved past 15 seconds before any frame arrives; the no-result dialog
		// is then expected once the unmatched frame's search has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		frame(auto, 203);
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未扫描到结果，请尝试切换其他方式", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		// The positive button finishes the screen, which releases the camera and stops the decode
		// threads.
		dialog.findViewById(R.id.btn_pos).performClick();
		assertTrue(auto.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(DiscernKit.scansEnded());
	}

	@Test
	public void backReturnsToDiscernHomeWhichOpensItsCameraAgain() throws Exception {
		ActivityController<DiscernHomeActivity> controller = Robolectric.buildActivity(DiscernHomeActivity.class).setup();
		DiscernHomeActivity home = controller.get();
		DiscernKit.surfaceCreated(home);
		// Home keeps its manager in a private field, read by reflection to reach the camera it
		// opened.
		Camera first = ((CameraManager) ReflectionHelpers.getField(home, "cameraManager")).camera;
		// Switching to the auto mode releases home's camera before the auto screen is started for
		// a result with request code 1.
		home.findViewById(R.id.btnAuto).performClick();
		assertTrue(shadowOf(first).isReleased());
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		controller.pause();

		DiscernAutoActivity auto = startAuto(started.intent);
		Camera autoCamera = auto.getCameraManager().camera;
		auto.onBackPressed();
		assertTrue(auto.isFinishing());
		assertTrue(shadowOf(autoCamera).isReleased());

		// the OS's part: the result, then home resumes; the camera the result opened gives way to the resumed one
		assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
		// Delivering the result makes home open a camera, read on the next line; resuming then
		// releases that one and opens a fresh camera that previews.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		Camera opened = ((CameraManager) ReflectionHelpers.getField(home, "cameraManager")).camera;
		controller.resume();
		assertTrue(shadowOf(opened).isReleased());
		Camera again = ((CameraManager) ReflectionHelpers.getField(home, "cameraManager")).camera;
		assertNotNull(again);
		assertTrue(shadowOf(again).isPreviewing());
		// and releases it when it leaves for the history
		home.findViewById(R.id.tv_history).performClick();
		// Leaving for the history pauses home, and the pause releases its camera.
		controller.pause();
		assertTrue(shadowOf(again).isReleased());
	}
}
