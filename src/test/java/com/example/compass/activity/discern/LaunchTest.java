/*
 * Tests start-up: the logo screen starts three intent services in a fixed order. After one second
 * of main-looper time it finishes, opening the welcome screen on the first start and the home
 * screen on later ones. The welcome screen's start button leads to home and finishes it.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.compass.activity.discern.service.FirstStartIntentService;
import com.example.compass.activity.discern.service.HtmlIntentService;
import com.example.compass.activity.discern.service.LoginIntentService;
import com.velvilia.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Advances the main looper one second, checks the logo has finished and returns the intent it
	 * started, or null.
	 */
	private static Intent afterOneSecond(Activity logo) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void logoStartsItsServicesThenOpensWelcomeOnTheFirstStartAndHomeAfterThat() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Services are checked in start order: login, page, then first start.
		assertEquals(LoginIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(HtmlIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(FirstStartIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(WelcomeActivity.class.getName(), afterOneSecond(logo).getComponent().getClassName());

		// A second logo in the same test sees that the first start has happened and goes straight
		// to home.
		Activity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), afterOneSecond(again).getComponent().getClassName());
	}

	@Test
	public void welcomeLeadsToHome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The start button opens home and finishes the welcome screen.
		welcome.findViewById(R.id.btnStart).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
