package com.example.compass.activity.discern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.compass.TestServer;
import com.velvilia.redwine.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** What the recognition tests share: label images, the camera's part, the screens that follow a search. */
final class DiscernKit {

	/** The camera device: keeps the picture callback that takePicture registers, for a test to hand it the photo. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Static: only the most recent takePicture's callback and camera are kept.
		 */
		static Camera.PictureCallback jpeg;
		static Camera camera;

		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			PictureCamera.jpeg = jpeg;
			PictureCamera.camera = real;
		}

		/**
		 * Hands over the photo of a scene that stands upright in the (portrait) preview as a phone's
		 * camera writes it: in the landscape sensor's orientation, the scene turned a quarter left,
		 * then turned by the rotation that the parameters ask for.
		 */
		static void take(Bitmap scene) {
			String rotation = camera.getParameters().get("rotation");
			Matrix turn = new Matrix();
			// With rotation 90 the turn is 0 and the photo arrives upright. With rotation unset it
			// is turned -90, a quarter left.
			turn.postRotate((rotation == null ? 0 : Integer.parseInt(rotation)) - 90);
			jpeg.onPictureTaken(jpeg(Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), turn, true)), camera);
		}
	}

	/**
	 * The platform's JPEG encoder of camera frames, which Robolectric lacks: the NV21 frame turned
	 * into colours (BT.601) and compressed as the bitmap encoder does.
	 */
	@Implements(YuvImage.class)
	public static class FrameEncoder {
		@RealObject
		YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			int w = image.getWidth(), h = image.getHeight();
			byte[] nv21 = image.getYuvData();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// NV21 has a full Y plane, then V and U interleaved at half resolution each
					// way. For w = 4, h = 2, pixel (3, 1) reads uv = 8 + 0 + 2 = 10.
					int luma = nv21[y * w + x] & 0xff, uv = w * h + y / 2 * w + (x & ~1);
					// V comes before U in NV21.
					int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
					// Clamped because the sums can leave 0..255.
					pixels[y * w + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
				}
			}
			Bitmap frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			// Only the requested rect is cut and compressed.
			return Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height())
					.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clamp(double c) {
			return (int) Math.max(0, Math.min(255, c));
		}
	}

	/** A plain generated label, 380 x 460: a 4 x 4 grid of wine-dark and light cells drawn from the seed. */
	static Bitmap label(long seed) {
		Random random = new Random(seed);
		Bitmap label = Bitmap.createBitmap(380, 460, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(label);
		Paint paint = new Paint();
		for (int i = 0; i < 16; i++) {
			// Seeded, so the same seed always draws the same label for the catalogue, the photo
			// and the frame.
			paint.setColor(random.nextBoolean() ? Color.rgb(110, 20, 45) : Color.rgb(240, 220, 170));
			// Cells are 95 x 115: 4 * 95 = 380 and 4 * 115 = 460.
			canvas.drawRect(i % 4 * 95, i / 4 * 115, i % 4 * 95 + 95, i / 4 * 115 + 115, paint);
		}
		return label;
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A photo of the label: the label filling a 760 x 920 picture. */
	static Bitmap photoOf(Bitmap label) {
		return Bitmap.createScaledBitmap(label, 760, 920, true);
	}

	/** Puts the label in the server's catalogue under the wine's id (image id id_1, status 1). */
	static void catalogue(Bitmap label, String id, String title) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		label.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The title is URL-encoded because it can hold accents and spaces.
		TestServer.admin("label?id=" + id + "&imgid=" + id + "_1&status=1&title=" + URLEncoder.encode(title, "UTF-8"), png.toByteArray());
	}

	static int searches() throws Exception {
		return Integer.parseInt(TestServer.admin("label/searches"));
	}

	/** The OS's part: the activity's camera surface is created. */
	static void surfaceCreated(Activity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_surfaceview)).getFakeSurfaceHolder();
		// The callbacks are copied first, so one that adds or removes callbacks while called
		// cannot upset the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** Idles the main looper until an activity of the class is started; its intent. */
	static Intent awaitStarted(final Class<?> cls) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Peek, so waiting does not consume the start. It is taken only below.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && new ComponentName(RuntimeEnvironment.getApplication(), cls).equals(next.getComponent());
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null if the wait ended without this class being the next start.
		return next != null && cls.getName().equals(next.getComponent().getClassName()) ? next : null;
	}

	/** Runs the result list that a search opened; the result page it opens, started. */
	static WebWineActivity openResult(Intent resultList) throws Exception {
		Robolectric.buildActivity(ResultListActivity.class, resultList).setup();
		return Robolectric.buildActivity(WebWineActivity.class, awaitStarted(WebWineActivity.class)).setup().get();
	}

	/** The history rows, newest first: {picture path, title}. */
	static List<String[]> history() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("wineworld.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery("select localPictureFilePath, wineTitle from SearchWineHistory order by id desc", null);
		List<String[]> rows = new ArrayList<String[]>();
		while (cursor.moveToNext()) {
			rows.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		cursor.close();
		db.close();
		return rows;
	}

	/** Whether every decode thread (the auto mode's scan) has ended, waiting a little for each. */
	static boolean scansEnded() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("DecodeThread")) {
				// Each thread gets up to 5 s to end.
				thread.join(5000);
				if (thread.isAlive()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A preview frame (NV21) of the label as the auto mode sees it: the screen is portrait, the
	 * camera landscape, so the label lies turned a quarter left in the middle of the frame.
	 */
	static byte[] frameOf(Bitmap label, int width, int height) {
		Matrix left = new Matrix();
		left.postRotate(-90);
		Bitmap turned = Bitmap.createBitmap(label, 0, 0, label.getWidth(), label.getHeight(), left, true);
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GRAY);
		// Keeps the label's proportions once turned. A height of 480 gives 396 wide, centred.
		int cropWidth = height * 380 / 460;
		new Canvas(frame).drawBitmap(turned, null, new Rect((width - cropWidth) / 2, 0, (width + cropWidth) / 2, height), null);
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		// NV21 needs 1.5 bytes per pixel: the Y plane plus a half-size chroma plane.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Values above 127 wrap to negative bytes. Readers take them back with & 0xff.
			nv21[i] = (byte) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
		}
		// Chroma 128 means no colour, so the frame is grey.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}
}
