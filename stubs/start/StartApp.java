package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.activity.discern.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/**
 * The host's part of a start (not a test of the app): with the stub server up and the proxy and
 * trust settings of the build, starts the launcher activity in Robolectric as the OS would, runs the
 * services that it starts, opens each activity that is started next and prints what each screen
 * shows, until the home screen. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		print(screen);
		ShadowApplication shadowApp = shadowOf(app);
		for (Intent service = shadowApp.getNextStartedService(); service != null; service = shadowApp.getNextStartedService()) {
			System.out.println("[service] " + service.getComponent().getShortClassName());
			Class<? extends IntentService> cls = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
			Robolectric.buildIntentService(cls, service).create().handleIntent().destroy();
		}
		while (!screen.getClass().getSimpleName().equals("HomeActivity")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				// the first-run screen waits for its button
				View start = screen.findViewById(com.velvilia.redwine.R.id.btnStart);
				System.out.println("[tap] " + ((TextView) start).getText());
				start.performClick();
				next = shadowOf(screen).getNextStartedActivity();
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(screen);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
