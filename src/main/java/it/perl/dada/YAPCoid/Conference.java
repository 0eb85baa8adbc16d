/*
 * Holds one conference's details as read from a map decoded from YAML, formats its dates and place
 * for display, and checks it against a ConferenceFilter. fromYaml copies each present, non-null
 * key into a field through its setter. The three date keys are parsed into
 * PotentiallyIncompleteCalendar fields, whose known flags record whether year, month and day were
 * given. The formatting methods test those flags before reading a calendar field. They take month
 * names from a static array shared by all instances, which setMonths has to fill first. satisfies
 * reads the plain fields directly and matches them against the regexps the filter builds.
 */
package it.perl.dada.YAPCoid;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conference implements Serializable {
    /**
     * Month display names shared by every instance, indexed by the zero-based Calendar.MONTH
     * value, so index 0 holds January's name and indices up to 11 are read. getDates and the two
     * formatted getters index it, so setMonths must run before any of them.
     */
    private static String[] months;

    /**
     * Absent or null keys leave the field as it was. Returns false only when attendees cannot be
     * converted; by then act_open is already parsed, and every key after attendees is left unread.
     * A malformed date or cost does not fail the call.
     */
    public boolean fromYaml(HashMap map) {
        // Names the key being read, so the warning below can say where conversion failed.
        String doing = "act_open";
        // The date's match result is ignored; an unmatched string just clears the three known
        // flags on act_open.
        if (map.containsKey("act_open") && map.get("act_open") != null) { parseYamlDate(map.get("act_open").toString(), act_open); }
        try {
        doing = "attendees";
        if (map.containsKey("attendees") && map.get("attendees") != null) {
            // Integer values are used directly; anything else goes through its text, so "120"
            // gives 120, while "about 100" throws NumberFormatException and ends the call with
            // false.
            if (map.get("attendees").getClass().getName().equals("java.lang.Integer")) {
                setAttendees(((Integer) map.get("attendees")));
            } else {
                setAttendees(Integer.parseInt(map.get("attendees").toString()));
            }
        }
        } catch(Exception e) {
            Log.w("YAPCoid", "error reading YAML: " + e.toString() + " in " + map.toString() + " doing " + doing);
            return false;
        }
        if (map.containsKey("begin") && map.get("begin") != null) { parseYamlDate(map.get("begin").toString(), begin); }
        if (map.containsKey("cc") && map.get("cc") != null) {
            // A Boolean false is stored as the text "no"; a Boolean true or any other value is
            // stored through toString, e.g. "true".
            if (map.get("cc").getClass().getName().equals("java.lang.Boolean") && !((Boolean) map.get("cc"))) {
                setCc("no");
            } else {
                setCc(map.get("cc").toString());
            }
        }
        if (map.containsKey("city") && map.get("city") != null) { setCity(map.get("city").toString()); }
        if (map.containsKey("conf_id") && map.get("conf_id") != null) { setConfId(map.get("conf_id").toString()); }
        if (map.containsKey("continent") && map.get("continent") != null) { setContinent(map.get("continent").toString()); }
        if (map.containsKey("cost") && map.get("cost") != null) {
            Log.d("YAPCoid", "cost is: " + map.get("cost").toString());
            try {
            // Cost may arrive as a list of maps or as one map. For a list, entries are merged into
            // one map, a later key overwriting an earlier one, and values are turned into text, so
            // [{adult: 50}, {student: 25}] becomes {adult="50", student="25"}.
            if (map.get("cost") instanceof ArrayList) {
                HashMap<String, String> theCost = new HashMap<String, String>();
                ArrayList<HashMap<String, String>> costList = (ArrayList) map.get("cost");
                for (HashMap<String, String> o : costList) { // ugliest thing ever...
                    for (String k : o.keySet()) {
                        theCost.put(k, String.valueOf((Object) o.get(k)));
                    }
                }
                setCost(theCost);
            } else {
                // The map is cast and stored as given, so its values are not turned into text on
                // this path.
                setCost((HashMap) map.get("cost"));
            }
            } catch (Exception e) {
                Log.e("YAPCoid", "failed to parse cost: " + e.toString());
            }
        }
        if (map.containsKey("country") && map.get("country") != null) { setCountry(map.get("country").toString()); }
        if (map.containsKey("end") && map.get("end") != null) { parseYamlDate(map.get("end").toString(), end); }
        if (map.containsKey("genre") && map.get("genre") != null) { setGenre(map.get("genre").toString()); }
        if (map.containsKey("languages") && map.get("languages") != null) {
            // Unchecked casts: the list is stored as is, and the types of its elements are not
            // checked here.
            setLanguages((ArrayList) map.get("languages"));
        }
        if (map.containsKey("lc") && map.get("lc") != null) { setLc((ArrayList) map.get("lc")); }
        if (map.containsKey("name") && map.get("name") != null) { setName(map.get("name").toString()); }
        if (map.containsKey("nickname") && map.get("nickname") != null) { setNickname(map.get("nickname").toString()); }
        if (map.containsKey("part_of") && map.get("part_of") != null) { setPartOf(map.get("part_of").toString()); }
        if (map.containsKey("status") && map.get("status") != null) { setStatus(map.get("status").toString()); }
        if (map.containsKey("theme") && map.get("theme") != null) { setTheme(map.get("theme").toString()); }
        if (map.containsKey("type") && map.get("type") != null) { setType(map.get("type").toString()); }
        if (map.containsKey("url") && map.get("url") != null) { setUrl(map.get("url").toString()); }
        return true;
    }

    /**
     * Reads "HH:MM:SS DD/MM/YYYY" into target, where DD, or both DD and MM, may be "xx" for
     * unknown. Patterns are tried from most to least complete, and fields absent from the matched
     * pattern keep their old values. Example: "09:30:00 xx/08/2012" fails the first pattern and
     * matches the second, giving hour 9, minute 30, month 7 and year 2012, with the day marked
     * unknown.
     */
    private boolean parseYamlDate(String d, PotentiallyIncompleteCalendar target) {
        Pattern p = Pattern.compile("^(\\d+):(\\d+):(\\d+) (\\d+)/(\\d+)/(\\d+)$");
        Matcher m = p.matcher(d);
        if (m.matches()) {
            target.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            target.set(GregorianCalendar.MINUTE, Integer.parseInt(m.group(2)));
            target.set(GregorianCalendar.SECOND, Integer.parseInt(m.group(3)));
            target.set(GregorianCalendar.DATE, Integer.parseInt(m.group(4)));
            // Calendar months count from 0, so "08" becomes 7.
            target.set(GregorianCalendar.MONTH, Integer.parseInt(m.group(5)) - 1);
            target.set(GregorianCalendar.YEAR, Integer.parseInt(m.group(6)));
            target.isYearKnown(true);
            target.isMonthKnown(true);
            target.isDayKnown(true);
            return true;
        }
        p = Pattern.compile("^(\\d+):(\\d+):(\\d+) xx/(\\d+)/(\\d+)$");
        m = p.matcher(d);
        if (m.matches()) { // some conferences have unknown days
            target.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            target.set(GregorianCalendar.MINUTE, Integer.parseInt(m.group(2)));
            target.set(GregorianCalendar.SECOND, Integer.parseInt(m.group(3)));
            target.set(GregorianCalendar.MONTH, Integer.parseInt(m.group(4)) - 1);
            target.set(GregorianCalendar.YEAR, Integer.parseInt(m.group(5)));
            target.isYearKnown(true);
            target.isMonthKnown(true);
            target.isDayKnown(false);
            return true;
        }
        p = Pattern.compile("^(\\d+):(\\d+):(\\d+) xx/xx/(\\d+)$");
        m = p.matcher(d);
        if (m.matches()) { // some conferences have unknown months
            target.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            target.set(GregorianCalendar.MINUTE, Integer.parseInt(m.group(2)));
            target.set(GregorianCalendar.SECOND, Integer.parseInt(m.group(3)));
            target.set(GregorianCalendar.YEAR, Integer.parseInt(m.group(4)));
            target.isYearKnown(true);
            target.isMonthKnown(false);
            target.isDayKnown(false);
            return true;
        }
        // Any other text, including text with surrounding spaces since the patterns are anchored,
        // marks the date wholly unknown and returns false.
        target.isYearKnown(false);
        target.isMonthKnown(false);
        target.isDayKnown(false);
        return false;
    }

    /**
     * With no city, falls back to the country alone, which may itself be null. Otherwise gives the
     * city plus the upper-cased code, e.g. "Riga" and "lv" give "Riga (LV)".
     */
    public String getLocation() {
        return (getCity() == null)
                ? getCountry()
                : getCity() + " (" + getCc().toUpperCase() + ")";
    }

    /**
     * Only begin's known flags are checked; once begin's day is known, end is read as a full date.
     * Picks the shortest form: one day, a day range inside one month, or two full dates. With
     * months[7] = "August", 14 to 16 August 2012 gives "14-16 August 2012", and 30 August to 1
     * September 2012 gives "30 August 2012 - 1 September 2012".
     */
    public String getDates() {
        if (!begin.isYearKnown()) {
            return "date unknown";
        }
        if (!begin.isMonthKnown()) {
            return begin.get(Calendar.YEAR) + ", date unknown";
        }
        if (!begin.isDayKnown()) {
            return Conference.months[begin.get(Calendar.MONTH)] + " " + begin.get(Calendar.YEAR);
        }
        // Same year, month and day: a one-day event shows a single date.
        if (begin.get(Calendar.YEAR) == end.get(Calendar.YEAR) && 
                begin.get(Calendar.MONTH) == end.get(Calendar.MONTH) && 
                begin.get(Calendar.DATE) == end.get(Calendar.DATE)) {
            return begin.get(Calendar.DATE) + " " + 
                    Conference.months[begin.get(Calendar.MONTH)] + " " +
                    begin.get(Calendar.YEAR);
        }
        if (begin.get(Calendar.YEAR) == end.get(Calendar.YEAR) && 
                begin.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
            return begin.get(Calendar.DATE) + "-" +
                    end.get(Calendar.DATE) + " " + 
                    Conference.months[begin.get(Calendar.MONTH)] + " " +
                    end.get(Calendar.YEAR);
        }
        return    begin.get(Calendar.DATE) + " " + 
                Conference.months[begin.get(Calendar.MONTH)] + " " +
                begin.get(Calendar.YEAR) + " - " +
                end.get(Calendar.DATE) + " " + 
                Conference.months[end.get(Calendar.MONTH)] + " " +
                end.get(Calendar.YEAR);
    }

    /**
     * Formats begin alone and falls back the same way as getDates when the year, month or day is
     * unknown, e.g. only year 2012 known gives "2012, date unknown".
     */
    public String getBeginFormatted() {
        if (!begin.isYearKnown()) {
            return "date unknown";
        }
        if (!begin.isMonthKnown()) {
            return begin.get(Calendar.YEAR) + ", date unknown";
        }
        if (!begin.isDayKnown()) {
            return Conference.months[begin.get(Calendar.MONTH)] + " " + begin.get(Calendar.YEAR);
        }
        return begin.get(Calendar.DATE) + " " + 
                Conference.months[begin.get(Calendar.MONTH)] + " " +
                begin.get(Calendar.YEAR);

    }

    /**
     * Same rules as getBeginFormatted, applied to end.
     */
    public String getEndFormatted() {
        if (!end.isYearKnown()) {
            return "date unknown";
        }
        if (!end.isMonthKnown()) {
            return end.get(Calendar.YEAR) + ", date unknown";
        }
        if (!end.isDayKnown()) {
            return Conference.months[end.get(Calendar.MONTH)] + " " + end.get(Calendar.YEAR);
        }
        return end.get(Calendar.DATE) + " " + 
                Conference.months[end.get(Calendar.MONTH)] + " " +
                end.get(Calendar.YEAR);
    }

    /**
     * Compares begin, time of day included, with the current instant. For a date with unknown
     * parts, the comparison uses whatever values the calendar holds for those fields.
     */
    public boolean isInTheFuture() {
        Calendar today = GregorianCalendar.getInstance();
        return getBegin().after(today);
    }

    public static void setMonths(String[] m) {
        Conference.months = m;
    }

    /**
     * A null filter accepts everything. Otherwise three tests must all pass: the text search, then
     * genre and continent, each matched as a whole value against the filter's regexp. A null genre
     * or continent skips its test.
     */
    public boolean satisfies(ConferenceFilter filter) {
        if (filter == null) { return true; }

        String text = filter.getTextSearch();
        if (text != null && text != "") {
            // Case-insensitive substring search. The conference is rejected only when none of the
            // six fields that are set contains the text, e.g. "riga" passes a conference whose
            // city is "Riga".
            text = text.toLowerCase();
            if ((conf_id == null || conf_id.toLowerCase().indexOf(text) == -1) &&
                (name == null || name.toLowerCase().indexOf(text) == -1) &&
                (nickname == null || nickname.toLowerCase().indexOf(text) == -1) &&
                (theme == null || theme.toLowerCase().indexOf(text) == -1) &&
                (country == null || country.toLowerCase().indexOf(text) == -1) &&
                (city == null || city.toLowerCase().indexOf(text) == -1)) {
                Log.d("YAPCoid", "skipping conference " + conf_id + " because text");
                return false;
            }
        }

        if (genre != null) {
            // matches() needs the whole genre to fit, so "(yapc|osdc)" accepts "yapc" but not
            // "yapc-eu". With no genre selected the regexp is "(.*)", and every genre passes.
            Pattern p = Pattern.compile(filter.getGenreSelectedRegexp());
            Matcher m = p.matcher(genre);
            if (!m.matches()) {
                Log.d("YAPCoid", "skipping conference " + conf_id + " because genre ("
                        + genre + "/" + filter.getGenreSelectedRegexp() + ")");
                return false;
            }
        }

        if (continent != null) {
            Pattern p = Pattern.compile(filter.getContinentSelectedRegexp());
            Matcher m = p.matcher(continent);
            if (!m.matches()) {
                Log.d("YAPCoid", "skipping conference " + conf_id + " because continent ("
                        + continent + "/" + filter.getContinentSelectedRegexp() + ")");
                return false;
            }
        }

        return true;
    }

    /**
     * The three calendars are created with the object, so getActOpen, getBegin and getEnd never
     * return null; fromYaml fills them in place.
     */
    private PotentiallyIncompleteCalendar act_open = new PotentiallyIncompleteCalendar();

    public PotentiallyIncompleteCalendar getActOpen() {
        return act_open;
    }

    /**
     * Stays 0 when the YAML has no attendees key.
     */
    private int attendees;

    public void setAttendees(int value) {
        this.attendees = value;
    }

    public int getAttendees() {
        return this.attendees;
    }

    private PotentiallyIncompleteCalendar begin = new PotentiallyIncompleteCalendar();

    public PotentiallyIncompleteCalendar getBegin() {
        return this.begin;
    }

    private String cc;

    public void setCc(String value) {
        this.cc = value;
    }

    public String getCc() {
        return this.cc;
    }

    private String city;

    public void setCity(String value) {
        this.city = value;
    }

    public String getCity() {
        return this.city;
    }

    private String conf_id;

    public void setConfId(String value) {
        this.conf_id = value;
    }

    public String getConfId() {
        return this.conf_id;
    }

    private String continent;

    public void setContinent(String value) {
        this.continent = value;
    }

    public String getContinent() {
        return this.continent;
    }

    private HashMap<String, String> cost;

    public void setCost(HashMap<String, String> value) {
        this.cost = value;
    }

    public HashMap<String, String> getCost() {
        return this.cost;
    }

    private String country;

    public void setCountry(String value) {
        this.country = value;
    }

    public String getCountry() {
        return this.country;
    }

    private PotentiallyIncompleteCalendar end = new PotentiallyIncompleteCalendar();

    public PotentiallyIncompleteCalendar getEnd() {
        return this.end;
    }

    private String genre;

    public void setGenre(String value) {
        this.genre = value;
    }

    public String getGenre() {
        return this.genre;
    }

    private ArrayList<String> languages;

    public void setLanguages(ArrayList<String> value) {
        this.languages = value;
    }

    public ArrayList<String> getLanguages() {
        return this.languages;
    }

    private ArrayList<String> lc;

    public void setLc(ArrayList<String> value) {
        this.lc = value;
    }

    public ArrayList<String> getLc() {
        return this.lc;
    }

    private String name;

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    private String nickname;

    public void setNickname(String value) {
        this.nickname = value;
    }

    public String getNickname() {
        return this.nickname;
    }

    private String part_of;

    public void setPartOf(String value) {
        this.part_of = value;
    }

    public String getPartOf() {
        return this.part_of;
    }

    private String status;

    public void setStatus(String value) {
        this.status = value;
    }

    public String getStatus() {
        return this.status;
    }

    private String theme;

    public void setTheme(String value) {
        this.theme = value;
    }

    public String getTheme() {
        return this.theme;
    }

    private String type;

    public void setType(String value) {
        this.type = value;
    }

    public String getType() {
        return this.type;
    }

    private String url;

    public void setUrl(String value) {
        this.url = value;
    }

    public String getUrl() {
        return this.url;
    }
}
