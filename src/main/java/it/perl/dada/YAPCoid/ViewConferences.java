/*
 * Shows the main list of conferences. On creation it reads the app version and restores the YAML
 * URL from preferences. It then loads any cached YAML from private storage into a Conferences
 * instance, builds a ConferenceFilter from it and fills the ListView. The Refresh button starts a
 * background thread that downloads the YAML, caches it and posts each UI change back to the views,
 * and tapping a row opens ViewDetails with that Conference. The search menu sends the current
 * filter to ViewFilter with request code 42, onActivityResult installs the filter that comes back
 * and refills the list, and onStop writes the YAML URL back to preferences.
 */
package it.perl.dada.YAPCoid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The main activity of the application, displays a list of all the
 * known conferences.
 */
public class ViewConferences extends Activity {

	/**
	 * The <code>SharedPreferences</code> for previous runs.
	 * @see #onStop()
	 */
	public static final String PREFERENCES = "YAPCoidPrefs";

	/**
	 * The app version.
	 */
	private String version;

	/**
	 * The <code>Conferences</code> list of conferences.
	 * @see #onCreate(Bundle)
	 */
	private Conferences act;

	/**
	 * The URL of the YAML configuration.
	 * @see #onCreate(Bundle) #onStop()
	 */
	private String yaml_url;

	/**
	 * The date the YAML configuration was checked for the last time.
	 * @see #onCreate(Bundle) #refreshAction #onStop()
	 */
	private Calendar last_checked;

	/**
	 * The <code>ConferenceFilter</code> applied to the list of conferences.
	 * @see #onCreate(Bundle)
	 */
	private ConferenceFilter filter;

	/**
	 * Callback for the Refresh button.
	 * Download the YAML configuration, parse it and extract a list
	 * of conferences, finally fill the <code>ListView</code>.
	 *
	 * @see #onCreate(Bundle)
	 */
	private View.OnClickListener refreshAction = new View.OnClickListener() {
		// The slow work runs off the UI thread, and every view change is posted back through a
		// view's post so it runs on the UI thread in this order: hide the button and start the
		// spinner, update the timestamp, fill the list, then restore the button.
		public void onClick(View button) {
			final ImageButton refresh =
			(ImageButton) button;
			final ImageView downloading = (ImageView)
			findViewById(R.id.downloading);
			final ListView listOfConferences =
			(ListView) findViewById(R.id.conferences);
			final TextView last_refresh =
			(TextView) findViewById(R.id.last_refresh);

			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Posted first so the button is hidden and the spinner shows while the
					// download runs; the last post below undoes both.
					refresh.post(new Runnable() {
						public void run() {
							refresh.setVisibility(View.GONE);
							Animation downloading_anim =
							AnimationUtils.loadAnimation(
								refresh.getContext(),
								R.anim.rotate
							);
							downloading.startAnimation(downloading_anim);
							downloading.setVisibility(View.VISIBLE);
						}
					});

					// The list is cleared before downloading, so a failed download leaves an empty
					// list on screen rather than the previous data.
					act.clear();
					ArrayList<Conference> conferencesToList;
					if ( act.fromNetwork(yaml_url) ) {
						// Set only on success, so when a download fails the label keeps showing
						// the previous check time.
						last_checked = GregorianCalendar.getInstance();
						final DateFormat df =
						DateFormat.getDateTimeInstance();
						last_refresh.post(new Runnable() {
							public void run() {
								last_refresh.setText("Last checked: "
								+ df.format(last_checked.getTime()));
							}
						});
						conferencesToList = act.getConferences();

						// cache yaml
						try {
							// The raw document is saved under the same name onCreate reads, so the
							// next start shows this data and takes the file's modification time as
							// the last-checked time; a write error is ignored and only leaves the
							// cache out of date.
							FileOutputStream fos =
							openFileOutput("conferences.yml", MODE_PRIVATE);
							try {
								fos.write( act.getDocument().getBytes() );
							} finally {
								fos.close();
							}
						}
						catch (Exception e) {
						}

						// Genres and continents are rebuilt from the freshly loaded data so the
						// filter dialogs offer the new values.
						filter.setGenres(act.getOnlyConferences());
						filter.setContinents(act.getOnlyConferences());
					}
					else {
						conferencesToList = new ArrayList<Conference>();
					}
					// A final copy is needed because the posted Runnable can only capture final
					// locals.
					final ArrayList<Conference> list =
					conferencesToList;
					listOfConferences.post(new Runnable() {
						public void run() {
							fillConferences(listOfConferences, list);
						}
					});
					refresh.post(new Runnable() {
						public void run() {
							// Clearing the animation stops the rotation before the indicator is
							// hidden and the button shown again.
							downloading.setAnimation(null);
							downloading.setVisibility(View.GONE);
							refresh.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			thread.start();
		}
	};

	/**
	 * Callback for the <code>ListView</code> item.
	 * Show the <code>ViewDetails</code> activity with details of the
	 * selected conference.
	 *
	 * @see ViewDetails #fillConferences(ArrayList)
	 */
	private AdapterView.OnItemClickListener conferenceAction = new AdapterView.OnItemClickListener() {
		public void onItemClick(
			AdapterView<?> a, View v, int position, long id) {
			// Rows whose genre is "separator" open nothing; a null genre counts as a normal
			// conference.
			Conference c = (Conference) a.getItemAtPosition(position);
			if ( c.getGenre() == null ||
			! c.getGenre().equals("separator") ) {
				Intent intent = new Intent();
				intent.setClassName("it.perl.dada.YAPCoid",
				"it.perl.dada.YAPCoid.ViewDetails");
				// ViewDetails reads this key with getSerializableExtra, so Conference has to be
				// Serializable.
				intent.putExtra(
					"it.perl.dada.YAPCoid.Conference",
					c
				);
				startActivity(intent);
			}
		}
	};

	/**
	 * Fill the ListView with the given list of conferences.
	 *
	 * @param c The <code>ArrayList</code> of the conferences
	 * @see #onCreate(Bundle) #refreshAction #fillConferences(ListView,ArrayList)
	 */
	private void fillConferences(ArrayList<Conference> c) {
		ListView lv = (ListView) findViewById(R.id.conferences);
		fillConferences(lv, c);
	}

	/**
	 * Fill the ListView referred by the given parameter with the
	 * given list of conferences.
	 *
	 * @param lv The <code>ListView</code> widget
	 * @param c The <code>ArrayList</code> of the conferences
	 * @see #fillConferences(ArrayList) #refreshAction #fillConferences(ArrayList)
	 */
	private void fillConferences(ListView lv, ArrayList<Conference> c) {
		// A new adapter is built on every call, replacing the whole list rather than updating it
		// in place.
		lv.setAdapter(
			new ConferenceAdapter(
				lv.getContext(), c
			)
		);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// If the package lookup fails the version falls back to "0.0"; the value is passed to
		// Conferences and shown in the About dialog.
		try {
			// what is our version
			PackageInfo pi =
			getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			version = "0.0";
		}

		setContentView(R.layout.main);

		// Month names are set on Conference from resources before any conference is loaded or
		// displayed.
		Conference.setMonths(getResources().getStringArray(R.array.months_short));

		// initialize act from the defaults
		act = new Conferences(this, version);

		// get the saved preferences (if any)
		SharedPreferences settings =
		getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// Uses the saved URL, or a built-in default when none has been saved yet; onStop writes it
		// back.
		this.yaml_url =
		settings.getString(
			"yaml_url",
			"http://www.yapceurope.org/events/conferences.yml"
		);

		// Starts at the current time and is replaced by the cache file's modification time when a
		// cache exists.
		last_checked = new GregorianCalendar();

		// try loading this from cache
		try {
			// A missing cache throws here and lands in the outer catch, so a first run keeps
			// whatever Conferences built in its constructor.
			FileInputStream fis = openFileInput("conferences.yml");
			try {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Copies the file in chunks of up to 4096 bytes until read returns -1; for
				// example, a 10000-byte file usually arrives as 4096, 4096 and 1808 bytes.
				for (int n; (n = fis.read(b)) != -1;) {
					in.write(b, 0, n);
				}

				// A parse failure only shows a toast; the timestamp below is still taken from the
				// file.
				if (! act.fromYaml(in.toString()) ) {
					Toast toast =
					Toast.makeText(this,
					"Problem with cached YAML, please refresh",
					Toast.LENGTH_SHORT);
					toast.show();
				}

				File f = getFileStreamPath("conferences.yml");
				last_checked.setTimeInMillis(f.lastModified());
				DateFormat df = DateFormat.getDateTimeInstance();
				TextView last_refresh =
				(TextView) findViewById(R.id.last_refresh);
				last_refresh.setText(
					"Last checked: " + df.format(last_checked.getTime())
				);
			}
			catch (Exception e) {
				Toast toast =
				Toast.makeText(this,
				"Unable to load cached YAML, please refresh",
				Toast.LENGTH_SHORT);
				toast.show();
			}
			fis.close();
		}
		catch (Exception e) {
			// no cached file
		}

		// The filter's continent and genre choices come from whatever was loaded, which may be
		// nothing, and the filter is attached to act before the list is read.
		filter = new ConferenceFilter();
		filter.setContinents(act.getOnlyConferences());
		filter.setGenres(act.getOnlyConferences());

		act.setFilter(filter);
		fillConferences(act.getConferences());

		ListView lv = (ListView) findViewById(R.id.conferences);
		lv.setOnItemClickListener(conferenceAction);

		// callback for the Refresh button
		ImageButton refresh =
		(ImageButton) findViewById(R.id.refresh);
		refresh.setOnClickListener(refreshAction);
	}

	/** Save the YAML URL in the preferences. */
	@Override
	protected void onStop() {
		// Runs on every stop, so the URL is stored even if the process is later killed.
		super.onStop();

		// save the preferences we use
		SharedPreferences settings =
		getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("yaml_url", yaml_url);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("YAPCoid", "resuming ViewConferences activity, filter=" + filter.toString());
		Log.d("YAPCoid", "filter.textSearch now " + filter.getTextSearch());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the ViewFilter launch with request code 42 that carries a filter is
		// taken; any result other than RESULT_OK ends the && before data is touched.
		if ( requestCode == 42 && resultCode == Activity.RESULT_OK &&
			data.getParcelableExtra("it.perl.dada.YAPCoid.ConferenceFilter") != null ) {
			filter = data.getParcelableExtra("it.perl.dada.YAPCoid.ConferenceFilter");
			Log.d("YAPCoid", "resuming ViewConferences activity, filter=" + filter.toString());
			Log.d("YAPCoid", "filter.textSearch now " + filter.getTextSearch());
			// The returned filter is a new object unmarshalled from the Intent, so it has to be
			// attached to act again before the list is refilled.
			act.setFilter(filter);
			fillConferences(act.getConferences());
		}
	}

	/** Handle menu items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		switch (item.getItemId()){
			case R.id.menu_search:

				// The current search text goes into the default preferences before ViewFilter
				// starts, because its textSearch EditTextPreference reads its starting value from
				// there.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("textSearch", filter.getTextSearch());
				editor.commit();

				Intent intent = new Intent();
				intent.setClassName("it.perl.dada.YAPCoid",
				"it.perl.dada.YAPCoid.ViewFilter");
				Log.d("YAPCoid", "filter.textSearch now " + filter.getTextSearch());
				Log.d("YAPCoid", "calling ViewFilter activity, filter=" + filter.toString());
				intent.putExtra(
					"it.perl.dada.YAPCoid.ConferenceFilter",
					filter
				);
				// Request code 42 is what onActivityResult checks to recognise the returned
				// filter.
				startActivityForResult(intent, 42);

				ret = true;
				break;

			case R.id.menu_settings:
				Toast.makeText(getApplicationContext(), "n/a",
				Toast.LENGTH_SHORT).show();
				ret = true;
				break;

			case R.id.menu_about:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// The message combines the version read in onCreate with fixed text.
				builder
				.setMessage(
					"YAPCoid " + this.version + "\n" +
					"by Alex \"lex\" Sample\n\n" +
					"This app uses the following components:\n" +
					"snakeyaml 1.8 http://code.google.com/p/snakeyaml/\n"
				)
				.setNeutralButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}
				);

				AlertDialog alert = builder.create();
				alert.show();
				ret = true;
				break;

			default:
				// Items not handled here go to the superclass, which decides the return value.
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

}
