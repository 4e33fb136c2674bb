/*
 * Follows the SMS sign-in that LoginActivity opens for a page that needs the user. The sign-in
 * should end on that page once a code is accepted. The helper opens the login screen with a
 * product page as its target, clicks through to SmsLoginActivity, and builds that screen from the
 * started intent. The first test goes through the captcha, the send, the countdown, a wrong code,
 * and the code filled in from an incoming SMS. The second test checks the daily send limit and how
 * a stored earlier day resets it.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.common.DataManager;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.ShopUtil;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsLoginActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/** The SMS login as the login page opens it for a page that needs the user. */
	private static ActivityController<SmsLoginActivity> open() throws Exception {
		// DirectBundle carries the target page's extras, here its url, through both sign-in
		// screens to the page opened at the end.
		Bundle product = new Bundle();
		product.putString("url", "http://app.shop.example/product/301");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("DirectToClassName", ProductActivity.class.getName());
		intent.putExtra("DirectBundle", product);
		// Clicking codeToLogin starts the SMS screen. The intent it started is used to build that
		// screen, so the target class and bundle travel with it.
		Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(R.id.codeToLogin).performClick();
		return Robolectric.buildActivity(SmsLoginActivity.class, DiscernKit.awaitStarted(SmsLoginActivity.class)).setup();
	}

	@Test
	public void theSmsCodeSignsInAndOpensThePageThatSentTheUser() throws Exception {
		// The account must exist on the server for the code to be sent and the sign-in to succeed.
		AccountKit.account("13700000301", "secret301");
		ActivityController<SmsLoginActivity> screen = open();
		SmsLoginActivity sms = screen.get();
		String captcha = RegisterActivityTest.awaitCaptcha((ImageView) sms.findViewById(R.id.validatorCodeImage), null);
		View send = sms.findViewById(R.id.getSmsCodeBtn);
		// The send button stays disabled until both the phone number and the captcha are filled.
		assertFalse(send.isEnabled());
		((EditText) sms.findViewById(R.id.mobilePhone)).setText("13700000301");
		((EditText) sms.findViewById(R.id.validatorCodeEditText)).setText(captcha);
		assertTrue(send.isEnabled());
		send.performClick();
		// A successful send swaps the phone section for the code section.
		assertTrue(AccountKit.awaitToast("验证码已发送至 13700000301 "));
		assertEquals(View.GONE, sms.findViewById(R.id.mobileLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, sms.findViewById(R.id.codeLinearLayout).getVisibility());
		// Two seconds of looper time take the resend countdown to 57s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已发送(57s)", ((TextView) sms.findViewById(R.id.getCodeAgain)).getText().toString());

		EditText code = (EditText) sms.findViewById(R.id.codeEditText);
		// Chooses a code certain to differ from the one sent, so the attempt must fail.
		code.setText("000000".equals(AccountKit.smsCode("13700000301")) ? "111111" : "000000");
		sms.findViewById(R.id.verificationAndLogin).performClick();
		// A wrong code shows a dialog and signs no one in. The dialog is dismissed before the real
		// code is tried.
		assertEquals("短信验证码错误", AccountKit.awaitDialog());
		assertFalse(LoginUtil.isLogined(sms));
		AccountKit.clickDialog(R.id.btn_pos);

		AccountKit.deliverSms(AccountKit.outbox("13700000301"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountKit.smsCode("13700000301"), code.getText().toString());
		sms.findViewById(R.id.verificationAndLogin).performClick();
		// A successful sign-in opens the page that sent the user, with its url. Both the app and
		// the server then see the user signed in.
		Intent next = DiscernKit.awaitStarted(ProductActivity.class);
		assertEquals("http://app.shop.example/product/301", next.getStringExtra("url"));
		assertEquals("13700000301", LoginUtil.getCurrentUserName(sms));
		assertTrue(AccountKit.serverSignedIn("13700000301"));
		// a closed screen no longer listens to the SMS store
		screen.destroy();
		// Destroying the screen removes its observer on the SMS store.
		assertTrue(shadowOf(sms.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void theSixthSmsCodeOfADayIsRefusedAndTheNextDayCountsAfresh() throws Exception {
		AccountKit.account("13700000302", "secret302");
		SmsLoginActivity sms = open().get();
		// Five checks that each report the limit not yet reached. The test relies on them using up
		// the day's allowance, so the real send below is the sixth.
		for (int i = 0; i < 5; i++) {
			assertFalse(ShopUtil.isAchieve_MaxSendMobileCodeMaxCount(sms));
		}
		String captcha = RegisterActivityTest.awaitCaptcha((ImageView) sms.findViewById(R.id.validatorCodeImage), null);
		((EditText) sms.findViewById(R.id.mobilePhone)).setText("13700000302");
		((EditText) sms.findViewById(R.id.validatorCodeEditText)).setText(captcha);
		sms.findViewById(R.id.getSmsCodeBtn).performClick();
		assertTrue(AccountKit.awaitToast("发送短信验证码次数已达到每日最大次数，请明天再试!"));
		// A refused send leaves the outbox for this number empty.
		assertEquals("", AccountKit.outbox("13700000302"));

		// the count of a day before does not hold today
		DataManager.getInstance(sms).saveTempData("SendMobileCode_Day", "20000101");
		// A stored day from the past means today's count starts afresh, so the same send now goes
		// out.
		sms.findViewById(R.id.getSmsCodeBtn).performClick();
		assertTrue(AccountKit.awaitToast("验证码已发送至 13700000302 "));
		assertTrue(AccountKit.smsCode("13700000302") != null);
	}
}
