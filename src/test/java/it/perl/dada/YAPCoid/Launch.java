package it.perl.dada.YAPCoid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host as the launcher does: ViewConferences opens on the cached
 * conferences.yml, if any, and what the screen shows is printed.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ViewConferences a = Screens.launch();
		System.out.println(Screens.text(a.getWindow().getDecorView(), R.id.last_refresh));
		for (String row : Screens.rows(Screens.list(a))) {
			System.out.println(row);
		}
	}
}
