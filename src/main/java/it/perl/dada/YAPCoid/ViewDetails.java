/*
 * Shows one conference taken from the Serializable extra that ViewConferences puts on the Intent.
 * Each optional field is written to its TextView when present; otherwise hideRow hides both its
 * label and its value, except city, which shows "unknown" instead. The website button opens the
 * conference URL, or failing that its partOf value, in a browser, and is disabled when neither
 * exists.
 */
package it.perl.dada.YAPCoid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The activity that shows all the details of a conference.
 *
 * @see ViewConferences
 */
public class ViewDetails extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        // get detailed data
        Conference c =
        (Conference) getIntent().getSerializableExtra(
            "it.perl.dada.YAPCoid.Conference"
        );

        TextView title = (TextView) findViewById(R.id.title);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);

        // The name is the title by default; with a non-empty nickname the nickname becomes the
        // title and the name moves to the subtitle, otherwise the subtitle is hidden.
        title.setText(c.getName());
        if ( c.getNickname() != null &&
        ! c.getNickname().equals("") ) {
            title.setText(c.getNickname());
            subtitle.setText(c.getName());
        }
        else {
            subtitle.setVisibility(View.GONE);
        }

        if ( c.getTheme() != null ) {
            TextView theme = (TextView) findViewById(R.id.theme);
            theme.setText(c.getTheme());
        }
        else {
            hideRow(R.id.theme_label, R.id.theme);
        }

        TextView city = (TextView) findViewById(R.id.city);
        if ( c.getCity() != null ) {
            city.setText(c.getCity());
        }
        else {
            city.setText("unknown");
        }

        if ( c.getCountry() != null ) {
            TextView country = (TextView) findViewById(R.id.country);
            country.setText(c.getCountry());
        }
        else {
            hideRow(R.id.country_label, R.id.country);
        }

        if ( c.getContinent() != null ) {
            TextView continent = (TextView) findViewById(R.id.continent);
            continent.setText(c.getContinent());
        }
        else {
            hideRow(R.id.continent_label, R.id.continent);
        }

        if ( c.getBegin() != null ) {
            TextView begin = (TextView) findViewById(R.id.begin);
            begin.setText(c.getBeginFormatted());
        }
        else {
            hideRow(R.id.begin_label, R.id.begin);
        }

        if ( c.getEnd() != null ) {
            TextView end = (TextView) findViewById(R.id.end);
            end.setText(c.getEndFormatted());
        }
        else {
            hideRow(R.id.end_label, R.id.end);
        }

        if ( c.getGenre() != null ) {
            String g = c.getGenre();
            if ( c.getType() != null ) {
                // Type appears only as a suffix to genre: genre "workshop" with type "perl" shows
                // "workshop (perl)", and a type without a genre hides the row.
                g += " (" + c.getType() + ")";
            }
            TextView genre = (TextView) findViewById(R.id.genre);
            genre.setText(g);
        }
        else {
            hideRow(R.id.genre_label, R.id.genre);
        }

        if ( c.getLanguages() != null ) {
            TextView languages = (TextView) findViewById(R.id.languages);
            languages.setText(TextUtils.join(
                ", ", c.getLanguages()
            ));
        }
        else {
            hideRow(R.id.languages_label, R.id.languages);
        }

        if ( c.getCost() != null ) {
            StringBuilder p = new StringBuilder();
            // Each cost entry becomes a "key: value" line, with a newline only between entries;
            // two entries give "student: 50\nregular: 100", in the map's iteration order.
            for (String k : c.getCost().keySet()) {
                if ( p.length() > 0 ) {
                    p.append("\n");
                }
                p.append(k + ": " + c.getCost().get(k));
            }
            TextView price = (TextView) findViewById(R.id.price);
            price.setText(p.toString());
        }
        else {
            hideRow(R.id.price_label, R.id.price);
        }

        // A count of zero or less is treated as unknown and hides the row.
        if ( c.getAttendees() > 0 ) {
            TextView attendees = (TextView) findViewById(R.id.attendees);
            attendees.setText(c.getAttendees() + "");
        }
        else {
            hideRow(R.id.attendees_label, R.id.attendees);
        }

        // The empty string means there is no link; url is copied into a final variable because the
        // click listener captures it.
        String u = "";
        if ( c.getUrl() != null ) {
            u = c.getUrl();
        }
        else if ( c.getPartOf() != null ) {
            u = c.getPartOf();
        }
        final String url = u;
        Button open_website = (Button) findViewById(R.id.open_website);
        // With no URL the button stays visible but disabled.
        if ( ! url.equals("") ) {
            open_website.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
            open_website.setEnabled(true);
        }
        else {
            open_website.setEnabled(false);
        }
    }

    /**
     * GONE removes both views from the layout, so the hidden row takes no space.
     */
    private void hideRow(int idLabel, int idField) {
        TextView label = (TextView) findViewById(idLabel);
        label.setVisibility(View.GONE);
        TextView field = (TextView) findViewById(idField);
        field.setVisibility(View.GONE);
    }
}
