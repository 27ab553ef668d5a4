/**
 * Stand-in for the legacy Google Places Place (play-services-places, no longer served): a chosen place with its
 * formatted address and coordinates.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place
{
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
