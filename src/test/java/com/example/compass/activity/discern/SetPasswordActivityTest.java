/*
 * Tests the set-password screen as registration opens it: for a named user, going on to the
 * personal center afterwards. Each check types both password fields and presses confirm. It then
 * asks the server's login endpoint whether the new password signs in, so a refused or failed
 * attempt is seen to leave the password unchanged.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.example.compass.TestServer;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/** The page as registering opens it: for the new user, then on to the personal center. */
	private static SetPasswordActivity open(String userName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
		intent.putExtra("UserName", userName);
		intent.putExtra("IsGoPersonalCenter", true);
		return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
	}

	private static void sure(SetPasswordActivity page, String password, String again) {
		((EditText) page.findViewById(R.id.password)).setText(password);
		((EditText) page.findViewById(R.id.passwordAgain)).setText(again);
		page.findViewById(R.id.surePassword).performClick();
	}

	/**
	 * Posts the login form directly; the user and password go in unencoded, which suits the digits
	 * used here.
	 */
	private static boolean passwordSignsIn(String user, String password) throws Exception {
		return AccountKit.call("https://app.cellar.example/account/AppLogin", "userName=" + user + "&password=" + password, null)
				.contains("\"Result\":true");
	}

	@Test
	public void emptyShortAndUnequalPasswordsAreRefusedAndAGoodOneIsSet() throws Exception {
		AccountKit.signIn("13600000401", "secret1");
		SetPasswordActivity page = open("13600000401");
		// A blank password is refused as empty, ahead of the length check.
		sure(page, " ", " ");
		assertTrue(AccountKit.awaitToast("密码不能为空,请检查!"));
		// Five characters fall below the minimum of six.
		sure(page, "12345", "12345");
		assertTrue(AccountKit.awaitToast("密码长度不能小于6位,请检查!"));
		sure(page, "123456", "123457");
		assertTrue(AccountKit.awaitToast("两次密码不一致,请检查!"));
		// None of the refused attempts changed the password on the server.
		assertFalse(passwordSignsIn("13600000401", "123456"));

		sure(page, "123456", "123456");
		assertEquals("密码设置成功!", AccountKit.awaitDialog());
		assertTrue(passwordSignsIn("13600000401", "123456"));
		AccountKit.clickDialog(R.id.btn_pos);
		// After the success dialog, the screen opens tab 4 of the shop's main page, as
		// IsGoPersonalCenter asks.
		assertEquals(4, DiscernKit.awaitStarted(ShopMainActivity.class).getIntExtra("CurrentTabIndex", -1));
	}

	@Test
	public void aPasswordTheServerRefusesIsReported() throws Exception {
		// only the signed-in user sets his password
		AccountKit.account("13600000402", "secret1");
		SetPasswordActivity page = open("13600000402");
		sure(page, "123456", "123456");
		// The account exists but is not signed in, so the server refuses the change and the screen
		// shows its failure dialog.
		assertEquals("抱歉!密码设置失败!", AccountKit.awaitDialog());
		assertFalse(passwordSignsIn("13600000402", "123456"));
		AccountKit.clickDialog(R.id.btn_pos);
		// Even after a failure, the screen goes on to tab 4.
		assertEquals(4, DiscernKit.awaitStarted(ShopMainActivity.class).getIntExtra("CurrentTabIndex", -1));
	}
}
