/*
 * A GregorianCalendar carrying three flags, false until set, that record whether its day, month
 * and year are known.
 */
package it.perl.dada.YAPCoid;

import java.util.GregorianCalendar;

public class PotentiallyIncompleteCalendar extends GregorianCalendar {

	private boolean is_day_known = false;
	private boolean is_month_known = false;
	private boolean is_year_known = false;

	public boolean isDayKnown() {
		return is_day_known;
	}
	
	/**
	 * Each setter shares its getter's name and changes only its flag, never the calendar fields.
	 */
	public void isDayKnown(boolean v) {
		is_day_known = v;
	}
	
	public boolean isMonthKnown() {
		return is_month_known;
	}
	
	public void isMonthKnown(boolean v) {
		is_month_known = v;
	}
	
	public boolean isYearKnown() {
		return is_year_known;
	}
	
	public void isYearKnown(boolean v) {
		is_year_known = v;
	}
}
