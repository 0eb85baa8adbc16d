/*
 * Runs the app against the stub server as a manual demonstration; it asserts nothing and only
 * prints the last-checked line and every row.
 */
package it.perl.dada.YAPCoid;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a first-time user does, in its host: the stand-in server (stubs/) serves
 * stubs/events/conferences.yml, the yaml_url setting points at it, ViewConferences opens and
 * Refresh is tapped; then it prints what the screen shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(new File("stubs"));
		// yaml_url goes into the same preferences file that ViewConferences reads, and commit
		// writes it before the launch.
		RuntimeEnvironment.getApplication().getSharedPreferences(ViewConferences.PREFERENCES, 0).edit()
			.putString("yaml_url", server.url("events/conferences.yml")).commit();
		ViewConferences a = Screens.launch();
		// Screens.refresh waits up to 20 seconds for the fetch.
		Screens.refresh(a);
		System.out.println(Screens.text(a.getWindow().getDecorView(), R.id.last_refresh));
		for (String row : Screens.rows(Screens.list(a))) {
			System.out.println(row);
		}
		server.stop();
	}
}
