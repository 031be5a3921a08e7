/*
 * Checks Home's login screen in Robolectric. Connect saves the username and starts Streamer with
 * both credentials. A later Home either forwards straight to Streamer or, with the reauth extra,
 * shows the form again with the saved username. The exit menu item clears the password and
 * finishes the activity.
 */
package it.seldevan.fticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void loggedOut() {
		// The static flag outlives a test; resetting it keeps an earlier connect from making Home
		// forward at once.
		Home.initialized = false;
	}

	private static Home open(Intent intent) {
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("it.seldevan.fticker");
	}

	private static Intent reauth() {
		// The extra is the string "true", not a boolean.
		return new Intent(launcher()).putExtra("reauth", "true");
	}

	private static Intent connect(Home home, String username, String password) {
		((EditText) home.findViewById(R.id.inputUsername)).setText(username);
		((EditText) home.findViewById(R.id.inputPassword)).setText(password);
		home.findViewById(R.id.buttonConnect).performClick();
		// Robolectric records the intent instead of starting the activity; it is returned for the
		// checks.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void connectSavesTheUsernameAndStartsStreamerWithTheCredentials() {
		Home home = open(launcher());
		Intent started = connect(home, "alice", "secret");

		assertEquals(Streamer.class.getName(), started.getComponent().getClassName());
		assertEquals("alice", started.getStringExtra("username"));
		assertEquals("secret", started.getStringExtra("password"));
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(home)
				.getString(FTickerService.KEY_FTICKER_USERNAME, null));
	}

	@Test
	public void aNewHomeRestoresTheSavedUsername() {
		connect(open(launcher()), "alice", "secret");
		// Opened with reauth, since a plain launch after connect forwards to Streamer instead of
		// showing the form.
		Home home = open(reauth());

		assertEquals("alice", ((EditText) home.findViewById(R.id.inputUsername)).getText().toString());
		// Only the username is kept; the password field starts empty.
		assertEquals("", ((EditText) home.findViewById(R.id.inputPassword)).getText().toString());
	}

	@Test
	public void onceConnectedHomeForwardsToStreamerUnlessAskedToReauthenticate() {
		connect(open(launcher()), "alice", "secret");

		Home home = open(launcher());
		Intent forwarded = shadowOf(home).getNextStartedActivity();
		assertEquals(Streamer.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("alice", forwarded.getStringExtra("username"));
		assertEquals("secret", forwarded.getStringExtra("password"));

		// Empties the queue of recorded intents, so the null below shows that the reauth Home
		// started nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertNull(shadowOf(open(reauth())).getNextStartedActivity());
		// Asking to reauthenticate also clears the connected flag.
		assertFalse(Home.initialized);
	}

	@Test
	public void exitClearsThePasswordAndFinishes() {
		Home home = open(launcher());
		EditText password = home.findViewById(R.id.inputPassword);
		password.setText("secret");

		// Clicks the item as if it were chosen from the options menu.
		shadowOf(home).clickMenuItem(R.id.exit);

		assertEquals("", password.getText().toString());
		assertTrue(home.isFinishing());
	}
}
