/*
 * Checks, under Robolectric, how ViewConferences turns a cached conferences.yml into list rows.
 * Upcoming events come first, soonest first. Then comes a "Past events" separator, followed by one
 * separator per year, with the past events under each year newest first. A cache that is not a
 * YAML list gives a toast and an empty list. Dates are written with the N1, P1 and P2 placeholders
 * of Screens.years, so the expected order holds in any year.
 */
package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the cached conferences.yml shown as the list of ViewConferences. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListTest {

	@Test
	public void listsFutureSoonestFirstThenPastNewestFirstByYear() throws Exception {
		// Dropped has status canceled, and it is absent from the expected rows below, so a
		// canceled entry is not listed at all.
		Screens.cache(Screens.years(
			"- {name: Later, genre: yapc, city: Riga, cc: lv, begin: '00:00:00 10/06/N1', end: '00:00:00 12/06/N1'}\n"
			+ "- {name: Sooner, genre: workshop, city: Milan, cc: it, status: confirmed,"
			+ " begin: '00:00:00 05/03/N1', end: '00:00:00 05/03/N1'}\n"
			+ "- {name: Dropped, genre: yapc, city: Rome, cc: it, status: canceled, begin: '00:00:00 01/02/N1'}\n"
			+ "- {name: Oldest, genre: osdc, city: Paris, cc: fr, begin: '00:00:00 01/05/P2', end: '00:00:00 03/05/P2'}\n"
			+ "- {name: Earlier, genre: hackathon, city: Tokyo, cc: jp, begin: '00:00:00 01/02/P1', end: '00:00:00 01/02/P1'}\n"
			+ "- {name: Recent, genre: workshop, city: Oslo, cc: no, begin: '00:00:00 30/10/P1', end: '00:00:00 02/11/P1'}\n"));
		ViewConferences a = Screens.launch();
		ListView lv = Screens.list(a);

		// Same-month ranges collapse to "10-12 Jun", ranges across months repeat the year ("30 Oct
		// P1 - 2 Nov P1"), one-day events show one date, and the country code is upper-cased in
		// parentheses.
		assertEquals(Arrays.asList(Screens.years(
			"Sooner | Milan (IT) | 5 Mar N1,Later | Riga (LV) | 10-12 Jun N1,Past events,P1,"
			+ "Recent | Oslo (NO) | 30 Oct P1 - 2 Nov P1,Earlier | Tokyo (JP) | 1 Feb P1,P2,"
			+ "Oldest | Paris (FR) | 1-3 May P2").split(",")), Screens.rows(lv));
		assertTrue(lv.getAdapter().isEnabled(0));
		// Positions 2 and 3 are the "Past events" and P1 separators; disabled rows cannot be
		// tapped.
		assertFalse(lv.getAdapter().isEnabled(2));
		assertFalse(lv.getAdapter().isEnabled(3));
		// The workshop in Milan shows its country's flag, while the yapc event shows the yapc
		// logo.
		assertEquals(R.drawable.flag_it, logo(lv, 0));
		assertEquals(R.drawable.logo_yapc, logo(lv, 1));
		assertTrue(Screens.text(a.getWindow().getDecorView(), R.id.last_refresh).startsWith("Last checked: "));
	}

	@Test
	public void cacheThatIsNoListAsksForRefresh() throws Exception {
		Screens.cache("just some text\n");
		ViewConferences a = Screens.launch();

		assertEquals("Problem with cached YAML, please refresh", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Screens.list(a).getAdapter().getCount());
	}

	/**
	 * Builds the row afresh and reads the resource id that Robolectric recorded for the drawable
	 * of its logo.
	 */
	private static int logo(ListView lv, int position) {
		ImageView logo = (ImageView)
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.conference_logo);
		return shadowOf(logo.getDrawable()).getCreatedFromResId();
	}
}
