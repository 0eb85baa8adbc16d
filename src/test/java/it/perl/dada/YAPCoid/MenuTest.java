/*
 * Checks, under Robolectric, the options menu of ViewConferences on the sample document. Search
 * starts ViewFilter for a result, and the test drives that screen's preferences. The test then
 * clicks Apply and hands the result back to the list by hand. Only the enabled rows are read, so
 * separators are left out. About shows a dialog, and Settings only shows a toast.
 */
package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: Search, About and Settings in the options menu of ViewConferences. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ViewConferences list;

	@Before
	public void listSample() throws Exception {
		Screens.cache(Screens.sample());
		list = Screens.launch();
	}

	/** Picks an item of the options menu that ViewConferences inflates. */
	private boolean select(int item) {
		// Fires the item as a press in the options panel, with no flags; the return tells whether
		// the activity handled it.
		return list.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
	}

	/** Menu Search: the filter screen, started with the current filter. */
	private ViewFilter search() {
		assertTrue(select(R.id.menu_search));
		// The filter screen is started for a result, and building it from that intent passes the
		// list's current filter to it.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ViewFilter.class, started.intent).setup().get();
	}

	/** Apply on the filter screen, its result back on the list, and the conferences listed. */
	private List<String> apply(ViewFilter filter) {
		filter.findViewById(R.id.filter_apply).performClick();
		// The click only sets the filter's result; receiveResult delivers it to the list, as the
		// real return to the list would.
		shadowOf(list).receiveResult(new Intent(list, ViewFilter.class), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		ListAdapter rows = Screens.list(list).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Disabled rows are separators, so only conferences are named.
			if (rows.isEnabled(i)) {
				Conference c = (Conference) rows.getItem(i);
				names.add(c.getGenre() + " " + c.getName());
			}
		}
		return names;
	}

	@Test
	public void searchFiltersByGenreAndTextAndResets() {
		ViewFilter filter = search();
		Preference genre = filter.findPreference("genreSearch");
		genre.getOnPreferenceClickListener().onPreferenceClick(genre);
		// The genre dialog lists one item ahead of the genres, so osdc's item is its genre index
		// plus one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 + filter.filter.getGenres().indexOf("osdc"));
		assertEquals("osdc", genre.getSummary());
		assertEquals("[osdc OSDC.fr 2027]", apply(filter).toString());

		filter = search();
		// Reset clears the text and both selections, as the three summaries show.
		filter.findViewById(R.id.filter_reset).performClick();
		assertEquals("not set", filter.findPreference("textSearch").getSummary());
		assertEquals("(all)", filter.findPreference("genreSearch").getSummary());
		assertEquals("(all)", filter.findPreference("continentSearch").getSummary());
		Preference text = filter.findPreference("textSearch");
		// Calls the change listener directly with the new text, as typing into the preference
		// would.
		text.getOnPreferenceChangeListener().onPreferenceChange(text, "asia");
		assertEquals("searching for <asia>", text.getSummary());
		assertEquals("[yapc YAPC::Asia 2024]", apply(filter).toString());

		// The text search is stored in the default shared preferences, so it is still there when
		// Search opens again.
		search();
		assertEquals("asia", PreferenceManager.getDefaultSharedPreferences(list).getString("textSearch", null));
	}

	@Test
	public void aboutShowsVersionAndSettingsSaysNotAvailable() {
		assertTrue(select(R.id.menu_about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("YAPCoid 1.0\n"));
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The dismissal is posted to the main looper, so the looper is run before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());

		assertTrue(select(R.id.menu_settings));
		assertEquals("n/a", ShadowToast.getTextOfLatestToast());
	}
}
