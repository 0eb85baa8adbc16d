/*
 * Supplies the rows of an Android list from a list of Conference objects, building each row from
 * the conference_item layout. A conference whose genre is "separator" is drawn as a grey, centred
 * title with logo, place and dates hidden, and isEnabled reports it as not selectable. Every other
 * row shows a logo and the results of getLocation and getDates. getLogo picks that logo from the
 * genre or, failing that, from the country code.
 */
package it.perl.dada.YAPCoid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ConferenceAdapter extends BaseAdapter implements ListAdapter {
    private Context context;
    private ArrayList<Conference> list;
 
    public ConferenceAdapter(Context context, ArrayList<Conference> list) {
        this.context = context;
        this.list = list;
    }
 
    @Override
    public int getCount() { return list.size(); }
 
    @Override
    public Conference getItem(int pos) { return list.get(pos); }
 
    /**
     * The row position doubles as its id, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int pos) { return pos; }
 
    /**
     * Returning false makes the list ask isEnabled for each row, which is how separator rows are
     * turned off.
     */
    @Override
    public boolean areAllItemsEnabled() { return false; }
 
    @Override
    public boolean isEnabled(int pos) { 
        Conference c = getItem(pos);
        return c.getGenre() == null || ! c.getGenre().equals("separator");
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        Conference c = getItem(position);

        // A recycled view is reused; only a null one is inflated.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.conference_item, parent, false);
        }

        ImageView conference_logo = (ImageView) item.findViewById(R.id.conference_logo);
        TextView  conference_title = (TextView) item.findViewById(R.id.conference_title);
        TextView  conference_where = (TextView) item.findViewById(R.id.conference_where);
        TextView  conference_when = (TextView) item.findViewById(R.id.conference_when);
        // Every property is set in both branches, since a recycled view may last have shown the
        // other kind of row.
        if (c.getGenre() != null && c.getGenre().equals("separator")) {
            conference_logo.setVisibility(ImageView.GONE);
            conference_where.setVisibility(TextView.GONE);
            conference_when.setVisibility(TextView.GONE);
            conference_title.setBackgroundColor(Color.GRAY);
            conference_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            conference_logo.setVisibility(ImageView.VISIBLE);
            conference_where.setVisibility(TextView.VISIBLE);
            conference_when.setVisibility(TextView.VISIBLE);
            conference_title.setBackgroundColor(Color.TRANSPARENT);
            conference_title.setGravity(Gravity.LEFT);
            conference_logo.setImageDrawable( getLogo(c) );
            conference_where.setText(c.getLocation());
            conference_when.setText(c.getDates());
        }
        conference_title.setText(c.getName());

        return item;
    }

    /**
     * Uses fixed logos for the yapc, osdc and hackathon genres. Any other genre, separator
     * included, gets the flag for the country code, found by resource name.
     */
    private Drawable getLogo(Conference c) {
        int r;
        if (c.getGenre() != null && c.getGenre().equals("yapc")) { 
            r = R.drawable.logo_yapc;
        } else if (c.getGenre() != null && c.getGenre().equals("osdc")) { 
            r = R.drawable.logo_osdc;
        } else if (c.getGenre() != null && c.getGenre().equals("hackathon")) { 
            r = R.drawable.logo_hackathon;
        } else { 
            // Looked up by name, so cc "it" resolves the drawable flag_it. A code with no such
            // drawable, including a null cc, which gives "flag_null", yields 0.
            r = context.getResources().getIdentifier(
                "it.perl.dada.YAPCoid:drawable/flag_" + c.getCc(),
                null,
                null);
            if (r == 0) { r = R.drawable.flag_unknown; }
        }
        return context.getResources().getDrawable(r);
    }
}
