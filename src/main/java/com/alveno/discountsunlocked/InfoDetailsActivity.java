/*
 * Fills a details screen from the extras of the intent that started it. Each text extra goes into
 * its own TextView. The Image extra, when present, is loaded into the thumbnail by Picasso;
 * otherwise the bundled thumb drawable is shown. The toolbar's navigation arrow finishes the
 * activity, so the user returns to whichever screen launched it.
 */
package com.alveno.discountsunlocked;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows one discount place with the extras a list row hands on: Image, Name, Type, Bonus,
 * Location, Phone, Lat and Lng.
 */
public class InfoDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups find no views.
        setContentView(R.layout.activity_info_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // above, so these two calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Toolbar back arrow
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing pops this screen and returns to the one below it.
                finish();
            }
        });

        // getExtras() is null for an intent without extras, so every caller must bundle at least
        // one extra. A key that is absent gives null, and TextView shows null as empty text.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.title)).setText(extras.getString("Name"));
        ((TextView) findViewById(R.id.type)).setText(extras.getString("Type"));
        ((TextView) findViewById(R.id.bonus)).setText(extras.getString("Bonus"));
        ((TextView) findViewById(R.id.location)).setText(extras.getString("Location"));
        ((TextView) findViewById(R.id.phone)).setText(extras.getString("Phone"));
        ((TextView) findViewById(R.id.lat)).setText(extras.getString("Lat"));
        ((TextView) findViewById(R.id.lng)).setText(extras.getString("Lng"));

        ImageView image = (ImageView) findViewById(R.id.thumbnail);
        // A row without an image URL still gets a drawable here, so the thumbnail is never left
        // empty.
        if (extras.getString("Image") != null) {
            Picasso.with(this).load(extras.getString("Image")).into(image);
        } else {
            // display image default
            Picasso.with(this).load(R.drawable.thumb).into(image);
        }
    }
}
