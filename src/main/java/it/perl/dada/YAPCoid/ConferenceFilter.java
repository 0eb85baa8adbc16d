/*
 * Keeps the criteria for narrowing a conference list: a search text, plus the distinct continents
 * and genres found in the conferences, each with a parallel boolean array marking which are
 * selected. The description methods turn the selections into labels. The regexp methods turn them
 * into alternations that Conference.satisfies matches against each conference. The whole state
 * passes between Android components as a Parcel, written and read in one fixed order.
 */
package it.perl.dada.YAPCoid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ConferenceFilter implements Parcelable {
    private String textSearch = "";
    /**
     * Each selection array runs parallel to its list by index; until setContinents or setGenres
     * runs, it holds one unused entry.
     */
    private boolean[] continentSelected = new boolean[1];
    private boolean[] genreSelected = new boolean[1];
    private ArrayList<String> continents = new ArrayList<String>();
    private ArrayList<String> genres = new ArrayList<String>();

    public ConferenceFilter() { }

    /**
     * Android rebuilds parcelled filters through this creator, which calls the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
        public ConferenceFilter createFromParcel(Parcel in) {
            return new ConferenceFilter(in);
        }

        public ConferenceFilter[] newArray(int size) {
            return new ConferenceFilter[size];
        }
    };

    public ConferenceFilter(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Collects the distinct non-empty continents in first-seen order. The selection array is
     * replaced inside the loop, so with at least one conference any earlier selection is lost.
     */
    public void setContinents(ArrayList<Conference> conferences) {
        HashMap<String,Integer> seen = new HashMap<String,Integer>();
        continents.clear();
        for (Conference c : conferences) {
            String value = c.getContinent();
            if (value != null && value.length() > 0 && ! seen.containsKey(value)) {
                seen.put(value, 1);
                continents.add(value);
            }
            continentSelected = new boolean[ continents.size() ]; // java arrays...
        }
    }

    /**
     * Same collection as setContinents, for genres; the new all-false array matches the list's
     * length.
     */
    public void setGenres(ArrayList<Conference> conferences) {
        HashMap<String,Integer> seen = new HashMap<String,Integer>();
        genres.clear();
        for (Conference c : conferences) {
            String value = c.getGenre();
            if (value != null && value.length() > 0 && ! seen.containsKey(value)) {
                seen.put(value, 1);
                genres.add(value);
            }
        }
        genreSelected = new boolean[ genres.size() ]; // java arrays...
    }

    public ArrayList<String> getGenres()     { return genres; }
    public ArrayList<String> getContinents() { return continents; }
    public boolean[] getGenreSelected()      { return genreSelected; }
    public boolean[] getContinentSelected()  { return continentSelected; }

    /**
     * Joins the selected genres with ", ", e.g. genres [yapc, osdc, hackathon] with selection
     * [true, false, true] give "yapc, hackathon"; none selected gives "(all)".
     */
    public String getGenreSelectedDescription() {
        String r = "";
        for (int i = 0; i < genres.size(); i++) {
            if (genreSelected[i]) {
                if (r != "") { r += ", "; }
                r += genres.get(i);
            }
        }
        if (r == "") { r = "(all)"; }
        return r;
    }

    /**
     * The same selection gives "(yapc|hackathon)". None selected gives "(.*)", which matches any
     * genre in Conference.satisfies.
     */
    public String getGenreSelectedRegexp() {
        String r = "";
        for (int i = 0; i < genres.size(); i++) {
            if (genreSelected[i]) {
                if (r != "") { r += "|"; }
                r += genres.get(i);
            }
        }
        if (r == "") { r = ".*"; }
        return "(" + r + ")";
    }

    /**
     * Continent counterpart of getGenreSelectedDescription, with the same "(all)" fallback.
     */
    public String getContinentSelectedDescription() {
        String r = "";
        for (int i = 0; i < continents.size(); i++) {
            if (continentSelected[i]) {
                if (r != "") { r += ", "; }
                r += continents.get(i);
            }
        }
        if (r == "") { r = "(all)"; }
        return r;
    }

    /**
     * Continent counterpart of getGenreSelectedRegexp; no selection matches any continent.
     */
    public String getContinentSelectedRegexp() {
        String r = "";
        for (int i = 0; i < continents.size(); i++) {
            if (continentSelected[i]) {
                if (r != "") { r += "|"; }
                r += continents.get(i);
            }
        }
        if (r == "") { r = ".*"; }
        return "(" + r + ")";
    }

    public void setTextSearch(String value) { this.textSearch = value; }
    public String getTextSearch()           { return this.textSearch; }


    /**
     * Clears the text and all selections but keeps the continent and genre lists.
     */
    public void reset() {
        textSearch = null;
        for (int i = 0; i < continents.size(); i++) { continentSelected[i] = false; }
        for (int i = 0; i < genres.size(); i++)     { genreSelected[i] = false; }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() { return 0; }

    /**
     * Order: text, continent count and names, genre count and names, then the two selection
     * arrays. readFromParcel reads in the same order, so any change must be made in both.
     */
    public void writeToParcel(Parcel out, int flags) { 
        out.writeString(textSearch);
        out.writeInt(continents.size());
        for(String value : continents) {
            out.writeString(value);
        }
        out.writeInt(genres.size());
        for(String value : genres) {
            out.writeString(value);
        }
        out.writeBooleanArray(continentSelected);
        out.writeBooleanArray(genreSelected);
    }

    private void readFromParcel(Parcel in) { 
        continents.clear();
        genres.clear();
        textSearch = in.readString();
        // The count written before the names sets how many strings are read.
        for(int i = in.readInt(); i > 0; i--) {
            continents.add(in.readString());
        }
        for(int i = in.readInt(); i > 0; i--) {
            genres.add(in.readString());
        }
        continentSelected = in.createBooleanArray();
        genreSelected = in.createBooleanArray();
    }
}
