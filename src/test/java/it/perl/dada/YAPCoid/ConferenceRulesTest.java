package it.perl.dada.YAPCoid;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The rules that the list and the filter rest on: reading an entry and its dates. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRulesTest {

	@Before
	public void months() {
		Conference.setMonths(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.months_short));
	}

	private static Conference read(String yaml, boolean ok) {
		Conference c = new Conference();
		assertEquals(ok, c.fromYaml((HashMap) new Yaml(new SafeConstructor()).load(yaml)));
		return c;
	}

	@Test
	public void datesWithUnknownDayMonthOrForm() {
		assertEquals("Oct 2027", read("begin: 00:00:00 xx/10/2027", true).getDates());
		assertEquals("2025, date unknown", read("begin: 00:00:00 xx/xx/2025", true).getDates());
		assertEquals("date unknown", read("begin: next spring", true).getDates());
		assertEquals("date unknown", read("end: next spring", true).getEndFormatted());
	}

	@Test
	public void attendeesAsTextAndCostAsListOfMappings() {
		Conference c = read("{attendees: '40', cost: [standard: 100 EUR, student: 50]}", true);
		assertEquals(40, c.getAttendees());
		HashMap<String, String> cost = new HashMap<String, String>();
		cost.put("standard", "100 EUR");
		cost.put("student", "50");
		assertEquals(cost, c.getCost());
		read("{attendees: many, name: Crowded}", false);
	}
}
