/*
 * Checks the rules beneath the list and the filter. These are how Conference.fromYaml reads an
 * entry and formats partly known dates, how ConferenceFilter collects genres and continents and
 * describes a selection, and how Conference.satisfies combines text, genre and continent. Entries
 * are parsed with SnakeYAML's SafeConstructor into the HashMap that fromYaml takes. Filters are
 * built from small lists of conferences that carry only a genre and a continent.
 */
package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The rules that the list and the filter rest on: reading an entry, its dates, the filter. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRulesTest {

	/**
	 * Month names are static state on Conference, so they are set before every test; getDates
	 * needs them to print "Oct".
	 */
	@Before
	public void months() {
		Conference.setMonths(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.months_short));
	}

	/**
	 * Asserts that fromYaml returns ok and hands back the Conference even when reading failed, so
	 * that a test can still inspect it.
	 */
	private static Conference read(String yaml, boolean ok) {
		Conference c = new Conference();
		assertEquals(ok, c.fromYaml((HashMap) new Yaml(new SafeConstructor()).load(yaml)));
		return c;
	}

	@Test
	public void datesWithUnknownDayMonthOrForm() {
		// An "xx" day keeps month and year, an "xx" day and month keep only the year, and text in
		// another form gives "date unknown" for begin and end alike.
		assertEquals("Oct 2027", read("begin: 00:00:00 xx/10/2027", true).getDates());
		assertEquals("2025, date unknown", read("begin: 00:00:00 xx/xx/2025", true).getDates());
		assertEquals("date unknown", read("begin: next spring", true).getDates());
		assertEquals("date unknown", read("end: next spring", true).getEndFormatted());
	}

	@Test
	public void attendeesAsTextAndCostAsListOfMappings() {
		// A quoted '40' still becomes the int 40, and a cost given as a list of one-key mappings
		// is merged into one map.
		Conference c = read("{attendees: '40', cost: [standard: 100 EUR, student: 50]}", true);
		assertEquals(40, c.getAttendees());
		HashMap<String, String> cost = new HashMap<String, String>();
		cost.put("standard", "100 EUR");
		cost.put("student", "50");
		assertEquals(cost, c.getCost());
		// Attendees that are not a number make fromYaml report failure.
		read("{attendees: many, name: Crowded}", false);
	}

	/**
	 * Each argument is "genre/continent"; an argument without a slash throws
	 * ArrayIndexOutOfBoundsException at the second split.
	 */
	private static ArrayList<Conference> conferences(String... genreAndContinent) {
		ArrayList<Conference> list = new ArrayList<Conference>();
		for (String s : genreAndContinent) {
			Conference c = new Conference();
			c.setGenre(s.split("/")[0]);
			c.setContinent(s.split("/")[1]);
			list.add(c);
		}
		return list;
	}

	@Test
	public void filterDescriptionsAndAlternations() {
		ConferenceFilter f = new ConferenceFilter();
		ArrayList<Conference> list = conferences("yapc/Europe", "osdc/Asia", "yapc/Asia", "hackathon/Europe");
		// Four entries yield three genres in order of first appearance, with the duplicate yapc
		// kept once.
		f.setGenres(list);
		f.setContinents(list);
		assertEquals(Arrays.asList("yapc", "osdc", "hackathon"), f.getGenres());
		// With nothing selected, the description reads "(all)" and the regexp matches anything.
		assertEquals("(all)", f.getGenreSelectedDescription());
		assertEquals("(.*)", f.getGenreSelectedRegexp());
		assertEquals("(all)", f.getContinentSelectedDescription());
		assertEquals("(.*)", f.getContinentSelectedRegexp());

		// The selection arrays are changed in place, and their indices follow getGenres and
		// getContinents: genre 0 is yapc and 2 is hackathon, continent 1 is Asia.
		f.getGenreSelected()[0] = true;
		f.getGenreSelected()[2] = true;
		f.getContinentSelected()[1] = true;
		assertEquals("yapc, hackathon", f.getGenreSelectedDescription());
		assertEquals("(yapc|hackathon)", f.getGenreSelectedRegexp());
		assertEquals("Asia", f.getContinentSelectedDescription());
		assertEquals("(Asia)", f.getContinentSelectedRegexp());

		f.setTextSearch("perl");
		// Writes the filter to a Parcel and rewinds with setDataPosition(0); without the rewind,
		// createFromParcel would read from the end of the data.
		Parcel p = Parcel.obtain();
		f.writeToParcel(p, 0);
		p.setDataPosition(0);
		ConferenceFilter back = (ConferenceFilter) ConferenceFilter.CREATOR.createFromParcel(p);
		assertEquals("perl", back.getTextSearch());
		assertEquals("(yapc|hackathon)", back.getGenreSelectedRegexp());
		assertEquals("(Asia)", back.getContinentSelectedRegexp());
		assertEquals(Arrays.asList("Europe", "Asia"), back.getContinents());
	}

	@Test
	public void satisfiesTextInEachFieldGenreAndContinent() {
		Conference c = read("{conf_id: alpha, name: Bravo, nickname: Charlie, theme: Delta, country: Echo,"
			+ " city: Foxtrot, genre: yapc, continent: Europe}", true);
		ConferenceFilter f = new ConferenceFilter();
		f.setGenres(conferences("yapc/Europe", "osdc/Asia"));
		f.setContinents(conferences("yapc/Europe", "osdc/Asia"));
		// Each word is matched case-insensitively as a substring, one in each of conf_id, name,
		// nickname, theme, country and city.
		for (String text : new String[] { "ALPHA", "bravo", "charl", "delta", "echo", "trot" }) {
			f.setTextSearch(text);
			assertTrue(text, c.satisfies(f));
		}
		f.setTextSearch("golf");
		assertFalse(c.satisfies(f));

		// With no text, only the selections decide. Only osdc selected excludes this yapc event,
		// adding yapc admits it, and selecting only Asia excludes it again for its Europe
		// continent.
		f.setTextSearch(null);
		f.getGenreSelected()[1] = true;
		assertFalse(c.satisfies(f));
		f.getGenreSelected()[0] = true;
		assertTrue(c.satisfies(f));
		f.getContinentSelected()[1] = true;
		assertFalse(c.satisfies(f));
	}
}
