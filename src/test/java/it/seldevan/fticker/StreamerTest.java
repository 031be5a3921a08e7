/*
 * Runs Streamer against a local HTTP site started for each test, and checks what the web view
 * shows and where the user is sent. The site's files hold one account, alice with password secret,
 * and stories 1 to 12, with 12 the newest; the site answers five stories a page. Each test points
 * Ticker at the site through the site property. Pulls are made by calling the refresh listener
 * that Streamer installed, and settle then waits for the download.
 */
package it.seldevan.fticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import it.seldevan.fticker.client.Ticker;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import site.StandInSite;

/** Streamer bound to FTickerService, whose Ticker talks to the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class StreamerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInSite site;
	private Path accounts;
	private Path stories;
	private FTickerService service;

	@Before
	public void startSiteAndRegisterService() throws IOException {
		accounts = folder.newFile().toPath();
		Files.write(accounts, "alice secret\n".getBytes(StandardCharsets.UTF_8));
		stories = folder.newFile().toPath();
		for (int i = 1; i <= 12; i++) {
			addStory(i);
		}
		// Port 0 lets the system choose a free port, which port() reads back.
		site = new StandInSite(0, accounts, stories);
		System.setProperty(Ticker.SITE_PROPERTY, "http://localhost:" + site.port());
		// Ticker's state is static; resetting it keeps a session or entries from another test's
		// site out of this one.
		Ticker.resetClient();
		service = Start.registerService();
	}

	@After
	public void stopSite() {
		site.stop();
		System.clearProperty(Ticker.SITE_PROPERTY);
	}

	/**
	 * Appended as the newest story, with an id one more than the number of lines already written.
	 */
	private void addStory(int id) throws IOException {
		Files.write(stories, ("friend " + id + "\tstory " + id + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	/** Lets the download that is running end and its broadcasts reach the activity. */
	private void settle() throws InterruptedException {
		Start.settle(service, 10000);
	}

	private Streamer open(String username, String password) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Streamer.class)
				.putExtra("username", username).putExtra("password", password);
		Streamer streamer = Robolectric.buildActivity(Streamer.class, intent).setup().get();
		settle();
		return streamer;
	}

	private static String status(Streamer streamer) {
		return ((TextView) streamer.findViewById(R.id.statusBarText)).getText().toString();
	}

	/** The ids of the stories that the web view shows, top to bottom. */
	private static List<Integer> shown(Streamer streamer) {
		WebView webView = ((PullToRefreshWebView) streamer.findViewById(R.id.webView1)).getRefreshableView();
		// Throws a NullPointerException if the web view was never given HTML.
		Matcher story = Pattern.compile("data-story=\"(\\d+)\"").matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
		List<Integer> ids = new ArrayList<Integer>();
		while (story.find()) {
			ids.add(Integer.valueOf(story.group(1)));
		}
		return ids;
	}

	private static List<Integer> range(int from, int downTo) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = from; id >= downTo; id--) {
			ids.add(id);
		}
		return ids;
	}

	private static void assertBackToHome(Streamer streamer, int message) {
		Intent home = shadowOf(streamer).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The reauth extra makes Home show its form instead of forwarding straight back to
		// Streamer.
		assertEquals("true", home.getStringExtra("reauth"));
		assertTrue(streamer.isFinishing());
		assertTrue(ShadowToast.showedToast(streamer.getString(message)));
	}

	@Test
	public void showsTheLatestEntriesAndStreamDisplayed() throws Exception {
		Streamer streamer = open("alice", "secret");

		// The first page has no cursor, so the five latest stories come back.
		assertEquals(range(12, 8), shown(streamer));
		assertEquals(streamer.getString(R.string.realtime_stream_displayed), status(streamer));
	}

	@Test
	public void pullingUpAddsOlderEntriesBelowAndPullingDownNewerOnTop() throws Exception {
		Streamer streamer = open("alice", "secret");
		PullToRefreshWebView view = streamer.findViewById(R.id.webView1);
		// The private listener that Streamer set on the view, called directly in place of a pull
		// gesture.
		PullToRefreshBase.OnRefreshListener2<WebView> pull = ReflectionHelpers.getField(view, "mOnRefreshListener2");

		// Pulling up asks for stories older than 8, so 7 to 3 are appended below.
		pull.onPullUpToRefresh(view);
		settle();
		assertEquals(range(12, 3), shown(streamer));

		addStory(13);
		// Pulling down asks for stories newer than 12; only 13 exists, so it goes on top.
		pull.onPullDownToRefresh(view);
		settle();
		assertEquals(range(13, 3), shown(streamer));
	}

	@Test
	public void aRefusedLoginSendsTheUserBackToHome() throws Exception {
		assertBackToHome(open("alice", "wrong"), R.string.login_failed);
	}

	@Test
	public void afterThreeRefusedTriesTheBlockedAccountGoesBackToHome() throws Exception {
		// Each refusal resets Ticker, so every open logs in again and adds one refused try on the
		// site.
		for (int i = 0; i < 3; i++) {
			open("alice", "wrong");
		}
		// The fourth try is refused as blocked even with the right password.
		assertBackToHome(open("alice", "secret"), R.string.login_too_often);
	}

	@Test
	public void anErrorAnswerShowsTheConnectionErrorAndTheNextPullLogsInAnew() throws Exception {
		Streamer streamer = open("alice", "secret");
		PullToRefreshWebView view = streamer.findViewById(R.id.webView1);
		PullToRefreshBase.OnRefreshListener2<WebView> pull = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		// A restarted site has forgotten the session: the ticker answers with an error.
		site.stop();
		// Same port, so Ticker's cookies and page token still point here but match no session.
		site = new StandInSite(site.port(), accounts, stories);

		pull.onPullDownToRefresh(view);
		settle();
		// The ticker's 403 became a ConnectionException in Ticker, which also dropped the session
		// and the entries.
		assertEquals(streamer.getString(R.string.connection_error), status(streamer));

		pull.onPullDownToRefresh(view);
		settle();
		assertEquals(streamer.getString(R.string.realtime_stream_displayed), status(streamer));
		// The second pull logs in anew and, with no entries held, fetches the latest page again.
		assertEquals(range(12, 8), shown(streamer));
	}

	@Test
	public void anUnreachableSiteShowsTheConnectionError() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket gives a port on which nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Overrides the site's address for this test; Ticker reads it on every request.
		System.setProperty(Ticker.SITE_PROPERTY, "http://localhost:" + closedPort);

		Streamer streamer = open("alice", "secret");

		assertEquals(streamer.getString(R.string.connection_error), status(streamer));
	}

	@Test
	public void withoutCredentialsStreamerGoesBackToHome() throws Exception {
		open("alice", "secret");
		// Clears the intents recorded so far, so the one read below comes from the Streamer built
		// next.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Built with no intent extras, so Streamer has no username or password.
		Streamer streamer = Robolectric.buildActivity(Streamer.class).setup().get();
		settle();

		Intent home = shadowOf(streamer).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(streamer.isFinishing());
	}
}
