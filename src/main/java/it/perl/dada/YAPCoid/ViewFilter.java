/*
 * Edits a ConferenceFilter received as a Parcelable extra from ViewConferences and hands it back
 * as the activity result. The text search preference writes straight into the filter, while the
 * genre and continent entries open single-choice dialogs that set the filter's selection arrays.
 * Every change refreshes the preference summaries from the filter. Reset clears the filter in
 * place, and only Apply returns it with RESULT_OK; leaving any other way returns no filter, so the
 * caller keeps its old one.
 */
package it.perl.dada.YAPCoid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * A <code>PreferenceActivity</code> used to manipulate the
 * <code>ConferenceFilter</code> instance that will be passed
 * back to it's parent activity that created this one.
 *
 * @see ViewConferences
 */
public class ViewFilter
extends PreferenceActivity {

	/**
	 * The <code>ConferenceFilter</code> we should return once
	 * the <code>ViewFilter</code> activity ends.
	 * @see #onCreate(Bundle)
	 */
	protected ConferenceFilter filter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference items come from R.xml.filter, and the reset and apply buttons come from
		// R.layout.filter.
		addPreferencesFromResource(R.xml.filter);
		setContentView(R.layout.filter);

		// This is an unmarshalled copy, so changes made here reach the caller only through the
		// result set on Apply.
		filter =
		getIntent().getParcelableExtra(
			"it.perl.dada.YAPCoid.ConferenceFilter"
		);
		Log.d("YAPCoid", "in ViewFilter activity, filter=" + filter.toString());
		Log.d("YAPCoid", "filter.textSearch now " + filter.getTextSearch());

		EditTextPreference textSearch =
		(EditTextPreference) findPreference("textSearch");
		textSearch.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(
					Preference preference, Object newValue) {
					// Returning true accepts the change, so the preference also stores the new
					// text.
					filter.setTextSearch((String) newValue);
					Log.d("YAPCoid", "filter.textSearch now " + filter.getTextSearch());
					updatePreferenceSummaries();
					return true;
				}
			}
		);

		Preference genreSearch = findPreference("genreSearch");
		genreSearch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The dialog is rebuilt on each click, so its items match the filter's current
				// genres.
				ViewFilter.this.getGenreDialog().show();
				return true;
			}
		});

		Preference continentSearch =
		findPreference("continentSearch");
		continentSearch.setOnPreferenceClickListener(
			new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					ViewFilter.this.getContinentDialog().show();
					return true;
				}
			}
		);

		updatePreferenceSummaries();

		Button filterReset = (Button) findViewById(R.id.filter_reset);
		filterReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset changes only the filter object; nothing reaches the caller until Apply.
				filter.reset();
				updatePreferenceSummaries();
			}
		});

		Button filterApply = (Button) findViewById(R.id.filter_apply);
		filterApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("YAPCoid", "onStop putting back filter, with textSearch=<" + filter.getTextSearch() + ">");
				Intent intent = new Intent();
				intent.putExtra(
					"it.perl.dada.YAPCoid.ConferenceFilter",
					filter
				);
				// This is the only path that sets RESULT_OK, which onActivityResult in
				// ViewConferences requires before it takes the filter.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private AlertDialog getGenreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Item 0 is "(all)" and item i is genre i-1, so the array is one longer than the genre
		// list; genres [conference, workshop] give [(all), conference, workshop].
		CharSequence[] genreChoices =
		new CharSequence[filter.getGenres().size() + 1];
		int i = 1;
		genreChoices[0] = "(all)";
		for (String c : filter.getGenres()) {
			genreChoices[i++] = c;
		}

		builder.setTitle("Genre");
		builder.setItems(genreChoices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Single choice: every flag is cleared, then item n sets flag n-1, so picking
				// "(all)" (item 0) leaves every flag false.
				for (int i = 0; i < filter.getGenres().size(); i++) {
					filter.getGenreSelected()[i] = false;
				}
				if ( item > 0 ) {
					filter.getGenreSelected()[item - 1] = true;
				}
				updatePreferenceSummaries();
		   }
		});

		AlertDialog alert = builder.create();
		return alert;
	}

	private AlertDialog getContinentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		CharSequence[] continentChoices =
		new CharSequence[filter.getContinents().size() + 1];
		int i = 1;
		continentChoices[0] = "(all)";
		for (String c : filter.getContinents()) {
			continentChoices[i++] = c;
		}

		builder.setTitle("Continent");
		builder.setItems(continentChoices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
					// Same index shift as the genre dialog: item n selects continent n-1, and item
					// 0 clears the selection.
					for (int i = 0; i < filter.getContinents().size(); i++) {
						filter.getContinentSelected()[i] = false;
					}
					if ( item > 0 ) {
						filter.getContinentSelected()[item - 1] = true;
					}
					updatePreferenceSummaries();
			}
		});

		AlertDialog alert = builder.create();
		return alert;
	}

	private void updatePreferenceSummaries() {
		EditTextPreference textSearch =
		(EditTextPreference) findPreference("textSearch");
		// A null and an empty search text both show "not set".
		if ( filter.getTextSearch() != null &&
			! filter.getTextSearch().equals("") ) {
			textSearch.setSummary(
				"searching for <" + filter.getTextSearch() + ">"
			);
		}
		else {
			textSearch.setSummary("not set");
		}
		Preference genreSearch = findPreference("genreSearch");
		genreSearch.setSummary(filter.getGenreSelectedDescription());
		Preference continentSearch =
		findPreference("continentSearch");
		continentSearch.setSummary(filter.getContinentSelectedDescription());
	}
}
