// Stand-in for Google Maps' Marker: a marker on a GoogleMap whose title shows once its info window
// is shown.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.render();
    }

    @Override
    public String toString() {
        return position + (infoWindowShown ? " \"" + title + "\"" : "");
    }
}
