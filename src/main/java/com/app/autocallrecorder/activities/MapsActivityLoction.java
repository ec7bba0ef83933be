/*
 * Shows a single named place on a Google map. onCreate hides the ad banner, sets up the toolbar
 * with an up button, requests the map asynchronously and reads the city, latitude and longitude
 * from the intent extras. onMapReady then clears the map, adds a marker titled with the city,
 * opens its info window and zooms to the point. The up button finishes the screen.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivityLoction extends AppCompatActivity	implements OnMapReadyCallback {



    private GoogleMap map;
    private String city;
    private double latitude, longitude;

    LinearLayout adsBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showonmap);

        adsBanner = (LinearLayout) findViewById(R.id.adsbanner);
        adsBanner.setVisibility(View.GONE);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.mtoolbaar12);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.showonmap1);

        // The callback runs later on the main thread, after onCreate has returned, so the fields
        // read below are set by the time onMapReady uses them.
        mapFragment.getMapAsync(this);
        Intent intent = getIntent();
        // The starting intent must carry extras, or getExtras() returns null here; a missing
        // coordinate key reads as 0.0.
        city = intent.getExtras().getString("key_city");
        latitude = intent.getExtras().getDouble("key_lat");
        longitude = intent.getExtras().getDouble("key_longi");

        System.out.println("flatti longi" +city +  latitude + longitude);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.clear();
        LatLng mMapLatLng = new LatLng(latitude, longitude);

        // showInfoWindow opens the marker's bubble straight away, so the city name shows without a
        // tap.
        map.addMarker(new MarkerOptions().position(mMapLatLng).title(city)).showInfoWindow();

        map.moveCamera(CameraUpdateFactory.newLatLng(mMapLatLng));
        map.stopAnimation();



        // The final camera move sets both the centre and zoom level 5, which replaces the plain
        // centring done above.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapLatLng, 5.0F));


    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        // The home item finishes the screen and is then still passed on to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





}
