/*
 * Walks the registration flow under Robolectric: the captcha screen, then the SMS-code screen with
 * its countdown and SMS reading. It ends with the hand-off to setting a password, or to SMS login
 * when the number is already registered. Graphics run in native mode so captcha bitmaps are really
 * drawn. awaitCaptcha checks each shown image pixel for pixel against the server's current captcha
 * text as drawn by Code. shown is package-visible, and SetAvatarActivityTest reuses it.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.common.Code;
import com.example.compass.common.LoginUtil;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Null when the view holds no drawable or a drawable that is not a BitmapDrawable, so callers
	 * can poll it before an image arrives.
	 */
	static Bitmap shown(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** Waits for a captcha image other than the one before; the captcha's text, as the server keeps it. */
	static String awaitCaptcha(final ImageView image, final Bitmap before) throws Exception {
		// A captcha counts only once it is a different Bitmap object from before; with before
		// null, any image counts.
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(image) != null && shown(image) != before;
			}
		}));
		String captcha = TestServer.admin("captcha");
		Code code = Code.getInstance();
		// Code is a shared singleton; setting its code here changes what any later createBitmap
		// draws.
		code.setCode(captcha);
		// sameAs compares size, config and pixels, so this proves the screen shows the server's
		// captcha text.
		assertTrue(code.createBitmap().sameAs(shown(image)));
		return captcha;
	}

	private static RegisterActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		// The cast picks the String overload of putExtra, so the extra is present but null.
		intent.putExtra("DirectToClassName", (String) null);
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	@Test
	public void theSmsCodeIsSentCountedDownFilledInAndRegisteringSignsInAndOffersAPassword() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("DirectToClassName", ShopMainActivity.class.getName());
		Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(R.id.nav_register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, DiscernKit.awaitStarted(RegisterActivity.class)).setup().get();
		ImageView image = (ImageView) register.findViewById(R.id.validatorCodeImage);
		String first = awaitCaptcha(image, null);

		EditText mobile = (EditText) register.findViewById(R.id.mobilePhone);
		EditText captcha = (EditText) register.findViewById(R.id.validatorCodeEditText);
		View again = register.findViewById(R.id.getValidatorCodeAgain);
		View next = register.findViewById(R.id.nextGetCode);
		// With ten digits both buttons stay disabled; the eleventh enables the new-captcha button,
		// while next also needs the captcha typed in.
		mobile.setText("1390000020");
		assertFalse(again.isEnabled());
		assertFalse(next.isEnabled());
		mobile.setText("13900000201");
		assertTrue(again.isEnabled());
		assertFalse(next.isEnabled());
		Bitmap before = shown(image);
		again.performClick();
		// The new captcha text must differ from the first, showing that the click fetched a fresh
		// one.
		String second = awaitCaptcha(image, before);
		assertNotEquals(first, second);
		captcha.setText(second);
		assertTrue(next.isEnabled());

		next.performClick();
		Intent sent = DiscernKit.awaitStarted(RegisterCodeActivity.class);
		// The screen passes the number grouped 3-4-4 for display: 139 0000 0201.
		assertEquals("139 0000 0201", sent.getStringExtra("mobilePhone"));
		ActivityController<RegisterCodeActivity> screen = Robolectric.buildActivity(RegisterCodeActivity.class, sent).setup();
		RegisterCodeActivity code = screen.get();
		assertEquals("验证码已发送至 139 0000 0201 ", ShadowToast.getTextOfLatestToast());
		TextView countdown = (TextView) code.findViewById(R.id.getCodeAgain);
		// One second in, the button shows 58s and stays disabled; after sixty more seconds it
		// resets and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已发送(58s)", countdown.getText().toString());
		assertFalse(countdown.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取短信验证码", countdown.getText().toString());
		assertTrue(countdown.isEnabled());

		View complete = code.findViewById(R.id.completeRegisterBtn);
		assertFalse(complete.isEnabled());
		// Delivering the SMS the server sent to this number lets the screen's SMS observer fill in
		// the code, which enables the complete button.
		AccountKit.deliverSms(AccountKit.outbox("13900000201"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountKit.smsCode("13900000201"), ((EditText) code.findViewById(R.id.codeEditText)).getText().toString());
		assertTrue(complete.isEnabled());
		complete.performClick();
		assertEquals("恭喜你!注册成功!是否要设置自己的密码？", AccountKit.awaitDialog());
		assertEquals("13900000201", LoginUtil.getCurrentUserName(code));
		assertTrue(AccountKit.serverSignedIn("13900000201"));
		// Accepting the password offer opens SetPasswordActivity with the user, the
		// personal-center flag and the page first named to LoginActivity.
		AccountKit.clickDialog(R.id.btn_pos);
		Intent setPassword = DiscernKit.awaitStarted(SetPasswordActivity.class);
		assertEquals("13900000201", setPassword.getStringExtra("UserName"));
		assertTrue(setPassword.getBooleanExtra("IsGoPersonalCenter", false));
		assertEquals(ShopMainActivity.class.getName(), setPassword.getStringExtra("DirectToClassName"));
		// a closed screen no longer listens to the SMS store
		screen.destroy();
		assertTrue(shadowOf(code.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void aWrongCaptchaIsRefusedAndARegisteredPhoneIsOfferedTheSmsLogin() throws Exception {
		AccountKit.account("13900000202", "secret202");
		RegisterActivity register = open();
		ImageView image = (ImageView) register.findViewById(R.id.validatorCodeImage);
		String captcha = awaitCaptcha(image, null);
		((EditText) register.findViewById(R.id.mobilePhone)).setText("13900000202");
		EditText captchaText = (EditText) register.findViewById(R.id.validatorCodeEditText);
		// Picks text that is certain to differ from the real captcha, whatever the server chose.
		captchaText.setText(captcha.equals("AAAA") ? "BBBB" : "AAAA");
		Bitmap before = shown(image);
		register.findViewById(R.id.nextGetCode).performClick();
		assertTrue(AccountKit.awaitToast("发送失败：图形验证码错误"));
		// A refused captcha clears the field, and a new image is loaded.
		assertEquals("", captchaText.getText().toString());
		captcha = awaitCaptcha(image, before);

		captchaText.setText(captcha);
		register.findViewById(R.id.nextGetCode).performClick();
		assertEquals("该手机号已注册，可用短信验证码登录", AccountKit.awaitDialog());
		// No SMS was sent to the already registered number.
		assertEquals("", AccountKit.outbox("13900000202"));
		AccountKit.clickDialog(R.id.btn_pos);
		Intent smsLogin = DiscernKit.awaitStarted(SmsLoginActivity.class);
		assertEquals("13900000202", smsLogin.getStringExtra("mobile"));
		assertEquals(captcha, smsLogin.getStringExtra("validatorCode"));
		// the SMS login sends the code with the captcha that the register page's session holds
		SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, smsLogin).setup().get();
		assertTrue(AccountKit.awaitToast("验证码已发送至 13900000202 "));
		assertTrue(AccountKit.smsCode("13900000202") != null);
		// With the number already given, SMS login shows the code entry and hides the number
		// entry.
		assertEquals(View.VISIBLE, sms.findViewById(R.id.codeLinearLayout).getVisibility());
		assertEquals(View.GONE, sms.findViewById(R.id.mobileLinearLayout).getVisibility());
	}
}
