/*
 * Checks, under Robolectric, how Refresh fetches the document at the yaml_url setting. A stub
 * server serves a temporary folder. Each test saves a URL, launches ViewConferences and taps
 * Refresh through Screens.refresh. It then checks the list, the last-checked line, the Refresh and
 * downloading views, and whether conferences.yml was cached.
 */
package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 and 7: Refresh fetches the YAML at the saved yaml_url setting. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so no file leaks between
	 * tests.
	 */
	@Rule
	public TemporaryFolder site = new TemporaryFolder();

	private StubServer server;

	@Before
	public void serve() throws Exception {
		// One event next year and one last year, so the list gets an upcoming row, then the "Past
		// events" and year separators, then the past row.
		Files.write(new File(site.getRoot(), "conferences.yml").toPath(), Screens.years(
			"- {name: Next, genre: yapc, city: Riga, cc: lv, begin: '00:00:00 10/06/N1', end: '00:00:00 12/06/N1'}\n"
			+ "- {name: Last, genre: osdc, city: Paris, cc: fr, begin: '00:00:00 01/05/P1', end: '00:00:00 01/05/P1'}\n"
		).getBytes());
		server = new StubServer(site.getRoot());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The same preferences file that ViewConferences reads yaml_url from.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ViewConferences.PREFERENCES, 0);
	}

	private static File cacheFile() {
		// The same file that Screens.cache writes with openFileOutput.
		return RuntimeEnvironment.getApplication().getFileStreamPath("conferences.yml");
	}

	@Test
	public void refreshFillsListCacheAndLastChecked() throws Exception {
		settings().edit().putString("yaml_url", server.url("conferences.yml")).commit();
		ViewConferences a = Screens.launch();
		Screens.refresh(a);

		// Four rows: Next, the "Past events" separator, the year separator, and Last.
		assertEquals(Screens.years("Next | Riga (LV) | 10-12 Jun N1,Past events,P1,Last | Paris (FR) | 1 May P1"),
			String.join(",", Screens.rows(Screens.list(a))));
		assertTrue(Screens.text(a.getWindow().getDecorView(), R.id.last_refresh).startsWith("Last checked: "));
		// The cache holds exactly the bytes the server sent.
		assertEquals(new String(Files.readAllBytes(new File(site.getRoot(), "conferences.yml").toPath())),
			new String(Files.readAllBytes(cacheFile().toPath())));
	}

	@Test
	public void serverErrorLeavesEmptyListAndNoCache() throws Exception {
		// missing.yml is absent from the folder, so the server answers 404.
		settings().edit().putString("yaml_url", server.url("missing.yml")).commit();
		ViewConferences a = Screens.launch();
		Screens.refresh(a);

		assertEquals(0, Screens.list(a).getAdapter().getCount());
		// After a failed fetch, Refresh is offered again and the downloading view is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.downloading).getVisibility());
		assertFalse(cacheFile().exists());
	}

	@Test
	public void documentThatIsNoListLeavesEmptyListAndNoCache() throws Exception {
		// Neither an empty body nor an HTML page is a YAML list; each case runs on a new activity
		// and must leave no cache behind.
		for (String body : new String[] { "", "<html>\n<p>Please log in: your session expired.</p>\n</html>\n" }) {
			Files.write(new File(site.getRoot(), "page.yml").toPath(), body.getBytes());
			settings().edit().putString("yaml_url", server.url("page.yml")).commit();
			ViewConferences a = Screens.launch();
			Screens.refresh(a);

			assertEquals(0, Screens.list(a).getAdapter().getCount());
			assertEquals(View.VISIBLE, a.findViewById(R.id.refresh).getVisibility());
			assertFalse(cacheFile().exists());
		}
	}

	@Test
	public void savedUrlIsFetchedNextTime() throws Exception {
		String url = server.url("conferences.yml");
		settings().edit().putString("yaml_url", url).commit();
		ActivityController<ViewConferences> first = Robolectric.buildActivity(ViewConferences.class).setup();
		// Taking the first activity through its whole lifecycle leaves the saved URL unchanged.
		first.pause().stop().destroy();
		assertEquals(url, settings().getString("yaml_url", null));

		ViewConferences next = Screens.launch();
		Screens.refresh(next);
		// The same four rows as in refreshFillsListCacheAndLastChecked, fetched from the URL saved
		// by the earlier run.
		assertEquals(4, Screens.list(next).getAdapter().getCount());
	}
}
