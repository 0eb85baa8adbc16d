/*
 * Helpers shared by the Robolectric tests. They seed the cache file that ViewConferences reads at
 * launch and rewrite relative years, so dated data stays valid. They launch the activity through
 * its full setup and read the list back as the text each row shows. refresh taps the button and
 * runs the main looper until the background fetch has posted its result. These helpers read only
 * the activity's own views and adapter.
 */
package it.perl.dada.YAPCoid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's cache, its launcher activity and what its list shows. */
class Screens {

	/** Writes the cache that a refresh leaves: conferences.yml in the app's files folder. */
	static void cache(String yaml) throws Exception {
		FileOutputStream fos =
		RuntimeEnvironment.getApplication().openFileOutput("conferences.yml", Activity.MODE_PRIVATE);
		fos.write(yaml.getBytes());
		fos.close();
	}

	/** The sample document that the stand-in server serves. */
	static String sample() throws Exception {
		// The path is relative, so the tests must run from the project root, as mvn does.
		return new String(Files.readAllBytes(Paths.get("stubs/events/conferences.yml")));
	}

	/** Replaces N1, P1 and P2 with next year, last year and the year before it. */
	static String years(String s) {
		// In 2026, for example, N1 becomes 2027, P1 becomes 2025 and P2 becomes 2024.
		int y = Calendar.getInstance().get(Calendar.YEAR);
		return s.replace("N1", "" + (y + 1)).replace("P1", "" + (y - 1)).replace("P2", "" + (y - 2));
	}

	static ViewConferences launch() {
		// setup runs create, start, resume and visible, so the list is filled from the cache
		// before this returns.
		return Robolectric.buildActivity(ViewConferences.class).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.conferences);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row as the screen shows it: title | where | when, or the title alone on a separator. */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row.
			View v = adapter.getView(i, null, lv);
			String row = text(v, R.id.conference_title);
			// Separator rows hide the where view, so they yield the title alone.
			if (v.findViewById(R.id.conference_where).getVisibility() == View.VISIBLE) {
				row += " | " + text(v, R.id.conference_where) + " | " + text(v, R.id.conference_when);
			}
			rows.add(row);
		}
		return rows;
	}

	/** The position of the conference with this name in the list. */
	static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((Conference) lv.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// Returns -1 when no row has this name.
		return -1;
	}

	/** Taps Refresh and runs the main looper until the refresh thread has filled the list again. */
	static void refresh(ViewConferences a) throws InterruptedException {
		ListAdapter before = list(a).getAdapter();
		View refresh = a.findViewById(R.id.refresh);
		refresh.performClick();
		long end = System.currentTimeMillis() + 20000;
		// The loop keeps waiting until the adapter has been replaced and Refresh is visible again,
		// checking every 20 ms and idling the main looper so that posted UI updates run. After 20
		// seconds it returns without failing, and the caller's assertions decide.
		while (System.currentTimeMillis() < end
			&& (list(a).getAdapter() == before || refresh.getVisibility() != View.VISIBLE)) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
