/*
 * Checks, under Robolectric, the ViewDetails screen that a tap on a row opens. Each test lists the
 * sample document from stubs/events and finds the row by conference name. It then builds
 * ViewDetails from the intent that the list started. The tests read its fields, the hidden rows,
 * and the ACTION_VIEW intent that the website button fires.
 */
package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a tap on a conference row opens ViewDetails. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private ViewConferences list;

	@Before
	public void listSample() throws Exception {
		Screens.cache(Screens.sample());
		list = Screens.launch();
	}

	/**
	 * Screens.position gives -1 when no conference has this name, so the name must be in the
	 * sample document.
	 */
	private ViewDetails open(String name) {
		ListView lv = Screens.list(list);
		shadowOf(lv).performItemClick(Screens.position(lv, name));
		// Robolectric does not start the activity itself, so ViewDetails is built from the intent
		// that the list recorded.
		return Robolectric.buildActivity(ViewDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Taps the website button and returns the URL of the ACTION_VIEW intent it started.
	 */
	private static String website(Activity details) {
		details.findViewById(R.id.open_website).performClick();
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void showsEveryFieldAndOpensTheWebsite() {
		ViewDetails d = open("YAPC::Europe 2027");
		View v = d.getWindow().getDecorView();
		assertEquals("YAPC::EU|YAPC::Europe 2027|The next thirty years|Riga|Latvia|Europe|18 Aug 2027|20 Aug 2027"
			+ "|yapc (international)|English, Latvian|300",
			String.join("|", Screens.text(v, R.id.title), Screens.text(v, R.id.subtitle), Screens.text(v, R.id.theme),
			Screens.text(v, R.id.city), Screens.text(v, R.id.country), Screens.text(v, R.id.continent),
			Screens.text(v, R.id.begin), Screens.text(v, R.id.end), Screens.text(v, R.id.genre),
			Screens.text(v, R.id.languages), Screens.text(v, R.id.attendees)));
		// The cost shows one "key: value" line per entry.
		assertEquals("standard: 100 EUR\nstudent: 50 EUR", Screens.text(v, R.id.price));
		assertEquals("http://yapc-eu.example.org/2027/", website(d));

		assertEquals("http://osdc.example.org/", website(open("OSDC.fr 2027")));
	}

	@Test
	public void hidesMissingRowsAndSeparatorsOpenNothing() {
		// This sample entry has no theme, no subtitle and no website: both theme views are GONE,
		// the subtitle is GONE and the website button is disabled.
		ViewDetails d = open("German Perl Workshop 2024");
		assertEquals(View.GONE, d.findViewById(R.id.theme_label).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.theme).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.subtitle).getVisibility());
		assertFalse(d.findViewById(R.id.open_website).isEnabled());

		ListView lv = Screens.list(list);
		// Screens.position can find the separator by name because the adapter holds it as a
		// Conference; tapping it starts nothing.
		shadowOf(lv).performItemClick(Screens.position(lv, "Past events"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
