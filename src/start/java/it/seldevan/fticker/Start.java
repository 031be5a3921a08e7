/*
 * Drives the app end to end in Robolectric and prints what Streamer ended up showing. start clicks
 * Connect on a launched Home, builds the activity that Home asked to start, and waits through
 * settle for the download; StreamerTest also uses registerService and settle. registerService has
 * to run before Streamer is built, so that Streamer's bindService call reaches a real
 * FTickerService.
 */
package it.seldevan.fticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in Robolectric, its host here, as a person would use it: Home from the launcher,
 * the username and password typed in, Connect pressed, then Streamer with the feed. It prints the
 * status bar and the HTML that the web view was given. Run it with
 * mvn -q -B test -Dtest=Start -Dfticker.site=http://localhost:PORT -Dusername=NAME -Dpassword=SECRET
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FTickerService service = registerService();

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume to a visible state.
		Activity home = Robolectric.buildActivity(Home.class, launcher).setup().get();
		((EditText) home.findViewById(R.id.inputUsername)).setText(System.getProperty("username", ""));
		((EditText) home.findViewById(R.id.inputPassword)).setText(System.getProperty("password", ""));
		home.findViewById(R.id.buttonConnect).performClick();

		// Robolectric only records the started intent, so the next activity is built here from it.
		Intent next = shadowOf(home).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> named = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		Activity streamer = Robolectric.buildActivity(named, next).setup().get();
		// The download runs on the service's worker thread; without settling, the web view would
		// still be empty.
		settle(service, 30000);

		TextView status = streamer.findViewById(R.id.statusBarText);
		System.out.println("Status bar: " + status.getText());
		WebView webView = ((PullToRefreshWebView) streamer.findViewById(R.id.webView1)).getRefreshableView();
		// Null when the web view never received HTML, and then printed as an empty string.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		System.out.println("Web view: " + (page == null ? "" : page.data));
	}

	/** The host's part: the service that Streamer binds is registered with Robolectric. */
	static FTickerService registerService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, FTickerService.class);
		// create() runs the service's onCreate.
		FTickerService service = Robolectric.buildService(FTickerService.class, bind).create().get();
		// Makes Robolectric answer a bindService for this component with this binder; without it,
		// the binding would never connect.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FTickerService.class), service.onBind(bind));
		return service;
	}

	/** Lets the download that is running end, within the given time, and its broadcasts reach the activities. */
	static void settle(FTickerService service, long millis) throws InterruptedException {
		// The first idle runs what the activity posted to the main looper, which may start the
		// worker.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the service's private worker field by reflection; null means no download is
		// running.
		Thread worker = ReflectionHelpers.getField(service, "worker");
		if (worker != null) {
			// join returns after the timeout even if the worker is still busy, so a slow site
			// leaves the result unseen rather than failing here.
			worker.join(millis);
		}
		// The second idle delivers to the main thread what the worker posted or broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
