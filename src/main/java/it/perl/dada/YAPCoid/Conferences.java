package it.perl.dada.YAPCoid;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class Conferences {
	private String version;
	private ConferenceFilter filter;
	private Context context;
	private ArrayList<Conference> act;
	private String document;

	public Conferences(Context context, String version) {
		this.version = version;
		this.context = context;
		this.act = new ArrayList<Conference>();
		this.document = "";
	}

	// remove all stored conferences
	public void clear() {
		this.act.clear();
	}

	// return the internally stored document (network or local)
	public String getDocument() {
		return document;
	}

	// set the internally stored document 
	public void setDocument(String doc) {
		this.document = doc;
	}

	// set a filter to apply to the stored conferences
	public void setFilter(ConferenceFilter theFilter) {
		this.filter = theFilter;
	}

	// populate the internal list of conferences with a document read from the network
	public boolean fromNetwork(String uri) {
		byte[] sBuffer = new byte[512];

		HttpClient httpclient = new DefaultHttpClient();

		HttpGet request = new HttpGet(uri);
		request.setHeader("User-Agent", "YAPCoid/" + this.version);

		try {
			HttpResponse response = httpclient.execute(request);
			StatusLine status = response.getStatusLine();
			// A non-200 status is logged and fails like a read failure; the body is not parsed.
			if(status.getStatusCode() != HttpStatus.SC_OK) {
				Log.e("YAPCoid", "Invalid response from server: " + status.toString());
				return false;
			}

			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();

			ByteArrayOutputStream content = new ByteArrayOutputStream();

			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}

			// Stored before parsing, so getDocument() returns the raw body after a successful
			// read.
			this.document = new String(content.toByteArray());

		} catch(IOException e) {
			Log.e("YAPCoid", "Problem communicating with API" + e.toString());
			// On a read failure the list and the stored document are left unchanged.
			return false;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return fromYaml(this.document);
	}

	// populate the internal list of conferences with a document in Yaml format
	// the document must contain a proper structure of conferences,
	// expressed as arrays of hashes.
	// all the conferences with status "canceled" are discarded from the set
	public boolean fromYaml(String yaml_document) {
		Yaml yaml = new Yaml(new SafeConstructor());
		Object loaded;
		try {
			loaded = yaml.load(yaml_document);
		} catch(YAMLException e) {
			// not YAML at all, such as an HTML page
			return false;
		}
		// An empty document or one that is not a list holds no conferences.
		if(! (loaded instanceof ArrayList) )
			return false;
		ArrayList< HashMap > yc = (ArrayList< HashMap >) loaded;
		Log.d("YAPCoid", "found " + yc.size() + " conferences in YAML");
		for(int i = 0; i < yc.size(); i++) {
			Conference k = new Conference();
			if( k.fromYaml( yc.get(i)) ) {
				// Only the exact lowercase status "canceled" is dropped; an entry without status is kept.
				if(! "canceled".equals(k.getStatus()) )
					this.act.add(k);
				else
					Log.d("YAPCoid", "skipping 1 conference " + k.getConfId() + " because canceled");
			} else
				Log.d("YAPCoid", "skipping 1 conference " + yc.get(i).toString() );
		}

		return true;
	}

	// return an ArrayList of all the actually filtered conferences 
	// to take place in the future
	public ArrayList<Conference> getFutureConferences() {
		ArrayList<Conference> result = new ArrayList<Conference>();

		for(int i = 0; i < act.size(); i++) {
			Conference k = act.get(i);
			if( k.isInTheFuture() && k.satisfies( this.filter ) ) {
				result.add(k);
			}
		}

		Collections.sort(result, new ConferenceSorterOldestFirst());
		return result;
	}

	// return an ArrayList of all the actually filtered conferences 
	// that occurred in the past
	public ArrayList<Conference> getPastConferences() {
		ArrayList<Conference> result = new ArrayList<Conference>();

		for(int i = 0; i < act.size(); i++) {
			Conference k = act.get(i);
			if( (! k.isInTheFuture()) && k.satisfies( this.filter ) ) {
				result.add(k);
			}
		}

		Collections.sort(result, new ConferenceSorterNewestFirst());
		return result;
	}

	// return an ArrayList that have all the future conferences first
	// and all the past conferences later
	public ArrayList<Conference> getOnlyConferences() {
		// Future events come soonest first, then past events most recent first, with no
		// separators.
		ArrayList<Conference> result = getFutureConferences();
		result.addAll(getPastConferences());
		return result;
	}

	// return an ArrayList that have all the future conferences first,
	// then a decoration to indicate the start of past conferences,
	// and then all the past conferences later, with a year separator
	// whenever the year changes
	public ArrayList<Conference> getConferences() {
		ArrayList<Conference> result = getFutureConferences();
		ArrayList<Conference> p = getPastConferences();

		if(p.size() > 0) {
			Conference separator = new Conference();
			separator.setGenre("separator");
			separator.setName("Past events");
			result.add(separator);

			Calendar now = GregorianCalendar.getInstance();
			// Starting from the current year means past events from this year get only the "Past
			// events" header. For example, in 2011 with past begins 2011, 2011, 2010 the result
			// is: Past events, A, B, "2010", C.
			int last_year = now.get(Calendar.YEAR);
			for (Conference j : p) {
				int this_year = j.getBegin().get(Calendar.YEAR);
				// Relies on p being sorted newest first, so each year header appears once.
				if( this_year != last_year ) {
					Conference year_separator = new Conference();
					year_separator.setGenre("separator");
					year_separator.setName("" + this_year);
					result.add(year_separator);
				}
				result.add(j);
				last_year = this_year;
			}
		}

		return result;
	}

	// compare function to order conferences from the one that will occur the soonest next
	class ConferenceSorterOldestFirst implements Comparator<Conference> {
		@Override
		public int compare(Conference a, Conference b) {
			// Equal begin dates compare as 0, and Collections.sort is stable, so ties keep their
			// stored order.
			if( a.getBegin().after( b.getBegin() ) ) return 1;
			if( a.getBegin().before( b.getBegin() ) ) return -1;
			return 0;
		}
	}

	// compare function to order conferences from the latest one in the past to the oldest one in the past
	class ConferenceSorterNewestFirst implements Comparator<Conference> {
		@Override
		public int compare(Conference a, Conference b) {
			// This is the reverse of the oldest-first order, so the latest past event comes first.
			if( a.getBegin().after( b.getBegin() ) ) return -1;
			if( a.getBegin().before( b.getBegin() ) ) return 1;
			return 0;
		}
	}
}
