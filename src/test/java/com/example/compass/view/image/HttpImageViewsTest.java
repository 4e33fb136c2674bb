/*
 * Loads images from a local TestServer into HttpImageCodeView and HttpImageView and polls until
 * the drawable is set, since loading is asynchronous. A captcha is checked by redrawing the code
 * the server issued with Code.createBitmap and comparing pixels. A served PNG is checked for size
 * and colour, for being shown at once by a second view, and for the states reported to
 * IHttpImageCallbak, including failure for an unknown path.
 */
package com.example.compass.view.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.compass.TestServer;
import com.example.compass.common.Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpImageViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	private static Bitmap shown(ImageView view) {
		// Returns null when there is no drawable or it is not a BitmapDrawable, which showsImage
		// treats as not loaded yet.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private static Callable<Boolean> showsImage(final ImageView view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(view) != null;
			}
		};
	}

	@Test
	public void captchaViewShowsTheCodeTheServerAnsweredAndANewOneEachCall() throws Exception {
		HttpImageCodeView view = new HttpImageCodeView(app);
		view.loadHttpCodeImage("http://app.shop.example/account/GetValidatorGraphicsString");
		assertTrue(TestServer.await(showsImage(view)));
		// Asks the server which code it issued for that request.
		String first = TestServer.admin("captcha");
		Code code = Code.getInstance();
		code.setCode(first);
		// sameAs compares pixels, so this holds only if drawing the same code always gives the
		// same bitmap.
		assertTrue(code.createBitmap().sameAs(shown(view)));

		final Bitmap before = shown(view);
		view.loadHttpCodeImage("http://app.shop-compass.example/account/GetValidatorGraphicsString");
		// Waits for a different Bitmap object by identity, since the new image replaces the old
		// one asynchronously.
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(view) != before;
			}
		}));
		String second = TestServer.admin("captcha");
		// Each request must issue a new code.
		assertNotEquals(first, second);
		code.setCode(second);
		assertTrue(code.createBitmap().sameAs(shown(view)));
	}

	@Test
	public void imageViewShowsAServedImageFromCacheAfterwardsAndReportsFailure() throws Exception {
		// A solid red 6x4 PNG is served at /img/red.png.
		Bitmap red = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		TestServer.admin("image?path=/img/red.png", png.toByteArray());

		final List<Integer> states = new ArrayList<Integer>();
		IHttpImageCallbak callback = new IHttpImageCallbak() {
			public void httpImageStatedChange(int state) {
				states.add(state);
			}
		};
		HttpImageView view = new HttpImageView(app);
		view.loadHttpImage("http://app.shop.example/img/red.png", callback);
		assertTrue(TestServer.await(showsImage(view)));
		// A width of 6 shows the image is not scaled, and the first state reported is
		// STATE_SUCCESS.
		assertEquals(6, shown(view).getWidth());
		assertEquals(Color.RED, shown(view).getPixel(1, 1));
		assertEquals(NetworkImageView.STATE_SUCCESS, (int) states.get(0));

		// a second view gets it from HttpImageCache at once, without the network
		HttpImageView again = new HttpImageView(app);
		again.loadHttpImage("http://app.shop.example/img/red.png");
		// There is no await here, so the bitmap must already be set when loadHttpImage returns.
		assertEquals(Color.RED, shown(again).getPixel(1, 1));

		HttpImageView missing = new HttpImageView(app);
		states.clear();
		missing.loadHttpImage("http://app.shop.example/img/none.png", callback);
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !states.isEmpty();
			}
		}));
		// An unserved path reports STATE_FAILED and leaves no bitmap shown.
		assertEquals(NetworkImageView.STATE_FAILED, (int) states.get(0));
		assertFalse(showsImage(missing).call());
	}
}
